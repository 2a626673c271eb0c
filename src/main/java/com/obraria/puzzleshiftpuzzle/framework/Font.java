/*
 * Declares one method that builds a Typeface from a font file name.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.graphics.Typeface;

public interface Font {
    Typeface newFont(String fileName);
}
