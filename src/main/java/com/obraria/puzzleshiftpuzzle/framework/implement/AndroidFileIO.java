/*
 * Gives the framework access to the activity's assets, resources and preferences, and to files by
 * location. Every file read and write goes through openFile. It maps a location name to the
 * activity's external files directory for that location and uses the second argument as a file
 * name inside it.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assets and resources of the activity; files live in its external files directory for the given
 * location (Environment.DIRECTORY_PICTURES for downloaded maps, flags and anthems).
 */
public class AndroidFileIO implements FileIO {
    private final Activity activity;
    private final AssetManager assets;
    private final Resources resources;

    AndroidFileIO(Activity activity) {
        this.activity = activity;
        this.assets = activity.getAssets();
        this.resources = activity.getResources();
    }

    @Override
    public InputStream readAsset(String fileName) throws IOException {
        return assets.open(fileName);
    }

    @Override
    public InputStream readFile(String location, String extension) throws IOException {
        return new FileInputStream(openFile(location, extension));
    }

    @Override
    public OutputStream writeFile(String location, String extension) throws IOException {
        // FileOutputStream creates the file or truncates an existing one, so a write replaces the
        // old content.
        return new FileOutputStream(openFile(location, extension));
    }

    @Override
    public File openFile(String location, String extension) throws IOException {
        // getExternalFilesDir can return null when external storage is unavailable. new File then
        // treats the name as a plain relative path.
        return new File(activity.getExternalFilesDir(location), extension);
    }

    @Override
    public int[] getIntArray(int id) {
        return resources.getIntArray(id);
    }

    @Override
    public float[] getFloatArray(int id, int length) {
        // Reads the first length entries as floats. An entry that is not a float reads as 0.
        TypedArray array = resources.obtainTypedArray(id);
        float[] values = new float[length];
        for (int i = 0; i < length; i++) {
            values[i] = array.getFloat(i, 0);
        }
        // The values have already been copied out, so the recycled TypedArray is not read again.
        array.recycle();
        return values;
    }

    @Override
    public String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }

    @Override
    public String getString(int id) {
        return resources.getString(id);
    }

    @Override
    public SharedPreferences getPreferences() {
        // These preferences belong to this activity alone. The overload below opens named
        // preferences in the caller's mode.
        return activity.getPreferences(Activity.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getPreferences(String location, int code) {
        return activity.getSharedPreferences(location, code);
    }
}
