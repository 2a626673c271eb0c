/*
 * Declares playback control for a music track: play, pause, stop, looping, volume, seeking and
 * state queries, plus dispose.
 */
package com.obraria.puzzleshiftpuzzle.framework;

public interface Music {
    void play();
    void stop();
    void pause();
    void setLooping(boolean looping);
    void setVolume(float volume);
    boolean isPlaying();
    boolean isStopped();
    boolean isLooping();
    void dispose();
    void seekTo(int msec);

}
