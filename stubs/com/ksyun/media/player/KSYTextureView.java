/*
 * Stand-in for the KSY video player view (com.ksyun.media.player), a renderer not rebuilt here. It
 * decodes nothing: it keeps the player's state (data source, prepared, playing, position) and calls
 * the listeners on the main looper as a player does. Every source plays as DURATION_MS long.
 */
package com.ksyun.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.TextureView;

import java.io.IOException;

public class KSYTextureView extends TextureView implements IMediaPlayer {
    public static final long DURATION_MS = 10 * 60 * 1000;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long playingSince;
    private int prepareTimeout = 5;

    public KSYTextureView(Context context) {
        super(context);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBuffering = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { onSizeChanged = l; }
    public void setOnErrorListener(OnErrorListener l) { onError = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfo = l; }

    public void setScreenOnWhilePlaying(boolean on) { setKeepScreenOn(on); }
    /**
     * setBufferTimeMax, setDecodeMode and setVideoScalingMode do nothing in this stub, while the
     * KSY player applies them.
     */
    public void setBufferTimeMax(float seconds) { }
    public void setTimeout(int prepareTimeout, int readTimeout) { this.prepareTimeout = prepareTimeout; }
    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) { }
    public void setVideoScalingMode(int mode) { }
    public void runInBackground(boolean mute) { }
    public void runInForeground() { }
    public Object getMediaMeta() { return null; }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Prepares at once; with no source it fails, as a player does, when the prepare timeout has passed. */
    public void prepareAsync() {
        final String source = dataSource;
        // Only a null or empty source fails here; any other string prepares even if unreachable,
        // which the player would report through onError.
        if (source == null || source.isEmpty()) {
            main.postDelayed(new Runnable() {
                public void run() {
                    if (onError != null) onError.onError(KSYTextureView.this, 1, -1004);
                }
            }, prepareTimeout * 1000L);
            return;
        }
        main.post(new Runnable() {
            public void run() {
                prepared = true;
                if (onPrepared != null) onPrepared.onPrepared(KSYTextureView.this);
                if (onSizeChanged != null) onSizeChanged.onVideoSizeChanged(KSYTextureView.this, getVideoWidth(), getVideoHeight(), 1, 1);
                if (onBuffering != null) onBuffering.onBufferingUpdate(KSYTextureView.this, 100);
            }
        });
    }

    public void reload(String path, boolean flush) {
        dataSource = path;
        if (onInfo != null) onInfo.onInfo(this, KSYMediaPlayer.MEDIA_INFO_RELOADED, 0);
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        playingSince = SystemClock.uptimeMillis();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, DURATION_MS));
        playingSince = SystemClock.uptimeMillis();
        main.post(new Runnable() {
            public void run() {
                if (onSeekComplete != null) onSeekComplete.onSeekComplete(KSYTextureView.this);
            }
        });
    }

    public long getCurrentPosition() {
        long pos = playing ? position + SystemClock.uptimeMillis() - playingSince : position;
        if (pos >= DURATION_MS && playing) {
            playing = false;
            position = DURATION_MS;
            if (onCompletion != null) {
                main.post(new Runnable() {
                    public void run() {
                        onCompletion.onCompletion(KSYTextureView.this);
                    }
                });
            }
        }
        return Math.min(pos, DURATION_MS);
    }

    public long getDuration() {
        // Every prepared source lasts DURATION_MS, ten minutes, in this stub; the player gives the
        // media's real length.
        return prepared ? DURATION_MS : 0;
    }

    public int getVideoWidth() {
        // Fixed at 1280 by 720 in this stub once prepared; the KSY player reports the decoded
        // video's own size.
        return prepared ? 1280 : 0;
    }

    public int getVideoHeight() {
        return prepared ? 720 : 0;
    }

    public void reset() {
        dataSource = null;
        prepared = false;
        playing = false;
        position = 0;
    }

    public void release() {
        reset();
        main.removeCallbacksAndMessages(null);
    }
}
