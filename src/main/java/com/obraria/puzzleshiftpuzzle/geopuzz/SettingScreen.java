/*
 * Draws a settings page whose whole layout is computed as fractions of the screen width, and turns
 * a finger lift into changes to the static fields in Settings. present redraws every frame from
 * those fields alone, so a change made in onTouch shows on the next frame without this screen
 * keeping any state of its own. switchPressed repeats the coordinates the draw methods use, so
 * moving a control means editing both places. pause saves the fields through Settings and resume
 * reloads them, and the back and country controls leave by replacing the game's current screen.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class SettingScreen extends Screen {
    private final Graphics graphics;
    /**
     * Every position below is a multiple of width, while padding is a fixed 10-pixel margin that
     * does not scale.
     */
    private final int width, padding =10;

    public SettingScreen(Game game) {
        super (game);//constructor, we set initialized values

        graphics = game.getGraphics();

        width = graphics.getWidth();
    }

    @Override
    public void update(float deltaTime) {

    }

    @Override
    public void present(float deltaTime) {
        graphics.clear(Color.BLACK);
        // The back icon is a square of width/6; at width 1080 it covers 10 to 190 on both axes,
        // the same box switchPressed tests for Back.
        graphics.drawBitmap(Assets.backIcon_off, padding, padding, width/6, width/6);
        drawDifficulty();
        graphics.drawLine(30, width*0.5f, width-30, width*0.5f, Color.GRAY, 3.0f);
        drawDimension();
        graphics.drawLine(30, width*0.8f, width-30, width*0.8f, Color.GRAY, 3.0f);
        drawCountry();
        graphics.drawLine(30, width*1.2f, width-30, width*1.2f, Color.GRAY, 3.0f);
        drawAnthem();
        graphics.drawLine(30, width*1.4f, width-30, width*1.4f, Color.GRAY, 3.0f);
        drawType();
    }

    /**
     * Three black dots on a white bar stand for the three difficulties; the selected one is
     * redrawn in green at radius 0.041w, slightly larger than the 0.04w black dot, so it fully
     * covers it.
     */
    private void drawDifficulty(){
        graphics.drawText("Difficulty:",padding, width*0.3f, Assets.comic,Color.WHITE, width/18.0f, Paint.Align.LEFT);
        graphics.drawText(Settings.difficulty, width - padding, width*0.3f, Assets.comic,Color.RED, width/18.0f, Paint.Align.RIGHT);
        graphics.drawRoundRect(padding, width*0.35f, width-padding, width*0.44f, width*0.045f, Color.WHITE);
        // At width 1080 the dots sit at x 216, 540 and 864 and y 426.6 with radius 43.2, the
        // circles switchPressed tests for Diff1 to Diff3.
        graphics.drawCircle(width/5.0f, width*0.395f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width/2.0f, width*0.395f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width*4/5.0f, width*0.395f, width*0.04f, Color.BLACK);
        // A difficulty string other than these three leaves all dots black, since no case matches.
        switch(Settings.difficulty){
            case "Basic": graphics.drawCircle(width/5.0f, width*0.395f, width*0.041f, Color.GREEN);
                            break;
            case "Medium": graphics.drawCircle(width/2.0f, width*0.395f, width*0.041f, Color.GREEN);
                            break;
            case "Advanced": graphics.drawCircle(width*4/5.0f, width*0.395f, width*0.041f, Color.GREEN);
                            break;
        }
    }
    private void drawDimension(){
        graphics.drawText("Dimension:",padding, width*0.6f, Assets.comic,Color.WHITE, width/18.0f, Paint.Align.LEFT);
        graphics.drawText(""+Settings.dimension, width - padding, width*0.6f, Assets.comic,Color.RED, width/18.0f, Paint.Align.RIGHT);
        graphics.drawRoundRect(padding, width*0.65f, width-padding, width*0.74f, width*0.045f, Color.WHITE);
        graphics.drawCircle(width/6.0f, width*0.695f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width/3.0f, width*0.695f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width/2.0f, width*0.695f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width*2/3.0f, width*0.695f, width*0.04f, Color.BLACK);
        graphics.drawCircle(width*5/6.0f, width*0.695f, width*0.04f, Color.BLACK);
        // Dimensions 3 to 7 map in order to the dots at 1/6 to 5/6 of the width; any other value
        // shows no green dot while the red label still prints the number.
        switch(Settings.dimension){
            case 3: graphics.drawCircle(width/6.0f, width*0.695f, width*0.041f, Color.GREEN);
                    break;
            case 4: graphics.drawCircle(width/3.0f, width*0.695f, width*0.041f, Color.GREEN);
                    break;
            case 5: graphics.drawCircle(width/2.0f, width*0.695f, width*0.041f, Color.GREEN);
                    break;
            case 6: graphics.drawCircle(width*2/3.0f, width*0.695f, width*0.041f, Color.GREEN);
                    break;
            case 7: graphics.drawCircle(width*5/6.0f, width*0.695f, width*0.041f, Color.GREEN);
                    break;
        }
    }
    private void drawCountry(){
        graphics.drawText("Country:",padding, width*0.9f, Assets.comic,Color.WHITE, width/18.0f, Paint.Align.LEFT);
        graphics.drawRoundRect(padding, width*0.95f, width-padding, width*1.14f, width*0.035f, Color.WHITE);
        // countryPosition indexes the name array and the flag array directly, so it must lie
        // within both arrays or this throws.
        graphics.drawText(Assets.countriesNames[Settings.countryPosition], 30, width*1.06f, Assets.comic, Color.BLACK, width/18.0f, Paint.Align.LEFT);
        graphics.drawBitmap(Assets.round_Flags[Settings.countryPosition], (int)(width*0.82f), (int)(width*0.985f), (int)(width*0.1186f), (int)(width*0.1186f));
    }
    private void drawAnthem(){
        graphics.drawText("National anthem:",padding, width*1.31f, Assets.comic,Color.WHITE, width/18.0f, Paint.Align.LEFT);
        // When on, the switch is a filled green pill with its white knob at the right; when off,
        // it is a grey outline with the knob 0.08w further left. The pill spans 0.83w-padding to
        // width-padding, the box switchPressed tests for NatAnthem.
        if(Settings.anthem){
            graphics.drawRoundRect(width*0.83f-padding, width*1.25f, width-padding, width*1.34f, width*0.045f, Color.GREEN);
            graphics.drawCircle(width*0.955f-padding, width*1.295f, width*0.04f, Color.WHITE);
        } else {
            graphics.drawRoundRectEmpty(width*0.83f-padding, width*1.25f, width-padding, width*1.34f,
                    width*0.045f, Color.LTGRAY, (int)(Assets.scale*6));
            graphics.drawCircle(width*0.875f-padding, width*1.295f, width*0.04f, Color.WHITE);
        }
    }
    private void drawType(){
        graphics.drawText("Type:",padding, width*1.55f, Assets.comic,Color.WHITE, width/18.0f, Paint.Align.LEFT);
        // true shows the first puzzle image as selected and false the second; both 0.18w squares
        // match the Type1 and Type2 hit boxes.
        if(Settings.type){
            graphics.drawBitmap(Assets.puzzleType1_on, (int)(width*0.59f), (int)(width*1.45f),
                                (int)(width*0.18f), (int)(width*0.18f));
            graphics.drawBitmap(Assets.puzzleType2_off, (int)(width*0.82f)-padding, (int)(width*1.45f),
                                (int)(width*0.18f), (int)(width*0.18f));
        } else {
            graphics.drawBitmap(Assets.puzzleType1_off, (int)(width*0.59f), (int)(width*1.45f),
                                (int)(width*0.18f), (int)(width*0.18f));
            graphics.drawBitmap(Assets.puzzleType2_on, (int)(width*0.82f)-padding, (int)(width*1.45f),
                                (int)(width*0.18f), (int)(width*0.18f));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // For ACTION_UP this is the index of the last finger lifted.
        int eventIndex = event.getActionIndex();

        // Serializes touch handling with any other code that synchronizes on this screen instance.
        synchronized (this) {
            // Only the final lift acts, so a control is chosen by where the finger leaves the
            // screen; down and move events change nothing.
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX(eventIndex);
                int y = (int) event.getY(eventIndex);
                switch (switchPressed(x, y)){
                    case Dim1: Settings.dimension=3;
                        break;
                    case Dim2: Settings.dimension=4;
                        break;
                    case Dim3: Settings.dimension=5;
                        break;
                    case Dim4: Settings.dimension=6;
                        break;
                    case Dim5: Settings.dimension=7;
                        break;
                    case Diff1: Settings.difficulty="Basic";
                        break;
                    case Diff2: Settings.difficulty="Medium";
                        break;
                    case Diff3: Settings.difficulty="Advanced";
                        break;
                    // Leaving the screen returns at once, so nothing after the switch runs for
                    // this event.
                    case CountryList: game.setScreen(new CountryListScreen(game));
                        return true;
                    case NatAnthem: Settings.anthem = !Settings.anthem;
                        break;
                    case Type1: Settings.type = true;
                        break;
                    case Type2: Settings.type = false;
                        break;
                    case Back: game.setScreen(new MainMenuScreen(game));
                        return true;
                }//end of switch
            }
        }
        // Returning true keeps the view delivering the rest of the gesture, which is needed to
        // receive the ACTION_UP.
        return true;
    }

    /**
     * Tests the controls in a fixed order and returns the first hit, or None when the point lies
     * outside all of them; the regions as laid out do not overlap, so the order matters only if
     * the layout changes.
     */
    private Switch switchPressed(int x, int y) {
        //go back
        if(inBounds(x, y, padding, padding, width/6.0f, width/6.0f)) {
            return Switch.Back;
        }
        //read difficulty select
        if(inCircle(x, y, width/5.0f, width*0.395f, width*0.04f)){
            return Switch.Diff1;
        }
        if(inCircle(x, y, width/2.0f, width*0.395f, width*0.04f)){
            return Switch.Diff2;
        }
        if(inCircle(x, y, width*4/5.0f, width*0.395f, width*0.04f)){
            return Switch.Diff3;
        }
        //read dimension select
        if(inCircle(x, y, width/6.0f, width*0.695f, width*0.04f)){
            return Switch.Dim1;
        }
        if(inCircle(x, y, width/3.0f, width*0.695f, width*0.04f)){
            return Switch.Dim2;
        }
        if(inCircle(x, y, width/2.0f, width*0.695f, width*0.04f)){
            return Switch.Dim3;
        }
        if(inCircle(x, y, width*2/3.0f, width*0.695f, width*0.04f)){
            return Switch.Dim4;
        }
        if(inCircle(x, y, width*5/6.0f, width*0.695f, width*0.04f)){
            return Switch.Dim5;
        }

        // The box covers the whole white bar drawn by drawCountry, from padding to width-padding
        // and from 0.95w to 1.14w, so a tap anywhere on it opens the list.
        if(inBounds(x,y, padding, width*0.95f, width-2*padding, width*0.19f)) {
            return Switch.CountryList;
        }
        if(inBounds(x,y, width*0.9f, width*0.85f, width*0.08f, width*0.08f)) {
            return Switch.Stop;
        }
        if(inBounds(x,y, width*0.83f-padding, width*1.25f, width*0.17f, width*0.09f)) {
            return Switch.NatAnthem;
        }
        if(inBounds(x,y, width*0.59f, width*1.45f, width*0.18f, width*0.18f)) {
            return Switch.Type1;
        }
        if(inBounds(x,y, width*0.82f-padding, width*1.45f, width*0.18f, width*0.18f)) {
            return Switch.Type2;
        }
        return Switch.None;
    }
    /**
     * Persists the current settings whenever the screen pauses, so changes survive the app leaving
     * the foreground.
     */
    @Override
    public void pause() {
        Settings.saveSettings(game.getFileIO());
    }

    /**
     * Overwrites the static fields with the saved values each time the screen resumes.
     */
    @Override
    public void resume() {
        Settings.loadSettings(game.getFileIO());
    }

    @Override
    public void dispose() {}

    @Override
    public String toString() {
        return "Screen";
    }

    /**
     * w and h are sizes, not end coordinates; the comparisons are strict, so a point exactly on an
     * edge counts as outside.
     */
    private boolean inBounds(int x, int y, float x0, float y0, float w, float h) {
        return ((x > x0) && (x < x0 + w)&& (y > y0) && (y < y0 + h));
    }
    private boolean inCircle(int x, int y, float centerX, float centerY, float radius) {
        // Compares squared distances to avoid a square root; at width 1080 a lift at (216, 460) is
        // 33.4 from the Diff1 centre, and 1115.56 < 1866.24, so it hits.
        float squareDist = (x - centerX) * (x - centerX) + (y - centerY) * (y - centerY);
        float squareRad = radius * radius;
        return squareDist < squareRad;
    }
    enum Switch {
        Back, Diff1, Diff2, Diff3, Dim1, Dim2, Dim3, Dim4, Dim5, CountryList, Stop, NatAnthem, Type1, Type2,None
    }
}
