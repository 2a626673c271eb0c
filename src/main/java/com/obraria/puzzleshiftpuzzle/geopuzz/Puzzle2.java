/*
 * Runs a picture puzzle in which a background bitmap is cut into a square grid of pieces, and a
 * whole row or column slides at a time, with pieces wrapping from one end of the line to the
 * other. Each piece's IView is indexed by its home cell, while tilesPosition records which home
 * piece now sits in each cell. Move slides the pixel rectangles of a line. AlignAll or
 * AlignAfterShuffle then snaps them to whole cells and rotates tilesPosition to match. Ordered
 * compares tilesPosition with the identity layout, and Won, Lost and Finished combine that with
 * shuffleCall, battWidth and powerSwitch. drawElements paints the board, battery bar, buttons,
 * flag, map scale and counters, while drawWinCloud and drawLoseCloud animate clouds from a time
 * value.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obraria.puzzleshiftpuzzle.framework.Graphics;

/**
 * The constructor and the field initializers read Settings.dimension, Settings.countryPosition and
 * several Assets bitmaps, so these must be ready before an instance is built.
 */
class Puzzle2 {

    private final Graphics g;

    private final int w;
    private final int h;
    private final float density;  // screen density

    // there are these flags in the puzzle
    // "isAligned" and "powerSwitch" and "toggleSwitch"

    private final int mapSize;
    /**
     * Indexed by home cell: tiles[r][c] always draws the piece cut from row r, column c of the
     * picture, wherever its rectangle currently sits.
     */
    private final IView[][] tiles;
    /**
     * tilesPosition[row][col] holds the home index (homeColumn + homeRow * mapSize) of the piece
     * now in that cell, decoded by PressedTileRow and PressedTileColumn. It is static, so it
     * belongs to the class rather than to one board, and each constructor call replaces it.
     */
    private static int[][] tilesPosition;

    private final int tilePixel; // Tile side length in pixels

    final int pad;  // padding between tiles to be chopped, in pixels
    private final int marginLeft;   // padding between left side of image and edge of screen
    int marginRight;        // padding between right side of image and edge of screen

    // In order to determine wether the column of tiles have lined up with its cells
    boolean isAligned;

    // whether aligning moved a tile to another cell
    private boolean tileMoves;

    // loop index shared by the drawing methods
    private int loopIndex;

    boolean horver;   // Horisontals or verticals
    int row0;        // the offset of the first ROW of tiles from the top of the screen
    int column0;     // the offset of the first Column of tiles from the left of the screen

    private int movements;   // the number of movements made by the user

    float battWidth; // the electricity remaining
    int shuffleCall; // the number of times the shuffle method has worked each time (used when the user asks for new game)
    private final float speed;
    private final float tripTime;
    private final float Lkm;   // the length at the bottom of the scale
    private final float Lmile; // the length corresponding to half of the scale value in miles

    // the flag image will be posted in the right top of the screen
    private final Bitmap mFlag;

    // the background of the puzzle
    private final Bitmap background;

    /**
     * This is read during field initialization, so Assets.cloud_lose must be loaded before
     * construction; the win clouds reuse the same height-to-width ratio.
     */
    private final float cloudRatio = (float) Assets.cloud_lose.getHeight() / Assets.cloud_lose.getWidth();

    // cloud animation state
    private final float[] cloudTimes = new float[5];
    /**
     * Both arrays are refilled on each cloud draw call: the time each cloud has spent in its own
     * slot, and the pixels it has travelled.
     */
    private final float[] cloudDistances = new float[5];
    /**
     * Fixed cloud heights as fractions of the screen height; the cloud methods pick one per cloud
     * through (index + offset) % 5.
     */
    private final int[] cloudY = new int[5];
    int score;

    boolean powerSwitch;    // on and off
    boolean toggleSwitch;   // cover and uncover


    Puzzle2(Bitmap backgroundIn, Bitmap flagIn, Graphics gIn) {

        /* measurements */
        g = gIn;
        w = g.getWidth();
        h = g.getHeight();

        density = g.getDensity();
        mapSize = Settings.dimension;

        tiles = new IView[mapSize][mapSize];
        tilesPosition = new int[mapSize][mapSize];

        // horizontal movements allowed at the initialization
        isAligned = true;
        tileMoves = false;
        movements = 0;

        shuffleCall = 0;
        // Clouds move at w / 6 pixels per time unit over 2 * w pixels, so tripTime works out to 12
        // units on any screen and the five-cloud cycle to 60.
        speed = w / 6f;
        tripTime = 2 * w / speed;
        cloudY[0] = h / 3;
        cloudY[1] = h * 2 / 3;
        cloudY[2] = h / 4;
        cloudY[3] = h / 2;
        cloudY[4] = h * 3 / 4;

        // Tiles will have a fixed gap between them
        pad = (int) Assets.scale + 1; // in pixels

        /* Tile measurements*/
        tilePixel = (int) ((w - 2 * (9f * density)) / Settings.dimension);
        // tilePixel keeps at least 9 dp of margin per side, and marginLeft takes half of what the
        // integer division leaves. Example: w = 1080, density 3, dimension 5 gives (1080 - 54) / 5
        // = 205.2, so tilePixel is 205, the leftover is 55 and marginLeft is 27.
        marginLeft = (w - tilePixel * Settings.dimension) / 2;
        mFlag = flagIn;
        background = backgroundIn;
        powerSwitch = false;
        toggleSwitch = false;
        // An odd leftover puts the extra pixel on the right: with the 55 above, marginRight is 28,
        // so marginLeft + grid + marginRight equals w exactly.
        if (((w - tilePixel * Settings.dimension) % 2 != 0)) {
            marginRight = marginLeft + 1;
        } else {
            marginRight = marginLeft;
        }

        float backgroundWidth = backgroundIn.getWidth();
        float backgroundHeight = backgroundIn.getHeight();

        // the main puzzle bitmap
        float bitmapSideRealLength = backgroundWidth - 2 * backgroundWidth * marginLeft / w;
        // This square crop of the background matches the on-screen grid, with the screen margins
        // scaled by backgroundWidth / w. Its top edge mirrors row0 in bitmap coordinates.
        Bitmap bigChoppedBitmap = Bitmap.createBitmap(
                backgroundIn,
                (int) (backgroundWidth * marginLeft / w),
                (int) (backgroundHeight / 2f - backgroundWidth / 2 + (backgroundWidth * marginLeft / w)),
                (int) bitmapSideRealLength, (int) bitmapSideRealLength
        );
        // each small square side absolute length
        float tileSize = bitmapSideRealLength / Settings.dimension;

        /*      Offset of each tile from the left and top of the image (where it is lined up just with its cells)     */
        column0 = marginLeft;  // The column of tiles is inside the picture, centered horizontally
        // The grid sits inside a w-by-w square centred vertically, which starts (h - w) / 2 from
        // the top, and is inset from it by the left margin.
        row0 = marginLeft + (h - w) / 2;  // The row of tiles is inside the picture, leaving a margin on the left and right sides

        battWidth = 0;

        /* ---------------------------------------------------------------------------------------------------------------- */

        for (int rowIndex = 0; rowIndex < Settings.dimension; rowIndex++) {
            for (int columnIndex = 0; columnIndex < Settings.dimension; columnIndex++) {
                // Each piece drops pad pixels on every side, matching the pad inset of its screen
                // rectangle. Neighbours are therefore 2 * pad apart and the black board shows
                // through. tileSize must exceed 2 * pad, or createBitmap throws for a non-positive
                // size.
                Bitmap pic = Bitmap.createBitmap(
                        bigChoppedBitmap,
                        pad + (int) (tileSize * columnIndex),
                        pad + (int) (tileSize * rowIndex),

                        (int) tileSize - 2 * pad,
                        (int) tileSize - 2 * pad
                );
                // Each IView gets the grid geometry, then setDesRec places it in its home cell
                // inset by pad, so the starting layout is already solved.
                tiles[rowIndex][columnIndex] = new IView(
                        pic,
                        Settings.dimension,
                        tilePixel,
                        column0,
                        row0,
                        pad,
                        g
                );
                tiles[rowIndex][columnIndex].setDesRec(
                        tilePixel * columnIndex + column0 + pad,
                        tilePixel * rowIndex + row0 + pad,
                        tilePixel * (columnIndex + 1) + column0 - pad,
                        tilePixel * (rowIndex + 1) + row0 - pad
                );
                // Identity layout: cell (row, col) holds col + row * mapSize, which is exactly
                // what Ordered checks for.
                tilesPosition[rowIndex][columnIndex] = columnIndex + rowIndex * mapSize;
            }
        }

        // bigChoppedBitmap is not necessary beyond this point
        bigChoppedBitmap.recycle();

        // so far used for the players score
        score = 0;
        // Lkm is the on-screen length of the km bar for the selected country's scale value.
        // Because 12734.88 is twice 6367.44, Lmile works out to Lkm * 1.60934 / 2.
        Lkm = h * Assets.scales[Settings.countryPosition] / (6367.44f * Assets.viewAngles[Settings.countryPosition]);
        Lmile = 1.60934f * h * Assets.scales[Settings.countryPosition] / (12734.88f * Assets.viewAngles[Settings.countryPosition]);

    } // the end of the constructor

    /**
     * Restores a solved board and clears the counters and switches. With shuffleCall back at 0,
     * Won and Lost stay false until it is raised again; isAligned is left unchanged.
     */
    void newGame() {
        shuffleCall = 0;
        powerSwitch = false;
        toggleSwitch = false;
        battWidth = 0;
        score = 0;
        movements = 0;
        tileMoves = false;
        for (int rowIndex = 0; rowIndex < mapSize; rowIndex++) {
            for (int columnIndex = 0; columnIndex < mapSize; columnIndex++) {
                // Same home rectangles as in the constructor, so every piece returns to its own
                // cell.
                tiles[rowIndex][columnIndex].setDesRec(
                        tilePixel * columnIndex + column0 + pad,
                        tilePixel * rowIndex + row0 + pad,
                        tilePixel * (columnIndex + 1) + column0 - pad,
                        tilePixel * (rowIndex + 1) + row0 - pad
                );
                tilesPosition[rowIndex][columnIndex] = columnIndex + rowIndex * mapSize;
            }
        }
    }

    /*measurements methods*/
    // returns which row it belongs to
    int Row(float y) {
        // Cell row of a screen y by truncating division: row0 = 300, tilePixel = 100 and y = 480
        // give row 1. The cast rounds toward zero, so a y less than one tile above row0 also gives
        // 0. Nothing clamps the result, and a y below the grid gives an index past tilesPosition
        // in the methods below.
        return (int) ((y - row0) / tilePixel);
    }

    // returns which column it belongs to
    int Column(float x) {
        return (int) ((x - column0) / tilePixel);
    }

    private int PressedTileRow(int row, int column) {
        // With mapSize 4, a stored 9 means home row 2 here and home column 1 in PressedTileColumn.
        return tilesPosition[row][column] / mapSize;
    }

    private int PressedTileColumn(int row, int column) {
        return tilesPosition[row][column] % mapSize;
    }

    /**
     * Offset of the touch from the top-left of the rectangle of the piece currently in the touched
     * cell. The piece is looked up through tilesPosition because tiles is indexed by home cell.
     */
    float DeltaX(float touchedX, float touchedY) {
        int row = Row(touchedY);
        int column = Column(touchedX);

        int r = PressedTileRow(row, column);
        int c = PressedTileColumn(row, column);

        return touchedX - tiles[r][c].getDesRec().left;
    }

    float DeltaY(float touchedX, float touchedY) {
        int row = Row(touchedY);
        int column = Column(touchedX);

        int r = PressedTileRow(row, column);
        int c = PressedTileColumn(row, column);

        return touchedY - tiles[r][c].getDesRec().top;
    }

    // 0 for horizontal, 1 for vertical
    private int Movable(int row, int column, float xCoordinate, float yCoordinate) {
        // While aligned, the axis comes from the larger offset of the given point from the piece's
        // top-left, and only once that offset passes 4 pixels; otherwise the result is 2. While a
        // line is displaced, the result is 1 when the piece's left edge equals its cell's left
        // edge, as it does when only its column has slid, and 0 otherwise.
        int r = PressedTileRow(row, column);
        int c = PressedTileColumn(row, column);

        if (isAligned) {
            float deltaX = (xCoordinate - tiles[r][c].getDesRec().left);
            float deltaY = (yCoordinate - tiles[r][c].getDesRec().top);
            if ((Math.abs(deltaX) > Math.abs(deltaY)) && (Math.abs(deltaX) > 4)) return 0;
            if ((Math.abs(deltaY) > Math.abs(deltaX)) && (Math.abs(deltaY) > 4)) return 1;
            return 2; // 2 means no movement UNTIL it becomes aligned
        } else {
            if (tiles[r][c].getDesRec().left == column * tilePixel + column0 + pad) return 1;
            else return 0;
        }
    }

    // type 4 shifts a row, type 8 shifts a column
    private void ShifttilesPosition(int row, int column, int type, int steps) {
        // The entry at index moves to (index + steps + mapSize) % mapSize, and the line is copied
        // first so no entry is read after being overwritten. Example: mapSize 3, row [0, 1, 2] and
        // steps 1 give [2, 0, 1]. The index stays non-negative only for steps of at least
        // -mapSize, and types other than 4 and 8 change nothing.
        int[] lineCopy = new int[mapSize];

        if (type == 4) {
            // first we save the relevant row of tiles in lineCopy
            for (int index = 0; index < mapSize; index++) {
                lineCopy[index] = tilesPosition[row][index];
            }

            for (int index = 0; index < mapSize; index++) {
                tilesPosition[row][(index + steps + mapSize) % mapSize] = lineCopy[index];
            }
        } else if (type == 8) {
            for (int index = 0; index < mapSize; index++) {
                lineCopy[index] = tilesPosition[index][column];
            }

            for (int index = 0; index < mapSize; index++) {
                tilesPosition[(index + steps + mapSize) % mapSize][column] = lineCopy[index];
            }
        }
    }

    // the parameter amount depends on how much you want to mix up the shuffled config
    void Shuffle(int row, int column, boolean horizontal, boolean toRightDown, int amount) {
        // Feeds the pressed tile's left or top, shifted by amount, through Move; a true
        // toRightDown subtracts amount. While aligned, amount must exceed 4 pixels, or Movable
        // gives 2 and Move only realigns.
        int r = PressedTileRow(row, column);
        int c = PressedTileColumn(row, column);
        // A row shuffle offsets only x and a column shuffle only y, so Movable's aligned test sees
        // the offset along the chosen axis alone.
        if (horizontal) { // rows
            if (toRightDown) {
                Move(row, column, tiles[r][c].getDesRec().left - amount, tiles[r][c].getDesRec().top);
            } else {
                Move(row, column, tiles[r][c].getDesRec().left + amount, tiles[r][c].getDesRec().top);
            }
        } else { // columns
            if (toRightDown) {
                Move(row, column, tiles[r][c].getDesRec().left, tiles[r][c].getDesRec().top - amount);
            } else {
                Move(row, column, tiles[r][c].getDesRec().left, tiles[r][c].getDesRec().top + amount);
            }
        }
    }

    /**
     * A row slides if Movable gives 0 and possibleX, the new left of the pressed piece, lies
     * between the left edges of the row's first and last cells. A column slides under the same
     * rules for y. Anything else snaps the lines through AlignAll.
     */
    void Move(int row, int column, float possibleX, float possibleY) {
        if (Movable(row, column, possibleX, possibleY) == 0 &&
                !((possibleX > column0 + pad + (mapSize - 1) * tilePixel) ||
                        (possibleX < column0 + pad))) {
            for (int index = 0; index < mapSize; index++) {
                int r = PressedTileRow(row, index);
                int c = PressedTileColumn(row, index);

                // Every piece in the row is placed relative to possibleX and wrapped by the row
                // length. Example with mapSize 3, tilePixel 100, column0 + pad = 20, pressed
                // column 1 and possibleX 220: index 0 gives 400 % 300 + 20 = 120, index 1 gives
                // 220, and index 2 gives 600 % 300 + 20 = 20, wrapping to the row start.
                tiles[r][c].dRect.offsetTo((int)
                        ((possibleX + tilePixel * (index - column + mapSize) - column0 - pad)
                                % (mapSize * tilePixel) + column0 + pad),
                        row * tilePixel + row0 + pad);
            }
            // From here Movable takes its unaligned branch, so the axis stays fixed until the
            // lines are snapped.
            isAligned = false;
        } else {
            if (Movable(row, column, possibleX, possibleY) == 1 &&
                    !((possibleY > row0 + pad + (mapSize - 1) * tilePixel) ||
                            (possibleY < row0 + pad))) {
                for (int index = 0; index < mapSize; index++) {
                    int r = PressedTileRow(index, column);
                    int c = PressedTileColumn(index, column);
                    // Same wrapping as the row case, applied to top edges down the column, with x
                    // held at the column's left.
                    tiles[r][c].dRect.offsetTo(column * tilePixel + column0 + pad,
                            (int) ((possibleY + tilePixel * (index - row + mapSize) - row0 - pad) % (mapSize * tilePixel) + row0 + pad)
                    );
                }
                isAligned = false;
            } else AlignAll(row, column, possibleX, possibleY);
        }
    }

    /**
     * If the piece's edge is within half a tile of its current cell, it snaps back there;
     * otherwise it moves steps cells along the line, wrapping. Strings other than the two handled
     * do nothing. tileMoves is overwritten on each call, so after a loop it reflects the last
     * piece aligned.
     */
    private void Align(int row, int column, String s, int steps) {
        int r = PressedTileRow(row, column);
        int c = PressedTileColumn(row, column);
        if (s.equals("HORIZONTAL")) {
            if ((tiles[r][c].getDesRec().left < (column + 0.5) * tilePixel + column0 + pad) &&
                    (tiles[r][c].getDesRec().left > (column - 0.5) * tilePixel + column0 + pad)
                    ) {
                // offsetTo keeps the rectangle's size and changes only its position.
                tiles[r][c].dRect.offsetTo(column * tilePixel + column0 + pad, row * tilePixel + row0 + pad);
                tileMoves = false;
            } else {
                // Example: mapSize 4, column 3 and steps 2 give column (3 + 2 + 4) % 4 = 1.
                tiles[r][c].dRect.offsetTo(((column + steps + mapSize) % mapSize)
                        * tilePixel + column0 + pad, row * tilePixel + row0 + pad);
                tileMoves = true;
            }
        } else if (s.equals("VERTICAL")) {
            if ((tiles[r][c].getDesRec().top < (row + 0.5) * tilePixel + row0 + pad) &&
                    (tiles[r][c].getDesRec().top > (row - 0.5) * tilePixel + row0 + pad)
                    ) {
                tiles[r][c].dRect.offsetTo(column * tilePixel + column0 + pad,
                        row * tilePixel + row0 + pad);
                tileMoves = false;
            } else {
                tiles[r][c].dRect.offsetTo(column * tilePixel + column0 + pad,
                        ((row + steps + mapSize) %
                                mapSize) * tilePixel + row0 + pad);
                tileMoves = true;
            }
        }
    }

    /**
     * steps is the offset from the pressed cell's edge in tiles, rounded half away from zero,
     * because the int cast truncates toward zero after 0.5 is added or subtracted. With tilePixel
     * 100, offsets of 160, -40 and -60 give 2, 0 and -1. Every piece in the line is then snapped,
     * and tilesPosition is rotated by the same steps.
     */
    void AlignAll(int row, int column, float touchedX, float touchedY) {
        if (!isAligned) {
            // Movable is in its unaligned branch here, so the axis comes from where the pressed
            // piece's rectangle sits, not from the point passed in.
            if (Movable(row, column, touchedX, touchedY) == 0) {
                int steps;
                steps = (int) ((touchedX - (column * tilePixel + column0 + pad) >= 0F) ?
                        (touchedX - (column * tilePixel + column0 + pad)) / tilePixel + 0.5F :
                        (touchedX - (column * tilePixel + column0 + pad)) / tilePixel - 0.5F
                );
                for (int index = 0; index < mapSize; index++) {
                    Align(row, index, "HORIZONTAL", steps);
                }

                // A move is counted, and battWidth drops by 0.3, only when the last snapped piece
                // changed cell and the power switch is off.
                if (!powerSwitch && tileMoves) {
                    movements++;
                    battWidth -= 0.3f;
                }
                ShifttilesPosition(row, column, 4, steps);
            } else if (Movable(row, column, touchedX, touchedY) == 1) {
                int steps;
                steps = (int) ((touchedY - (row * tilePixel + row0 + pad) >= 0F) ?
                        (touchedY - (row * tilePixel + row0 + pad)) / tilePixel + 0.5F :
                        (touchedY - (row * tilePixel + row0 + pad)) / tilePixel - 0.5F
                );
                for (int index = 0; index < mapSize; index++) {
                    Align(index, column, "VERTICAL", steps);
                }

                if (!powerSwitch && tileMoves) {
                    movements++;
                    battWidth -= 0.3f;
                }
                ShifttilesPosition(row, column, 8, steps);
            }
            // tileMoves is cleared for the next snap. isAligned is set even when nothing was
            // displaced, which returns Movable to its threshold test.
            tileMoves = false;
        }
        isAligned = true;
    }

    /**
     * The axis comes from horver instead of Movable. steps is measured from the pressed piece's
     * own left or top edge, with the same half-away-from-zero rounding. No movement or battery
     * change is recorded.
     */
    void AlignAfterShuffle(int row, int column) {
        int steps, r, c;
        r = PressedTileRow(row, column);
        c = PressedTileColumn(row, column);
        if (!isAligned) {
            if (horver) {
                steps = (int) ((tiles[r][c].getDesRec().left - (tilePixel * column + column0 + pad) >= 0) ?
                        (tiles[r][c].getDesRec().left * 1F - (column * tilePixel + column0 + pad)) / tilePixel + 0.5F :
                        (tiles[r][c].getDesRec().left * 1F - (column * tilePixel + column0 + pad)) / tilePixel - 0.5F
                );
                for (int index = 0; index < mapSize; index++) {
                    Align(row, index, "HORIZONTAL", steps);
                }

                ShifttilesPosition(row, column, 4, steps);

            } else {
                steps = (int)
                        ((tiles[r][c].getDesRec().top - (tilePixel * row + row0 + pad) >= 0) ?
                                (tiles[r][c].getDesRec().top * 1F - (row * tilePixel + row0 + pad)) / tilePixel + 0.5F :
                                (tiles[r][c].getDesRec().top * 1F - (row * tilePixel + row0 + pad)) / tilePixel - 0.5F
                        );
                for (int index = 0; index < mapSize; index++) {
                    Align(index, column, "VERTICAL", steps);
                }

                ShifttilesPosition(row, column, 8, steps);
            }
            tileMoves = false;
        }
        isAligned = true;
    }

    // methods related to colors
    private int redValue() {
        // The bar colour runs from red through yellow to green over scores 0 to 1000. At 250 it is
        // red 255, green 127; at 500 both are 255; at 750 it is red 128, green 255.
        return (score <= 500) ? (255)
                :
                (255 - (score - 500) * 255 / 500);
    }

    private int greenValue() {
        return (score <= 500) ? (255 * score / 500)
                :
                (255);
    }

    /**
     * Rows use the shared loopIndex field, which the cloud methods also reuse. Each tile is drawn
     * at its current rectangle, so the draw order follows home cells rather than screen cells.
     */
    private void drawPuzzle() {
        for (loopIndex = 0; loopIndex < Settings.dimension; loopIndex++) {
            for (int c = 0; c < Settings.dimension; c++) {
                tiles[loopIndex][c].drawTile();
            }
        }
    }

    void drawWinCloud(float second, int offset) {
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            // Each cloud runs from 0 to tripTime in its own slot of the 5 * tripTime cycle. With
            // tripTime 12, cloud 2 is visible while second % 60 lies in (24, 36], so only one
            // cloud shows at a time.
            cloudTimes[loopIndex] = (second % (5 * tripTime)) - (loopIndex * tripTime);
            cloudDistances[loopIndex] = speed * cloudTimes[loopIndex];
        }
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            // Drawn at x = -w + distance, so the w-wide cloud goes from just off the left edge to
            // just off the right edge. The offset lets callers rotate which heights the clouds
            // use.
            if ((cloudDistances[loopIndex] > 0) && (cloudDistances[loopIndex] <= 2 * w)) {
                // the cloud
                g.drawBitmap(
                        Assets.cloud_win,
                        (int) (-w + cloudDistances[loopIndex]),
                        (int) (cloudY[(loopIndex + offset) % 5] - w * cloudRatio / 2),
                        w, (int) (w * cloudRatio)
                );
                // the falling drop
                if (score > 0) {
                    // Drops hang a quarter of a cloud height below cloudY. One more appears at
                    // each 200-point step, spaced 0.1 * w apart, up to five above a score of 800.
                    g.drawBitmap(
                            Assets.drop,
                            (int) (-w * 0.64f + cloudDistances[loopIndex]),
                            (int) (cloudY[(loopIndex + offset) % 5] + (w * cloudRatio / 4)),
                            (int) (w * 0.08f), (int) (w * 0.08f)
                    );
                }

                if (200 < score) {
                    g.drawBitmap(
                            Assets.drop,
                            (int) (-w * 0.54f + cloudDistances[loopIndex]),
                            (int) (cloudY[(loopIndex + offset) % 5] + (w * cloudRatio / 4)),
                            (int) (w * 0.08f), (int) (w * 0.08f)
                    );
                }

                if (400 < score) {
                    g.drawBitmap(
                            Assets.drop,
                            (int) (-w * 0.44f + cloudDistances[loopIndex]),
                            (int) (cloudY[(loopIndex + offset) % 5] + (w * cloudRatio / 4)),
                            (int) (w * 0.08f), (int) (w * 0.08f)
                    );
                }

                if (600 < score) {
                    g.drawBitmap(
                            Assets.drop,
                            (int) (-w * 0.34f + cloudDistances[loopIndex]),
                            (int) (cloudY[(loopIndex + offset) % 5] + (w * cloudRatio / 4)),
                            (int) (w * 0.08f), (int) (w * 0.08f)
                    );
                }

                if (800 < score) {
                    g.drawBitmap(
                            Assets.drop,
                            (int) (-w * 0.24f + cloudDistances[loopIndex]),
                            (int) (cloudY[(loopIndex + offset) % 5] + (w * cloudRatio / 4)),
                            (int) (w * 0.08f), (int) (w * 0.08f)
                    );
                }
            }
        }
    }

    /**
     * Same timing and path as drawWinCloud, but with the lose cloud and no drops.
     */
    void drawLoseCloud(float second, int offset) {
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            cloudTimes[loopIndex] =
                    (second % (5 * tripTime)) - (loopIndex * tripTime);
            cloudDistances[loopIndex] = speed * cloudTimes[loopIndex];
        }
        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
            if ((cloudDistances[loopIndex] > 0) && (cloudDistances[loopIndex] <= 2 * w)) {
                // the cloud
                g.drawBitmap(
                        Assets.cloud_lose,
                        (int) (-w + cloudDistances[loopIndex]),
                        (int) (cloudY[(loopIndex + offset) % 5] - w * cloudRatio / 2),
                        w, (int) (w * cloudRatio)
                );
            }
        }
    }

    /**
     * The count reaches mapSize * mapSize only when every cell holds its own home index.
     */
    private boolean Ordered() {
        int count = 0;
        for (int r = 0; r < mapSize; r++) {
            for (int c = 0; c < mapSize; c++) {
                if (tilesPosition[r][c] == c + r * mapSize) {
                    count++;
                }
            }
        }

        return (count == mapSize * mapSize);
    }

    /**
     * shuffleCall > 0 stops a newly built or reset board, which is already ordered, from counting
     * as won. While the power switch is on, neither outcome holds.
     */
    boolean Won() {
        return (Ordered() && (shuffleCall > 0) && !powerSwitch);
    }

    boolean Lost() {
        return ((!Ordered()) && (shuffleCall > 0) && (battWidth <= 0) && !powerSwitch);
    }

    boolean Finished() {
        return (Won() || Lost());
    }

    /* //////////////// uploading graphics  ////////////////////////*/
    void drawElements() {
        // Paints in layers: background and back icon, then the board only while toggleSwitch is
        // off and the game is not won. Next come a translucent black strip over the bottom 11.5%
        // of the screen and its controls, then the flag, north arrow, counters and map scale.
        Bitmap powerButton = (powerSwitch) ? (Assets.powButtOn) : (Assets.powButtOff);

        // background
        g.drawBitmap(background, new Rect(0, 0, w, h));

        // back icon
        g.drawBitmap(Assets.backIcon_off, 10, 10, w / 6, w / 6);

        // The black board is the grid grown by pad on each side. The grid side is tilePixel *
        // dimension = w - marginLeft - marginRight, so the bottom is row0 plus that side plus pad.
        if (!toggleSwitch && !Won()) {
            // the solid black board, set to the back from the real level puzzle
            g.drawRoundRect(marginLeft - pad, row0 - pad, w - marginRight + pad, row0 + w - (marginLeft + marginRight) + pad, 0, 0xff000000);
            /* ---------------------------- drawing the tiles */
            drawPuzzle();
            /* ----------------------------------------- */
        }

        /* Buttons buttons ---------------------------------------------- */
        // opacity filter
        g.drawRoundRect(0F, h - h * 0.115f, w, h, 0, 80 << 24);

        g.drawBitmap(
                Assets.emptyBattery,
                new Rect(
                        (int) (h * 0.29999998F / 30), (int) (h * (1 - 0.108f)),
                        (int) (h * 5.2999997f / 30), (int) (h * (1 - 0.008f))
                )
        );

        // The bar runs from h * 0.8 / 30 to h * 5 / 30 * (0.16 + 0.715 * score / 1000). At score 0
        // both ends equal h * 0.8 / 30, so it has no width, and at 1000 the right end reaches h *
        // 4.375 / 30. The colour is opaque with blue 0.
        g.drawRoundRect(
                h * 0.79999995F / 30, h - h * 0.9F / 10, h * 5 / 30F * (0.160F + 0.715F * score / 1000),
                h - h * 0.26F / 10, h / (float) 140, (redValue() << 16) + (greenValue() << 8) + 0xFF000000
        );

        // Power button
        if (!Finished()) {
            g.drawBitmap(
                    powerButton,
                    new Rect(
                            (int) (w - h * .104F), (int) (h * (1 - 0.106f)),
                            (int) (w - h * .004F), (int) (h * (1 - 0.006f))
                    )
            );
        }
        // Redo takes the power button's rectangle once Won or Lost holds, so only one of the two
        // is drawn.
        if (Finished()) {
            g.drawBitmap(
                    Assets.redo,
                    new Rect(
                            (int) (w - h * .104F), (int) (h * (1 - 0.106f)),
                            (int) (w - h * .004F), (int) (h * (1 - 0.006f))
                    )
            );
        }

        // the flag
        g.drawBitmap(mFlag,
                new Rect(
                        (int) (w * 0.76f - h * 0.12f / 6), (int) (h * .04f / 8),
                        (int) (w * 0.76f + h * 0.88f / 6), (int) (h * 1.04f / 8)
                )
        );

        // The arrow sits at the right edge just below the centred w-by-w square, which ends at h /
        // 2 + w / 2.
        g.drawBitmap(Assets.northArrow,
                new Rect(
                        (int) (w - h / 24F - h / 30F), h / 2 + w / 2,
                        (int) (w - h / 30F), (int) (h / 2 + w / 2 + h * 1.6f / 24)
                )
        );
        // movement and score
        g.drawText("Movements: " + movements, w * 0.38f, h * 0.93f,
                Assets.arialbd, 0xFFF9A2D8, w / (float) 20, Paint.Align.LEFT);
        g.drawText("Score: " + score, w * 0.43f, h * 0.97f,
                Assets.arialbd, 0xFFF9A2D8, w / (float) 20, Paint.Align.LEFT);

        // country name and scale
        float xS = w * 0.05f;
        // yHS is the scale's baseline and e its tick height; km labels go above the line and the
        // mile label below it.
        float yHS = h * 0.85f;
        float e = h * 0.01f;

        // km scale
        g.drawLine(xS, yHS, xS + Lkm, yHS, 0xFFF94084, 1.5f * density);
        g.drawLine(xS, yHS - e, xS, yHS + e, 0xFFF94084, 1.5f * density);
        g.drawLine(xS + Lkm, yHS, xS + Lkm, yHS - e, 0xFFF94084, 1.5f * density);
        // The middle tick at Lkm / 2 matches the scale / 2 label drawn further down.
        g.drawLine(xS + Lkm / 2, yHS, xS + Lkm / 2, yHS - 0.7f * e, 0xFFF94084, 1.5f * density);

        // mile scale
        g.drawLine(xS + Lmile, yHS, xS + Lmile, yHS + e, 0xFFF94084, 1.5f * density);

        // The zero labels for both scales share x = xS, one above the line and one below.
        g.drawText("0", xS, yHS - 2 * e, Assets.arialbd, 0xFFF94084, w / (float) 32, Paint.Align.CENTER);
        g.drawText("0", xS, yHS + 3 * e, Assets.arialbd, 0xFFF94084, w / (float) 32, Paint.Align.CENTER);

        g.drawText("" + Assets.scales[Settings.countryPosition] / 2, xS + Lkm / 2, yHS - 2 * e, Assets.arialbd, 0xFFF94084, w / (float) 32, Paint.Align.CENTER);
        g.drawText(Assets.scales[Settings.countryPosition] + "km", xS + Lkm, yHS - 2 * e, Assets.arialbd, 0xFFF94084, w / (float) 32, Paint.Align.CENTER);
        // The mile tick at xS + Lmile carries half the scale value, consistent with Lmile being
        // Lkm * 1.60934 / 2.
        g.drawText(Assets.scales[Settings.countryPosition] / 2 + "mile", xS + Lmile, yHS + 3 * e, Assets.arialbd, 0xFFF94084, w / (float) 32, Paint.Align.CENTER);

        // country name
        g.drawText(Assets.countriesNames[Settings.countryPosition], w * 0.5F, h * .54F / 8, Assets.times, 0xFFFFFF0F, w * 1.4f / (Assets.countriesNames[Settings.countryPosition].length() + 6), Paint.Align.CENTER);
    }

}
