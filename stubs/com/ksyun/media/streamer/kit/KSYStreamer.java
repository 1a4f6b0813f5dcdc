/*
 * Stand-in for the KSY live streamer SDK (com.ksyun.media.streamer), a device and renderer not
 * rebuilt here: it keeps the stream's settings and state (url, preview, streaming) and sends nothing.
 */
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.view.TextureView;

public class KSYStreamer {
    private String url;
    private int targetFps, videoKBitrate, audioKBitrate, targetResolution, rotateDegrees;
    private int encodeMethod, encodeScene, encodeProfile;
    private TextureView preview;
    private boolean previewing, streaming;

    public KSYStreamer(Context context) {
    }

    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
    public void setTargetFps(float fps) { targetFps = (int) fps; }
    public void setVideoKBitrate(int kbps) { videoKBitrate = kbps; }
    public int getVideoKBitrate() { return videoKBitrate; }
    public void setAudioKBitrate(int kbps) { audioKBitrate = kbps; }
    public void setTargetResolution(int resolution) { targetResolution = resolution; }
    public void setRotateDegrees(int degrees) { rotateDegrees = degrees; }
    public void setEncodeMethod(int method) { encodeMethod = method; }
    public void setVideoEncodeScene(int scene) { encodeScene = scene; }
    public void setVideoEncodeProfile(int profile) { encodeProfile = profile; }
    public void setDisplayPreview(TextureView view) { preview = view; }

    public void startCameraPreview() {
        previewing = preview != null;
    }

    /** Starts pushing to the url; answers false when there is no url to push to. */
    public boolean startStream() {
        streaming = url != null && !url.isEmpty();
        return streaming;
    }

    public boolean stopStream() {
        boolean was = streaming;
        streaming = false;
        return was;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void release() {
        stopStream();
        previewing = false;
    }
}
