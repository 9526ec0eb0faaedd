/*
 * Remembers the last path and whether stopPlayback has run, and start reloads that path after a
 * stop before playing. start, pause and stopPlayback each call VideoView first and then the
 * matching listener method.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when playback starts, pauses or stops, so a screen's own play
 * button can follow it. After stopPlayback, start() opens the same video again.
 */
public class VideoCtrView extends VideoView {

    public interface PlayPauseListener {
        void onVideoPlay();

        void onVideoPause();

        void stopPlayback();
    }

    private PlayPauseListener playPauseListener;
    private String path;
    private boolean stopped;

    public VideoCtrView(Context context) {
        super(context);
    }

    public VideoCtrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCtrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        playPauseListener = listener;
    }

    @Override
    public void setVideoPath(String path) {
        // A new path clears the stopped mark, so start doesn't load it twice.
        this.path = path;
        stopped = false;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        // VideoView's stopPlayback releases its player, so the path is set again before
        // super.start can play.
        if (stopped && path != null) {
            setVideoPath(path);
        }
        super.start();
        // The listener hears of every start call, whether or not a reload happened.
        if (playPauseListener != null) {
            playPauseListener.onVideoPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onVideoPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // The flag is set after super.stopPlayback, so the next start reloads the path.
        stopped = true;
        if (playPauseListener != null) {
            playPauseListener.stopPlayback();
        }
    }
}
