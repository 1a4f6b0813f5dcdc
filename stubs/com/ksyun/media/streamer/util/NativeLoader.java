/* Stand-in for KSY's native-library loader: there is no native library to load here. */
package com.ksyun.media.streamer.util;

public class NativeLoader {
    public static void load() {
    }
}
