/*
 * Declares one method returning the Android ConnectivityManager.
 */
package com.obraria.puzzleshiftpuzzle.framework;

import android.net.ConnectivityManager;

public interface Internet {
    ConnectivityManager getConnectivity();
}
