/*
 * Base class for a game screen that keeps its Game; concrete subclasses must implement the
 * lifecycle methods, toString and the onTouch method of View.OnTouchListener.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.view.View;

public abstract class Screen implements View.OnTouchListener {

    protected final Game game;
    /**
     * Public and mutable, and it reads false until some code sets it.
     */
    public boolean backPressed;

    public Screen(Game game) {
        this.game = game;
    }
    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract String toString();



}
