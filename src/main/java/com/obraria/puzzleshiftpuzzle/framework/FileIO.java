/*
 * Declares file and asset streams, resource lookups by integer id, and SharedPreferences access;
 * the stream, file and preference methods declare IOException, so callers must handle it.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {
    InputStream readAsset(String fileName) throws IOException;
    InputStream readFile(String location, String extension) throws IOException;
    OutputStream writeFile(String location, String extension) throws IOException;
    File openFile(String location, String extension) throws IOException;

    int[] getIntArray(int id);
    /**
     * Unlike the other resource getters, this one takes the expected length alongside the resource
     * id.
     */
    float[] getFloatArray(int id, int length);
    String[] getStringArray(int id);
    String getString(int id);
    SharedPreferences getPreferences() throws IOException;
    SharedPreferences getPreferences(String location, int code) throws IOException;

}
