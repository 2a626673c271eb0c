/*
 * Declares factories that create Music and Sound objects from file names.
 */
package com.obraria.puzzleshiftpuzzle.framework;

public interface Audio {
    Music newMusic(String fileName);
    Music newDownloadedMusic(String fileName);
    Sound newSound(String fileName);
}
