package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Runs the game loop on its own thread: each frame the current screen updates and presents into
 * the frame buffer, which this view then shows scaled to its size.
 */
public class AndroidFastRenderView extends View implements Runnable {
    /**
     * About 60 frames a second; screens move tiles by whole pixels per frame.
     */
    private static final long FRAME_MILLIS = 16;

    private final AndroidGame game;
    private final Bitmap frameBuffer;
    private final Rect dstRect = new Rect();
    private Thread renderThread;
    private volatile boolean running;

    AndroidFastRenderView(AndroidGame game, Bitmap frameBuffer) {
        super(game);
        this.game = game;
        this.frameBuffer = frameBuffer;
    }

    void resume() {
        running = true;
        renderThread = new Thread(this, "game loop");
        renderThread.start();
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        while (running) {
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
            // A screen set during update is the one presented.
            synchronized (game.frameLock) {
                game.getCurrentScreen().update(deltaTime);
                game.getCurrentScreen().present(deltaTime);
            }
            postInvalidate();
            long sleep = FRAME_MILLIS - (System.nanoTime() - startTime) / 1000000;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // the loop ends when running is cleared
                }
            }
        }
    }

    void pause() {
        running = false;
        while (true) {
            try {
                renderThread.join();
                return;
            } catch (InterruptedException e) {
                // retry until the loop has ended
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dstRect.set(0, 0, getWidth(), getHeight());
        synchronized (game.frameLock) {
            canvas.drawBitmap(frameBuffer, null, dstRect, null);
        }
    }
}
