/*
 * Runs one play session of a sliding-tile puzzle built from a map picture, a flag and an anthem,
 * and leaves board state and drawing to Puzzle1. Touches arrive through onTouch, and the frame
 * loop calls update and present. onTouch and update both lock this screen, so the drag state and
 * shuffle target they share never change in the middle of a frame. Dragging on the frame moves
 * tiles, holding power runs an automatic shuffle that charges the battery, and the toggle freezes
 * charge and drain for three seconds at a cost. update turns the battery level into a score from 0
 * to 1000, which is saved only on a win.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Music;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

import java.util.Random;

public class GameScreen1 extends Screen {
    /**
     * Screen areas that positionPressed sorts a touch into; None means the touch hit none of the
     * four areas.
     */
    enum Position {Back,Power,Toggle,Frame,None}

    private final FileIO file;
    private final int w, h;
    private final Bitmap bitmap,flag;
    private final Music anthem;
    /**
     * Stays true until power is pressed in a game, so power starts the shuffle only once per game;
     * resume replays the anthem only after it turns false.
     */
    private boolean anthemCall;
    private final Puzzle1 myPuzzle;
    /**
     * Sets the axis of the next automatic shuffle; update flips it each time the board is aligned,
     * so shuffles alternate between row and column.
     */
    private boolean rowCol;
    /**
     * Counts the seconds the toggle has been on and resets every frame the toggle is off; after
     * the puzzle finishes it keeps growing and goes to the cloud drawing.
     */
    private float time;
    private int shuffleRow, shuffleCol;
    private final float battDecSpeed,shuffleSpeed;
    private final int cloudIndex;
    private final Bitmap map;
    private int row, column;
    /**
     * Offset between the touch and the grabbed tile; it is subtracted from later finger positions
     * so the tile does not jump under the finger.
     */
    private float dX, dY;
    /**
     * Start point of the current gesture; ACTION_UP and ACTION_MOVE classify by this point, so a
     * press counts for the area where it began.
     */
    private int xDown = 0, yDown = 0;
    private final Random rand = new Random();

    public GameScreen1(Game game) {
        super(game);
        Graphics g = game.getGraphics();
        file = game.getFileIO();

        // Initialize game objects here
        w = g.getWidth();
        h = g.getHeight();
        // Position 0 uses the bundled assets; any other index loads the downloaded map, flag and
        // anthem whose names are built from Assets.countriesCodes at that index.
        if (Settings.countryPosition == 0) {
            bitmap = g.newBitmap("images/m1.webp", Assets.scale);
            flag = g.newBitmap("images/f1.webp", Assets.scale);
            anthem = game.getAudio().newMusic("music/a1.mp3");
        } else {
            bitmap = g.newDownloadedBitmap(Assets.countriesCodes[Settings.countryPosition] + ".jpg", Assets.scale);
            flag = g.newDownloadedBitmap("f" + Assets.countriesCodes[Settings.countryPosition] + ".png", Assets.scale);
            anthem = game.getAudio().newDownloadedMusic("a" + Assets.countriesCodes[Settings.countryPosition] + ".mp3");
        }
        // The crop below takes a full-height strip bitmapHeight * w / h wide at offset
        // bitmapHeight/2 * (1 - w/h). It is centered only when the bitmap is as wide as it is
        // tall. Example: bitmapHeight = 1000 on a 720x1280 screen gives offset 218 and width 562.
        int bitmapHeight = bitmap.getHeight();

        anthemCall = true;
        rowCol = rand.nextBoolean();
        time = 0;
        shuffleRow=0;
        shuffleCol=0;
        // Harder levels drain the idle battery faster and shuffle faster, and any other string
        // gets the hardest values; Basic at w=720 with dimension 4 gives a shuffle speed of 360
        // px/s.
        switch (Settings.difficulty){
            case "Basic":
                battDecSpeed=.1f;
                shuffleSpeed=2f*w/Settings.dimension;
                break;
            case "Medium":
                battDecSpeed=.2f;
                shuffleSpeed=3f*w/Settings.dimension;
                break;
            default:
                battDecSpeed=.3f;
                shuffleSpeed=4f*w/Settings.dimension;
                break;
        }
        backPressed = false;
        // Fixed for the life of the screen and passed to the win and lose cloud drawing; its value
        // is 0 to 4.
        cloudIndex = rand.nextInt(5);

        // crop a centered region with the screen's aspect ratio
        map = Bitmap.createBitmap(bitmap, (int)(bitmapHeight/2*(1-(float)w/h)), 0, (int)((float) bitmapHeight * w / h), bitmapHeight);

        myPuzzle = new Puzzle1(map, flag, g);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touchPointIndex = event.getActionIndex();

        // onTouch() runs on a different thread than the game loop,
        // so touch handling is synchronized on this screen.
        synchronized (this) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    xDown = (int) event.getX(touchPointIndex);
                    yDown = (int) event.getY(touchPointIndex);
                    switch (positionPressed(xDown, yDown)) {
                        case Back:
                            break;
                        case Frame:
                            // Grabs a tile only when the toggle is off, the battery holds charge,
                            // no shuffle runs and the game isn't over; otherwise row and column
                            // keep their old values.
                            if (!myPuzzle.toggleSwitch && myPuzzle.battWidth > 0&&!myPuzzle.powerSwitch&&!myPuzzle.Finished()) {
                                row = myPuzzle.Row(yDown);
                                column = myPuzzle.Column(xDown);
                                dX = myPuzzle.DeltaX(xDown, yDown);
                                dY = myPuzzle.DeltaY(xDown, yDown);
                            }
                            break;
                        case Power:
                            // Clearing anthemCall lets a second power press do nothing until the
                            // finished game is restarted; the anthem plays from its start when the
                            // setting allows.
                            if (anthemCall&&!myPuzzle.Finished()) {
                                myPuzzle.powerSwitch = true;
                                if (Settings.anthem) {
                                    anthem.seekTo(0);
                                    anthem.play();
                                }
                                anthemCall = false;

                            }
                            break;
                        case Toggle:
                            // The toggle costs 5 units and needs more than 5, so it never takes
                            // the level to 0 or below.
                            if (myPuzzle.battWidth > 5&&!myPuzzle.toggleSwitch&&!myPuzzle.Finished()) {
                                myPuzzle.toggleSwitch = true;
                                myPuzzle.battWidth -= 5;
                            }
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (positionPressed(xDown, yDown) == Position.Power){
                        // After a win or a loss, a power tap ends the game: the anthem stops, a
                        // winning score is saved before newGame() runs, and power is re-armed.
                        if (myPuzzle.Finished()) {
                            anthem.stop();
                            saveScore();
                            anthemCall = true;
                            myPuzzle.newGame();
                        } else {
                            // A release mid-game snaps the shuffled line into place and stops
                            // charging, because update charges only while powerSwitch is set.
                            myPuzzle.AlignAll(shuffleRow,shuffleCol);
                            myPuzzle.powerSwitch = false;
                        }
                    }else if(positionPressed(xDown,yDown)==Position.Back){
                        saveScore();
                        backPressed=true;
                    }

                    // Runs on every release and snaps the last grabbed line.
                    myPuzzle.AlignAll(row, column);

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Uses the same conditions as grabbing, so a drag is ignored once the toggle
                    // or power comes on.
                    if (positionPressed(xDown, yDown) == Position.Frame&&!myPuzzle.toggleSwitch&&myPuzzle.battWidth > 0&&!myPuzzle.powerSwitch&&!myPuzzle.Finished())
                        myPuzzle.Move(row, column,
                                event.getX(touchPointIndex) - dX,
                                event.getY(touchPointIndex) - dY);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
        }

        return true;
    }

    @Override
    public synchronized void update(float deltaTime) {
        if(backPressed)
            game.setScreen(new MainMenuScreen(game));
        time += deltaTime;

            if(!myPuzzle.Finished()){

                // The toggle timer counts only while the toggle is on and switches the toggle off
                // after 3 seconds.
                if (!myPuzzle.toggleSwitch) {
                    time=0;
                } else if (time >= 3) {
                    myPuzzle.toggleSwitch = false;
                }
                // Charges 10 units per second while the level is at most 74, so the level can end
                // slightly above 74, e.g. 74 + 10*0.016 = 74.16.
                if (myPuzzle.powerSwitch &&myPuzzle.battWidth<=74&&!myPuzzle.toggleSwitch) {
                    myPuzzle.battWidth += 10 * deltaTime;
                    if(myPuzzle.isAligned) {
                        myPuzzle.shuffleCall++;
                        // The assignment flips rowCol and then tests the new value: true keeps the
                        // empty tile's row and picks another column, false keeps its column and
                        // picks another row.
                        if (rowCol ^= true) {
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
                    }
                    // The step is cut to whole pixels: 360 px/s at deltaTime 0.016 gives (int)5.76
                    // = 5.
                    myPuzzle.Shuffle(shuffleRow, shuffleCol,(int)(shuffleSpeed*deltaTime));
                }

                // The idle drain runs only when neither power nor the toggle is on.
                if (!myPuzzle.powerSwitch && !myPuzzle.toggleSwitch && myPuzzle.battWidth > 0) {
                    myPuzzle.battWidth -= battDecSpeed*deltaTime;
                }

            }

        // The level is scaled so 74 maps to 1000 and then clamped: 37 gives 500, 74.16 gives 1002
        // and then 1000, and a negative level gives 0.
        myPuzzle.score=Math.max(Math.min((int)(myPuzzle.battWidth*1000/74),1000),0);
        }

    @Override
    public void present(float deltaTime) {

        myPuzzle.drawElements();
        if (myPuzzle.Won())
            myPuzzle.drawWinCloud(time,cloudIndex);
        else if (myPuzzle.Lost())
            myPuzzle.drawLoseCloud(time,cloudIndex);

    }

    /**
     * Areas are tested as Back, Frame, Toggle, Power, so where two overlap the earlier one wins.
     */
    private Position positionPressed(int x, int y) {
        float margin=10;
        if (inBounds(x, y, margin, margin, w / 6f, w / 6f))
            return Position.Back;
        else if (inBounds(x, y, myPuzzle.column0 + 3, myPuzzle.row0 + 3,
                w - myPuzzle.marginRight * 2 + 2 * myPuzzle.pad,
                w - myPuzzle.marginRight * 2 + 2 * myPuzzle.pad))
            return Position.Frame;
        else if (inBounds(x, y, w*.76f - h*.12f/6,h*.04f/8,h / 6f,h / 8f))
            return Position.Toggle;
        else if (inBounds(x, y,  w- h*1.04f/10,h- h*1.06f/10,h / 10f, h / 10f))
            return Position.Power;
        else
            return Position.None;
    }

    /**
     * Only a won game writes its score and counts toward the rating prompt.
     */
    private void saveScore() {
        if (myPuzzle.Won()) {
            Settings.writeScore(file, myPuzzle.score);
            Settings.ratingAlertCount++;
        }
    }

    @Override
    public void pause() {
        anthem.pause();
    }

    @Override
    public void resume() {
        if (Settings.anthem&&!anthemCall)
            anthem.play();

    }

    @Override
    public void dispose() {
        // Frees the anthem and all three bitmaps; map is cropped from bitmap, and each is recycled
        // on its own.
        anthem.stop();
        anthem.dispose();
        bitmap.recycle();
        flag.recycle();
        map.recycle();

    }

    /**
     * The comparisons are strict, so a point exactly on an edge is outside.
     */
    private boolean inBounds(int x, int y, float x0, float y0, float width, float height) {
        return x > x0 && x < x0 + width && y > y0 && y < y0 + height;
    }

    @Override
    public String toString() {
        return "GameScreen";
    }
}
