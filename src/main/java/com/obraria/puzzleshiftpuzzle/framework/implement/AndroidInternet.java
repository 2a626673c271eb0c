/*
 * Implements Internet by looking up the ConnectivityManager from the Context given at
 * construction.
 */
package com.obraria.puzzleshiftpuzzle.framework.implement;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obraria.puzzleshiftpuzzle.framework.Internet;

public class AndroidInternet implements Internet{
    private Context context;

    public AndroidInternet(Context context) {
        this.context=context;
    }

    public ConnectivityManager getConnectivity(){
        // Looked up on every call rather than stored; the cast is needed because getSystemService
        // returns Object.
        return (ConnectivityManager)this.context.getSystemService(Context.
                CONNECTIVITY_SERVICE);
    }

}
