/*
 * Runs one play session of a sliding puzzle built from a map crop, a flag and an anthem, and
 * leaves board state and drawing to Puzzle2. onTouch and update both lock this screen, so the drag
 * fields and shuffle settings they share are never read halfway through a change. Dragging on the
 * frame moves tiles, holding power runs an automatic shuffle while the battery charges, and the
 * toggle freezes charge and drain for three seconds at a cost of 5 units. Each new shuffle flips
 * myPuzzle.horver and takes a random direction and a line index whose range depends on the board
 * dimension. update turns the battery level into a score from 0 to 1000, which is saved only on a
 * win.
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

public class GameScreen2 extends Screen {
    enum Position {Back, Power, Toggle, Frame, None}

    private final FileIO file;
    private final int w, h;
    private final Bitmap bitmap, flag;
    private final Music anthem;
    /**
     * Stays true until power is pressed in a game; it gates the power action and tells resume
     * whether the anthem should be playing.
     */
    private boolean anthemCall;
    private final Puzzle2 myPuzzle;
    private float time;
    /**
     * Only the index for the current orientation is drawn again; the other keeps its old value,
     * and both go to Shuffle and AlignAfterShuffle.
     */
    private int shuffleRow, shuffleCol;
    private final float battDecSpeed, shuffleSpeed;
    private final int cloudIndex;
    private final Bitmap map;
    private int row, column;
    private float dX, dY;
    private int xDown = 0, yDown = 0;
    private final Random rand = new Random();
    /**
     * Bounds for the random shuffle index, set from the board dimension in the constructor.
     */
    private  int  randomLeftLimit, randomRightLimit;
    /**
     * Drawn anew for every shuffle and passed to Shuffle together with the orientation.
     */
    private boolean direction;
    public GameScreen2(Game game) {
        super(game);
        Graphics g = game.getGraphics();
        file = game.getFileIO();

        // Initialize game objects here
        w = g.getWidth();
        h = g.getHeight();
        // Position 0 loads the bundled files; any other index loads the downloaded files named
        // from Assets.countriesCodes at that index.
        if (Settings.countryPosition == 0) {
            bitmap = g.newBitmap("images/m1.webp", Assets.scale);
            flag = g.newBitmap("images/f1.webp", Assets.scale);
            anthem = game.getAudio().newMusic("music/a1.mp3");
        } else {
            bitmap = g.newDownloadedBitmap(Assets.countriesCodes[Settings.countryPosition] + ".jpg", Assets.scale);
            flag = g.newDownloadedBitmap("f" + Assets.countriesCodes[Settings.countryPosition] + ".png", Assets.scale);
            anthem = game.getAudio().newDownloadedMusic("a" + Assets.countriesCodes[Settings.countryPosition] + ".mp3");
        }
        // The crop takes a full-height strip bitmapHeight*w/h wide: bitmapHeight 1200 on a
        // 1080x1920 screen gives offset 262 and width 675.
        int bitmapHeight = bitmap.getHeight();

        anthemCall = true;
        time = 0;
        shuffleRow = 0;
        shuffleCol = 0;
        // Harder levels drain faster and shuffle faster, and any other string gets the hardest
        // values; speed is in pixels per second.
        switch (Settings.difficulty) {
            case "Basic":
                battDecSpeed = .1f;
                shuffleSpeed = 2f * w / Settings.dimension;
                break;
            case "Medium":
                battDecSpeed = .2f;
                shuffleSpeed = 3f * w / Settings.dimension;
                break;
            default:
                battDecSpeed = .3f;
                shuffleSpeed = 4f * w / Settings.dimension;
                break;
        }
        backPressed = false;
        cloudIndex = rand.nextInt(5);
        // If direction is true the index is 1 to randomLeftLimit, otherwise randomRightLimit to
        // randomLeftLimit+randomRightLimit-1: dimension 3 gives 1..2 or 0..1, and dimension 6
        // gives 1..3 or 2..4.
        switch (Settings.dimension){
            case 3:
                randomLeftLimit =2;
                randomRightLimit =0;
                break;
            case 4:
                randomLeftLimit =2;
                randomRightLimit =1;
                break;
            case 5:
                randomLeftLimit =2;
                randomRightLimit =2;
                break;
            case 6:
                randomLeftLimit =3;
                randomRightLimit =2;
                break;
            case 7:
                randomLeftLimit =3;
                randomRightLimit =3;
        }

        // crop a centered region with the screen's aspect ratio
        map = Bitmap.createBitmap(bitmap, (int) (bitmapHeight / 2 * (1 - (float) w / h)), 0, (int) ((float) bitmapHeight * w / h), bitmapHeight);

        myPuzzle = new Puzzle2(map, flag, g);
        // Both start random; update flips horver before the first shuffle.
        direction = rand.nextBoolean();
        myPuzzle.horver = rand.nextBoolean();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int touchPointIndex = event.getActionIndex();

        // Takes the same lock as update, so the game loop never sees the drag fields or puzzle
        // flags half-changed.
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
                            // no shuffle runs and the game isn't over.
                            if (!myPuzzle.toggleSwitch && myPuzzle.battWidth > 0 && !myPuzzle.powerSwitch && !myPuzzle.Finished()) {
                                row = myPuzzle.Row(yDown);
                                column = myPuzzle.Column(xDown);
                                dX = myPuzzle.DeltaX(xDown, yDown);
                                dY = myPuzzle.DeltaY(xDown, yDown);
                            }
                            break;
                        case Power:
                            // Power acts once per game; anthemCall is set again only when a
                            // finished game is restarted.
                            if (anthemCall && !myPuzzle.Finished()) {
                                myPuzzle.powerSwitch = true;
                                if (Settings.anthem) {
                                    anthem.seekTo(0);
                                    anthem.play();
                                }
                                anthemCall = false;

                            }
                            break;
                        case Toggle:
                            // Needs more than 5 units, so the 5-unit cost never takes the level to
                            // 0 or below.
                            if (myPuzzle.battWidth > 5 && !myPuzzle.toggleSwitch && !myPuzzle.Finished()) {
                                myPuzzle.toggleSwitch = true;
                                myPuzzle.battWidth -= 5;
                            }
                            break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Classified by the point where the press began, not where it was released.
                    if (positionPressed(xDown, yDown) == Position.Power) {
                        // Ends a finished game: the anthem stops, a win is saved before newGame()
                        // runs, and power is re-armed.
                        if (myPuzzle.Finished()) {
                            anthem.stop();
                            saveScore();
                            anthemCall = true;
                            myPuzzle.newGame();
                        } else {
                            // Hands the last shuffle line to AlignAfterShuffle and stops charging.
                            myPuzzle.AlignAfterShuffle(shuffleRow, shuffleCol);
                            myPuzzle.powerSwitch = false;

                        }
                    } else if (positionPressed(xDown, yDown) == Position.Back) {
                            saveScore();
                            backPressed = true;
                    }
                    // Every release snaps the grabbed tile using the release point minus the grab
                    // offset, which matches what Move received.
                    myPuzzle.AlignAll(row, column, event.getX(touchPointIndex) - dX, event.getY(touchPointIndex) - dY);

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Uses the same conditions as grabbing, so a drag is ignored once the toggle
                    // or power comes on.
                    if (positionPressed(xDown, yDown) == Position.Frame && !myPuzzle.toggleSwitch && myPuzzle.battWidth > 0 && !myPuzzle.powerSwitch && !myPuzzle.Finished())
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
        if (backPressed)
            game.setScreen(new MainMenuScreen(game));
        time += deltaTime;

        if (!myPuzzle.Finished()) {

            // The toggle counts up only while it is on and switches itself off after 3 seconds.
            if (!myPuzzle.toggleSwitch) {
                time = 0;
            } else if (time >= 3) {
                myPuzzle.toggleSwitch = false;
            }
            // Charges 10 units per second while powered and at most 74, so the level can pass 74
            // slightly.
            if (myPuzzle.powerSwitch && myPuzzle.battWidth <= 74 && !myPuzzle.toggleSwitch) {
                myPuzzle.battWidth += 10 * deltaTime;
                // A new line is chosen only once the board is aligned; otherwise the current
                // shuffle keeps sliding.
                if (myPuzzle.isAligned) {
                    myPuzzle.shuffleCall++;
                    // Orientation alternates with each new shuffle; horver true draws shuffleCol,
                    // false draws shuffleRow.
                    myPuzzle.horver ^= true;
                    direction=rand.nextBoolean();
                    if (myPuzzle.horver) {
                        if (direction)
                            shuffleCol = rand.nextInt(randomLeftLimit) + 1;
                        else
                            shuffleCol = rand.nextInt(randomLeftLimit) + randomRightLimit;

                    } else {
                        if (direction)
                            shuffleRow = rand.nextInt(randomLeftLimit) + 1;
                        else
                            shuffleRow = rand.nextInt(randomLeftLimit) + randomRightLimit;
                    }
                }
                // The step is cut to whole pixels: 360 px/s at deltaTime 0.016 gives 5.
                myPuzzle.Shuffle(shuffleRow, shuffleCol, myPuzzle.horver,direction,(int)(shuffleSpeed * deltaTime));
            }

            // Drains only when neither power nor the toggle is on, so the toggle freezes the
            // level.
            if (!myPuzzle.powerSwitch && !myPuzzle.toggleSwitch && myPuzzle.battWidth > 0) {
                myPuzzle.battWidth -= battDecSpeed * deltaTime;
            }

        }

        // Scaled so 74 maps to 1000 and then clamped: 37 gives 500, and values above 74 give 1000.
        myPuzzle.score = Math.max(Math.min((int) (myPuzzle.battWidth * 1000 / 74), 1000), 0);
    }

    @Override
    public void present(float deltaTime) {
        myPuzzle.drawElements();
        if (myPuzzle.Won())
            myPuzzle.drawWinCloud(time, cloudIndex);
        else if (myPuzzle.Lost())
            myPuzzle.drawLoseCloud(time, cloudIndex);
    }

    /**
     * Areas are tested as Back, Frame, Toggle, Power, so where two overlap the earlier one wins.
     */
    private Position positionPressed(int x, int y) {
        float margin = 10;
        if (inBounds(x, y, margin, margin, w / 6f, w / 6f))
            return Position.Back;
        else if (inBounds(x, y, myPuzzle.column0 + 3, myPuzzle.row0 + 3,
                w - myPuzzle.marginRight * 2 + 2 * myPuzzle.pad,
                w - myPuzzle.marginRight * 2 + 2 * myPuzzle.pad))
            return Position.Frame;
        else if (inBounds(x, y, w * .76f - h * .12f / 6, h * .04f / 8, h / 6f, h / 8f))
            return Position.Toggle;
        else if (inBounds(x, y, w - h * 1.04f / 10, h - h * 1.06f / 10, h / 10f, h / 10f))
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
        // Resumes only if power was pressed this game and the anthem setting is on.
        if (Settings.anthem && !anthemCall)
            anthem.play();

    }

    @Override
    public void dispose() {
        // Frees the anthem, the source bitmap, the flag and the cropped map.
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
