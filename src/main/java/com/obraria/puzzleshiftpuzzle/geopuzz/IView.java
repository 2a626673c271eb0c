/*
 * Draws one tile bitmap into a destination rectangle on the puzzle board. A tile that has slid
 * past the right or bottom edge is split in two so that its overhang reappears at the opposite
 * edge. The first constructor works out the inner board edges from the tile count, the tile size,
 * the board origin and the padding. Callers set the rectangle with setDesRec before each draw.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.obraria.puzzleshiftpuzzle.framework.Graphics;

class IView {
    private final Bitmap mBitmap;
    /**
     * Inner board edges, padding included, used to clip the two halves of a wrapping tile.
     */
    private int tilew, tileh, rightMost, leftMost, bottomMost, topMost;
    private int mapSize = 0;
    private int column0 = 0; // columnStart
    private int row0 = 0; // rowStart
    private int pad = 0; // padding
    private int tilePixel = 0;
    Rect dRect = new Rect();
    private final Graphics graphics;

    IView(Bitmap bmp, int tileSize, int tilePixel, int column0, int row0, int pad,
          Graphics graphics){
        this.mBitmap = bmp;
        this.tilew = bmp.getWidth();
        this.tileh = bmp.getHeight();
        this.mapSize = tileSize;
        this.column0 = column0;
        this.row0 = row0;
        this.pad = pad;
        this.tilePixel = tilePixel;
        // For example 4 tiles of 150 px, column0 20 and pad 5 give rightMost 615 and leftMost 25.
        this.rightMost = tileSize * tilePixel + column0 - pad;
        this.leftMost = column0 + pad;
        this.bottomMost = tileSize * tilePixel + row0 - pad;
        this.topMost = row0 + pad;
        this.graphics = graphics;
    }
    /**
     * The board bounds stay zero here; drawTileInPlace draws without using them.
     */
    IView(Bitmap bmp, Graphics graphics){
        this.mBitmap = bmp;
        this.graphics = graphics;
    }

    void setDesRec(int left, int top, int right, int bottom) {
        dRect.set(left, top, right, bottom);
    }

    Rect getDesRec(){
        return dRect;
    }

    void drawTile(){
        // A left edge past the start of the last column means the tile overhangs the right side.
        // The source is cut in proportion to the visible width, and the remainder is drawn from
        // leftMost to dRect.right minus the board width. The bottom case does the same vertically.
        if ((dRect.left > (mapSize - 1) * tilePixel + column0 + pad)) {
            //On the right
            Rect srcRec1 = new Rect(0, 0,
                    (int) (tilew * 1.0f * (rightMost - dRect.left) / tilePixel), tileh);
            Rect dstRec1 = new Rect(dRect.left, dRect.top, rightMost, dRect.bottom);
            graphics.drawBitmap(mBitmap, srcRec1, dstRec1);
            //On the left
            Rect srcRec2 = new Rect((int) (tilew * 1.0f * (rightMost - dRect.left) /
                    tilePixel) + 1, 0, tilew, tileh);
            Rect dstRec2 = new Rect(leftMost, dRect.top,
                    dRect.right - tilePixel * mapSize, dRect.bottom);
            graphics.drawBitmap(mBitmap, srcRec2, dstRec2);
        } else if ((dRect.top > (mapSize - 1) * tilePixel + row0 + pad)) {
            //On the bottom
            Rect srcRec3 = new Rect(0, 0, tilew, (int)
                    ((tileh * 1.0f * (bottomMost - dRect.top)) / (tilePixel * 1.0f)));
            Rect dstRec3 = new Rect(dRect.left, dRect.top, dRect.right, bottomMost);
            graphics.drawBitmap(mBitmap, srcRec3, dstRec3);
            //On the top
            Rect srcRec4 = new Rect(0, (int) ((tileh * 1.0f * (bottomMost - dRect.top)) /
                    (tilePixel * 1.0f)) + 1, tilew, tileh);
            Rect dstRec4 = new Rect(dRect.left, topMost, dRect.right,
                    dRect.bottom - tilePixel * mapSize);
            graphics.drawBitmap(mBitmap, srcRec4, dstRec4);
        } else {
            // A tile fully inside the board is drawn in one piece.
            graphics.drawBitmap(mBitmap, dRect);
        }
    }
    void drawTileInPlace(){
            graphics.drawBitmap(mBitmap, dRect);
    }
}
