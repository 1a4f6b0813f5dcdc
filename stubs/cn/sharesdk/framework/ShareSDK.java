/* Stand-in for ShareSDK's entry point: one platform object a name. */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            p = new Platform(name);
            PLATFORMS.put(name, p);
        }
        return p;
    }

    public static void logDemoEvent(int event, Platform platform) {
    }
}
