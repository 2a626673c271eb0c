/*
 * Shows a statistics display that scrolls sideways over three pages, each one screen width wide,
 * by moving the shared Statistics.location offset between 0 and -2 × width. A drag moves the
 * offset directly. A tap on the left or right arrow sets a flag that update() animates to the next
 * page edge. A tap on the back area returns to the main menu, and present() only redraws
 * Statistics at its current offset.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class StatisticsScreen extends Screen {
    /**
     * Which control a touch release landed on; None when it hits none of them.
     */
    enum Switch {
        Back, Left, Right, None
    }
    private final int width;
    private final int height;
    /**
     * Pixels per second, equal to width, so a one-page slide takes one second of deltaTime.
     */
    private final float speed;
    private float xDown; //x of the last touch down or up, used as the swipe origin
    private int initialLocation; //used to hold initial location when user touch screen
    private final Statistics myStatistics;
    /**
     * The arrow flags are set by taps and cleared by update() at a page edge; a tap is ignored
     * while either is set, so at most one is ever true.
     */
    private boolean rightFlag;
    private boolean leftFlag;

    public StatisticsScreen(Game game) {
        super(game);

        Graphics g = game.getGraphics();
        width = g.getWidth();
        height = g.getHeight();

		myStatistics = new Statistics(g, game.getFileIO());

        speed = width;
        rightFlag = false;
        leftFlag = false;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointerIndex;
        float x, y;
        pointerIndex = event.getActionIndex();
        synchronized (this) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);
                    initialLocation = myStatistics.location;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x = event.getX(pointerIndex);
                    // Follows the finger from the offset at touch down, clamped to [-2 × width,
                    // 0]; e.g. width 1080, start -1080, drag +300 gives -780.
                    myStatistics.location = Math.max(Math.min(initialLocation + (int) (x - xDown), 0), -2 * width);
                    break;
                case MotionEvent.ACTION_UP:
                    xDown = event.getX(pointerIndex);
                    y = event.getY(pointerIndex);

                    switch (switchPressed(xDown, y)) {
                        case Right:
                            // Starts a slide only when not on the last page and no slide is
                            // running.
                            if (myStatistics.location > -2*width && !rightFlag && !leftFlag) {
                                rightFlag = true;
                            }
                            break;
                        case Left:
                            if (myStatistics.location < 0 && !rightFlag && !leftFlag) {
                                leftFlag = true;
                            }
                            break;
                        case Back:
                            game.setScreen(new MainMenuScreen(game));
                            break;
                    }
                    break;
            }
            return true;
        }
    }

    @Override
    public void update(float deltaTime) {
        // The first branch stops at the middle page and the second at the last; compound
        // assignment truncates to int, so width 1080 and deltaTime 0.016 move 17 px a frame.
        if (rightFlag && myStatistics.location > -width) {
            myStatistics.location -= speed * deltaTime;
            if (myStatistics.location <= -width) {
                myStatistics.location = (-width);
                rightFlag = false;
            }
        } else if (rightFlag) {
            myStatistics.location -= speed * deltaTime;
            if (myStatistics.location <= -2*width) {
                myStatistics.location = (-2*width);
                rightFlag = false;
            }
        }

        // Mirrors the right slide: past the middle page it stops at -width, otherwise at 0, so a
        // left tap from a dragged -500 ends at 0.
        if (leftFlag && myStatistics.location < -width) {
            myStatistics.location += speed * deltaTime;
            if (myStatistics.location >= -width) {
                myStatistics.location = (-width);
                leftFlag = false;
            }
        }
        else if (leftFlag) {
            myStatistics.location += speed * deltaTime;
            if (myStatistics.location >= 0) {
				myStatistics.location = 0;
				leftFlag = false;
			}
        }
    }

    @Override
    public void present(float deltaTime) {

		myStatistics.drawElements();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {

    }

    private Switch switchPressed(float x, float y) {
        //check for back button
        if (inBounds(x, y, 10, 10, width / 6, width / 6)) {
            return Switch.Back;
        }

        //check for switch right
        if (inBounds(x, y, width * 8 / 9 - 3 * width / 100, height - width / 9 - 3 * width / 100, width / 9, width / 9)) {
            return Switch.Right;
        }

        //check for switch left
        if (inBounds(x, y, 3 * width / 100, height - width / 9 - 3 * width / 100, width / 9, width / 9)) {
            return Switch.Left;
        }

        return Switch.None;
    }

    private boolean inBounds(float x, float y, int x0, int y0, int width, int height) {
        // Strict comparisons, so a touch exactly on an edge counts as outside.
        return ((x > x0) && (x < x0 + width) && (y > y0) && (y < y0 + height));
    }

    @Override
    public String toString() {
        return "Screen";
    }
}
