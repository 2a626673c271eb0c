/*
 * Android game entry point whose first screen is a new LoadingScreen for this game.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import com.obraria.puzzleshiftpuzzle.framework.Screen;
import com.obraria.puzzleshiftpuzzle.framework.implement.AndroidGame;

public class GeoPuzzle extends AndroidGame {
    @Override
    public Screen getStartScreen() {
        return new LoadingScreen(this);
    }

}
