/*
 * Shows the main menu: six icon buttons along the top and bottom edges and a globe in the screen
 * centre, with a dialog overlay chosen by state. Each update moves a square window across the wide
 * flat world map and copies it into the earth bitmap. present then draws the icons, the earth
 * bitmap through a bitmap mesh, a black circle outline, and any dialog. Touches drag the globe and
 * pause its auto-scroll, or go to icon actions or to a dialog's cross and tick buttons, depending
 * on state. resume may open the rating question, and pause saves settings.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class MainMenuScreen extends Screen {

    //~ Instance fields ...............................................................................................

    private final Rect destRec;
    /**
     * Draws into earth, so each update overwrites the square bitmap that presentNormal warps.
     */
    private final Canvas canvas;
    private final Graphics g;
    private final Bitmap earth;
    private final int w;
    private final int h;
    /**
     * Margin in pixels between the screen edges and the icon buttons.
     */
    private final int padding = 10;
    /**
     * Map pixels scrolled per unit of deltaTime, set so one pass over the scroll range takes 20
     * units; for a 2000x1000 map the range is 1000 and the speed 50.
     */
    private final float angularVelocity;
    private final int earthWidth;
    private final int earthHeight;

    //~ Enums .........................................................................................................

    enum State {Normal, Question, Rating, Feedback, Exit}

    /**
     * None is what switchPressed returns for a tap that misses every icon.
     */
    enum Switch {Setting, Exit, Play, Information, Statistics, Help, None}


    /**
     * Only in Normal do drags and icon taps work and does the globe auto-scroll; the other states
     * show a dialog overlay.
     */
    private State state;
    private Bitmap feedbackMessage;
    private Bitmap rateMessage;
    private Bitmap enjoyMessage;
    private Bitmap exitMessage;
    /**
     * xDown, xStop and chordWidth are captured on ACTION_DOWN and used by xDisplace during the
     * drag.
     */
    private int xDown;
    private float xStop;
    private double chordWidth;
    /**
     * Left edge of the visible square in the flat map, wrapped into the range 0 to earthWidth -
     * earthHeight.
     */
    private float x;
    /**
     * Cleared while a drag that began on the globe is in progress.
     */
    private boolean rotationEnable;
    /**
     * Cleared just before switching to another screen, so present stops drawing this menu.
     */
    private boolean presentEnable;

    //~ Constructors ..................................................................................................

    public MainMenuScreen(Game game) {
        super(game);

        g = game.getGraphics();

        w = g.getWidth();
        h = g.getHeight();
        angularVelocity = (Assets.flatWorld.getWidth() - Assets.flatWorld.getHeight()) / 20f;
        // Starts at the far end of the scroll range; the first update subtracts from it.
        x = Assets.flatWorld.getWidth() - Assets.flatWorld.getHeight();
        earthHeight = Assets.flatWorld.getHeight();
        earthWidth = Assets.flatWorld.getWidth();
        // The earth bitmap is a square whose side is the map height.
        earth = Bitmap.createBitmap(earthHeight, earthHeight, Bitmap.Config.ARGB_8888);
        destRec = new Rect(0, 0, earthHeight, earthHeight);
        canvas = new Canvas(earth);

        state = State.Normal;
        rotationEnable = true;
        presentEnable = true;
    }

    //~ Methods .......................................................................................................

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int touchPointIndex = event.getActionIndex();

        // All touch handling runs while holding this object's lock.
        synchronized (this) {


            switch (event.getActionMasked()) {

                //  Beginning the touch event.
                case MotionEvent.ACTION_DOWN:
                    if (state != State.Normal) {
                        break;
                    }
                    xDown = (int) event.getX(touchPointIndex);
                    int y = (int) event.getY(touchPointIndex);
                    // Only a touch inside the globe circle starts a drag and stops auto-scroll.
                    if (onEarth(xDown, y)) {
                        rotationEnable = false;
                        xStop = x;
                        // Width of the circle's horizontal chord at height y, using diameter w;
                        // for w=1000 and y 300 px below centre, sqrt(1000000 - 360000) = 800.
                        chordWidth = Math.sqrt(w * w - 4 * (y - h / 2.0f) * (y - h / 2.0f));
                    }
                    break;

                //  Ongoing touch event
                case MotionEvent.ACTION_MOVE:
                    if (state != State.Normal) {
                        break;
                    }
                    if (onEarth(event.getX(touchPointIndex), event.getY(touchPointIndex))) {
                        // Moves that leave the circle are ignored, so the globe keeps its last
                        // offset.
                        if (!rotationEnable) xDisplace(event.getX(touchPointIndex));
                    }
                    break;

                //  Ending the touch event.
                case MotionEvent.ACTION_UP:
                    // Unlike down and move, release is handled in every state, because it also
                    // answers dialog buttons.
                    int xUp = (int) event.getX(touchPointIndex);
                    int yUp = (int) event.getY(touchPointIndex);

                    // Any release resumes auto-scroll, including one that ends a drag.
                    rotationEnable = true;

                    switch (state) {

                        case Normal:

                            switch (switchPressed(xUp, yUp)) {
                                case Play:
                                    presentEnable = false;
                                    // Settings.type chooses which game screen to open.
                                    if (Settings.type)
                                        game.setScreen(new GameScreen1(game));
                                    else
                                        game.setScreen(new GameScreen2(game));
                                    // Returns at once after setScreen, so the final return is
                                    // skipped.
                                    return true;

                                case Setting:
                                    presentEnable = false;
                                    game.setScreen(new SettingScreen(game));
                                    return true;

                                case Exit:
                                    // Dialog bitmaps are loaded only when first needed; dispose
                                    // recycles any that were loaded.
                                    exitMessage = g.newBitmap("images/exit_message.webp", Assets.scale);
                                    state = State.Exit;
                                    break;

                                case Information:
                                    presentEnable = false;
                                    game.setScreen(new InformationScreen(game));
                                    return true;

                                case Statistics:
                                    presentEnable = false;
                                    game.setScreen(new StatisticsScreen(game));
                                    return true;

                                case Help:
                                    presentEnable = false;
                                    game.setScreen(new HelpScreen(game));
                                    return true;
                            }
                            break;

                        case Question:
                            // The cross leads to the feedback dialog and the tick to the rating
                            // dialog; a tap anywhere else keeps the question open.
                            if (inBounds(xUp, yUp, w / 6, w * 9 / 10, w / 6, w / 6)) {
                                // Clearing rateFlag keeps resume from asking again.
                                Settings.rateFlag = false;
                                feedbackMessage = g.newBitmap("images/feedback_message.webp", Assets.scale);
                                state = State.Feedback;

                            } else if (inBounds(xUp, yUp, w * 2 / 3, w * 9 / 10, w / 6, w / 6)) {
                                rateMessage = g.newBitmap("images/rate_message.webp", Assets.scale);
                                state = State.Rating;

                            }
                            break;

                        case Feedback:
                            // Any tap closes this dialog, and only the tick triggers the action.
                            state = State.Normal;
                            if (inBounds(xUp, yUp, w * 2 / 3, w * 9 / 10, w / 6, w / 6)) {
                                game.sendFeedback();
                            }
                            break;

                        case Rating:
                            state = State.Normal;
                            if (inBounds(xUp, yUp, w * 2 / 3, w * 9 / 10, w / 6, w / 6)) {
                                Settings.rateFlag = false;
                                game.sendRating();
                            }
                            break;

                        case Exit:
                            state = State.Normal;
                            if (inBounds(xUp, yUp, w * 2 / 3, w * 9 / 10, w / 6, w / 6)) {
                                game.end();
                            }
                            break;
                    }
            }

            return true;
        }
    }

    @Override
    public void update(float deltaTime) {

        if (rotationEnable && state == State.Normal) {
            x = x - angularVelocity * deltaTime;
            // Wraps below zero; with a range of 1000, x=10 and a step of 50 gives -40, then 960.
            if (x < 0) x += earthWidth - earthHeight;
        }

        // Source square of side earthHeight, starting at x in the map, scaled into destRec, which
        // fills the earth bitmap.
        Rect rec = new Rect((int) x, 0, (int) x + earthHeight, earthHeight);
        canvas.drawBitmap(Assets.flatWorld, rec, destRec, null);
    }

    @Override
    public void present(float deltaTime) {

        if (presentEnable) {

            g.clear(Color.BLACK);
            presentNormal();

            switch (state) {
                case Question:
                    presentQuestion();
                    break;
                case Feedback:
                    presentFeedback();
                    break;
                case Rating:
                    presentRating();
                    break;
                case Exit:
                    presentExit();
                    break;
            }
        }
    }

    /**
     * Icon rectangles are w/6 square and must match those tested in switchPressed, or taps will
     * land on the wrong buttons.
     */
    private void presentNormal() {

        g.drawBitmap(Assets.setIcon_off, padding, padding, w / 6, w / 6);
        g.drawBitmap(Assets.exitIcon_off, w / 2 - w / 12, padding, w / 6, w / 6);
        g.drawBitmap(Assets.playIcon_off, w - w / 6 - padding, padding, w / 6, w / 6);

        g.drawBitmap(Assets.infoIcon_off, padding, h - w / 6 - padding, w / 6, w / 6);
        g.drawBitmap(Assets.statIcon_off, w / 2 - w / 12, h - w / 6 - padding, w / 6, w / 6);
        g.drawBitmap(Assets.helpIcon_off, w - w / 6 - padding, h - w / 6 - padding, w / 6, w / 6);

        g.drawBitmapMesh(earth, Assets.meshRows, Assets.meshColumns, Assets.vertArray);
        // Outline of the same circle, radius w/2 around the screen centre, that onEarth tests.
        g.drawCircle(w / 2f, h / 2f, w / 2f, Color.BLACK, 10);
    }

    private void presentQuestion() {

        // Semi-transparent black layer over the whole menu behind the dialog.
        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(enjoyMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.cross, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.tick, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    private void presentRating() {

        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(rateMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.cross, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.tick, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    private void presentFeedback() {

        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(feedbackMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.cross, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.tick, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    private void presentExit() {

        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(exitMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.cross, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.tick, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    /**
     * Rectangles are tested in order, so the first match wins.
     */
    private Switch switchPressed(int x, int y) {
        if (inBounds(x, y, padding, padding, w / 6, w / 6))
            return Switch.Setting;
        if (inBounds(x, y, w / 2 - w / 12, padding, w / 6, w / 6))
            return Switch.Exit;
        if (inBounds(x, y, w - w / 6 - padding, padding, w / 6, w / 6))
            return Switch.Play;

        if (inBounds(x, y, padding, h - w / 6 - padding, w / 6, w / 6))
            return Switch.Information;
        if (inBounds(x, y, w / 2 - w / 12, h - w / 6 - padding, w / 6, w / 6))
            return Switch.Statistics;
        if (inBounds(x, y, w - w / 6 - padding, h - w / 6 - padding, w / 6, w / 6))
            return Switch.Help;

        return Switch.None;
    }

    private boolean onEarth(float x, float y) {
        // Strictly inside the circle of radius w/2 centred on the screen.
        return (x - w / 2f) * (x - w / 2f) + (y - h / 2f) * (y - h / 2f) < (w * w / 4f);
    }

    private void xDisplace(float x1) {
        // Both x positions are turned into the range -1 to 1 across the chord and clamped; acos
        // then gives an angle from 0 to π for each.
        double t1 = Math.max(Math.min(((x1 * 2.0 - w) / chordWidth), 1), -1);
        double t2 = Math.max(Math.min(((xDown * 2.0 - w) / chordWidth), 1), -1);
        // The angle difference is scaled so that π equals 1250 map pixels; dragging from the
        // centre (π/2) to the chord's right end (0) gives xStop - 625.
        x = (float) (xStop + (Math.acos(t1) - Math.acos(t2)) * 1250.0 / (Math.PI));

        // Wraps into the scroll range in both directions, since a drag can move either way.
        if (x < 0) x += earthWidth - earthHeight;
        else if (x >= earthWidth - earthHeight) x -= earthWidth - earthHeight;
    }

    @Override
    public void pause() {
        Settings.saveSettings(game.getFileIO());
    }

    @Override
    public void resume() {

        // The question opens only when rateFlag is set and the count exceeds 4, and the count is
        // reset each time it opens.
        if (Settings.rateFlag && Settings.ratingAlertCount > 4) {
            Settings.ratingAlertCount = 0;
            state = State.Question;
            enjoyMessage = g.newBitmap("images/enjoy_message.webp", Assets.scale);
        }
    }

    @Override
    public void dispose() {
        // Null checks are needed because each message bitmap may never have been loaded.
        if (enjoyMessage != null)
            enjoyMessage.recycle();

        if (rateMessage != null)
            rateMessage.recycle();

        if (feedbackMessage != null)
            feedbackMessage.recycle();

        if (exitMessage != null)
            exitMessage.recycle();
    }

    private boolean inBounds(int x, int y, int x1, int y1, int w, int h) {
        // The bounds are strict, so a tap exactly on a rectangle's edge does not count.
        return x > x1 && x < x1 + w &&
                y > y1 && y < y1 + h;
    }

    @Override
    public String toString() {
        return "MainMenuScreen";
    }

}
