/*
 * Declares the drawing surface. It covers bitmap loading from file names or resources with a scale
 * factor, and drawBitmap overloads that differ in how the target position, size or Rects are
 * given. It also has shape, line, pixel and text primitives and queries for surface width, height
 * and density. Colors are passed as int values, shapes and lines take float coordinates, and
 * bitmaps take int positions or Rects.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public interface Graphics {
    Bitmap newBitmap(String fileName, float scale);
    Bitmap newDownloadedBitmap(String fileName, float scale);
    /**
     * Takes a Resources object and resource id instead of a file name, unlike newBitmap and
     * newDownloadedBitmap.
     */
    Bitmap newResourceBitmap(Resources res, int id, float scale);
    void drawBitmap(Bitmap bitmap, int x, int y);
    void drawBitmap(Bitmap bitmap, int x, int y, int sX, int sY, int sW, int sH);
    void drawBitmap(Bitmap bitmap, int x, int y, int width, int height);
    void drawBitmap(Bitmap bitmap, Rect src);
    void drawBitmap(Bitmap bitmap, Rect src, Rect dst);
    void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts);
    void clear(int color);
    void drawCircle(float x, float y, float radius, int color);
    void drawCircle(float x, float y, float radius, int color, int opacity);
    void drawOval(RectF oval, int color);
    void drawRoundRect(float startX, float startY, float width, float height, float radius, int color);
    /**
     * Takes the same position, size, radius and color as drawRoundRect, plus an extra thickness
     * argument.
     */
    void drawRoundRectEmpty(float startX , float startY, float width, float height, float radius, int color, int thickness);
    void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int color);
    void drawPixel(int x, int y, int color);
    void drawLine(float x1, float y1, float x2, float y2, int color, float width);
    void drawText(final String text, final float x, final float y,
                  final Typeface typeface, final int color, final float size, final Paint.Align align);
    /**
     * Takes a char array with an index and count rather than a String, and a caller-supplied Paint
     * instead of separate color, size and typeface arguments.
     */
    void drawTextOnPath(final char[] text, final int index, final int count,
                        final Path path, final float hOffset, final float vOffset, final Paint paint);
    int getWidth();
    int getHeight();
    float getDensity();
}
