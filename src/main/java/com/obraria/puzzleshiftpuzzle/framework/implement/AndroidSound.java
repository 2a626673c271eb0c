/*
 * Plays and unloads one sound id in a SoundPool shared with the other sounds.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.media.SoundPool;

import com.obraria.puzzleshiftpuzzle.framework.Sound;

/**
 * A sound loaded into a SoundPool, played once per call.
 */
public class AndroidSound implements Sound {
    private final SoundPool soundPool;
    private final int soundId;

    AndroidSound(SoundPool soundPool, int soundId) {
        this.soundPool = soundPool;
        this.soundId = soundId;
    }

    @Override
    public void play(float volume) {
        // Priority 0, loop 0 and rate 1 play it once at normal speed, at the same volume on both
        // channels.
        soundPool.play(soundId, volume, volume, 0, 0, 1);
    }

    @Override
    public void dispose() {
        soundPool.unload(soundId);
    }
}
