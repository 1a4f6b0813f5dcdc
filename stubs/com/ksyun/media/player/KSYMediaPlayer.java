/* Stand-in for the KSY video player SDK (com.ksyun.media.player): its constants. */
package com.ksyun.media.player;

public class KSYMediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = IMediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = IMediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_INFO_RELOADED = 50001;

    public enum KSYDecodeMode { KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_AUTO }
}
