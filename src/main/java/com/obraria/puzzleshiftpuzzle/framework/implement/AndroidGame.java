/*
 * Creates every framework service once in onCreate and ties the screen's lifecycle to the
 * activity's. onResume resumes the screen before starting the loop. onPause stops the loop before
 * pausing the screen, and disposes it when finishing. Screen switches hold frameLock, the lock the
 * render thread holds for each update and present. The back key is consumed and only sets a flag
 * on the current screen.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.obraria.puzzleshiftpuzzle.R;
import com.obraria.puzzleshiftpuzzle.framework.Audio;
import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Font;
import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Internet;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

/**
 * The activity that hosts the game: a portrait frame buffer the size of the display, the render
 * view with its game loop, and the current screen, which also receives the view's touches.
 */
public abstract class AndroidGame extends Activity implements Game {
    /**
     * Held by the game loop for each frame, so a screen set from the UI thread takes over between
     * frames.
     */
    final Object frameLock = new Object();
    private AndroidFastRenderView renderView;
    private Graphics graphics;
    private Audio audio;
    private FileIO fileIO;
    private Internet internet;
    private Font font;
    private volatile Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is the shorter side and height the longer, so the buffer is portrait whatever the
        // orientation at start. For example, a 2400x1080 display gives a 1080x2400 buffer.
        int frameBufferWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        int frameBufferHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        Bitmap frameBuffer = Bitmap.createBitmap(frameBufferWidth, frameBufferHeight, Bitmap.Config.ARGB_8888);

        renderView = new AndroidFastRenderView(this, frameBuffer);
        fileIO = new AndroidFileIO(this);
        graphics = new AndroidGraphics(fileIO, frameBuffer, metrics.density);
        audio = new AndroidAudio(getAssets(), fileIO);
        internet = new AndroidInternet(this);
        font = new AndroidFont(this);
        // getStartScreen is called after all services are set, so the start screen can already use
        // them.
        screen = getStartScreen();
        setContentView(renderView);
        renderView.setOnTouchListener(screen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen resumes before the loop starts, so its first update sees it resumed.
        screen.resume();
        renderView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause joins the render thread. No update or present runs while the screen is paused or
        // disposed.
        renderView.pause();
        screen.pause();
        if (isFinishing())
            screen.dispose();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true keeps the back key from closing the activity; the current screen is
            // left to act on backPressed.
            screen.backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public FileIO getFileIO() {
        return fileIO;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Internet getInternet() {
        return internet;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public Screen getCurrentScreen() {
        return screen;
    }

    @Override
    public void setScreen(Screen screen) {
        synchronized (frameLock) {
            // Pause, dispose and resume all run under the lock, so no frame runs between them. A
            // call made from update on the render thread re-enters the lock it already holds.
            this.screen.pause();
            this.screen.dispose();
            screen.resume();
            this.screen = screen;
            // Touches move with the switch, so the disposed screen gets no more events.
            renderView.setOnTouchListener(screen);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void end() {
        finish();
    }

    @Override
    public void sendRating() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        startActivity(intent);
    }
}
