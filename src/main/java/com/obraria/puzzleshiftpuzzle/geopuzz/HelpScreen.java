/*
 * Runs one round of a sliding-tile puzzle built from a country map, its flag and a looping anthem,
 * and passes touches and frame updates on to a Help instance. onTouch uses positionPressed to sort
 * each gesture by where it started: the back button, the board frame, the toggle or the power
 * button. Drags on the frame move a tile line through Move, and a release snaps it with AlignAll
 * and records the move. While power is on, update recharges battWidth and slides random lines
 * through the empty cell; otherwise it drains battWidth, which also sets the score. onTouch and
 * update both lock on this screen, so they never change myPuzzle at the same time.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Music;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

import java.util.Random;

public class HelpScreen extends Screen {
    /**
     * Touch-down coordinates. ACTION_MOVE and ACTION_UP classify by these rather than by the
     * current finger position, so a gesture belongs to the region where it started.
     */
    private int xDown = 0;
    private int yDown = 0;
    /**
     * Grid cell grabbed on touch-down, kept for the following moves and for the alignment on
     * release.
     */
    private int row;
    private int column;
    private final Random rand = new Random();
    /**
     * Offsets from DeltaX/DeltaY, subtracted from each move position so the grabbed tile keeps its
     * offset under the finger.
     */
    private float dX;
    private float dY;
    private final int w;
    private final int h;
    private final Bitmap bitmap;
    private final Bitmap flag;
    private final Music anthem;
    /**
     * True until power is pressed. While it is false, further power presses are ignored and resume
     * may restart the anthem; finishing a game plus a power release sets it back to true.
     */
    private boolean anthemCall;
    /**
     * Flipped at the start of every shuffle step, so shuffles alternate between the empty cell's
     * row and its column.
     */
    private boolean rowCol;
    /**
     * Seconds counted by update, held at 0 while the toggle is off, so it measures how long the
     * toggle has been on; also passed to the cloud drawing.
     */
    private float time;
    private int shuffleRow;
    private int shuffleCol;
    private final float battDecSpeed;
    /**
     * Shuffle speed in pixels per second; for example w 720, dimension 4 and Medium give 720 * 3 /
     * 4 = 540.
     */
    private final float shuffleSpeed;
    /**
     * Random cloud variant 0 to 4, chosen once per screen.
     */
    private final int cloudIndex;
    private final Bitmap map;
    private final Help myPuzzle;

    enum Position{
        Back, Power, Toggle, Frame, None
    }

    public HelpScreen(Game game) {
        super(game);

        Graphics g = game.getGraphics();
        this.w = g.getWidth();
        this.h = g.getHeight();
        //image
        if(Settings.countryPosition == 0){
            // Country position 0 uses bundled assets; any other position loads downloaded files
            // named after that country's code.
            bitmap = g.newBitmap("images/m1.webp", Assets.scale);
            flag = g.newBitmap("images/f1.webp", Assets.scale);
            anthem = game.getAudio().newMusic("music/a1.mp3");
        } else {
            bitmap = g.newDownloadedBitmap(Assets.countriesCodes[Settings.countryPosition] + ".jpg", Assets.scale);
            flag = g.newDownloadedBitmap("f" + Assets.countriesCodes[Settings.countryPosition] + ".png", Assets.scale);
            anthem = game.getAudio().newDownloadedMusic("a" + Assets.countriesCodes[Settings.countryPosition] + ".mp3");
        }
        anthem.setLooping(true);
        anthem.setVolume(1.0f);

        // The crop below keeps a strip bitmapHeight * w / h pixels wide, starting at bitmapHeight /
        // 2 * (1 - w / h). For example, bitmapHeight 1000 on a 720 x 1280 screen gives x 218 and
        // width 562.
        int bitmapHeight = bitmap.getHeight();

        anthemCall = true;

        rowCol = rand.nextBoolean(); // true: row change, false: col change
        time = 0;
        shuffleRow = 0;
        shuffleCol = 0;
        // Any difficulty other than "Basic" or "Medium" falls through to the fastest drain and
        // shuffle settings.
        switch (Settings.difficulty){
            case "Basic":
                battDecSpeed = 0.10f;
                shuffleSpeed = w * 2 / (float)Settings.dimension;
                break;
            case "Medium":
                battDecSpeed = 0.20f;
                shuffleSpeed = w * 3 / (float)Settings.dimension;
                break;
            default:
                battDecSpeed = 0.30f;
                shuffleSpeed = w * 4 / (float)Settings.dimension;
        }

        backPressed = false;

        cloudIndex = rand.nextInt(5);
        //crop the image to the screen's aspect ratio
        map = Bitmap.createBitmap(bitmap,
                (int)(bitmapHeight / 2 * (1.0f - w / (float) h)),
                0,
                (int)((float)bitmapHeight * w / h),
                bitmapHeight);
        // The puzzle works on the cropped map, not on the full bitmap; all three bitmaps are
        // recycled in dispose.
        myPuzzle = new Help(map, flag, g);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touchPointIndex = event.getActionIndex();
        // Shares this monitor with the synchronized update, so touch state and frame logic never
        // interleave.
        synchronized (this) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = (int)event.getX(touchPointIndex);
                    yDown = (int)event.getY(touchPointIndex);
                    switch (this.positionPressed(xDown, yDown)){
                        case Toggle:
                            // The toggle costs 5 battery units and needs more than 5, the toggle
                            // off and the game unfinished; update turns it off again after 3
                            // seconds.
                            if(myPuzzle.battWidth > 5 && !myPuzzle.toggleSwitch && !myPuzzle.Finished()){
                                myPuzzle.toggleSwitch = true;
                                myPuzzle.battWidth -= 5;
                            }
                            break;
                        case Power:
                            // Pressing power starts shuffling: powerSwitch is set, the anthem
                            // restarts from the beginning if enabled, and the stage becomes 2.
                            if (anthemCall) {
                                if (!myPuzzle.Finished()) {
                                    myPuzzle.powerSwitch = true;
                                    if (Settings.anthem) {
                                        anthem.seekTo(0);
                                        anthem.play();
                                    }
                                    anthemCall = false;
                                    myPuzzle.stage = 2;
                                }
                            }
                            break;
                        case Frame:
                            // A tile is grabbed only while the toggle is off, the battery is above
                            // 0, no shuffle runs and the game is unfinished; otherwise row and
                            // column keep their earlier values.
                            if(!myPuzzle.toggleSwitch && myPuzzle.battWidth > 0 &&
                                    !myPuzzle.powerSwitch && !myPuzzle.Finished()) {
                                row = myPuzzle.Row(yDown);
                                column = myPuzzle.Column(xDown);
                                dX = myPuzzle.DeltaX(xDown, yDown);
                                dY = myPuzzle.DeltaY(xDown, yDown);
                            }
                            break;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.positionPressed(xDown, yDown) == Position.Frame &&
                            !myPuzzle.toggleSwitch && myPuzzle.battWidth > 0 &&
                            !myPuzzle.powerSwitch && !myPuzzle.Finished()) {
                        // The empty cell is read before AlignAll so the recorded position is where
                        // it was before this release.
                        int emptyRow = myPuzzle.PositionOfEmpty()[0];
                        int emptyColumn = myPuzzle.PositionOfEmpty()[1];
                        myPuzzle.AlignAll(row, column);
                        //check back
                        if (myPuzzle.movedRow.get(myPuzzle.movedRow.size() - 1) == row &&
                                myPuzzle.movedColumn.get(myPuzzle.movedColumn.size() - 1) == column &&
                                !myPuzzle.backward) {
                            myPuzzle.movedRow.remove(myPuzzle.movedRow.size() - 1);
                            myPuzzle.movedColumn.remove(myPuzzle.movedColumn.size() - 1);
                            myPuzzle.backward = true;
                        } else {
                            if(!myPuzzle.backward) {
                                myPuzzle.movedRow.add(emptyRow);
                                myPuzzle.movedColumn.add(emptyColumn);
                                myPuzzle.backward = true;
                            }
                        }
                    } else if (this.positionPressed(xDown, yDown) == Position.Power) {
                        // Releasing power on a finished game stops the anthem, re-arms the power
                        // button and starts a new game; otherwise it snaps the running shuffle
                        // line, switches power off and sets stage 3.
                        if(myPuzzle.Finished()){
                            anthem.stop();
                            anthemCall = true;
                            myPuzzle.newGame();
                        } else {
                            myPuzzle.AlignAll(shuffleRow, shuffleCol);
                            myPuzzle.powerSwitch = false;
                            myPuzzle.backward = true;
                            myPuzzle.stage = 3;
                        }
                    } else if (this.positionPressed(xDown, yDown) == Position.Back) {
                        backPressed = true;
                    }
                    // Runs on every release, whatever the region, so a partly dragged line always
                    // ends aligned.
                    myPuzzle.AlignAll(row, column);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.positionPressed(xDown, yDown) == Position.Frame) {
                        if (!myPuzzle.toggleSwitch && myPuzzle.battWidth > 0 &&
                                !myPuzzle.powerSwitch && !myPuzzle.Finished()) {
                            // The tile follows the finger position minus the grab offset taken on
                            // touch-down.
                            myPuzzle.Move(row, column, event.getX(touchPointIndex) - dX, event.getY(touchPointIndex) - dY);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public synchronized void update(float deltaTime) {
        // Leads to the main menu on the first update after back is released.
        if(backPressed){
            game.setScreen(new MainMenuScreen(game));
        }
        time += deltaTime;
        if (!myPuzzle.Finished()) {
            // The toggle timer restarts every frame while the toggle is off, so the toggle lasts 3
            // seconds from when it turns on.
            if (!myPuzzle.toggleSwitch) {
                time = 0f;
            } else {
                if (time >= 3f) {
                    myPuzzle.toggleSwitch = false;
                }
            }
            // Powered charging adds 10 units per second up to about 74, so an empty battery fills
            // in about 7.4 s; the check comes before the add, so battWidth can end slightly above
            // 74.
            if (myPuzzle.powerSwitch && myPuzzle.battWidth <= 74 && !myPuzzle.toggleSwitch) {
                myPuzzle.battWidth += 10 * deltaTime;
                // A new shuffle line is picked only once the previous step has aligned: either the
                // empty row with a random other column, or the empty column with a random other
                // row. The retry loops need a dimension of at least 2 to end.
                if(myPuzzle.isAligned) {
                    myPuzzle.shuffleCall++;
                    rowCol = !rowCol;
                    if (rowCol) {
                        shuffleRow = myPuzzle.PositionOfEmpty()[0];
                        shuffleCol = rand.nextInt(Settings.dimension);
                        while (shuffleCol == myPuzzle.PositionOfEmpty()[1]) {
                            shuffleCol = rand.nextInt(Settings.dimension);
                        }
                    } else {
                        shuffleCol = myPuzzle.PositionOfEmpty()[1];
                        shuffleRow = rand.nextInt(Settings.dimension);
                        while (shuffleRow == myPuzzle.PositionOfEmpty()[0]) {
                            shuffleRow = rand.nextInt(Settings.dimension);
                        }
                    }
                    // Each shuffle step records the empty cell in the same lists the undo check
                    // uses.
                    myPuzzle.movedRow.add(myPuzzle.PositionOfEmpty()[0]);
                    myPuzzle.movedColumn.add(myPuzzle.PositionOfEmpty()[1]);
                }
                // The step per frame is cut to whole pixels; 540 px/s at 1/60 s gives 9 px.
                myPuzzle.Shuffle(shuffleRow, shuffleCol, (int) (shuffleSpeed * deltaTime));
            }
            // With power and toggle both off, the battery drains at the difficulty rate until it
            // reaches 0.
            if (!myPuzzle.powerSwitch && !myPuzzle.toggleSwitch && myPuzzle.battWidth > 0) {
                myPuzzle.battWidth -= battDecSpeed * deltaTime;
            }
            // The hand offset advances with time and wraps at one tile width.
            myPuzzle.handOffset = (int) (myPuzzle.handOffset + myPuzzle.handSpeed * deltaTime) %
                    myPuzzle.tilePixel;
        } else {
            myPuzzle.stage = 4;
        }
        // Maps battWidth 0 to 74 onto a score of 0 to 1000 and clamps it; for example battWidth 37
        // gives 500.
        myPuzzle.score = Math.max(Math.min((int)(myPuzzle.battWidth * 1000 / 74), 1000), 0);
    }

    @Override
    public void present(float deltaTime) {
        myPuzzle.drawElements();
        // The win cloud takes priority; the lose cloud is drawn only when Won is false.
        if(myPuzzle.Won()){
            myPuzzle.drawWinCloud(time, cloudIndex);
        } else if (myPuzzle.Lost()){
            myPuzzle.drawLoseCloud(time, cloudIndex);
        }
    }

    @Override
    public void pause(){
        anthem.pause();
    }

    @Override
    public void resume(){
        if(Settings.anthem){
            // Resumes only an anthem that has already been started and only if the anthem setting
            // is on.
            if(!anthemCall) anthem.play();
        }
    }

    /**
     * Regions are checked in order (back, frame, toggle, power) and the first match wins. Power is
     * a square h / 10 wide near the bottom right; on a 1280-pixel-high screen it starts at y
     * 1144.32 and is 128 wide.
     */
    private Position positionPressed(int x, int y){
        Position position = Position.None;
        final int xBack = 10;
        final int yBack = 10;
        if(inBounds(x, y, xBack, yBack, w / 6.0f, w / 6.0f)) {
            position = Position.Back;
        } else if (inBounds(x, y, myPuzzle.column0 + 3,
                myPuzzle.row0 + 3,
                w - myPuzzle.marginRight * 2 + myPuzzle.pad * 2,
                w - myPuzzle.marginRight * 2 + myPuzzle.pad * 2)) {
            position = Position.Frame;
        } else if(inBounds(x, y, w * 0.76f - h * 0.12f / 6.0f,
                h * 0.04f / 8.0f,
                h / 6.0f,
                h / 8.0f)){
            position = Position.Toggle;
        } else if(inBounds(x, y, w - h * 1.04f / 10,
                h - h * 1.06f / 10,
                h / 10.f,
                h / 10.f)){
            position = Position.Power;
        }
        return position;
    }

    @Override
    public void dispose() {
        // Releases the anthem and the three bitmaps this screen created; the screen cannot be used
        // afterwards.
        anthem.stop();
        anthem.dispose();
        bitmap.recycle();
        flag.recycle();
        map.recycle();
    }

    /**
     * The comparisons are strict, so a touch exactly on a region's edge counts as outside.
     */
    private boolean inBounds(int x, int y, float x0, float y0, float w, float h) {
        return (x > x0 && x < x0 + w && y > y0 && y < y0 + h);
    }

    @Override
    public String toString(){
        return "GameScreen";
    }

}
