/*
 * Draws a high-score screen as three pages, each one screen width wide, side by side: Basic,
 * Medium and Advanced. Every page x coordinate has location added, so 0 shows Basic, -w Medium and
 * -2w Advanced. The arrows appear only while another page lies in that direction. Each page has an
 * upward "Dimension" axis and rows for dimensions 7 down to 3. Each row reads its score through
 * Settings.readScore and shows it as a battery bar tinted from red to green. drawElements clears
 * and repaints the whole screen on each call.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;

public class Statistics {
    private final Path mPath;
    private final Paint mPaint;
    private final Graphics g;
    private final FileIO file;
    private int score = 0;
    /**
     * Horizontal page offset; drawElements expects values from 0 to -2w.
     */
    int location = 0;
    int w;
    int h;
    /**
     * Width over height of the battery image; it sets the battery width from its drawn height h/9.
     */
    private final float AspectRatio = Assets.emptyBattery.getWidth() * 1f / Assets.emptyBattery.getHeight();
    private int baselineShift;

    Statistics(Graphics g, FileIO file) {
        mPath = new Path();
        mPaint = new Paint();
        this.g = g;
        this.file = file;
        this.h = g.getHeight();
        this.w = g.getWidth();
        this.score = 0;
        this.baselineShift = 0;
        // Vertical line from near the bottom up to w/4 at x = w/10, so "Dimension" reads bottom to
        // top. Because the line is vertical, the vOffset given later moves the label sideways with
        // its page.
        mPath.moveTo((float) w / 10, (float) h - 0.2f * w);
        mPath.lineTo((float) w / 10, (float) w / 4);
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Assets.comic);
        mPaint.setTextSize(w / 15f);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 255 up to a score of 500, then falls linearly to 0 at 1000; for 750 it is 255 - 127 = 128.
     */
    private int redValue(int score) {
        return (score <= 500 ? 255 : 255 - ((score - 500) * 255 / 500));
    }

    /**
     * Rises from 0 to 255 by a score of 500 and stays there; for 250 it is 127, which with red 255
     * gives orange.
     */
    private int greenValue(int score) {
        return (score <= 500 ? score * 255 / 500 : 255);
    }

    void drawElements() {
        g.clear(0xff000000);
        g.drawBitmap(Assets.backIcon_off, 10, 10, w / 6, w / 6);
        // Size shrinks as the country name grows: an 8-letter name gets 1.4w/14 = 0.1w.
        g.drawText(Assets.countriesNames[Settings.countryPosition]
                , w / 2f, h * 0.54f / 8.0f
                , Assets.times, 0xffffff0f
                , 1.4f * w / (Assets.countriesNames[Settings.countryPosition].length() + 6)
                , Paint.Align.CENTER);
        if (location > -2 * w) {
            g.drawBitmap(Assets.arrowRight,
                    new Rect(w * 8 / 9 - w * 3 / 100, h - w / 9 - w * 3 / 100
                            , w * 97 / 100, h - w * 3 / 100));
        }
        if (location < 0) {
            g.drawBitmap(Assets.arrowLeft,
                    new Rect(w * 3 / 100, h - w / 9 - w * 3 / 100
                            , w / 9 + w * 3 / 100, h - w * 3 / 100));
        }
        float titleTextSize = w / 20f;
        baselineShift = (h / 100);
        // statistics for basic levels
        if (location >= -w) {
            // The Basic page spans x from location to location + w, so it is skipped once location
            // < -w puts it fully off screen.
            g.drawText("Basic Highest Scores"
                    , w / 2.0f + location, w / 4.0f
                    , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
            g.drawLine(w / 4f + location, w * 0.35f, w / 4f + location
                    , h - w / 8f, 0xffffffff, w / 40f);
            g.drawTriangle(0.21f * w + location, 0.4f * w, 0.29f * w + location
                    , 0.4f * w, w / 4f + location, 0.31f * w, 0xffffffff);
            g.drawTextOnPath("Dimension".toCharArray(), 0, 9, mPath, 0, location, mPaint);
            // Rows run from dimension 7 down to 3, each h/8 lower than the last.
            for (int i = 0; i <= 4; i++) {
                g.drawText("" + (7 - i), 200 * 8 * h / 15330f + location
                        , 0.55f * w + i * h / 8f + baselineShift
                        , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
                g.drawBitmap(Assets.emptyBattery, 3 * w / 10 + location
                        , 55 * w / 100 + i * h / 8 - h / 18
                        , (int) ((h / 9) * AspectRatio), h / 9);
                // score is reused as scratch; it holds only the row being drawn.
                score = Settings.readScore(file, 7 - i, "Basic");
                // At a score of 1000 the bar is 0.077·h·AspectRatio wide, narrower than the
                // battery image drawn h/9 tall. The colour puts red in bits 16–23 and green in
                // bits 8–15 at full alpha, with blue left at 0.
                g.drawRoundRect(0.335f * w + location
                        , i * h / 8f + 0.585f * w - h / 18f
                        , (0.335f * w + location) + (h * 0.077f * AspectRatio * score / 1000f)
                        , i * h / 8f + 0.515f * w + h / 18f
                        , 0.015f * w
                        , 0xff000000 + (redValue(score) << 16) + (greenValue(score) << 8));
                g.drawText("" + score, h / 9f * AspectRatio + 0.35f * w + location
                        , i * h / 8f + 0.55f * w + baselineShift
                        , Assets.comic, 0xfff9a2d8, 0.9f * titleTextSize, Paint.Align.LEFT);
            }
        }
        // statistics for medium levels
        g.drawText("Medium Highest Scores"
                , (float) w * 3 / 2.0f + location, (float) w / 4.0f
                , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
        // The Medium page spans location + w to location + 2w, which meets the screen for any
        // location from 0 to -2w, so it is always drawn.
        g.drawLine(5 * w / 4f + location, 0.35f * w, 5 * w / 4f + location
                , h - w / 8f, 0xffffffff, (float) w / 40);
        g.drawTriangle(1.21f * w + location, 0.4f * w, 1.29f * w + location
                , 0.4f * w, 5 * w / 4f + location, 0.31f * w, 0xffffffff);
        // A vOffset of w + location puts this page's label one screen width to the right of the
        // Basic one.
        g.drawTextOnPath("Dimension".toCharArray(), 0, 9, mPath, 0, w + location, mPaint);

        for (int i = 0; i <= 4; i++) {
            g.drawText("" + (7 - i), w + 200 * 8 * h / 15330f + location
                    , 0.55f * w + i * h / 8f + baselineShift
                    , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
            g.drawBitmap(Assets.emptyBattery, 13 * w / 10 + location
                    , 55 * w / 100 + i * h / 8 - h / 18
                    , (int) ((h / 9) * AspectRatio), h / 9);
            score = Settings.readScore(file, 7 - i, "Medium");
            g.drawRoundRect(1.335f * w + location
                    , i * h / 8f + 0.585f * w - h / 18f
                    , (1.335f * w + location) + (h * 0.077f * AspectRatio * score / 1000f)
                    , i * h / 8f + 0.515f * w + h / 18f
                    , 0.015f * w
                    , 0xff000000 + (redValue(score) << 16) + (greenValue(score) << 8));
            g.drawText("" + score, w + h / 9f * AspectRatio + 0.35f * w + location
                    , i * h / 8f + 0.55f * w + baselineShift
                    , Assets.comic, 0xfff9a2d8, 0.9f * titleTextSize, Paint.Align.LEFT);
        }
        // statistics for advanced levels
        if (location <= -w) {
            // Advanced starts at 2w + location, so it is drawn only once location <= -w brings it
            // on screen.
            g.drawText("Advanced Highest Scores"
                    , (float) w * 5 / 2.0f + location, (float) w / 4.0f
                    , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
            g.drawLine(9 * w / 4f + location, w * 0.35f, 9 * w / 4f + location
                    , h - w / 8f, 0xffffffff, (float) w / 40);
            g.drawTriangle(2.21f * w + location, 0.4f * w, 2.29f * w + location
                    , 0.4f * w, 9 * w / 4f + location, 0.31f * w, 0xffffffff);
            g.drawTextOnPath("Dimension".toCharArray(), 0, 9, mPath, 0, 2 * w + location, mPaint);

            for (int i = 0; i <= 4; i++) {
                g.drawText("" + (7 - i), 2 * w + 200 * 8 * h / 15330f + location
                        , 0.55f * w + i * h / 8f + baselineShift
                        , Assets.comic, 0xffff0000, titleTextSize, Paint.Align.CENTER);
                g.drawBitmap(Assets.emptyBattery, 23 * w / 10 + location
                        , 55 * w / 100 + i * h / 8 - h / 18
                        , (int) ((h / 9) * AspectRatio), h / 9);
                score = Settings.readScore(file, 7 - i, "Advanced");
                g.drawRoundRect(2.335f * w + location
                        , i * h / 8f + 0.585f * w - h / 18f
                        , 2.335f * w + location + h * 0.077f * AspectRatio * score / 1000f
                        , i * h / 8f + 0.515f * w + h / 18f
                        , 0.015f * w
                        , 0xff000000 + (redValue(score) << 16) + (greenValue(score) << 8));
                // w + 1.35w gives the same 0.35w inset the other pages use, shifted two screen
                // widths.
                g.drawText("" + score, w + h / 9f * AspectRatio + 1.35f * w + location
                        , i * h / 8f + 0.55f * w + baselineShift
                        , Assets.comic, 0xfff9a2d8, 0.9f * titleTextSize, Paint.Align.LEFT);
            }
        }
    }
}
