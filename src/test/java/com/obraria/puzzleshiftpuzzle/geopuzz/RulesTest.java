package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the rounds, the settings and the framework rest on, on a started game.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends GameTestBase {
    private Graphics g;

    /**
     * A 4x4 board on the 320x470 display: tiles of 75 pixels from (10, 85).
     */
    private void board() {
        menu();
        g = host.activity.getGraphics();
        Settings.dimension = 4;
    }

    private Bitmap map() {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void puzzle1MovesRunsOfTilesTowardTheEmptyCellOnlyPastHalfATile() {
        board();
        Puzzle1 puzzle = new Puzzle1(map(), map(), g);
        int x0 = puzzle.column0, y0 = puzzle.row0;
        assertArrayEquals(new int[]{0, 3}, puzzle.PositionOfEmpty());
        // Tiles 1 and 2 of row 0 dragged 0.4 of a tile toward the empty cell spring back.
        puzzle.Move(0, 1, x0 + 75 * 1.4f, y0);
        puzzle.AlignAll(0, 1);
        assertArrayEquals(new int[]{0, 3}, puzzle.PositionOfEmpty());
        assertEquals(0, puzzle.battWidth, 0);
        // 0.6 of a tile moves both one cell: one movement, 0.3 of battery.
        puzzle.Move(0, 1, x0 + 75 * 1.6f, y0);
        puzzle.AlignAll(0, 1);
        assertArrayEquals(new int[]{0, 1}, puzzle.PositionOfEmpty());
        assertEquals(1, (int) GameHost.field(puzzle, "movements"));
        assertEquals(-0.3f, puzzle.battWidth, 0.001);
        // A cell outside the empty cell's row and column does not move.
        puzzle.Move(2, 2, x0 + 75 * 1.2f, y0 + 75 * 2);
        puzzle.AlignAll(2, 2);
        assertArrayEquals(new int[]{0, 1}, puzzle.PositionOfEmpty());

        // The shuffle slides the run up by 30 pixels a call and snaps it into place; moves made
        // while charging are not counted.
        puzzle.powerSwitch = true;
        puzzle.Shuffle(3, 1, 30);
        assertFalse(puzzle.isAligned);
        puzzle.Shuffle(3, 1, 30);
        puzzle.Shuffle(3, 1, 30);
        assertTrue(puzzle.isAligned);
        assertArrayEquals(new int[]{3, 1}, puzzle.PositionOfEmpty());
        puzzle.AlignAll(3, 1);
        assertEquals(1, (int) GameHost.field(puzzle, "movements"));

        puzzle.shuffleCall = 1;
        assertFalse(puzzle.Finished());
        puzzle.powerSwitch = false;
        assertTrue(puzzle.Lost());
        // The solved board is a win only after a shuffle and with the power released.
        puzzle.newGame();
        assertFalse(puzzle.Won());
        puzzle.shuffleCall = 1;
        assertTrue(puzzle.Won());
    }

    @Test
    public void puzzle2ShiftsWholeRowsAndColumnsWithWrapAround() {
        board();
        Puzzle2 puzzle = new Puzzle2(map(), map(), g);
        int[][] cells = GameHost.field(puzzle, "tilesPosition");
        float x0 = puzzle.column0 + puzzle.pad, y0 = puzzle.row0 + puzzle.pad;
        // Row 1 dragged 1.6 tiles right shifts by two cells; the last two wrap to the front.
        puzzle.Move(1, 1, x0 + 75 * 2.6f, y0 + 75);
        puzzle.AlignAll(1, 1, x0 + 75 * 2.6f, y0 + 75);
        assertArrayEquals(new int[]{6, 7, 4, 5}, cells[1]);
        assertEquals(1, (int) GameHost.field(puzzle, "movements"));
        assertEquals(-0.3f, puzzle.battWidth, 0.001);
        // Column 2 dragged one tile up: the top tile wraps to the bottom.
        puzzle.Move(3, 2, x0 + 150, y0 + 150);
        puzzle.AlignAll(3, 2, x0 + 150, y0 + 150);
        assertEquals(Arrays.asList(4, 10, 14, 2), Arrays.asList(cells[0][2], cells[1][2], cells[2][2], cells[3][2]));
        // Under half a tile the line springs back.
        puzzle.Move(0, 0, x0 + 30, y0);
        puzzle.AlignAll(0, 0, x0 + 30, y0);
        assertArrayEquals(new int[]{0, 1, 4, 3}, cells[0]);
        assertEquals(2, (int) GameHost.field(puzzle, "movements"));

        // The shuffle pushes row 3 right until its pressed tile leaves the board, then aligns it:
        // here two cells on.
        puzzle.powerSwitch = true;
        while (cells[3][0] == 12) {
            puzzle.Shuffle(3, 1, true, false, 40);
        }
        assertTrue(puzzle.isAligned);
        assertArrayEquals(new int[]{2, 15, 12, 13}, cells[3]);
        assertEquals(2, (int) GameHost.field(puzzle, "movements"));
    }

    @Test
    public void helpForgetsAShuffleStepThatSprangBackWhenPowerIsReleased() {
        board();
        Help help = new Help(map(), map(), g);
        help.powerSwitch = true;
        // As HelpScreen does, each step records where the empty cell was when it began.
        help.movedRow.add(0);
        help.movedColumn.add(3);
        for (int i = 0; i < 3; i++)
            help.Shuffle(0, 1, 30);
        assertArrayEquals(new int[]{0, 1}, help.PositionOfEmpty());
        help.movedRow.add(0);
        help.movedColumn.add(1);
        help.Shuffle(2, 1, 20);
        help.AlignAll(2, 1);
        assertArrayEquals(new int[]{0, 1}, help.PositionOfEmpty());
        assertEquals(Arrays.asList(0), help.movedRow);
        assertEquals(Arrays.asList(3), help.movedColumn);
    }

    private boolean touch(Screen screen, int action, float x, float y) {
        return screen.onTouch(host.view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void batteryChargesWithPowerDrainsByDifficultyAndPaysForTheMapView() {
        board();
        float[] drain = {0.1f, 0.2f, 0.3f};
        String[] difficulties = {"Basic", "Medium", "Advanced"};
        for (int i = 0; i < 3; i++) {
            Settings.difficulty = difficulties[i];
            GameScreen1 screen = new GameScreen1(host.activity);
            Puzzle1 puzzle = GameHost.field(screen, "myPuzzle");
            touch(screen, MotionEvent.ACTION_DOWN, powerX(), powerY());
            screen.update(0.5f);
            assertEquals(5, puzzle.battWidth, 0.001);
            for (int step = 0; step < 20; step++)
                screen.update(0.5f);
            // Charging stops past 74, where the score reaches its top.
            assertEquals(75, puzzle.battWidth, 0.001);
            assertEquals(1000, puzzle.score);
            touch(screen, MotionEvent.ACTION_UP, powerX(), powerY());
            screen.update(1);
            assertEquals(75 - drain[i], puzzle.battWidth, 0.001);
            screen.dispose();
        }
        GameScreen1 screen = new GameScreen1(host.activity);
        Puzzle1 puzzle = GameHost.field(screen, "myPuzzle");
        puzzle.Move(0, 2, puzzle.column0 + 75 * 2.6f, puzzle.row0);
        puzzle.AlignAll(0, 2);
        puzzle.shuffleCall = 1;
        puzzle.battWidth = 6;
        float flagX = w * 0.76f - h * 0.02f + h / 12f, flagY = h * 0.005f + h / 16f;
        touch(screen, MotionEvent.ACTION_DOWN, flagX, flagY);
        assertTrue(puzzle.toggleSwitch);
        assertEquals(1, puzzle.battWidth, 0.001);
        // The map shows for 3 seconds, without drain, and is not paid for twice.
        screen.update(2.5f);
        touch(screen, MotionEvent.ACTION_DOWN, flagX, flagY);
        assertEquals(1, puzzle.battWidth, 0.001);
        screen.update(0.6f);
        assertFalse(puzzle.toggleSwitch);
        assertEquals(1 - 0.6f * 0.3f, puzzle.battWidth, 0.001);
        assertEquals(11, puzzle.score);
        // With 5 units or less the map view is refused.
        touch(screen, MotionEvent.ACTION_DOWN, flagX, flagY);
        assertFalse(puzzle.toggleSwitch);
        screen.update(5);
        assertTrue(puzzle.Lost());
        assertEquals(0, puzzle.score);
        screen.dispose();
    }

    @Test
    public void onlyTheBestScoreIsKeptPerCountryDimensionAndDifficulty() {
        board();
        FileIO file = host.activity.getFileIO();
        Settings.difficulty = "Medium";
        Settings.writeScore(file, 500);
        Settings.writeScore(file, 300);
        assertEquals(500, Settings.readScore(file, 4, "Medium"));
        Settings.writeScore(file, 700);
        assertEquals(700, Settings.readScore(file, 4, "Medium"));
        assertEquals(0, Settings.readScore(file, 5, "Medium"));
        assertEquals(0, Settings.readScore(file, 4, "Basic"));
        Settings.countryPosition = 1;
        assertEquals(0, Settings.readScore(file, 4, "Medium"));
    }

    /**
     * Records the calls that a screen makes on its game.
     */
    static class Recorder extends Screen {
        final List<String> calls = new ArrayList<>();
        float seconds;
        int frames;

        Recorder(Game game) {
            super(game);
        }

        @Override public void update(float deltaTime) { seconds += deltaTime; }
        @Override public void present(float deltaTime) { frames++; }
        @Override public void pause() { calls.add("pause"); }
        @Override public void resume() { calls.add("resume"); }
        @Override public void dispose() { calls.add("dispose"); }
        @Override public boolean onTouch(android.view.View v, MotionEvent e) { calls.add("touch"); return true; }
        @Override public String toString() { return "Recorder"; }
    }

    @Test
    public void newScreenTakesOverTheLoopTouchesAndBackKeyAndTheOldOneIsPausedAndDisposed() {
        menu();
        Recorder first = new Recorder(host.activity), second = new Recorder(host.activity);
        host.activity.setScreen(first);
        host.activity.setScreen(second);
        assertEquals(Arrays.asList("resume", "pause", "dispose"), first.calls);
        long start = System.nanoTime();
        host.run(1000);
        float elapsed = (System.nanoTime() - start) / 1e9f;
        // The loop counts seconds, at about 60 frames a second.
        assertEquals(elapsed, second.seconds, 0.15);
        assertTrue(second.frames > 20 && second.frames <= 65);
        host.tap(w / 2f, h / 2f);
        host.back();
        assertTrue(second.backPressed);
        host.controller.pause();
        assertEquals(Arrays.asList("resume", "touch", "touch", "pause"), second.calls);
        int frames = second.frames;
        host.run(100);
        assertEquals(frames, second.frames);
        host.controller.resume();
    }

    @Test
    public void anthemSwitchDrawsItsOffFrameInLightGrey() {
        menu();
        Settings.anthem = false;
        List<Object[]> frames = new ArrayList<>();
        Graphics recording = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("drawRoundRectEmpty"))
                        frames.add(args);
                    return method.invoke(host.activity.getGraphics(), args);
                });
        Game game = (Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[]{Game.class},
                (proxy, method, args) -> method.getName().equals("getGraphics") ? recording : method.invoke(host.activity, args));
        new SettingScreen(game).present(0);
        assertEquals(1, frames.size());
        assertEquals(Color.LTGRAY, frames.get(0)[5]);
        assertEquals((int) (Assets.scale * 6), frames.get(0)[6]);
    }
}
