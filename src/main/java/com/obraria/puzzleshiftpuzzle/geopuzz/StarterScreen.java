/*
 * Plays an opening title animation over a warped earth image, then switches to MainMenuScreen. The
 * constructor builds two curved paths and crops a square earth bitmap. One path arches over the
 * top of a central circle and the other runs under its bottom, each flaring out onto two tangent
 * side circles. update moves one offset per letter along those paths, and present draws the earth
 * mesh and the letters at those offsets. Letters accelerate in and stop centred, hold for one
 * second, then accelerate off the far end; the screen switches half a second later, or on the
 * first update after a touch is lifted.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class StarterScreen extends Screen {
    private final Graphics g;
    private final int w;// width of the device screen
    private final int h;// height of the device screen
    private final Path mPath1;
    private final Path mPath2;
    private final Paint mPaint1;
    private final Paint mPaint2;
    private final Paint mPaint3;
    private final Paint mPaint4;
    private final int textLength1;
    private final int textLength2;
    /**
     * One path offset per letter layer of "GEOGRAPHIC" (position1) and of "PUZZLE" (position2);
     * both start at 0 until the first update fills them.
     */
    private final float[] position1 = new float[10];
    private final float[] position2 = new float[6];
    private final int[] color1 = {0xffffff00, 0xffff0000, 0xff00ff00, 0xff00ffff
            , 0xff33ccff, 0xffff00ff, 0xffffcc33, 0xff33ffcc, 0xffff33cc, 0xffcbfc97};
    private final int[] color2 = {0xff66fffc, 0xfffffb29, 0xff66ffb0, 0xffff6669
            , 0xff66b5ff, 0xfffa97fc};
    /**
     * time counts seconds since the current phase began; time2 copies it on every frame that moves
     * letters, so time - time2 measures how long the letters have been still.
     */
    private float time;
    private float time2;
    /**
     * Offset each layer starts from: -150 for the entry, then reset to the centred offset for the
     * exit.
     */
    private float position0;
    private final float position02;
    private final float textAcceleration;
    private final float Deltat;
    private boolean goToGame = false;
    private boolean run2Flag;
    private final char[] string2;
    private final char[] string1;
    private final Bitmap earth;
    private final float r1, r2;
    private final float theta;

    StarterScreen(Game game) {
        super(game);
        this.g = game.getGraphics();
        this.w = g.getWidth();
        this.h = g.getHeight();
        mPath1 = new Path();
        mPath2 = new Path();
        Rect mRect1 = new Rect();
        Rect mRect2 = new Rect();
        mPaint1 = new Paint();
        mPaint1.setTypeface(Assets.comic);
        mPaint1.setTextSize(w / 10f);
        mPaint1.getTextBounds("GEOGRAPHIC", 0, 10, mRect1);
        mPaint1.setTextAlign(Paint.Align.LEFT);
        mPaint2 = new Paint();
        mPaint2.setColor(Color.BLACK);
        mPaint2.setTypeface(Assets.comic);
        mPaint2.setTextSize(w / 10f);
        mPaint2.setTextAlign(Paint.Align.LEFT);
        mPaint3 = new Paint();
        mPaint3.setTypeface(Assets.comic);
        mPaint3.setTextSize(w / 10f);
        mPaint3.getTextBounds("PUZZLE", 0, 6, mRect2);
        mPaint3.setTextAlign(Paint.Align.RIGHT);
        mPaint4 = new Paint();
        mPaint4.setColor(Color.BLACK);
        mPaint4.setTypeface(Assets.comic);
        mPaint4.setTextSize(w / 10f);
        mPaint4.setTextAlign(Paint.Align.RIGHT);
        textLength1 = mRect1.right;
        textLength2 = mRect2.right;
        run2Flag = false;
        r1 = w / 1.9f;
        r2 = r1;
        // Both radii are equal, so theta = asin(1/2) = 30 degrees; tmp = 2r·cos(theta) puts each
        // side circle's centre 2r from the screen centre, so it touches the central circle.
        theta = (float) Math.asin(r2 / (r2 + r2));
        time = 0.0f;
        time2 = 0.0f;
        this.position0 = -150f;
        // Equals the clamp value PUZZLE stops at during the entry, so the exit starts where the
        // letters rest.
        this.position02 = -(r2 + r2) * (float) (Math.PI / 2 - theta) + textLength2 / 2f;
        // Scaled by screen density: at density 2 the acceleration is 600 px/s², so a layer moves
        // 300 px in its first second.
        textAcceleration = 300f * g.getDensity();
        // Each later layer starts 0.2 s after the one before, so layer 9 lags layer 0 by 1.8 s.
        Deltat = 0.2f;
        RectF oval1 = new RectF(w / 2f - r2, h / 2f - r2, w / 2f + r2, h / 2f + r2);
        float tmp = (float) ((r2 + r2) * Math.cos(theta));
        RectF oval2 = new RectF((w / 2f - tmp - r2), h / 2f - 2 * r2, w / 2f - tmp + r2, h / 2f);
        RectF oval3 = new RectF(w / 2f + tmp - r2, h / 2f - 2 * r2, w / 2f + tmp + r2, h / 2f);
        RectF oval4 = new RectF(w / 2f - tmp - r2, h / 2f, w / 2f - tmp + r2, h / 2f + 2 * r2);
        RectF oval5 = new RectF(w / 2f + tmp - r2, h / 2f, w / 2f + tmp + r2, h / 2f + 2 * r2);
        // With theta at 30 degrees, path1 takes 60 degrees of the upper-left circle, 120 over the
        // top of the central circle and 60 of the upper-right one. Its length is 4πr/3, so (r1 +
        // r2)(π/2 - theta) = 2πr/3 is its midpoint.
        mPath1.addArc(oval2, 90, (float) (-90 + theta * 180 / Math.PI));
        mPath1.arcTo(oval1, (float) (-180 + theta * 180 / Math.PI)
                , (float) (180 - theta * 180 / Math.PI * 2));
        mPath1.arcTo(oval3, (float) (180 - theta * 180 / Math.PI), (float) (-90 + theta * 180 / Math.PI));
        // Mirror of path1 along the lower side circles and the bottom of the central circle,
        // running left to right.
        mPath2.addArc(oval4, -90, (float) (90 - theta * 180 / Math.PI));
        mPath2.arcTo(oval1, (float) (180 - theta * 180 / Math.PI)
                , (float) (-180 + theta * 180 / Math.PI * 2));
        mPath2.arcTo(oval5, (float) (-180 + theta * 180 / Math.PI), (float) (90 - theta * 180 / Math.PI));
        string2 = new char[]{'P', 'U', 'Z', 'Z', 'L', 'E'};
        string1 = new char[]{'G', 'E', 'O', 'G', 'R', 'A', 'P', 'H', 'I', 'C'};
        // The earth bitmap is the rightmost square of flatWorld, as wide as flatWorld is tall.
        int earthSide = Assets.flatWorld.getHeight();
        earth = Bitmap.createBitmap(earthSide, earthSide, Bitmap.Config.ARGB_8888);
        Rect destination = new Rect(0, 0, earthSide, earthSide);
        Canvas canvas = new Canvas(earth);
        Rect source = new Rect(Assets.flatWorld.getWidth() - Assets.flatWorld.getHeight(), 0
                , Assets.flatWorld.getWidth(), earthSide);
        canvas.drawBitmap(Assets.flatWorld, source, destination, null);
    }

    //------------------------------------------------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only sets a flag; the screen change happens in update.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            goToGame = true;
        }
        // Returning true for every event, the down included, keeps the gesture's later events, the
        // up among them, coming to this handler.
        return true;
    }

    //------------------------------------------------------------------------------------------
    @Override
    public void update(float deltaTime) {
        if (goToGame) {
            game.setScreen(new MainMenuScreen(game));
            return;
        }
        this.time = time + deltaTime;
        // The last layer lags most, so the whole word has left the path once position1[9] passes
        // the path length.
        if (position1[9] < (r1 + r2) * (float) (2
                * (Math.PI / 2 - theta))) {
            // Entry: Math.min stops each layer at the midpoint minus half the word width, so early
            // layers wait centred. Math.max(time - Deltat·i, 0) holds each later layer at
            // position0 until its start time.
            if (position1[9] < (r1 + r2) * (float) (Math.PI / 2 - theta) - textLength1 / 2f) {
                this.time2 = time;
                for (int i = 0; i < 10; i++)
                    position1[i] = Math.min(position0 + textAcceleration * Math.max(time - Deltat * i, 0.0f) * Math.max(time - Deltat * i, 0.0f) / 2
                            , (r1 + r2) * (float) (Math.PI / 2 - theta) - textLength1 / 2f);
                // PUZZLE offsets are negated: they start at +150 and fall, and Math.max clamps
                // them at the centred value.
                for (int i = 0; i < 6; i++)
                    position2[i] = Math.max(-position0 - textAcceleration * Math.max(time - Deltat * i, 0.0f) * Math.max(time - Deltat * i, 0.0f) / 2
                            , -(r1 + r2) * (float) (Math.PI / 2 - theta) + textLength2 / 2f);
            } else if (run2Flag) {
                this.time2 = time;
                for (int i = 0; i < 10; i++)
                    position1[i] = position0 + textAcceleration * Math.max(time - Deltat * i, 0.0f) * Math.max(time - Deltat * i, 0.0f) / 2;
                for (int i = 0; i < 6; i++)
                    position2[i] = position02 - textAcceleration * Math.max(time - Deltat * i, 0.0f) * Math.max(time - Deltat * i, 0.0f) / 2;
            } else if (time - time2 > 1f) {
                time = 0f;
                position0 = (r1 + r2) * (float) (Math.PI / 2 - theta) - textLength1 / 2f;
                run2Flag = true;
            }
        } else if (time - time2 > 0.5f) {
            game.setScreen(new MainMenuScreen(game));
        }
    }

    //------------------------------------------------------------------------------------------
    @Override
    public void present(float deltaTime) {
        g.clear(Color.BLACK);
        g.drawBitmapMesh(earth, Assets.meshRows, Assets.meshColumns, Assets.vertArray);
        g.drawCircle((float) w / 2, (float) h / 2, (float) w / 2, Color.BLACK, 8);
        // Each layer draws a coloured prefix of 10 - i letters, then a black prefix of 9 - i over
        // it, leaving only letter 9 - i in colour; layer 0 is 'C'. Left alignment keeps that
        // letter where it sits in the whole word.
        for (int i = 0; i < 10; i++) {
            mPaint1.setColor(color1[i]);
            g.drawTextOnPath(string1, 0, 10 - i, mPath1, position1[i], 0, mPaint1);
            g.drawTextOnPath(string1, 0, 9 - i, mPath1, position1[i], 0, mPaint2);
        }
        // Here layer i leaves letter i visible: a coloured suffix from i, then a black suffix from
        // i + 1, right-aligned. The w/15 offset puts PUZZLE below its left-to-right path.
        for (int i = 0; i < 6; i++) {
            mPaint3.setColor(color2[i]);
            g.drawTextOnPath(string2, i, 6 - i, mPath2, position2[i], w / 15f, mPaint3);
            g.drawTextOnPath(string2, i + 1, 5 - i, mPath2, position2[i], w / 15f, mPaint4);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Frees the bitmap built in the constructor; present must not run after this.
        earth.recycle();
    }

    @Override
    public String toString() {
        return "StarterScreen";
    }
}
