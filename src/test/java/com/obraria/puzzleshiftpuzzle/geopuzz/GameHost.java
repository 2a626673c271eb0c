package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obraria.puzzleshiftpuzzle.framework.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a device for the game under Robolectric, shared by the tests and the Play
 * runner: it launches GeoPuzzle, delivers touches and keys as a device would, lets the game run in
 * real time while the main looper and its clock move along, and captures what the view shows.
 */
class GameHost {
    ActivityController<GeoPuzzle> controller;
    GeoPuzzle activity;
    View view;
    private NetworkInfo network;
    private long downTime;
    private volatile Throwable failure;
    /**
     * Called every 10 ms while the game runs.
     */
    Runnable onTick = () -> { };

    GameHost() {
        // A device's decoder is the host's part: every data source plays for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
    }

    GameHost launch() {
        controller = Robolectric.buildActivity(GeoPuzzle.class).create();
        activity = controller.get();
        onTick.run();
        controller.start().postCreate(null).resume().visible();
        activity = controller.get();
        view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        network = connectivity().getActiveNetworkInfo();
        return this;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /**
     * Held by the game loop during each frame: holding it keeps the game between frames.
     */
    Object frameLock() {
        return field(activity, "frameLock");
    }

    ShadowCanvas canvas() {
        return shadowOf((Canvas) field(activity.getGraphics(), "canvas"));
    }

    /**
     * The texts that the game draws in the next frames (legacy graphics mode).
     */
    List<String> drawnTexts() {
        synchronized (frameLock()) {
            canvas().resetCanvasHistory();
        }
        run(300);
        List<String> texts = new ArrayList<>();
        synchronized (frameLock()) {
            for (int i = 0; i < canvas().getTextHistoryCount(); i++)
                texts.add(canvas().getDrawnTextEvent(i).text);
        }
        return texts;
    }

    Screen screen() {
        return activity.getCurrentScreen();
    }

    /**
     * Lets the game run for ms milliseconds of real time; an exception in the game is rethrown.
     */
    void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            if (failure != null)
                throw new AssertionError("the game failed", failure);
            onTick.run();
            // In the legacy graphics mode the canvas keeps a record of each drawing call.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY) {
                synchronized (frameLock()) {
                    if (canvas().getTextHistoryCount() > 3000 || canvas().getDescription().length() > 100000)
                        canvas().resetCanvasHistory();
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    <T extends Screen> T waitFor(Class<T> type) {
        for (int i = 0; i < 1500 && !type.isInstance(screen()); i++)
            run(20);
        if (!type.isInstance(screen()))
            throw new AssertionError("expected " + type.getSimpleName() + " but the screen is " + screen().getClass().getSimpleName());
        run(50);
        return type.cast(screen());
    }

    void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN)
            downTime = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    void press(float x, float y, long ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        run(ms);
        touch(MotionEvent.ACTION_UP, x, y);
        run(50);
    }

    void tap(float x, float y) {
        press(x, y, 30);
    }

    void drag(float x1, float y1, float x2, float y2, long ms) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        int steps = (int) Math.max(1, ms / 20);
        for (int i = 1; i <= steps; i++) {
            run(ms / steps);
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        run(50);
    }

    void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(50);
    }

    Bitmap shot() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    ConnectivityManager connectivity() {
        return (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    void network(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? network : null);
    }

    void storage(boolean on) {
        ShadowEnvironment.setExternalStorageState(on ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    /**
     * The activity is finished and launched again; the app's data stays.
     */
    void restart() {
        activity.finish();
        close();
        launch();
    }

    void close() {
        controller.pause().stop().destroy();
    }
}
