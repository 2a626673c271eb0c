/*
 * Exposes the shared audio, file, graphics, network and font services plus screen switching, which
 * a Screen reaches through its game field.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.app.Activity;
import android.content.Context;

public interface Game{
    Audio getAudio();
    FileIO getFileIO();
    Graphics getGraphics();
    Internet getInternet();
    Screen getStartScreen();
    Screen getCurrentScreen();
    void setScreen(Screen screen);
    Context getContext();
    void end();
    Activity getActivity();
    void sendRating();
    void sendFeedback();
    Font getFont();
}
