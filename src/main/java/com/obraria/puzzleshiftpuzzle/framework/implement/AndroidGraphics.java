/*
 * Wraps one Canvas bound to the shared frame buffer, so every draw call paints into the bitmap the
 * render view shows. The three bitmap loaders read from assets, downloaded files or resources.
 * Each passes its result through scaled, which rejects undecodable data and resizes by a factor.
 * Shape and text calls reuse one Paint, reset on each call, and the region draws reuse two Rects,
 * so each call overwrites what the previous one left.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Draws into the frame buffer that the render view shows. Rectangles given as four values are
 * left, top, right and bottom.
 */
public class AndroidGraphics implements Graphics {
    private final FileIO fileIO;
    private final Bitmap frameBuffer;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final float density;
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();

    AndroidGraphics(FileIO fileIO, Bitmap frameBuffer, float density) {
        this.fileIO = fileIO;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
        this.density = density;
    }

    @Override
    public Bitmap newBitmap(String fileName, float scale) {
        try (InputStream in = fileIO.readAsset(fileName)) {
            // decodeStream returns null for data it cannot decode; scaled turns that into an
            // exception naming the file.
            return scaled(BitmapFactory.decodeStream(in), fileName, scale);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'", e);
        }
    }

    @Override
    public Bitmap newDownloadedBitmap(String fileName, float scale) {
        try (InputStream in = fileIO.readFile(Environment.DIRECTORY_PICTURES, fileName)) {
            return scaled(BitmapFactory.decodeStream(in), fileName, scale);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from file '" + fileName + "'", e);
        }
    }

    @Override
    public Bitmap newResourceBitmap(Resources res, int id, float scale) {
        return scaled(BitmapFactory.decodeResource(res, id), "resource " + id, scale);
    }

    private static Bitmap scaled(Bitmap bitmap, String name, float scale) {
        if (bitmap == null)
            throw new RuntimeException("Couldn't decode bitmap '" + name + "'");
        // A factor of exactly 1 returns the decoded bitmap itself, not a copy.
        if (scale == 1)
            return bitmap;
        // Sizes are rounded and kept at least 1 pixel, since createScaledBitmap rejects 0. For
        // example, 300x200 at 0.5 becomes 150x100, and 1x1 at 0.1 stays 1x1. Filtering smooths the
        // resize.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private Paint paint(int color, Paint.Style style) {
        // reset clears the typeface, stroke width, alpha and text settings left by the previous
        // call, so each caller starts from defaults with anti-aliasing on.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(style);
        return paint;
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, int sX, int sY, int sW, int sH) {
        // Both rectangles have the same size, so a region is copied without scaling. For example,
        // sX 64, sY 0, sW 32, sH 32 drawn at (10, 20) fills x 10..42 and y 20..52.
        srcRect.set(sX, sY, sX + sW, sY + sH);
        dstRect.set(x, y, x + sW, y + sH);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        dstRect.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, null, dstRect, null);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src) {
        // Despite its name, src is the destination here: the whole bitmap is stretched into it.
        canvas.drawBitmap(bitmap, null, src, null);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect src, Rect dst) {
        canvas.drawBitmap(bitmap, src, dst, null);
    }

    @Override
    public void drawBitmapMesh(Bitmap bitmap, int meshWidth, int meshHeight, float[] verts) {
        // With no colors and offset 0, verts must hold (meshWidth+1)*(meshHeight+1) x,y pairs. For
        // example, a 2 by 2 mesh needs 18 floats.
        canvas.drawBitmapMesh(bitmap, meshWidth, meshHeight, verts, 0, null, 0, null);
    }

    @Override
    public void clear(int color) {
        canvas.drawColor(color);
    }

    @Override
    public void drawCircle(float x, float y, float radius, int color) {
        canvas.drawCircle(x, y, radius, paint(color, Paint.Style.FILL));
    }

    @Override
    public void drawCircle(float x, float y, float radius, int color, int opacity) {
        Paint circle = paint(color, Paint.Style.FILL);
        // setAlpha after setColor replaces the color's own alpha, so opacity from 0 to 255 alone
        // sets the transparency.
        circle.setAlpha(opacity);
        canvas.drawCircle(x, y, radius, circle);
    }

    @Override
    public void drawOval(RectF oval, int color) {
        canvas.drawOval(oval, paint(color, Paint.Style.FILL));
    }

    @Override
    public void drawRoundRect(float startX, float startY, float width, float height, float radius, int color) {
        // width and height are passed to the canvas as right and bottom coordinates, not as sizes.
        canvas.drawRoundRect(startX, startY, width, height, radius, radius, paint(color, Paint.Style.FILL));
    }

    @Override
    public void drawRoundRectEmpty(float startX, float startY, float width, float height, float radius, int color, int thickness) {
        Paint frame = paint(color, Paint.Style.STROKE);
        // The stroke is centred on the outline, so half the thickness falls outside the given
        // rectangle.
        frame.setStrokeWidth(thickness);
        canvas.drawRoundRect(startX, startY, width, height, radius, radius, frame);
    }

    @Override
    public void drawTriangle(float x1, float y1, float x2, float y2, float x3, float y3, int color) {
        Path triangle = new Path();
        triangle.moveTo(x1, y1);
        triangle.lineTo(x2, y2);
        triangle.lineTo(x3, y3);
        triangle.close();
        canvas.drawPath(triangle, paint(color, Paint.Style.FILL));
    }

    @Override
    public void drawPixel(int x, int y, int color) {
        canvas.drawPoint(x, y, paint(color, Paint.Style.FILL));
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, int color, float width) {
        Paint line = paint(color, Paint.Style.STROKE);
        line.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, line);
    }

    @Override
    public void drawText(String text, float x, float y, Typeface typeface, int color, float size, Paint.Align align) {
        Paint textPaint = paint(color, Paint.Style.FILL);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(size);
        // align decides whether x is the left edge, centre or right edge of the text, and y is the
        // baseline.
        textPaint.setTextAlign(align);
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void drawTextOnPath(char[] text, int index, int count, Path path, float hOffset, float vOffset, Paint paint) {
        // Uses the caller's paint, not the shared one, so no settings carry over from other draws.
        canvas.drawTextOnPath(text, index, count, path, hOffset, vOffset, paint);
    }

    @Override
    public int getWidth() {
        // These are the buffer's sizes, not the view's; the view scales the buffer to fit itself.
        return frameBuffer.getWidth();
    }

    @Override
    public int getHeight() {
        return frameBuffer.getHeight();
    }

    @Override
    public float getDensity() {
        return density;
    }
}
