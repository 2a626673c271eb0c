/*
 * Implements Font by loading typefaces from the app's assets, capturing the activity's
 * AssetManager once at construction.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.obraria.puzzleshiftpuzzle.framework.Font;

public class AndroidFont implements Font {
    AssetManager assets;

    AndroidFont(Activity activity) {
        this.assets = activity.getAssets();
    }

    @Override
    public Typeface newFont(String fileName) {
        // Each call creates a new Typeface from the asset path; nothing is cached here.
        return Typeface.createFromAsset(assets,fileName);
    }
}
