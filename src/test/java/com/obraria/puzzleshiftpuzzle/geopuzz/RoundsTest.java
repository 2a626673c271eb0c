/*
 * Plays whole rounds on a 3x3 board through real drags and power presses, then reads the puzzle
 * objects behind the screens by reflection to check moves, wins, losses and scores. Settings are
 * set after menu(), because start() resets them, and before the game screen opens. chargeUntil
 * releases power between frames as soon as the shuffle has changed the board, so each round starts
 * only slightly shuffled.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/**
 * Type 1, type 2 and help rounds with the anthem, played from the menu as a user plays them.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundsTest extends GameTestBase {

    private void play(boolean type1, String difficulty) {
        menu();
        Settings.dimension = 3;
        Settings.type = type1;
        Settings.difficulty = difficulty;
        if (type1)
            openFromMenu(2, true, GameScreen1.class);
        else
            openFromMenu(2, true, GameScreen2.class);
    }

    /**
     * 200 ms gives GameHost.drag ten move steps of 20 ms between the two cell centres.
     */
    private void slide(int row1, int column1, int row2, int column2) {
        host.drag(cellX(column1), cellY(row1), cellX(column2), cellY(row2), 200);
    }

    @Test
    public void typeOneRoundIsWonByUndoingItsShuffleAndLostWhenTheBatteryRunsOut() {
        play(true, "Advanced");
        Puzzle1 puzzle = GameHost.field(host.screen(), "myPuzzle");
        // The condition holds as soon as a shuffle step moves the empty cell off (0, 2).
        chargeUntil(() -> puzzle.PositionOfEmpty()[0] != 0 || puzzle.PositionOfEmpty()[1] != 2);
        assertTrue(puzzle.battWidth > 0);
        assertFalse(puzzle.Finished());
        int[] empty = puzzle.PositionOfEmpty();
        // The first shuffle step moved the empty cell away from its home, top right: the tile
        // there goes back toward it.
        slide(0, 2, empty[0] == 0 ? 0 : 1, empty[0] == 0 ? 1 : 2);
        assertTrue(puzzle.Won());
        int score = puzzle.score;
        assertTrue(score > 0);

        // The power tap after a win stores the score, counts one won round toward the rating
        // prompt and leaves the board unfinished.
        host.tap(powerX(), powerY());
        assertEquals(score, Settings.readScore(host.activity.getFileIO(), 3, "Advanced"));
        assertEquals(1, Settings.ratingAlertCount);
        assertFalse(puzzle.Finished());

        chargeUntil(() -> puzzle.PositionOfEmpty()[0] != 0 || puzzle.PositionOfEmpty()[1] != 2);
        // With no moves made the battery drains until the round is lost; 40 s bounds the wait.
        waitUntil(puzzle::Lost, 40000);
        assertTrue(puzzle.Lost());
        assertEquals(0, puzzle.score);
        host.tap(powerX(), powerY());
        assertEquals(1, Settings.ratingAlertCount);
        assertEquals(0, puzzle.shuffleCall);
    }

    /**
     * Solved means cell (i, j) holds tile i * 3 + j.
     */
    private static boolean shuffled(int[][] cells) {
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                if (cells[i][j] != i * 3 + j)
                    return true;
        return false;
    }

    @Test
    public void typeTwoRoundShiftsWholeLinesAndIsWonByShiftingThemBack() {
        play(false, "Medium");
        Puzzle2 puzzle = GameHost.field(host.screen(), "myPuzzle");
        int[][] cells = GameHost.field(puzzle, "tilesPosition");
        chargeUntil(() -> shuffled(cells));
        assertFalse(puzzle.Finished());
        // One row or column has been shifted with wrap-around: every cell still holds a tile of
        // its own line, moved by the same number of cells.
        for (int line = 0; line < 3; line++) {
            int[] row = cells[line], column = {cells[0][line], cells[1][line], cells[2][line]};
            // Read from the line's first tile: row 1 = {5, 3, 4} has 5 % 3 = 2, so rowShift = 1
            // and the expected row is {3 + 2, 3 + 0, 3 + 1}; a column's first tile divided by 3
            // gives its home row likewise.
            int rowShift = (3 - row[0] % 3) % 3, columnShift = (3 - column[0] / 3) % 3;
            if (rowShift != 0) {
                assertArrayEquals(new int[]{line * 3 + (3 - rowShift) % 3, line * 3 + (4 - rowShift) % 3, line * 3 + (5 - rowShift) % 3}, row);
                // Dragging the tile in column rowShift to column 0 shifts the line back home; the
                // column case drags up the same way.
                slide(line, rowShift, line, 0);
            } else if (columnShift != 0) {
                assertArrayEquals(new int[]{(3 - columnShift) % 3 * 3 + line, (4 - columnShift) % 3 * 3 + line, (5 - columnShift) % 3 * 3 + line}, column);
                slide(columnShift, line, 0, line);
            }
        }
        assertTrue(puzzle.Won());
    }

    @Test
    public void helpRoundShowsItsHintsAndTheHandShowsTheMoveThatUndoesTheLastShuffleStep() {
        menu();
        Settings.dimension = 3;
        HelpScreen screen = openFromMenu(2, false, HelpScreen.class);
        Help help = GameHost.field(screen, "myPuzzle");
        assertEquals(1, help.stage);
        assertTrue(host.drawnTexts().contains("Press and hold the"));

        chargeUntil(() -> help.PositionOfEmpty()[0] != 0 || help.PositionOfEmpty()[1] != 2);
        assertEquals(3, help.stage);
        assertTrue(host.drawnTexts().contains("Slide the puzzle tiles"));
        // The help puzzle's own lists, so they change as the slides below are made.
        List<Integer> rows = help.movedRow, columns = help.movedColumn;
        int steps = rows.size();
        // A move of the player's own is recorded too; undone, it goes again.
        int[] empty = help.PositionOfEmpty();
        // A neighbour of the empty cell in its row; if that is the last recorded cell, moving it
        // would undo a shuffle step, so the neighbour in its column is taken instead.
        int row = empty[0], column = empty[1] == 0 ? 1 : empty[1] - 1;
        if (rows.get(steps - 1) == row && columns.get(steps - 1) == column) {
            row = empty[0] == 0 ? 1 : empty[0] - 1;
            column = empty[1];
        }
        slide(row, column, empty[0], empty[1]);
        // The player's move adds an entry at the empty cell's old place; moving the tile back
        // removes it.
        assertEquals(steps + 1, rows.size());
        assertEquals(empty[0], (int) rows.get(steps));
        assertEquals(empty[1], (int) columns.get(steps));
        slide(empty[0], empty[1], row, column);
        assertEquals(steps, rows.size());
        // The hand stands on the last recorded cell, in line with the empty one: moving that tile
        // one cell toward the empty cell undoes the last shuffle step.
        while (!rows.isEmpty()) {
            int r = rows.get(rows.size() - 1), c = columns.get(rows.size() - 1);
            empty = help.PositionOfEmpty();
            // Exactly one of row and column matches: the recorded cell is in line with the empty
            // cell and not the empty cell itself.
            assertTrue((r == empty[0]) != (c == empty[1]));
            // signum steps one cell toward the empty cell, e.g. from (0, 2) with the empty cell at
            // (0, 0) to (0, 1).
            slide(r, c, r + Integer.signum(empty[0] - r), c + Integer.signum(empty[1] - c));
        }
        assertTrue(help.Won());
        assertTrue(rows.isEmpty());
        host.run(100);
        assertEquals(4, help.stage);
    }

    @Test
    public void anthemPlaysInEveryRoundAndPausesAndResumesWithTheApp() {
        play(true, "Medium");
        // The screen's anthem object holds the MediaPlayer; it stays silent until power starts the
        // round.
        MediaPlayer player = GameHost.field(GameHost.field(host.screen(), "anthem"), "mediaPlayer");
        Puzzle1 puzzle = GameHost.field(host.screen(), "myPuzzle");
        assertFalse(player.isPlaying());
        host.tap(powerX(), powerY());
        assertTrue(player.isPlaying());

        host.controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        host.controller.resume();
        assertTrue(player.isPlaying());

        // A short charge leaves the board solved: the round is won and power starts the next.
        assertTrue(puzzle.Won());
        host.tap(powerX(), powerY());
        // Power after the win stops the anthem; the next press starts the next round and its
        // anthem.
        assertFalse(player.isPlaying());
        host.tap(powerX(), powerY());
        assertTrue(player.isPlaying());
    }
}
