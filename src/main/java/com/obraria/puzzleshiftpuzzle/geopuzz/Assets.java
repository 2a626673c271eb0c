/*
 * Holds static references to bitmaps, fonts, mesh and scale data, country lists and billing state,
 * shared across the package; the class has no methods of its own.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

public class Assets {
	
	static Bitmap  northArrow, stop, cross, redo, cloud, cloud_win, cloud_lose,  tick, helpIcon_off, powButtOn, powButtOff;
	static Bitmap  delete, flatWorld, arrowLeft, arrowRight, emptyBattery, backIcon_off, playIcon_off, setIcon_off;
	static Bitmap exitIcon_off, infoIcon_off, drop, hand, puzzleType1_on, puzzleType1_off, puzzleType2_on, puzzleType2_off, redownload, statIcon_off;
	static float[] viewAngles;
	static Bitmap[] round_Flags;
	static Typeface comic, arialbd, times;
	static int  meshColumns, meshRows;
	static float[] vertArray;
	/**
	 * The only public field, so it is the only one readable outside this package.
	 */
	public static String code;
	static int[] codeArray, countriesCodes, scales;
	static float scale;
	static String[] countriesNames;

	static BillingClient billingClient;
	static ProductDetails productDetails;
	/**
	 * A static boolean, so it reads false until some code sets it.
	 */
	static boolean billSetup;

}
