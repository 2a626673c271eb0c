/*
 * Creates the game's music and sound objects. Each track, from the assets or from a downloaded
 * file, gets its own AndroidMusic. Every sound shares the one SoundPool held here. An IOException
 * while opening is rethrown unchecked with the file name, so callers see a load failure as a
 * runtime error.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.os.Environment;

import com.obraria.puzzleshiftpuzzle.framework.Audio;
import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Music;
import com.obraria.puzzleshiftpuzzle.framework.Sound;

import java.io.IOException;

/**
 * Music from the assets (newMusic) or from a downloaded file (newDownloadedMusic), and sounds from the
 * assets.
 */
public class AndroidAudio implements Audio {
    private final AssetManager assets;
    private final FileIO fileIO;
    private final SoundPool soundPool;

    AndroidAudio(AssetManager assets, FileIO fileIO) {
        this.assets = assets;
        this.fileIO = fileIO;
        // The pool plays at most 20 sounds at once. Every AndroidSound made by newSound refers to
        // this pool.
        this.soundPool = new SoundPool.Builder().setMaxStreams(20).build();
    }

    @Override
    public Music newMusic(String fileName) {
        try {
            return new AndroidMusic(assets.openFd(fileName));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
        }
    }

    @Override
    public Music newDownloadedMusic(String fileName) {
        try {
            // Downloaded tracks sit in the same pictures folder as the maps and flags. openFile
            // only builds the path, so a missing file fails inside AndroidMusic, not here.
            return new AndroidMusic(fileIO.openFile(Environment.DIRECTORY_PICTURES, fileName).getPath());
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load music '" + fileName + "'", e);
        }
    }

    @Override
    public Sound newSound(String fileName) {
        // try-with-resources closes the descriptor once load has read it. The returned id is what
        // AndroidSound later plays and unloads.
        try (AssetFileDescriptor descriptor = assets.openFd(fileName)) {
            return new AndroidSound(soundPool, soundPool.load(descriptor, 1));
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
        }
    }
}
