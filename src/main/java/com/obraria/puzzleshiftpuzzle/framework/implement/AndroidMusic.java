/*
 * Wraps one MediaPlayer per track. isPrepared records whether the player can play, so stop and a
 * later play, seekTo or isStopped agree on its state. The calls that change playback are
 * synchronized on this object. Looping, volume and isPlaying go straight to the player.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.obraria.puzzleshiftpuzzle.framework.Music;

import java.io.IOException;

/**
 * A track played by a MediaPlayer. After stop() the player is prepared again before it seeks or
 * plays, so a stopped track can start over in the next round.
 */
public class AndroidMusic implements Music {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean isPrepared;

    AndroidMusic(AssetFileDescriptor descriptor) throws IOException {
        mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        // Closed right after setDataSource; nothing in this class reads the descriptor again.
        descriptor.close();
        prepare();
    }

    AndroidMusic(String path) throws IOException {
        mediaPlayer.setDataSource(path);
        prepare();
    }

    private synchronized void prepare() {
        // isPrepared turns true only after prepare succeeds, so a failed prepare leaves it false
        // and the next call tries again.
        if (!isPrepared) {
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                throw new RuntimeException("Couldn't prepare music", e);
            }
            isPrepared = true;
        }
    }

    @Override
    public synchronized void play() {
        // A call while already playing returns at once, so the track does not restart.
        if (mediaPlayer.isPlaying())
            return;
        prepare();
        mediaPlayer.start();
    }

    @Override
    public synchronized void stop() {
        // Only a prepared player is stopped. Clearing isPrepared makes the next play or seekTo
        // prepare again.
        if (isPrepared)
            mediaPlayer.stop();
        isPrepared = false;
    }

    @Override
    public synchronized void pause() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public void setLooping(boolean looping) {
        mediaPlayer.setLooping(looping);
    }

    @Override
    public void setVolume(float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public synchronized boolean isStopped() {
        return !isPrepared;
    }

    @Override
    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    @Override
    public synchronized void dispose() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // After release, no other method of this object may be called.
        mediaPlayer.release();
    }

    @Override
    public synchronized void seekTo(int msec) {
        prepare();
        mediaPlayer.seekTo(msec);
    }
}
