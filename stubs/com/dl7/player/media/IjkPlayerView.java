// Stand-in for the customised IjkPlayerView of the dl7 player library (com.dl7.player.media), which no served repository has; plays through android.media.MediaPlayer.
package com.dl7.player.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A player view: a video box (a surface for pictures) and a seek bar. Playback starts once the
 * source is prepared. Volume is 0-100; brightness is the window's, reported as 0-100. A horizontal
 * slide moves the target position one second a step from where the slide began; the end of the
 * gesture seeks there.
 */
public class IjkPlayerView extends FrameLayout implements IMediaPlayer {

    private static final int SLIDE_STEP_MS = 1000;

    private FrameLayout mFlVideoBox;
    private SeekBar mPlayerSeek;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean resumePlaying;
    private int playVolume = 100;
    private String[] sources = new String[0];
    private IMediaPlayer.OnCompletionListener completionListener;
    /** Where a slide will seek to; -1 while no slide is in progress. */
    private long mTargetPosition = -1;
    private int slideStartPosition = -1;
    private float slideStartBrightness = -1;

    public IjkPlayerView(Context context) {
        super(context);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkPlayerView init() {
        mFlVideoBox = new FrameLayout(getContext());
        SurfaceView surfaceView = new SurfaceView(getContext());
        mFlVideoBox.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mFlVideoBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mPlayerSeek = new SeekBar(getContext());
        addView(mPlayerSeek, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mPlayerSeek.setMax(mp.getDuration());
            applyVolume();
            mp.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onCompletion(this);
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mediaPlayer.setDisplay(null);
            }
        });
        return this;
    }

    public IjkPlayerView setTitle(String title) {
        setContentDescription(title);
        return this;
    }

    /** The source at each quality, from smooth (0) to blu-ray (4). */
    public IjkPlayerView setVideoSource(String smooth, String medium, String high, String superHigh, String bd) {
        sources = new String[]{smooth, medium, high, superHigh, bd};
        return this;
    }

    /** Loads the source of this quality and plays it once prepared. */
    public IjkPlayerView setMediaQuality(int quality) {
        try {
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getContext(), Uri.parse(sources[quality]));
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public FrameLayout getmFlVideoBox() {
        return mFlVideoBox;
    }

    public SeekBar getmPlayerSeek() {
        return mPlayerSeek;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setPlayVolume(int volume) {
        playVolume = Math.max(0, Math.min(100, volume));
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(playVolume / 100f, playVolume / 100f);
        }
    }

    /** The volume a slide by delta would give; setPlayVolume applies it. */
    public int onVolumeSilde(int delta) {
        return Math.max(0, Math.min(100, playVolume + delta));
    }

    public int getCurPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** The position a seek to target lands on: target within 0 and the duration. */
    public int getPlayPos(int target) {
        return Math.max(0, Math.min(getDuration(), target));
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
            mPlayerSeek.setProgress(position);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void _togglePlayStatus() {
        if (!prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    /** Moves the slide target step seconds from the position the slide began at. */
    public void onProgressSlide(int step) {
        if (slideStartPosition < 0) {
            slideStartPosition = getCurPosition();
        }
        mTargetPosition = getPlayPos(slideStartPosition + step * SLIDE_STEP_MS);
    }

    public long getmTargetPosition() {
        return mTargetPosition;
    }

    /** Sets the window brightness delta from where the slide began; returns it as 0-100. */
    public int _onBrightnessSlide(float delta) {
        if (slideStartBrightness < 0) {
            slideStartBrightness = currentBrightness();
        }
        return applyBrightness(slideStartBrightness + delta);
    }

    /** Changes the window brightness by delta; returns it as 0-100. */
    public int setBrightness(float delta) {
        return applyBrightness(currentBrightness() + delta);
    }

    private float currentBrightness() {
        float brightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
        // A negative value means the system's setting is in use; start from the middle.
        return brightness < 0 ? 0.5f : brightness;
    }

    private int applyBrightness(float brightness) {
        brightness = Math.max(0.01f, Math.min(1f, brightness));
        WindowManager.LayoutParams attributes = ((Activity) getContext()).getWindow().getAttributes();
        attributes.screenBrightness = brightness;
        ((Activity) getContext()).getWindow().setAttributes(attributes);
        return Math.round(brightness * 100);
    }

    /** Ends a slide: seeks to its target if it moved one. */
    public void _endGesture() {
        if (mTargetPosition >= 0) {
            seekTo((int) mTargetPosition);
        }
        mTargetPosition = -1;
        slideStartPosition = -1;
        slideStartBrightness = -1;
    }

    /** The video box fills the view in either orientation, so there is nothing to re-lay out. */
    public void configurationChanged(Configuration newConfig) {
    }

    public void onPause() {
        resumePlaying = isPlaying();
        pause();
    }

    public void onResume() {
        if (resumePlaying) {
            mediaPlayer.start();
            resumePlaying = false;
        }
    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }
}
