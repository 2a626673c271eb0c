/*
 * Shows seven information images stacked down the screen, scrolling upward on their own and
 * wrapping around endlessly, under a black header with a back icon. Dragging sets the scroll
 * offset directly, and while no finger is down update advances it at h / 8 pixels per second.
 * onTouch and update lock on the screen, and present places every image from the current offset.
 * Releasing a touch on the back icon returns to the main menu.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class InformationScreen extends Screen {
    /**
     * True while a finger is down; it stops the automatic scroll so the drag alone controls the
     * offset.
     */
    private boolean touched;
    /**
     * Scroll offset in pixels; present uses it modulo length, and update keeps it from going
     * negative.
     */
    private int top;
    /**
     * Offset and finger y saved on touch-down; each move sets top from them, so dragging down 100
     * px lowers top by 100 and the images follow the finger.
     */
    private int topDown;
    private int yDown;
    private final Graphics g;
    private final int w;
    private final int h;
    private final Bitmap info1;
    private final Bitmap info2;
    private final Bitmap info3;
    private final Bitmap info4;
    private final Bitmap info5;
    private final Bitmap info6;
    private final Bitmap info7;
    private final int info1Height;
    private final int info2Height;
    private final int info3Height;
    private final int info4Height;
    private final int info5Height;
    private final int info6Height;
    private final int info7Height;
    private final float speed;
    private final int headerHeight;
    /**
     * One full scroll cycle: the screen height, plus w * 5 / 10, plus every scaled image height.
     */
    private final int length;
    private final int padding = 10;
    private final int[] y = new int[7];

    InformationScreen(Game game){
        super(game);
        this.g = game.getGraphics();
        this.w = g.getWidth();
        this.h = g.getHeight();
        info1 = g.newBitmap("images/info1.webp", Assets.scale);
        info2 = g.newBitmap("images/info2.webp", Assets.scale);
        info3 = g.newBitmap("images/info3.webp", Assets.scale);
        info4 = g.newBitmap("images/info4.webp", Assets.scale);
        info5 = g.newBitmap("images/info5.webp", Assets.scale);
        info6 = g.newBitmap("images/info6.webp", Assets.scale);
        info7 = g.newBitmap("images/info7.webp", Assets.scale);
        // Each image is scaled to the full width with its aspect ratio kept; a 1000 x 2000 image
        // on a 720-wide screen gets 1440.
        info1Height = (int)( 1.0f * info1.getHeight() * w / info1.getWidth());
        info2Height = (int)( 1.0f * info2.getHeight() * w / info2.getWidth());
        info3Height = (int)( 1.0f * info3.getHeight() * w / info3.getWidth());
        info4Height = (int)( 1.0f * info4.getHeight() * w / info4.getWidth());
        info5Height = (int)( 1.0f * info5.getHeight() * w / info5.getWidth());
        info6Height = (int)( 1.0f * info6.getHeight() * w / info6.getWidth());
        info7Height = (int)( 1.0f * info7.getHeight() * w / info7.getWidth());
        // Auto-scroll speed; a 1280-high screen scrolls 160 px per second.
        speed = h / 8.0f;
        top = 0;
        // Header tall enough to cover the back icon, which is w / 6 square at a 10 px inset.
        headerHeight = w / 6 + 50;
        length = h + w * 5 / 10 + (info1Height + info2Height + info3Height +
                info4Height + info5Height + info6Height + info7Height);
        touched = false;
        backPressed = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touchPointIndex = event.getActionIndex();
        synchronized (this) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touched = true;
                    yDown = (int)event.getY(touchPointIndex);
                    topDown = top;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    touched = false;
                    // Back is decided by where the finger lifts, not where it went down.
                    if(inBounds(event.getX(touchPointIndex), event.getY(touchPointIndex), padding, padding, w / 6.0f, w / 6.0f)){
                        backPressed = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int yMove = (int)event.getY(touchPointIndex);
                    top = topDown - (yMove - yDown);
                    break;
            }
        }
        return true;
    }

    @Override
    public synchronized void update(float deltaTime) {
        if(backPressed){
            game.setScreen(new MainMenuScreen(game));
        }
        if(!touched) {
            // Rounded to whole pixels every frame, so 160 px/s at 1/60 s advances about 3 px per
            // frame.
            top = Math.round(top + speed * deltaTime);
        }
        // Dragging down can make top negative; adding whole cycles brings it back to 0 or more so
        // the modulo in present stays non-negative.
        while(top < 0) {
            top += length;
        }
    }

    @Override
    public void present(float deltaTime) {
        g.clear(Color.BLACK);
        // At top 0 the first image starts at the bottom edge of the screen and rises as top grows.
        y[0] = (h - top % length);
        g.drawBitmap(info1, 0, y[0], w, info1Height);
        // Each image starts w / 10 below the bottom of the one before it.
        y[1] = y[0] + w / 10 + info1Height;
        g.drawBitmap(info2, 0, y[1], w, info2Height);
        y[2] = y[1] + w / 10 + info2Height;
        g.drawBitmap(info3, 0, y[2], w, info3Height);
        y[3] = y[2] + w / 10 + info3Height;
        g.drawBitmap(info4, 0, y[3], w, info4Height);
        y[4] = y[3] + w / 10 + info4Height;
        g.drawBitmap(info5, 0, y[4], w, info5Height);
        y[5] = y[4] + w / 10 + info5Height;
        g.drawBitmap(info6, 0, y[5], w, info6Height);
        y[6] = y[5] + w / 10 + info6Height;
        g.drawBitmap(info7, 0, y[6], w, info7Height);
        // The header is drawn after the images so scrolled content passes under it and the back
        // icon stays readable.
        g.drawRoundRect(0, 0, w, headerHeight, 0, Color.BLACK);
        g.drawBitmap(Assets.backIcon_off, padding, padding, w / 6, w / 6);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Recycles all seven images loaded by the constructor; the shared back icon is not
        // released here.
        info1.recycle();
        info2.recycle();
        info3.recycle();
        info4.recycle();
        info5.recycle();
        info6.recycle();
        info7.recycle();
    }

    /**
     * The comparisons are strict, so a touch exactly on the icon's edge does not count.
     */
    private boolean inBounds(float x, float y, float x0, float y0, float w, float h) {
        return (x > x0 && x < x0 + w && y > y0 && y < y0 + h);
    }

    @Override
    public String toString(){
        return "GameScreen";
    }

}
