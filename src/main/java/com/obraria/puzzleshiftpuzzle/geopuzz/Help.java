/*
 * Runs one sliding-tile puzzle screen built from a map bitmap. The constructor cuts the centred
 * square of the map into mapSize × mapSize bordered tiles and lays them on a screen grid.
 * tilesPosition records which home tile sits in each grid cell, and the home index mapSize - 1
 * stands for the gap. A caller turns a touch point into a cell with Row and Column, drags the run
 * of tiles between that cell and the gap with Move, then settles them with AlignAll; Shuffle
 * animates the same run in steps, with MoveTile swapping cells once a tile lands. Won, Lost and
 * Finished read the grid together with the shuffleCall, battWidth and powerSwitch state that
 * callers set. drawElements paints the board, battery, scale bar and help prompts each frame, and
 * drawWinCloud and drawLoseCloud add end-of-game clouds.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obraria.puzzleshiftpuzzle.framework.Graphics;

import java.util.ArrayList;

class Help {
    private final float lengthKm;
    private final float lengthMile;
    private final int mapSize;
    /**
     * Indexed by each tile's home cell, not its current cell, so a tile object never changes slot;
     * only its dRect moves on screen.
     */
    private final IView[][] tiles;
    private final Bitmap background;
    /**
     * Maps a grid cell to the home index (homeRow * mapSize + homeCol) of the tile now in it. It
     * is static, so every Help instance shares it and each constructor call replaces it.
     */
    private static int[][] tilesPosition;
    private final int width;
    private final int marginLeft;
    private final float density;
    private final int height;
    /**
     * Direction codes returned by Movable for the way a tile would slide into the gap; 0 means the
     * tile cannot slide.
     */
    private final int UP = 1;
    private final int LEFT = 2;
    private final int DOWN = 3;
    private final int RIGHT = 4;
    /**
     * Completed drags counted by AlignAll, shown on screen as "Movements".
     */
    private int movements;
    boolean isAligned;
    /**
     * Number of single-cell swaps made during one AlignAll call; it is reset to 0 at the end of
     * that call.
     */
    private int tileMoves;
    /**
     * A loop counter kept as a field and reused by drawPuzzle and both cloud methods.
     */
    private int index;
    private final Bitmap mFlag;
    /**
     * Time one cloud needs to cross from fully left of the screen to fully right, in the units of
     * runTime.
     */
    private final float tripTime;
    /**
     * Vertical centres of the five cloud lanes, as fractions of the screen height.
     */
    private final int[] cloudRows;
    int score;
    private final float speed, cloudRatio;
    private final float[] cloudTimes;
    private final float[] cloudOffsets;
    private final Graphics graphics;
    /**
     * While set, drags are not counted and do not drain battWidth, Won and Lost both return false,
     * and a drag that snaps back pops the last movedRow/movedColumn entry.
     */
    boolean powerSwitch;
    /**
     * While set, the grid and the slide hint are hidden, so the full background map shows.
     */
    boolean toggleSwitch;
    int tilePixel, shuffleCall, stage, handOffset, marginRight;
    /**
     * Border thickness in pixels, at least 1; it also pads the grid frame and the hand icon.
     */
    final int pad = 1 + (int) Assets.scale;
    /**
     * Screen pixel position of the top-left corner of grid cell (0, 0).
     */
    int row0, column0;
    /**
     * Losing condition: Lost needs this at or below 0, and each counted drag lowers it by 0.3.
     */
    float handSpeed, battWidth;
    /**
     * Set by Align: true when the tile it handled last snapped back to its own cell.
     */
    boolean backward;
    /**
     * Parallel lists of grid rows and columns; their last entries place the hand hint in stage 3.
     */
    ArrayList<Integer> movedRow, movedColumn;

    Help(Bitmap bitmap, Bitmap flag, Graphics graphics) {
        // Height-to-width ratio of the cloud image, so clouds drawn at screen width keep their
        // shape.
        cloudRatio = (Assets.cloud_lose.getHeight() * 1.0f) / Assets.cloud_lose.getWidth();
        cloudTimes = new float[5];
        cloudOffsets = new float[5];
        cloudRows = new int[5];
        this.graphics = graphics;
        width = graphics.getWidth();
        height = graphics.getHeight();
        density = graphics.getDensity();
        mapSize = Settings.dimension;
        tiles = new IView[mapSize][mapSize];
        tilesPosition = new int[mapSize][mapSize];
        isAligned = true;
        tileMoves = 0;
        movements = 0;
        shuffleCall = 0;
        // Clouds move one sixth of the screen width per time unit, so tripTime = 2 * width /
        // (width / 6) = 12 for any screen.
        speed = width / 6f;
        tripTime = (2 * width) / speed;
        cloudRows[0] = height / 3;
        cloudRows[1] = 2 * height / 3;
        cloudRows[2] = height / 4;
        cloudRows[3] = height / 2;
        cloudRows[4] = 3 * height / 4;
        float playableLength = width - 9 * density * 2; //margin of 9dp is considered on each side of the screen.
        // Example: width 1080 and density 3 give 1080 - 54 = 1026 playable pixels; with mapSize 4
        // that is 256 per tile.
        tilePixel = (int) (playableLength / mapSize);
        marginLeft = (width - tilePixel * mapSize) / 2;
        this.mFlag = flag;
        this.background = bitmap;
        powerSwitch = false;
        toggleSwitch = false;
        // When the leftover width is odd, the extra pixel goes to the right. Example: width 1081
        // and a 1024-pixel grid leave 57, so the left margin is 28 and the right margin is 29.
        if ((width - tilePixel * mapSize) % 2 != 0) marginRight = marginLeft + 1;
        else marginRight = marginLeft;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Screen margins are scaled by w / width into bitmap pixels. The crop is the square of
        // side w centred vertically in the bitmap, inset by that margin on every side, matching
        // the screen square that starts at row0 below.
        float arenaWidth = (w - (w * 2 * marginLeft) / width);
        Bitmap cutMap = Bitmap.createBitmap(bitmap,
                (int) ((w * marginLeft) / width),
                (int) (h / 2 - w / 2 + (w * marginLeft) / width),
                (int) arenaWidth,
                (int) arenaWidth);

        float subMapWidth = arenaWidth / mapSize;
        column0 = marginLeft;
        // The grid is a square of side width centred vertically on screen, then inset by
        // marginLeft, so it lines up with the crop above.
        row0 = (height - width) / 2 + marginLeft;
        battWidth = 0f;
        Paint border = new Paint();
        border.setColor(0xff000000);
        border.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the tile edge, so about pad pixels of black land inside each
        // tile.
        border.setStrokeWidth((float) pad * 2);
        border.setAntiAlias(true);
        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                Bitmap tile = Bitmap.createBitmap(cutMap,
                        (int) (j * subMapWidth),
                        (int) (i * subMapWidth),
                        (int) subMapWidth,
                        (int) subMapWidth);
                Canvas canvas = new Canvas(tile);
                canvas.drawRect(new Rect(0, 0, tile.getWidth(), tile.getHeight()), border);
                RectF rectF = new RectF(0, 0, tile.getWidth(), tile.getHeight());
                canvas.drawRoundRect(rectF, 5f * pad, 5f * pad, border);
                // Tile (i, j) shows crop cell (i, j), and its screen rect starts at its home cell.
                tiles[i][j] = new IView(tile, graphics);
                tiles[i][j].setDesRec(column0 + j * tilePixel,
                        row0 + i * tilePixel,
                        column0 + (j + 1) * tilePixel,
                        row0 + (i + 1) * tilePixel);
                // Identity layout: each cell holds its own home tile, which is the solved state
                // that Ordered checks for.
                tilesPosition[i][j] = i * mapSize + j;
            }
        }
        // cutMap is not used after the tile loop.
        cutMap.recycle();
        score = 0;
        // Pixel length of the scale bar that is labelled with Assets.scales[...] km.
        lengthKm = (height * Assets.scales[Settings.countryPosition]) / (6367.44f * Assets.viewAngles[Settings.countryPosition]);
        // Equals lengthKm * 1.60934 / 2, the pixel length of half the scale value taken in miles,
        // matching the "mile" label drawn at that point.
        lengthMile = (height * Assets.scales[Settings.countryPosition] * 1.60934f) / (12734.88f * Assets.viewAngles[Settings.countryPosition]);
        stage = 1;
        handSpeed = tilePixel;
        handOffset = 0;
        backward = false;
        movedRow = new ArrayList<>();
        movedColumn = new ArrayList<>();
    }

    /**
     * Resets counters, the hint lists and the stage. It returns every tile to its home rect and
     * restores the identity layout, the same state the constructor leaves.
     */
    void newGame() {
        shuffleCall = 0;
        powerSwitch = false;
        toggleSwitch = false;
        battWidth = 0f;
        score = 0;
        movements = 0;
        tileMoves = 0;
        stage = 1;
        handOffset = 0;
        backward = false;
        movedRow.clear();
        movedColumn.clear();
        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                tiles[i][j].setDesRec(column0 + j * tilePixel,
                        row0 + i * tilePixel,
                        column0 + (j + 1) * tilePixel,
                        row0 + (i + 1) * tilePixel);
                tilesPosition[i][j] = i * mapSize + j;
            }
        }
    }

    /**
     * The int cast truncates toward zero, so y values up to one tile above row0 also give row 0.
     * Example: row0 300 and tilePixel 256 give y 700 → (400 / 256) → 1.
     */
    int Row(float y) {
        return (int) ((y - row0) / tilePixel); // row upper -> row lower
    }

    int Column(float x) {
        return (int) ((x - column0) / tilePixel); // col left -> col right
    }

    /**
     * Decodes the home row of the tile in the given cell; the method below gives its home column.
     */
    private int PressedTileRow(int row, int column) {
        return tilesPosition[row][column] / mapSize;
    }

    private int PressedTileColumn(int row, int column) {
        return tilesPosition[row][column] % mapSize;
    }

    /**
     * Finds the tile under the touch and returns how far right of that tile's current left edge
     * the finger is, so a drag can keep the same grip point.
     */
    float DeltaX(float touchX, float touchY) {
        int row, column, touchDownRow, touchDownCol;
        row = Row(touchY);
        column = Column(touchX);
        touchDownRow = PressedTileRow(row, column);
        touchDownCol = PressedTileColumn(row, column);
        return touchX - tiles[touchDownRow][touchDownCol].getDesRec().left;
    }

    float DeltaY(float touchX, float touchY) {
        int row, column, touchDownRow, touchDownCol;
        row = Row(touchY);
        column = Column(touchX);
        touchDownRow = PressedTileRow(row, column);
        touchDownCol = PressedTileColumn(row, column);
        return touchY - tiles[touchDownRow][touchDownCol].getDesRec().top;
    }

    // return position of empty tile, i.e. row & column respectively.
    // The empty tile is the one that started at row 0, last column.
    int[] PositionOfEmpty() {
        // Scans the cells row by row for the gap value. The gap value appears once as long as
        // tilesPosition changes only through SweeptilesPosition swaps.
        int i = 0, j = 0;
        while (true) {
            if (tilesPosition[i][j] == mapSize - 1) {
                return new int[]{i, j};
            }
            if (j == mapSize - 1) {
                i++;
                j = 0;
            } else {
                j++;
            }
        }
    }

    // check if a tile is movable or not
    private int Movable(int row, int col) {
        // Returns the direction the tile travels toward the gap. Example: gap at (0, 3) and tile
        // at (0, 1) gives RIGHT. Each check calls PositionOfEmpty again, so each check rescans the
        // grid.
        if (row == PositionOfEmpty()[0]) { // same row with empty
            if (col < PositionOfEmpty()[1])
                return RIGHT;
            else if (col > PositionOfEmpty()[1])
                return LEFT;
            else // same col
                return 0;
        } else if (col == PositionOfEmpty()[1]) { // same col with empty
            if (row < PositionOfEmpty()[0])
                return DOWN;
            else if (row > PositionOfEmpty()[0])
                return UP;
            else // same row
                return 0;
        } else // different row & col with empty
            return 0;
    }

    /**
     * Moves the tile in (row, col) one cell and puts the gap value in (row, col). movIndex is the
     * way the gap travels, so RIGHT writes the tile to col - 1. The target cell must be the
     * current gap, or another tile's entry is overwritten.
     */
    private void SweeptilesPosition(int row, int col, int movIndex) {

        int temp = tilesPosition[row][col];
        tilesPosition[row][col] = mapSize - 1; //inheritance of empty tile

        switch (movIndex) {
            case RIGHT:
                tilesPosition[row][col - 1] = temp;
                break;
            case UP:
                tilesPosition[row + 1][col] = temp;
                break;
            case LEFT:
                tilesPosition[row][col + 1] = temp;
                break;
            case DOWN:
                tilesPosition[row - 1][col] = temp;
                break;
        }
    }

    /**
     * One animation step for a single tile. If a step of moveSpeedX pixels stops short of the next
     * cell, the tile is just shifted and isAligned turns false. Otherwise it is snapped exactly
     * onto the next cell, the cells are swapped and isAligned turns true. The same step size is
     * used for vertical moves.
     */
    private void MoveTile(int row, int col, int moveSpeedX) {
        int tileRow, tileCol;
        // get row & col of the cursor-pointed tile when viewport is aligned
        tileRow = PressedTileRow(row, col);
        tileCol = PressedTileColumn(row, col);

        // Example: column0 10, tilePixel 100, col 2 moving LEFT at speed 40. A left edge of 210
        // steps to 170, then 130; next 90 is not above 110, so the tile snaps to 110 and swaps.
        if (Movable(row, col) == LEFT && tiles[tileRow][tileCol].getDesRec().left - moveSpeedX > (col - 1) * tilePixel + column0) {
            tiles[tileRow][tileCol].dRect.offset(-moveSpeedX, 0);
            isAligned = false;
        } else if (Movable(row, col) == LEFT) {
            tiles[tileRow][tileCol].dRect.offsetTo((col - 1) * tilePixel + column0, row * tilePixel + row0);
            SweeptilesPosition(row, col, RIGHT);
            isAligned = true;
        } else if (Movable(row, col) == RIGHT && tiles[tileRow][tileCol].getDesRec().left + moveSpeedX < (col + 1) * tilePixel + column0) {
            tiles[tileRow][tileCol].dRect.offset(moveSpeedX, 0);
            isAligned = false;
        } else if (Movable(row, col) == RIGHT) {
            tiles[tileRow][tileCol].dRect.offsetTo((col + 1) * tilePixel + column0, row * tilePixel + row0);
            SweeptilesPosition(row, col, LEFT);
            isAligned = true;
        } else if (Movable(row, col) == UP && tiles[tileRow][tileCol].getDesRec().top - moveSpeedX > (row - 1) * tilePixel + row0) {
            tiles[tileRow][tileCol].dRect.offset(0, -moveSpeedX);
            isAligned = false;
        } else if (Movable(row, col) == UP) {
            tiles[tileRow][tileCol].dRect.offsetTo(col * tilePixel + column0, (row - 1) * tilePixel + row0);
            SweeptilesPosition(row, col, DOWN);
            isAligned = true;
        } else if (Movable(row, col) == DOWN && tiles[tileRow][tileCol].getDesRec().top + moveSpeedX < (row + 1) * tilePixel + row0) {
            tiles[tileRow][tileCol].dRect.offset(0, moveSpeedX);
            isAligned = false;
        } else if (Movable(row, col) == DOWN) {
            tiles[tileRow][tileCol].dRect.offsetTo(col * tilePixel + column0, (row + 1) * tilePixel + row0);
            SweeptilesPosition(row, col, UP);
            isAligned = true;
        }
    }

    /**
     * Steps every tile between the gap and (row, col) once. Callers repeat it each frame until
     * isAligned is true.
     */
    void Shuffle(int row, int col, int moveSpeedX) {

        if (Movable(row, col) == LEFT) {
            // The loop starts next to the gap so the first tile to land frees its cell before the
            // next tile snaps into it. Tiles that are still moving all advance together each call.
            for (int j = PositionOfEmpty()[1] + 1; j <= col; j++)
                MoveTile(row, j, moveSpeedX);
        } else if (Movable(row, col) == RIGHT) {
            for (int j = PositionOfEmpty()[1] - 1; j >= col; j--)
                MoveTile(row, j, moveSpeedX);
        } else if (Movable(row, col) == UP) {
            for (int i = PositionOfEmpty()[0] + 1; i <= row; i++)
                MoveTile(i, col, moveSpeedX);
        } else if (Movable(row, col) == DOWN) {
            for (int i = PositionOfEmpty()[0] - 1; i >= row; i--)
                MoveTile(i, col, moveSpeedX);
        }
    }

    /**
     * Drags the run from (row, col) toward the gap, with x or y as the touched tile's new left or
     * top edge. tilesPosition is not changed here; AlignAll settles the cells.
     */
    void Move(int row, int col, float x, float y) {
        int empRow = PositionOfEmpty()[0], empCol = PositionOfEmpty()[1], rowTile, colTile;
        // Each tile follows the finger at its spacing from the touched tile, but Math.min stops it
        // at the next cell. The tiles move only after x passes the touched tile's own cell in the
        // allowed direction.
        if (Movable(row, col) == RIGHT && x > col * tilePixel + column0) {
            for (int j = col; j < empCol; j++) {
                rowTile = PressedTileRow(row, j);
                colTile = PressedTileColumn(row, j);
                tiles[rowTile][colTile].dRect.offsetTo((int) Math.min(x + (j - col) * tilePixel, (j + 1) * tilePixel + column0), row * tilePixel + row0);
            }
        } else if (Movable(row, col) == LEFT && x < col * tilePixel + column0) {
            for (int j = col; j > empCol; j--) {
                rowTile = PressedTileRow(row, j);
                colTile = PressedTileColumn(row, j);
                tiles[rowTile][colTile].dRect.offsetTo((int) Math.max(x + (j - col) * tilePixel, (j - 1) * tilePixel + column0), row * tilePixel + row0);
            }
        } else if (Movable(row, col) == UP && y < row * tilePixel + row0) {
            for (int i = row; i > empRow; i--) {
                rowTile = PressedTileRow(i, col);
                colTile = PressedTileColumn(i, col);
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, (int) Math.max(y + (i - row) * tilePixel, (i - 1) * tilePixel + row0));
            }
        } else if (Movable(row, col) == DOWN && y > row * tilePixel + row0) {
            for (int i = row; i < empRow; i++) {
                rowTile = PressedTileRow(i, col);
                colTile = PressedTileColumn(i, col);
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, (int) Math.min(y + (i - row) * tilePixel, (i + 1) * tilePixel + row0));
            }
        }
    }


    /**
     * Settles one dragged tile by half-tile thresholds: nearer its own cell it snaps back and
     * backward becomes true; past half a tile either way it snaps onto the neighbour, the cells
     * are swapped and tileMoves grows.
     */
    private void Align(int row, int col) {

        int rowTile = PressedTileRow(row, col);
        int colTile = PressedTileColumn(row, col);

        if (Movable(row, col) == LEFT || Movable(row, col) == RIGHT) {
            // Example: col 2, column0 10, tilePixel 100. A left edge of 250 lies between 160 and
            // 260 and snaps back; 260 or more moves the tile to 310.
            if (tiles[rowTile][colTile].getDesRec().left < (col + 0.5) * tilePixel + column0 && tiles[rowTile][colTile].getDesRec().left > (col - 0.5) * tilePixel + column0) {
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, row * tilePixel + row0);
                backward = true;
            } else if (tiles[rowTile][colTile].getDesRec().left >= (col + 0.5) * tilePixel + column0) {
                tiles[rowTile][colTile].dRect.offsetTo((col + 1) * tilePixel + column0, row * tilePixel + row0);
                SweeptilesPosition(row, col, LEFT);
                tileMoves++;
                backward = false;
            } else if (tiles[rowTile][colTile].getDesRec().left <= (col - 0.5) * tilePixel + column0) {
                tiles[rowTile][colTile].dRect.offsetTo((col - 1) * tilePixel + column0, row * tilePixel + row0);
                SweeptilesPosition(row, col, RIGHT);
                tileMoves++;
                backward = false;
            }
        } else if (Movable(row, col) == UP || Movable(row, col) == DOWN) {
            if (tiles[rowTile][colTile].getDesRec().top < (row + 0.5) * tilePixel + row0 && tiles[rowTile][colTile].getDesRec().top > (row - 0.5) * tilePixel + row0) {
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, row * tilePixel + row0);
                backward = true;
            } else if (tiles[rowTile][colTile].getDesRec().top >= (row + 0.5) * tilePixel + row0) {
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, (row + 1) * tilePixel + row0);
                SweeptilesPosition(row, col, UP);
                tileMoves++;
                backward = false;
            } else if (tiles[rowTile][colTile].getDesRec().top <= (row - 0.5) * tilePixel + row0) {
                tiles[rowTile][colTile].dRect.offsetTo(col * tilePixel + column0, (row - 1) * tilePixel + row0);
                SweeptilesPosition(row, col, DOWN);
                tileMoves++;
                backward = false;
            }
        }
    }

    /**
     * Settles the whole dragged run, starting with the tile next to the gap so each swap finds the
     * gap already beside it.
     */
    void AlignAll(int row, int col) {
        isAligned = true;
        // The gap position is read before any swaps, so the divisors below still give the original
        // run length.
        int empRow = PositionOfEmpty()[0], empCol = PositionOfEmpty()[1];

        if (Movable(row, col) == RIGHT) {
            for (int j = empCol - 1; j >= col; j--) {
                Align(row, j);

            }
            // Integer division turns per-tile swaps into whole drags. Example: three tiles that
            // all crossed give 3 / 3 = 1 movement; if only two crossed, 2 / 3 = 0.
            if (!powerSwitch) movements += tileMoves / (empCol - col);
        } else if (Movable(row, col) == LEFT) {
            for (int j = empCol + 1; j <= col; j++) {
                Align(row, j);
            }
            if (!powerSwitch) movements += tileMoves / (col - empCol);
        } else if (Movable(row, col) == UP) {
            for (int i = empRow + 1; i <= row; i++) {
                Align(i, col);

            }
            if (!powerSwitch) movements += tileMoves / (row - empRow);
        } else if (Movable(row, col) == DOWN) {
            for (int i = empRow - 1; i >= row; i--) {
                Align(i, col);
            }
            if (!powerSwitch) movements += tileMoves / (empRow - row);
        }
        // Each drag that moved at least one tile drains the battery by 0.3, except in power mode.
        if (tileMoves > 0 && !powerSwitch) battWidth -= 0.3f;
        tileMoves = 0;
        // backward reflects the last Align call, which is the touched tile. movedRow must hold an
        // entry here, since remove(size - 1) on an empty list throws.
        if (powerSwitch && backward) {
            movedRow.remove(movedRow.size() - 1);
            movedColumn.remove(movedColumn.size() - 1);
        }
    }

    /**
     * Red for the battery fill: 255 up to score 500, then falling linearly to 0 at 1000. Example:
     * score 750 gives 255 - 250 * 255 / 500 = 128.
     */
    private int redValue() {
        if (score <= 500) return 255;
        else return 255 - ((score - 500) * 255) / 500;
    }

    /**
     * Green rises linearly to 255 at score 500 and stays there, so the fill goes red → yellow →
     * green. Example: score 250 gives 127.
     */
    private int greenValue() {
        if (score <= 500) return (score * 255) / 500;
        else return 255;
    }

    /**
     * Draws every tile except the one whose home is (0, mapSize - 1), the gap tile.
     */
    private void drawPuzzle() {
        for (index = 0; index < mapSize; index++)
            for (int j = 0; j < mapSize; j++)
                if (!(index == 0 && j == mapSize - 1)) // skip the empty tile
                    tiles[index][j].drawTileInPlace();
    }

    /**
     * Five clouds share one cycle of 5 * tripTime, each starting one tripTime after the previous
     * one, so in general one cloud is on screen at a time.
     */
    void drawWinCloud(float runTime, int offset) {
        for (index = 0; index < 5; index++) {
            // Example: runTime 30 with tripTime 12 gives cloud 2 a time of 30 - 24 = 6 and an
            // offset of 6 * width / 6 = width, so its left edge sits at x = 0.
            cloudTimes[index] = runTime % (5 * tripTime) - index * tripTime;
            cloudOffsets[index] = speed * cloudTimes[index];
        }
        for (index = 0; index < 5; index++) {
            // A cloud is drawn only while its offset is in (0, 2 * width], which moves its left
            // edge from -width to width. offset rotates the row each cloud uses.
            if (cloudOffsets[index] > 0 && cloudOffsets[index] <= 2 * width) {
                graphics.drawBitmap(Assets.cloud_win, (int) (-width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] - width * cloudRatio / 2f), width, (int) (width * cloudRatio));
                // Up to five drops hang under the cloud, one more for each score band passed:
                // above 0, 200, 400, 600 and 800.
                if (score > 0) graphics.drawBitmap(Assets.drop, (int) (-.64f * width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] + width * cloudRatio / 4f), (int) (.08f * width), (int) (.08f * width));
                if (200 < score) graphics.drawBitmap(Assets.drop, (int) (-.54f * width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] + width * cloudRatio / 4f), (int) (.08f * width), (int) (.08f * width));
                if (400 < score) graphics.drawBitmap(Assets.drop, (int) (-.44f * width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] + width * cloudRatio / 4f), (int) (.08f * width), (int) (.08f * width));
                if (600 < score) graphics.drawBitmap(Assets.drop, (int) (-.34f * width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] + width * cloudRatio / 4f), (int) (.08f * width), (int) (.08f * width));
                if (800 < score) graphics.drawBitmap(Assets.drop, (int) (-.24f * width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] + width * cloudRatio / 4f), (int) (.08f * width), (int) (.08f * width));
            }
        }
    }

    /**
     * Uses the same cloud timing and lane rotation as drawWinCloud, with the losing cloud image
     * and no drops.
     */
    void drawLoseCloud(float runTime, int offset) {
        for (index = 0; index < 5; index++) {
            cloudTimes[index] = runTime % (5 * tripTime) - index * tripTime;
            cloudOffsets[index] = speed * cloudTimes[index];
        }
        for (index = 0; index < 5; index++) {
            if (cloudOffsets[index] > 0 && cloudOffsets[index] <= 2 * width) {
                graphics.drawBitmap(Assets.cloud_lose, (int) (-width + cloudOffsets[index]), (int) (cloudRows[(index + offset) % 5] - width * cloudRatio / 2f), width, (int) (width * cloudRatio));
            }
        }
    }

    /**
     * True only when every cell holds its own home tile.
     */
    private boolean Ordered() {
        int counter = 0;
        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                if (tilesPosition[i][j] == mapSize * i + j) counter++;
            }
        }
        return counter == mapSize * mapSize;
    }

    /**
     * Requires at least one shuffle, so the solved starting layout is not a win.
     */
    boolean Won() {
        return Ordered() && shuffleCall > 0 && !powerSwitch;
    }

    /**
     * Losing requires an unsolved grid after a shuffle with the battery at or below 0, outside
     * power mode.
     */
    boolean Lost() {
        return !Ordered() && shuffleCall > 0 && battWidth <= 0f && !powerSwitch;
    }

    boolean Finished() {
        return Won() || Lost();
    }

    void drawElements() {

        // The button image shows whether power mode is on.
        Bitmap powerButton = powerSwitch ? Assets.powButtOn : Assets.powButtOff;

        graphics.drawBitmap(background, new Rect(0, 0, width, height));
        graphics.drawBitmap(Assets.backIcon_off, 10, 10, width / 6, width / 6);
        // Once won, the tiles are hidden so only the full background map remains.
        if (!toggleSwitch && !Won()) {
            // A black rounded frame, pad pixels larger than the grid on every side, shows through
            // the tile gaps as the board outline.
            graphics.drawRoundRect(marginLeft - pad, row0 - pad, width - marginRight + pad, row0 + (width - (marginLeft + marginRight)) + pad, 5f * pad, 0xff000000);
            drawPuzzle();
        }
        // A translucent black bar across the bottom 11.5% of the screen, behind the battery,
        // counters and button.
        graphics.drawRoundRect(0, height - height * 0.115f, width, height, 0f, 0x50000000);
        graphics.drawBitmap(Assets.emptyBattery, new Rect(
                (int) (height * 3f / 30f / 10f),
                (int) (height - height * 108 / 1000f),
                (int) (height * 53f / 30f / 10f),
                (int) (height - height * 8f / 1000f)));
        // The fill's right edge grows with score, not battWidth: from height / 6 * 0.16 at score 0
        // to height / 6 * 0.875 at 1000. The colour packs full alpha, redValue and greenValue,
        // with blue at 0.
        graphics.drawRoundRect(height * 8f / 30f / 10f,
                (height - height * 9f / 100f),
                height * 5 / 30f * (0.16f + 0.715f * score / 1000f),
                (height - height * 26f / 1000f),
                height / 140f,
                (0xff << 24) + (redValue() << 16) + (greenValue() << 8));
        // The power and redo buttons share one rect, and exactly one of them is shown depending on
        // Finished.
        if (!Finished())
            graphics.drawBitmap(powerButton, new Rect(
                    (int) (width - height * 104f / 1000f),
                    (int) (height - height * 106f / 1000f),
                    (int) (width - height * 4f / 1000f),
                    (int) (height - height * 6f / 1000f))
            );
        if (Finished())
            graphics.drawBitmap(Assets.redo, new Rect(
                    (int) (width - height * 104f / 1000f),
                    (int) (height - height * 106f / 1000f),
                    (int) (width - height * 4f / 1000f),
                    (int) (height - height * 6f / 1000f))
            );
        graphics.drawBitmap(mFlag, new Rect((int) (width * 0.76f - height * 12f / 6f / 100f),
                (int) (height * 4f / 8 / 100f),
                (int) (width * 0.76f + height * 88f / 6f / 100f),
                (int) (height * 104f / 8 / 100f))
        );
        // Its top sits at (width + height) / 2, the bottom edge of the centred width-sized square
        // that holds the grid.
        graphics.drawBitmap(Assets.northArrow, new Rect((int) (width - height / 24f - height / 30f),
                width / 2 + height / 2,
                (int) (width - height / 30f),
                (int) (width / 2 + height / 2 + height * 1.6f / 24f)));

        graphics.drawText("Movements: " + movements, width * 0.38f, height * 0.93f, Assets.arialbd, 0xfff9a2d8, width / 20f, Paint.Align.LEFT);
        graphics.drawText("Score: " + score, width * 0.43f, height * 0.97f, Assets.arialbd, 0xfff9a2d8, width / 20f, Paint.Align.LEFT);


        // The scale bar has kilometre ticks above the line and a mile tick below it, each labelled
        // on its own side.
        final float left = width * 0.05f;
        final float baseY = height * 0.85f;
        final float tick = height * 0.01f;
        // drawing the scale of the map
        graphics.drawLine(left, baseY, left + lengthKm, baseY, 0xfff94084, 1.5f * density);
        graphics.drawLine(left, baseY - tick, left, baseY + tick, 0xfff94084, 1.5f * density); //start tick
        graphics.drawLine(left + lengthKm, baseY, left + lengthKm, baseY - tick, 0xfff94084, 1.5f * density); //end tick
        graphics.drawLine(left + lengthKm / 2, baseY, left + lengthKm / 2, baseY - 0.7f * tick, 0xfff94084, 1.5f * density); //middle tick
        graphics.drawLine(left + lengthMile, baseY, left + lengthMile, baseY + tick, 0xfff94084, 1.5f * density); //mile tick
        graphics.drawText("0", left, baseY - tick * 2f, Assets.arialbd, 0xfff94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText("0", left, tick * 3f + baseY, Assets.arialbd, 0xfff94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText(Assets.scales[Settings.countryPosition] / 2 + "", left + lengthKm / 2, baseY - tick * 2f, Assets.arialbd, 0xfff94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText(Assets.scales[Settings.countryPosition] + "km", left + lengthKm, baseY - tick * 2f, Assets.arialbd, 0xfff94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText(Assets.scales[Settings.countryPosition] / 2 + "mile", left + lengthMile, tick * 3f + baseY, Assets.arialbd, 0xfff94084, width / 32f, Paint.Align.CENTER);

        // Longer country names get a smaller font. Example: an 8-letter name gives width * 1.4 /
        // 14 = width / 10.
        graphics.drawText(Assets.countriesNames[Settings.countryPosition], width * 0.5f, height * 0.54f / 8, Assets.times, 0xffffff0f, width * 1.4f / (Assets.countriesNames[Settings.countryPosition].length() + 6), Paint.Align.CENTER);


        // Stage 1 points the player at the power button, stage 3 shows the slide hints, and any
        // other stage adds nothing.
        switch (stage) {
            case 1:
                graphics.drawBitmap(Assets.cloud, new Rect(width / 4, height / 10, 3 * width / 4, height / 10 + width / 3));
                graphics.drawText("Press and hold the", width / 2f, height / 10f + .09f * width, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                graphics.drawText("power button to charge", width / 2f, height / 10f + .15f * width, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                graphics.drawText("the battery as much as", width / 2f, height / 10f + .21f * width, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                graphics.drawText(" you want", width / 2f, height / 10f + .27f * width, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                graphics.drawBitmap(Assets.hand, new Rect((int) (width - height * 1040f / 10000f), (int) (height - height * 850f / 10000f), (int) (width - height * 40f / 10000f), (int) (height + height * 150f / 10000f)));
                break;
            case 3:
                if (!Finished()) { /// don't show any help animation when the game is done
                    // The slide hint is shown only while the grid is unsolved and visible.
                    if (!Ordered() && !toggleSwitch) {
                        graphics.drawBitmap(Assets.cloud, new Rect(width / 4, 7 * height / 10, 3 * width / 4, 7 * height / 10 + width / 3));
                        graphics.drawText("Slide the puzzle tiles", width / 2f, 50 * height / 65f, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                        graphics.drawText("to put them at their", width / 2f, 50 * height / 65f + width / 16f, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                        graphics.drawText("right positions", width / 2f, 50 * height / 65f + width / 8f, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                        // The oval and triangle form a speech bubble whose tail points toward the
                        // top-right corner of the screen.
                        graphics.drawOval(new RectF(width / 4f, height / 11f, 3 * width / 4f, width / 4f + height / 11f), -1);
                        graphics.drawTriangle(width / 1.8f, height / 9f, width / 1.5f, height / 9f, width - height * 1.1f / 9.5f, height * .55f / 9.5f, -1);
                        graphics.drawText("To see the whole map", width / 2f, width / 11f + height / 11f, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);
                        graphics.drawText("press this button", width / 2f, width / 6f + height / 11f, Assets.arialbd, 0xff000000, width / 28f, Paint.Align.CENTER);

                        // The hand sits half a tile below the last recorded cell and is shifted by
                        // handOffset toward the gap, along the column when it shares the gap's
                        // column and along the row otherwise.
                        if (movedColumn.size() > 0) {
                            Rect r = new Rect((int) (movedColumn.get(movedColumn.size() - 1) * tilePixel + column0 + pad),
                                    (int) ((movedRow.get(movedRow.size() - 1) + .5) * tilePixel) + row0 + pad,
                                    (int) ((movedColumn.get(movedColumn.size() - 1) + 1) * tilePixel + column0 - pad),
                                    (int) ((movedRow.get(movedRow.size() - 1) + 1.5) * tilePixel) + row0 - pad);
                            if (movedColumn.get(movedColumn.size() - 1) == PositionOfEmpty()[1]) {
                                if (movedRow.get(movedRow.size() - 1) < PositionOfEmpty()[0]) {
                                    r.offset(0, handOffset);
                                } else {
                                    r.offset(0, -handOffset);
                                }
                            } else {
                                if (movedColumn.get(movedColumn.size() - 1) < PositionOfEmpty()[1]) {
                                    r.offset(handOffset, 0);
                                } else {
                                    r.offset(-handOffset, 0);
                                }
                            }
                            graphics.drawBitmap(Assets.hand, r);
                        }
                    }
                }
                break;
        }
    }
}
