/*
 * Callbacks a video player sends as playback moves between its states.
 */
package com.solroro.com.exo;

/**
 * Playback states of the video player.
 */
public interface IStateListener {
    void onStart();

    void onPause();

    void onBuffering();

    void onEnd();

    void onIdle();
}
