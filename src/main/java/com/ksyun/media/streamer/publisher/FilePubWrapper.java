/*
 * Gives Java code a thin front over a native file recorder. The constructor gets a native handle
 * from _init, and each public method passes that handle unchanged to its matching native method
 * and returns that method's result. Buffers are handed over together with their limit as the byte
 * count. The native side reports events by calling the private onEvent, which forwards them to the
 * listener set most recently.
 */
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.util.NativeLoader;

import java.nio.ByteBuffer;

public class FilePubWrapper {
    private static final String TAG = "FilePubWrapper";
    /**
     * The track flags use separate bits (1 and 2), so they can be combined with bitwise OR.
     */
    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_AUDIO = 1 << 1;
    private EventListener listener;
    /**
     * Set once in the constructor and not changed anywhere on the Java side.
     */
    private long nativeHandle;

    public interface EventListener {
        public void onEvent2(int what, long arg);
    }

    static {
        NativeLoader.load();
    }

    public FilePubWrapper() {
        nativeHandle = _init();
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public int startRecording(String filename) {
        return _startRecording(nativeHandle, filename);
    }

    public void setAudioOnly(boolean only) {
        _set_audio_only(nativeHandle, only);
    }

    public void setVideoOnly(boolean only) {
        _set_video_only(nativeHandle, only);
    }

    public int addVideoTrack(int format, int bitrate, int fps, float duration, int extra,
                              ByteBuffer extraData) {
        // The size sent is extraData.limit(), not its remaining byte count; a null extraData
        // throws NullPointerException before any native call is made.
        return _add_video_track(nativeHandle, format, bitrate, fps, duration, extra, extraData,
                extraData.limit());
    }

    public int addAudioTrack(int format, int sampleRate, int channel, int bitrate, int profile,
                              ByteBuffer extraData) {
        return _add_audio_track(nativeHandle, format, sampleRate, channel, bitrate, profile,
                extraData, extraData.limit());
    }

    public int writeFrame(int trackIndex, ByteBuffer data, long pts, long dts, int flag) {
        // Follows the same size rule as the track methods: data.limit() is passed as dataSize.
        return _write_frame(nativeHandle, trackIndex, data, data.limit(), pts, dts, flag);
    }

    public void abort() {
        _abort(nativeHandle);
    }

    public int stop() {
        return _stop(nativeHandle);
    }

    public void release() {
        _release(nativeHandle);
    }

    // Called from native code.
    private void onEvent(int what , long arg) {
        // Events that arrive before setListener is called, or after it is given null, are dropped.
        if(listener != null) {
            listener.onEvent2(what , arg);
        }
    }

    private native long _init();

    private native int _startRecording(long handle, String filename);

    private native void _set_audio_only(long handle, boolean only);

    private native void _set_video_only(long handle, boolean only);

    private native int _add_video_track(long handle, int format, int bitrate, int fps, float duration,
                                        int extra, ByteBuffer extraData, int extraSize);

    private native int _add_audio_track(long handle, int format, int sampleRate, int channel, int bitrate,
                                        int profile, ByteBuffer extraData, int extraSize);

    private native int _write_frame(long handle, int trackIndex, ByteBuffer data, int dataSize, long pts,
                                     long dts, int flag);

    private native void _abort(long handle);

    private native int _stop(long handle);

    private native void _release(long handle);
}
