package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.MotionEvent;

import com.obraria.puzzleshiftpuzzle.framework.Screen;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as a user does and gives the places of its controls on the 320x470 display.
 */
abstract class GameTestBase {
    GameHost host;
    int w, h;

    GameHost start() {
        // A new process: the game's static state starts as declared.
        Settings.difficulty = "Medium";
        Settings.dimension = 5;
        Settings.countryPosition = Settings.allowedPosition = Settings.ratingAlertCount = 0;
        Settings.anthem = Settings.type = Settings.permissions = Settings.rateFlag = true;
        Settings.boughtMaps = false;
        Settings.downloadedMaps.clear();
        Assets.productDetails = null;
        host = new GameHost().launch();
        w = host.view.getWidth();
        h = host.view.getHeight();
        return host;
    }

    /**
     * Starts the game and skips the intro with a tap.
     */
    MainMenuScreen menu() {
        start().waitFor(StarterScreen.class);
        host.tap(w / 2f, h / 2f);
        return host.waitFor(MainMenuScreen.class);
    }

    @After
    public void close() {
        if (host != null)
            host.close();
    }

    /**
     * A menu icon: column 0..2, top or bottom row.
     */
    <T extends Screen> T openFromMenu(int column, boolean top, Class<T> screen) {
        int size = w / 6;
        float x = column == 0 ? 10 + size / 2f : column == 1 ? w / 2f : w - 10 - size / 2f;
        host.tap(x, top ? 10 + size / 2f : h - 10 - size / 2f);
        return host.waitFor(screen);
    }

    void tapBackIcon() {
        host.tap(10 + w / 12f, 10 + w / 12f);
    }

    /**
     * The dialog buttons: cross on the left, tick on the right, or the single tick in the middle.
     */
    void tapCross() {
        host.tap(w / 6f + w / 12f, w * 0.9f + w / 12f);
    }

    void tapTick() {
        host.tap(w * 2 / 3f + w / 12f, w * 0.9f + w / 12f);
    }

    void tapMiddleTick() {
        host.tap(w / 2f, w * 0.9f + w / 12f);
    }

    float powerX() {
        return w - h * 0.054f;
    }

    float powerY() {
        return h - h * 0.056f;
    }

    /**
     * The centre of a board cell for the current dimension.
     */
    float cellX(int column) {
        int tile = (int) ((w - 18f) / Settings.dimension);
        return (w - Settings.dimension * tile) / 2f + tile * (column + 0.5f);
    }

    float cellY(int row) {
        int tile = (int) ((w - 18f) / Settings.dimension);
        return (h - w) / 2 + (w - Settings.dimension * tile) / 2f + tile * (row + 0.5f);
    }

    /**
     * Holds power until the condition holds between two frames, then releases it there.
     */
    void chargeUntil(BooleanSupplier condition) {
        host.touch(MotionEvent.ACTION_DOWN, powerX(), powerY());
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            synchronized (host.frameLock()) {
                if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                    host.touch(MotionEvent.ACTION_UP, powerX(), powerY());
                    break;
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        host.run(50);
    }

    void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            host.run(20);
    }

    File picture(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }

    SharedPreferences preferences(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Activity.MODE_PRIVATE);
    }
}
