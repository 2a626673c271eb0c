/*
 * Runs a sliding-tile puzzle over a map image. The constructor cuts the central square of the
 * background into a mapSize by mapSize grid of bordered tiles, and tilesPosition records which
 * original tile sits in each cell; the top-right piece, index mapSize-1, is the hole and is never
 * drawn. A touch is resolved by Row and Column, dragged with Move, and settled by AlignAll, which
 * snaps tiles, updates the grid, counts movements and drains battWidth; Shuffle and MoveTile drive
 * scripted moves. Won and Lost combine grid order with shuffleCall, battWidth and powerSwitch.
 * drawElements paints the board, score battery, buttons, flag and scale bar, while drawWinCloud
 * and drawLoseCloud animate clouds from a time value.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obraria.puzzleshiftpuzzle.framework.Graphics;

class Puzzle1 {

    private int index;
    /**
     * Direction codes returned by Movable, where 0 means the tile cannot slide; SweeptilesPosition
     * takes its own codes (2 down, 4 left, 6 right, 8 up), so its callers pass those literals
     * instead.
     */
    private final int UP = 1, LEFT = 2, DOWN = 3, RIGHT = 4;
    private final Bitmap background;
    private final Bitmap flag;
    private final Graphics graphics;
    private final float cloudRatio;
    private final int width, height, tilePixel, marginLeft;
    final int pad;
    private final IView[][] tiles;
    /**
     * tilesPosition[r][c] holds row*mapSize+col of the tile now in cell (r,c); being static, the
     * grid built by the latest constructor is the one every instance reads.
     */
    private static int[][] tilesPosition;
    boolean isAligned;
    private int tileMoves;
    private int movements;
    int marginRight;
    int column0, row0;
    int shuffleCall;
    /**
     * Lowered by 0.3 after each scoring move while power is off; Lost needs it at 0 or below, and
     * it starts at 0 here and in newGame.
     */
    float battWidth;
    int score;
    boolean powerSwitch, toggleSwitch;
    private final float density;
    private final float speed;
    /**
     * Per-frame scratch for the cloud animations, one slot per cloud; cloudRows holds five
     * vertical lanes picked via (index + offset) % 5.
     */
    private final float[] cloudTimes = new float[5];
    private final float[] cloudDistances = new float[5];
    private final float tripTime;
    private final int[] cloudRows = new int[5];
    private final float kmScale;
    private final float mileScale;
    private final int mapSize;

    Puzzle1(Bitmap background, Bitmap flag, Graphics graphics) {
        // Border thickness unit: the tile stroke is 2*pad, the corner radius 5*pad, and the board
        // frame extends pad beyond the grid.
        this.pad = (int) Assets.scale + 1;
        // Height-to-width ratio of the cloud image, so clouds drawn at full screen width keep
        // their proportions.
        this.cloudRatio = Assets.cloud_lose.getHeight() * 1f / Assets.cloud_lose.getWidth();
        this.graphics = graphics;
        this.width = graphics.getWidth();
        this.height = graphics.getHeight();
        this.density = graphics.getDensity();
        this.mapSize = Settings.dimension;

        tiles = new IView[mapSize][mapSize];
        tilesPosition = new int[mapSize][mapSize];

        isAligned = true;
        tileMoves = 0;
        movements = 0;
        shuffleCall = 0;

        // speed is width/6 pixels per time unit, so tripTime = 2*width/speed is always 12 units,
        // the time a screen-wide cloud takes to travel from just off the left edge to just off the
        // right.
        speed = width / 6f;
        tripTime = 2 * width / speed;

        cloudRows[0] = height / 3;
        cloudRows[1] = 2 * height / 3;
        cloudRows[2] = height / 4;
        cloudRows[3] = height / 2;
        cloudRows[4] = 3 * height / 4;

        // Leaves 9*density pixels on each side before splitting; e.g. width 1080, density 3,
        // dimension 4 gives (1080-54)/4 = 256 after truncation, then marginLeft = (1080-1024)/2 =
        // 28.
        tilePixel = (int) ((width - 2f * density * 9) / Settings.dimension);
        marginLeft = (width - Settings.dimension * tilePixel) / 2;

        this.flag = flag;
        this.background = background;
        powerSwitch = false;
        toggleSwitch = false;
        // An odd leftover gives its extra pixel to the right margin; width 1081 in the example
        // above leaves 57, so marginLeft 28 and marginRight 29.
        if ((width - Settings.dimension * tilePixel) % 2 != 0)
            marginRight = marginLeft + 1;
        else marginRight = marginLeft;
        // wFactor/width converts screen pixels into background-bitmap pixels; the crop is a square
        // as wide as the bitmap minus both scaled margins, with its top placed half the bitmap
        // width above the bitmap's vertical centre plus one scaled margin.
        float wFactor = background.getWidth();
        float hFactor = background.getHeight();
        float size = background.getWidth() - 2f * marginLeft * wFactor / width;
        Bitmap croppedBitmap = Bitmap.createBitmap(background,
                (int) (marginLeft * wFactor / width),
                (int) (hFactor / 2f - wFactor / 2f + marginLeft * wFactor / width),
                (int) size,
                (int) size);
        float tileSize = size / Settings.dimension;
        // Screen origin of cell (0,0): the board is a width-sized square centred vertically, inset
        // by marginLeft.
        this.column0 = marginLeft;
        this.row0 = (height - width) / 2 + marginLeft;
        int puzzPixel;
        Bitmap bitmap;
        Canvas canvas;
        RectF rect;
        battWidth = 0;
        //To colour each image with black edge and round corners
        Paint backgroundColor = new Paint();
        backgroundColor.setColor(Color.BLACK);
        backgroundColor.setStyle(Paint.Style.STROKE);
        backgroundColor.setStrokeWidth(2 * pad);
        backgroundColor.setAntiAlias(true);

        // Tile (i,j) is cut from the crop at tileSize source pixels, but its destination rectangle
        // uses tilePixel screen pixels; each cell starts solved, e.g. with mapSize 4, cell (1,2)
        // holds 6.
        for (int i = 0; i < Settings.dimension; i++) {
            for (int j = 0; j < Settings.dimension; j++) {
                puzzPixel = (int) tileSize;
                bitmap = Bitmap.createBitmap(croppedBitmap, (int) (j * tileSize), (int) (i * tileSize), puzzPixel, puzzPixel);
                canvas = new Canvas(bitmap);
                canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), backgroundColor);
                rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawRoundRect(rect, 5 * pad, 5 * pad, backgroundColor);
                tiles[i][j] = new IView(bitmap, graphics);
                tiles[i][j].setDesRec(j * tilePixel + column0, i * tilePixel + row0, (j + 1) * tilePixel + column0, (i + 1) * tilePixel + row0);
                tilesPosition[i][j] = mapSize * i + j;
            }
        }

        croppedBitmap.recycle();
        score = 0;
        // kmScale is the on-screen length of a bar for the country's scale value in km; mileScale
        // equals kmScale*1.60934/2, the length for half that value in miles, which matches the
        // "mile" label drawn later.
        kmScale = Assets.scales[Settings.countryPosition] * height
                / (Assets.viewAngles[Settings.countryPosition] * 6367.44f);
        mileScale = Assets.scales[Settings.countryPosition] * height * 1.60934f
                / (12734.88f * Assets.viewAngles[Settings.countryPosition]);
    }

    /**
     * Resets counters and switches and puts every tile back in its home rectangle and cell, which
     * makes Ordered true again; isAligned is left as it is.
     */
    void newGame() {
        shuffleCall = 0;
        powerSwitch = false;
        toggleSwitch = false;
        battWidth = 0;
        score = 0;
        movements = 0;
        tileMoves = 0;

        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                tiles[i][j].setDesRec(j*tilePixel+column0, i*tilePixel+row0,
                        (j+1)*tilePixel + column0, (i+1)*tilePixel+row0);
                tilesPosition[i][j] = mapSize*i + j;
            }
        }
    }

    /**
     * Truncates toward zero, so a touch up to one tile above row0 still maps to row 0; e.g. row0
     * 400, tilePixel 256, y 700 gives 1.
     */
    int Row(float y){    //Row of press/release events (y)
        return (int) ((y-row0)/tilePixel);
    }

    int Column(float x){    //Column of press/release events (x)
        return (int) ((x-column0)/tilePixel);
    }

    /**
     * Decodes the tile index stored in a cell into its home row and column; with mapSize 4, value
     * 6 gives row 1 and column 2.
     */
    private int PressedTileRow(int row, int col) {
        return (tilesPosition[row][col]/mapSize);
    }

    private int PressedTileColumn(int row, int col) {
        return (tilesPosition[row][col]%mapSize);
    }

    /**
     * Offset of the touch from the left edge of the tile in the touched cell; x and y must lie on
     * the board, otherwise Row or Column yields an index outside the arrays.
     */
    float DeltaX(float x, float y) {   //X Change of each tile on Move from a fixed x
        int row = Row(y);
        int col = Column(x);
        int i = PressedTileRow(row, col);
        int j = PressedTileColumn(row, col);
        return x - tiles[i][j].getDesRec().left;
    }

    float DeltaY(float x, float y) {   //Y Change of each tile on Move from a fixed y
        int row = Row(y);
        int col = Column(x);
        int i = PressedTileRow(row, col);
        int j = PressedTileColumn(row, col);
        return y - tiles[i][j].getDesRec().top;
    }

    /**
     * Scans cells row by row for the value mapSize-1; the loop has no bound of its own, so it
     * relies on that value being present in the grid.
     */
    int[] PositionOfEmpty() {
        int i = 0;
        int j = 0;
        //Find empty tile's position
        while (tilesPosition[i][j] != (mapSize - 1)) {
            if (j == (mapSize - 1)) {
                j = 0;
                i++;
            } else j ++;
        }
        return new int[]{i, j};
    }

    /**
     * Returns the direction the tile at (row,col) would slide toward the hole: RIGHT or LEFT in
     * the hole's row, DOWN or UP in its column, and 0 for the hole itself or any cell sharing
     * neither row nor column.
     */
    private int Movable(int row, int col) {
        int move = 0;
        if (row == PositionOfEmpty()[0]){
            if (col < PositionOfEmpty()[1])
                move = RIGHT;
            else if (col > PositionOfEmpty()[1])
                move = LEFT;
        }
        else if (col == PositionOfEmpty()[1]){
            if (row < PositionOfEmpty()[0])
                move = DOWN;
            else if (row > PositionOfEmpty()[0])
                move = UP;
        }
        return move;
    }

    /**
     * Writes the hole value into (row,col) and moves the cell's former tile into the neighbour
     * named by move; the neighbour is expected to be the hole, which callers ensure by stepping
     * from the hole outward.
     */
    private void SweeptilesPosition(int row, int col, int move) {
        int temp = tilesPosition[row][col];
        tilesPosition[row][col] = mapSize - 1;
        switch(move){
            case 2://Down
                tilesPosition[row + 1][col] = temp;
                break;
            case 4: //Left
                tilesPosition[row][col - 1] = temp;
                break;
            case 6://Right
                tilesPosition[row][col + 1] = temp;
                break;
            case 8://Up
                tilesPosition[row - 1][col] = temp;
                break;
        }
    }

    /**
     * Advances the tile move pixels toward its neighbouring cell; if that step would reach or pass
     * the neighbour it snaps there, updates the grid and sets isAligned, otherwise it only offsets
     * and clears isAligned.
     */
    private void MoveTile(int row, int col, int move) {
        int i = PressedTileRow(row, col);
        int j = PressedTileColumn(row, col);
        if (Movable(row, col) == LEFT && tiles[i][j].getDesRec().left - move > (col - 1)*tilePixel + column0) {     //Moving left
            tiles[i][j].dRect.offset(-move, 0);
            isAligned = false;
        }
        else if (Movable(row, col) == LEFT) {
            tiles[i][j].dRect.offsetTo((col-1)*tilePixel + column0, row*tilePixel + row0);   //Leaves dest. rectangle behind w.r.t left
            SweeptilesPosition(row, col, 4);
            isAligned = true;
        }
        else if (Movable(row, col) == RIGHT && tiles[i][j].getDesRec().left + move < (col + 1)*tilePixel + column0) {
            tiles[i][j].dRect.offset(move, 0);
            isAligned = false;
        }
        else if (Movable(row, col) == RIGHT) {
            tiles[i][j].dRect.offsetTo((col + 1)*tilePixel + column0, row*tilePixel + row0);   //Leaves dest. rectangle behind w.r.t left
            SweeptilesPosition(row, col, 6);
            isAligned = true;
        }
        else if (Movable(row, col) == UP && tiles[i][j].getDesRec().top - move > (row - 1)*tilePixel + row0) {
            tiles[i][j].dRect.offset(0, -move);
            isAligned = false;
        }
        else if (Movable(row, col) == UP) {
            tiles[i][j].dRect.offsetTo(col*tilePixel + column0, (row - 1)*tilePixel + row0);   //Leaves dest. rectangle behind w.r.t top
            SweeptilesPosition(row, col, 8);
            isAligned = true;
        }
        else if (Movable(row, col) == DOWN && tiles[i][j].getDesRec().top + move < (row + 1)*tilePixel + row0) {
            tiles[i][j].dRect.offset(0, move);
            isAligned = false;
        }
        else if (Movable(row, col) == DOWN) {
            tiles[i][j].dRect.offsetTo(col*tilePixel + column0, (row + 1)*tilePixel + row0);   //Leaves dest. rectangle behind w.r.t top
            SweeptilesPosition(row, col, 2);
            isAligned = true;
        }
    }

    /**
     * Walks from the tile next to the hole out to the pressed cell, so every MoveTile call finds
     * the hole beside it; a move smaller than tilePixel only nudges the tiles without changing the
     * grid.
     */
    void Shuffle(int row, int col, int move) {
        if (Movable(row, col) == LEFT) {
            for (int j = PositionOfEmpty()[1] + 1; j <= col; j ++)
                MoveTile(row, j, move);
        }
        else if (Movable(row, col) == RIGHT){
            for (int j = PositionOfEmpty()[1] - 1; j >= col; j --)
                MoveTile(row, j, move);
        }
        else if (Movable(row, col) == UP) {
            for (int i = PositionOfEmpty()[0] + 1; i <= row; i++)
                MoveTile(i, col, move);
        }
        else if (Movable(row, col) == DOWN) {
            for (int i = PositionOfEmpty()[0] - 1; i >= row; i --)
                MoveTile(i, col, move);
        }
    }

    /**
     * Drag step: x or y becomes the new left or top edge of the pressed tile, and each further
     * tile toward the hole sits one tilePixel beyond it, clamped to its neighbour cell; e.g.
     * tilePixel 256, column0 28, col 1, x 400 puts k=1 at min(400,540) and k=2 at min(656,796).
     */
    void Move(int row, int col, float x, float y) {
        int idRow = PositionOfEmpty()[0];
        int idCol = PositionOfEmpty()[1];
        int  i, j;
        if (Movable(row, col) == RIGHT && x > tilePixel * col + column0) {
            for (int k = col; k < idCol; k++) {
                i = PressedTileRow(row, k);
                j = PressedTileColumn(row, k);
                // The clamp stops each tile at the cell it would enter, so a drag can never push a
                // tile past the hole's side of the line.
                tiles[i][j].dRect.offsetTo(
                        Math.min((int)(x + (k - col)* tilePixel), (k + 1)* tilePixel + column0),
                        row* tilePixel + this.row0);
            }
        }
        else if (Movable(row, col) == LEFT && x < tilePixel * col + column0) {
            for (int k = col; k > idCol; k --) {
                i = PressedTileRow(row, k);
                j = PressedTileColumn(row, k);
                tiles[i][j].dRect.offsetTo(
                        Math.max((int) (x + (k - col) * tilePixel), (k - 1)* tilePixel + column0),
                        row* tilePixel + this.row0);
            }
        }
        else if (Movable(row, col) == UP && y < tilePixel * row + this.row0) {
            for (int k = row; k > idRow; k--) {
                i = PressedTileRow(k, col);
                j = PressedTileColumn(k, col);
                tiles[i][j].dRect.offsetTo(col* tilePixel + column0,
                        Math.max((int) (y + (k - row)* tilePixel), (k - 1)* tilePixel + this.row0));
            }
        }
        else if (Movable(row, col) == DOWN && y > tilePixel * row + this.row0) {
            for (int k = row; k < idRow; k++) {
                i = PressedTileRow(k, col);
                j = PressedTileColumn(k, col);
                tiles[i][j].dRect.offsetTo(col* tilePixel + column0,
                        Math.min((int) (y + (k - row)* tilePixel), (k + 1)* tilePixel + this.row0));
            }
        }
    }

    /**
     * Snaps one tile by half-tile thresholds; e.g. col 1, tilePixel 256, column0 28: left >= 412
     * goes to column 2, left <= 156 to column 0, anything between back to 284. Each snap into a
     * neighbour updates the grid and adds to tileMoves.
     */
    private void Align(int row, int col) {
        int i = PressedTileRow(row, col);
        int j = PressedTileColumn(row, col);
        if (Movable(row, col) == RIGHT || Movable(row, col) == LEFT) {
            if (tiles[i][j].getDesRec().left < (col + 0.5)* tilePixel+ column0
                    && tiles[i][j].getDesRec().left > (col - 0.5)* tilePixel+ column0) {
                tiles[i][j].dRect.offsetTo(col * tilePixel + column0, row * tilePixel + this.row0);
            }
            else if (tiles[i][j].getDesRec().left >= (col + 0.5)* tilePixel + column0) {
                tiles[i][j].dRect.offsetTo((col + 1) * tilePixel + column0, row * tilePixel + this.row0);
                SweeptilesPosition(row, col, 6);
                tileMoves ++;
            }
            else if (tiles[i][j].getDesRec().left <= (col - 0.5)* tilePixel + column0) {
                tiles[i][j].dRect.offsetTo((col - 1) * tilePixel + column0, row * tilePixel + this.row0);
                SweeptilesPosition(row, col, 4);
                tileMoves++;
            }
        }
        else if (Movable(row, col) == DOWN || Movable(row, col) == UP) {
            if (tiles[i][j].getDesRec().top < (row + 0.5)* tilePixel + this.row0
                    && tiles[i][j].getDesRec().top > (row - 0.5)* tilePixel + this.row0) {
                tiles[i][j].dRect.offsetTo(col * tilePixel + column0, row* tilePixel + this.row0);
            }
            else if (tiles[i][j].getDesRec().top >= (row + 0.5)* tilePixel + this.row0) {
                tiles[i][j].dRect.offsetTo(col * tilePixel + column0, (row + 1) * tilePixel + this.row0);
                SweeptilesPosition(row, col, 2);
                tileMoves ++;
            }
            else if (tiles[i][j].getDesRec().top <= (row - 0.5)* tilePixel + this.row0) {
                tiles[i][j].dRect.offsetTo(col * tilePixel + column0, (row - 1) * tilePixel + this.row0);
                SweeptilesPosition(row, col, 8);
                tileMoves ++;
            }
        }
    }

    /**
     * Aligns tiles starting from the one next to the hole so each snap into a neighbour finds that
     * cell already emptied.
     */
    void AlignAll(int row, int col) {
        isAligned = true;
        int idRow = PositionOfEmpty()[0];
        int idCol = PositionOfEmpty()[1];
        //Align all tiles between the empty tile and the pressed tile
        if (Movable(row, col) == RIGHT){
            for (int k = idCol - 1; k >= col; k--)
                Align(row, k);
            // Integer division counts a movement only when every tile in the line moved: three
            // tiles all snapping gives 3/3 = 1, while two of three gives 0.
            if (!powerSwitch)   movements += tileMoves /( idCol - col);
        }
        else if (Movable(row, col) == LEFT) {
            for (int k = idCol + 1; k <= col; k++)
                Align(row, k);
            if (!powerSwitch)   movements += tileMoves /(col - idCol);
        }
        else if (Movable(row, col) == UP) {
            for (int k = idRow + 1; k <= row; k++)
                Align(k, col);
            if (!powerSwitch)   movements += tileMoves / (row - idRow);
        }
        else if (Movable(row, col) == DOWN) {
            for (int k = idRow - 1; k >= row; k--)
                Align(k, col);
            if (!powerSwitch)   movements += tileMoves / (idRow - row);
        }
        // The battery drains once per release that shifted any tile, not per tile, and tileMoves
        // is cleared for the next gesture.
        if (tileMoves > 0 && !powerSwitch)
        battWidth -= 0.3f;
        tileMoves = 0;
    }

    /**
     * Red stays 255 up to score 500 and then falls while green rises to 255 at 500, giving a
     * red-to-yellow-to-green fill. The fill colour is built as (red<<16) - (1<<24) + (green<<8),
     * where the subtraction sets alpha to 0xFF; score 250 gives 0xFFFF7F00.
     */
    private int redValue() {
        if (score <= 500)
            return 255;
        else
            return 255 - ((score - 500) * 255 / 500);
    }

    private int greenValue() {
        if (score <= 500)
            return score * 255 / 500;
        else
            return 255;
    }

    /**
     * Draws every tile except the one whose home is the top-right cell, which is the hole; the
     * field index serves as the row counter, as it does in the cloud loops.
     */
    private void drawPuzzle() {
        for (index = 0; index < Settings.dimension; index++) {
            for (int j = 0; j < Settings.dimension; j++) {
                if (index != 0 || j != (Settings.dimension - 1))
                tiles[index][j].drawTileInPlace();
            }
        }
    }

    /**
     * Each cloud's x is -width + distance, so over its slot it slides from fully off-screen left
     * to fully off-screen right, centred on its lane.
     */
    void drawWinCloud(float time, int offset) {
        for (index = 0; index < 5; index++) {
            // The cycle is 5 * tripTime. Cloud k is shown only in its own twelve-unit slot, so one
            // cloud crosses at a time. offset rotates which lane each cloud uses.
            cloudTimes[index] = time % (5f * tripTime) - index * tripTime;
            cloudDistances[index] = speed * cloudTimes[index];
        }
        for (index = 0; index < 5; index++) {
            if (cloudDistances[index] > 0 && cloudDistances[index] <= 2*width) {
                graphics.drawBitmap(Assets.cloud_win, (int) (-width + cloudDistances[index]), (int) (cloudRows[(index + offset) % 5] - width * cloudRatio / 2),
                        width, (int) (width * cloudRatio));
                // Rain drops appear per score band: 1 above 0, up to 5 above 800, each 0.08*width
                // wide and spaced 0.1*width apart, trailing the cloud.
                if (score > 0)
                    graphics.drawBitmap(Assets.drop, (int) (cloudDistances[index] - 0.64f * width), (int)(cloudRows[(index + offset) % 5] + width * cloudRatio / 4),
                            (int) (0.08f * width), (int) (0.08f * width));
                if (200 < score)
                    graphics.drawBitmap(Assets.drop, (int) (cloudDistances[index] - 0.54f * width), (int)(cloudRows[(index + offset) % 5] + width * cloudRatio / 4),
                            (int) (0.08f * width), (int) (0.08f * width));
                if (400 < score)
                    graphics.drawBitmap(Assets.drop, (int) (cloudDistances[index] - 0.44f * width), (int)(cloudRows[(index + offset) % 5] + width * cloudRatio / 4),
                            (int) (0.08f * width), (int) (0.08f * width));
                if (600 < score)
                    graphics.drawBitmap(Assets.drop, (int) (cloudDistances[index] - 0.34f * width), (int)(cloudRows[(index + offset) % 5] + width * cloudRatio / 4),
                            (int) (0.08f * width), (int) (0.08f * width));
                if (800 < score)
                    graphics.drawBitmap(Assets.drop, (int) (cloudDistances[index] - 0.24f * width), (int)(cloudRows[(index + offset) % 5] + width * cloudRatio / 4),
                            (int) (0.08f * width), (int) (0.08f * width));
            }
        }
    }

    /**
     * Same timing and lanes as drawWinCloud, with the lose cloud image and no drops.
     */
    void drawLoseCloud(float time, int offset) {
        for (index = 0; index < 5; index++) {
            cloudTimes[index] = time % (5f * tripTime) - index * tripTime;
            cloudDistances[index] = speed * cloudTimes[index];
        }
        for (index = 0; index < 5; index++) {
            if (cloudDistances[index] > 0 && cloudDistances[index] <= 2*width)
                graphics.drawBitmap(Assets.cloud_lose, (int) (-width + cloudDistances[index]), (int) (cloudRows[(index + offset) % 5] - width * cloudRatio / 2),
                        width, (int) (width * cloudRatio));
        }
    }
    /**
     * True only when every cell holds its home index, so the hole must be back in the top-right
     * cell.
     */
    private boolean Ordered() {
        int count = 0;
        for (int i = 0; i < mapSize; i++) {
            for (int j = 0; j < mapSize; j++) {
                if (tilesPosition[i][j] == i*mapSize + j)
                    count ++;
            }
        }
        return count == mapSize * mapSize;
    }

    /**
     * A win needs a solved grid after at least one shuffle, with power switched off.
     */
    boolean Won() {
        return Ordered() && shuffleCall > 0 && !powerSwitch;
    }

    /**
     * A loss needs an unsolved grid after a shuffle, battWidth at or below 0, and power off.
     */
    boolean Lost() {
        return !Ordered() && shuffleCall > 0 && battWidth <= 0 && !powerSwitch;
    }

    boolean Finished() {
        return Won() || Lost();
    }

    /**
     * Paints in back-to-front order: stretched background, back icon, framed board, translucent
     * bottom bar, battery and fill, power or redo button, flag, north arrow, counters, scale bar
     * and country name.
     */
    void drawElements() {
        Bitmap power;
        if (powerSwitch)
            power = Assets.powButtOn;
        else power = Assets.powButtOff;

        graphics.drawBitmap(background, new Rect(0,0,width,height));
        graphics.drawBitmap(Assets.backIcon_off, 10, 10, width / 6, width / 6);
        // The board is hidden while toggleSwitch is set and after a win.
        if (!toggleSwitch && !Won()) {
            graphics.drawRoundRect(marginLeft - pad, row0 - pad,
                    width - marginRight + pad, row0 + width - (marginLeft + marginRight) + pad,
                    pad * 5, Color.BLACK);
            drawPuzzle();
        }
        // Bottom bar is black at alpha 0x50 over the lowest 11.5% of the screen, behind the
        // battery, counters and buttons.
        graphics.drawRoundRect(0f, height - height * 0.115f, width, height, 0f, 0x50000000);
        // Empty battery outline; the coloured fill drawn after it grows from 0.16 to 0.875 of the
        // outline's scale as score goes from 0 to 1000.
        graphics.drawBitmap(Assets.emptyBattery, new Rect((int) (height * 0.29999998f / 30f), (int)(height - height * 1.08f / 10f),
                (int) (height * 5.2999997f / 30f), (int) (height - height * 0.08f / 10f)));
        //battery energy level, drawn according to the score
        graphics.drawRoundRect(height * 0.79999995f / 30f, height - height * 0.9f / 10f,
                height * 5f / 30f * (0.16f + 0.715f * score / 1000), height - height*0.26f/10, height/140f,
                ((redValue() << 16) - (1 << 24) + (greenValue() << 8)));
        // The power button and the redo icon share one rectangle, and Finished picks which of the
        // two is shown.
        if (!Finished()) {
            graphics.drawBitmap(power, new Rect((int) (width - height * 1.04f / 10f), (int) (height - height * 1.06f / 10f),
                    (int) (width - height * 0.04f / 10f), (int) (height - height * 0.06f / 10f)));
        }

        //For redo after finishing
        if (Finished())
            graphics.drawBitmap(Assets.redo, new Rect((int) (width - height*1.04f/10), (int)(height - height*1.06f/10),
                    (int)(width - height*0.04f/10), (int)(height - height * 0.06f / 10f)));
        // Flag sits near the top right, about 0.12*height/6 left of 76% of the width.
        graphics.drawBitmap(flag, new Rect((int) (width * 0.76f - height * 0.12f / 6),
                        (int) (height * 0.04f / 8),
                        (int) (width * 0.76f + height * 0.88f / 6),
                        (int) (height * 1.04f / 8)));
        // North arrow is placed just below the board's bottom edge at height/2 + width/2.
        graphics.drawBitmap(Assets.northArrow, new Rect((int)(width - height / 24f - height / 30f),
                height / 2 + width / 2, (int)(width - height/30f),
                (int) (height / 2 + width / 2 + height * 1.6f / 24f)));

        // Both counters use the same font, colour and size and sit one above the other in the
        // bottom bar.
        graphics.drawText("Movements: "+movements, width * 0.38f, height * 0.93f,
                Assets.arialbd, 0xfff9a2d8, width / 20f, Paint.Align.LEFT);
        graphics.drawText("Score: "+score, width * 0.43f, height * 0.97f,
                Assets.arialbd, 0xfff9a2d8, width / 20f, Paint.Align.LEFT);

        // Scale bar origin at 5% width and 85% height; h is the tick half-height.
        float x0 = width * 0.05f;
        float y0 = height * 0.85f;
        float h = height * 0.01f;
        graphics.drawLine(x0, y0, x0 + kmScale, y0, 0xFFF94084, 1.5f * density);
        graphics.drawLine(x0, y0 - h, x0, y0 + h, 0xFFF94084, 1.5f * density);
        graphics.drawLine(x0 + kmScale, y0, x0 + kmScale, y0 - h, 0xFFF94084, 1.5f * density);
        // Mid tick is shorter (0.7*h) and marks half the km scale.
        graphics.drawLine(x0 + kmScale / 2f, y0, x0 + kmScale / 2f, y0 - 0.7f * h,
                0xFFF94084, 1.5f * density);
        // The mile tick hangs below the line, while the km ticks rise above it.
        graphics.drawLine(x0 + mileScale, y0, x0 + mileScale, y0 + h, 0xFFF94084, 1.5f * density);
        graphics.drawText("0", x0, y0 - 2f * h, Assets.arialbd, 0xFFF94084, width / 32f,
                Paint.Align.CENTER);
        graphics.drawText("0", x0, y0 + 3f * h, Assets.arialbd, 0xFFF94084, width / 32f,
                Paint.Align.CENTER);
        // Labels above the line are in km, and the label below the line is the mile value at
        // mileScale.
        graphics.drawText("" + Assets.scales[Settings.countryPosition] / 2, x0 + kmScale / 2f,
                y0 - 2f * h, Assets.arialbd, 0xFFF94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText(Assets.scales[Settings.countryPosition] + "km", x0 + kmScale, y0 - 2f * h,
                Assets.arialbd, 0xFFF94084, width / 32f, Paint.Align.CENTER);
        graphics.drawText(Assets.scales[Settings.countryPosition] / 2 + "mile", x0 + mileScale,
                y0 + 3f * h, Assets.arialbd, 0xFFF94084, width / 32f, Paint.Align.CENTER);
        // Font size shrinks with name length, e.g. width 1080 and a 10-letter name gives 1512/16 =
        // 94.5.
        graphics.drawText(Assets.countriesNames[Settings.countryPosition], width * 0.5f,
                height * 0.54f / 8f, Assets.times, 0xFFFFFF0F,
                (width * 1.4f / (Assets.countriesNames[Settings.countryPosition].length() + 6)), Paint.Align.CENTER);
    }
}
