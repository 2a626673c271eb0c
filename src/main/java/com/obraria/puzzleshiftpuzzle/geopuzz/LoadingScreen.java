/*
 * Loads everything the game needs on the first update, then hands control to StarterScreen. It
 * fills static Assets fields with scaled bitmaps, fonts and resource arrays, and builds a vertex
 * grid that projects a globe onto the screen. It also starts a billing connection when maps are
 * not yet bought. Billing results arrive later through callbacks: purchase updates are routed to
 * the current screen, and the purchase query sets Assets.billSetup and Settings.boughtMaps.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.obraria.puzzleshiftpuzzle.R;
import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

import java.util.List;

public class LoadingScreen extends Screen {

    /**
     * Screen size, captured once in the constructor; it drives the bitmap scale and the globe mesh
     * geometry.
     */
    private final int w, h;

    String TAG = "loading1";

    LoadingScreen(Game game) {
        super(game);

        w = game.getGraphics().getWidth();
        h = game.getGraphics().getHeight();
    }

    /**
     * All loading happens in this one call, which ends by switching screens, so nothing is spread
     * across frames and present has nothing to draw.
     */
    @Override
    public void update (float deltaTime) {

        Graphics g = game.getGraphics();
        FileIO fileIO = game.getFileIO();

        //load images

        Assets.scale = Math.min(w / 1080f, 1);

        // Assets.scale is width/1080 capped at 1. A 720-wide screen gives about 0.667, and a
        // 1440-wide one gives 1, so images are only ever shrunk. Every bitmap below is loaded with
        // this factor.
        Assets.flatWorld = g.newBitmap("images/flatworld.jpg", Assets.scale);

        //initializing vertArray

        Assets.meshColumns = 30;
        Assets.meshRows = 30;

        // Holds one (x, y) pair per grid vertex, row-major, so a 30x30 mesh stores 31*31*2 = 1922
        // floats.
        Assets.vertArray = new float[(Assets.meshColumns + 1) * (Assets.meshRows + 1) * 2];

        // Row i sweeps a polar angle i*PI/rows from 0 to PI, and column j sweeps j*PI/columns from
        // 0 to PI, covering one hemisphere.
        for(int i = 0; i <= Assets.meshRows; i++) {

            for(int j = 0; j <= Assets.meshColumns; j++) {

                // x = r*(1 - sin(polar)*cos(azimuth)) with r = w/2 (integer division). On the
                // middle row, column 0 lands at x = 0 and the last column at x = w. Poles land at
                // x = r.
                Assets.vertArray[i * (Assets.meshColumns + 1) * 2 + j * 2] = (float)((w/2) * (1 - Math.sin(i * Math.PI/(Assets.meshRows)) * Math.cos(j * Math.PI/(Assets.meshColumns))));
                // y uses the same radius w/2 rather than h, so the projected outline is a circle
                // centred vertically. With w = 1080 and h = 1920, row 0 sits at y = 420 and the
                // last row at y = 1500.
                Assets.vertArray[i * (Assets.meshColumns + 1) * 2 + j * 2 + 1] = (float)(h/2 - (w/2) * Math.cos(i * Math.PI/(Assets.meshRows)));

            }

        }

        Assets.setIcon_off = g.newBitmap("images/settings_off.png", Assets.scale);
        Assets.playIcon_off = g.newBitmap("images/play_off.png", Assets.scale);
        Assets.infoIcon_off = g.newBitmap("images/info_off.png", Assets.scale);
        Assets.statIcon_off = g.newBitmap("images/statistic_off.png", Assets.scale);
        Assets.helpIcon_off = g.newBitmap("images/help_off.png", Assets.scale);
        Assets.exitIcon_off = g.newBitmap("images/exit_off.png", Assets.scale);
        Assets.backIcon_off = g.newBitmap("images/back_off.png", Assets.scale);
        Assets.stop = g.newBitmap("images/stop.png", Assets.scale);
        Assets.puzzleType1_on = g.newBitmap("images/puzzleType1_on.png", Assets.scale);
        Assets.puzzleType1_off = g.newBitmap("images/puzzleType1_off.png", Assets.scale);
        Assets.puzzleType2_on = g.newBitmap("images/puzzleType2_on.png", Assets.scale);
        Assets.puzzleType2_off = g.newBitmap("images/puzzleType2_off.png", Assets.scale);
        Assets.cross = g.newBitmap("images/cross.png", Assets.scale);
        Assets.tick = g.newBitmap("images/tick.png", Assets.scale);
        Assets.redownload = g.newBitmap("images/download.png", Assets.scale);
        Assets.delete = g.newBitmap("images/delete.png", Assets.scale);
        Assets.arrowRight = g.newBitmap("images/arrow_right.png", Assets.scale);
        Assets.arrowLeft = g.newBitmap("images/arrow_left.png", Assets.scale);
        Assets.emptyBattery = g.newBitmap("images/emptybattery.png", Assets.scale);
        Assets.powButtOn = g.newBitmap("images/power_on.png", Assets.scale);
        Assets.powButtOff = g.newBitmap("images/power_off.png", Assets.scale);
        Assets.redo = g.newBitmap("images/redo_off.png", Assets.scale);
        Assets.cloud_lose = g.newBitmap("images/lose_mess.webp", Assets.scale);
        Assets.cloud_win = g.newBitmap("images/win_mess.webp", Assets.scale);
        Assets.drop = g.newBitmap("images/drop.png", Assets.scale);
        Assets.northArrow = g.newBitmap("images/northarrow.png", Assets.scale);
        Assets.hand = g.newBitmap("images/hand.png", Assets.scale);
        Assets.cloud = g.newBitmap("images/cloud.png", Assets.scale);

        Assets.countriesNames = fileIO.getStringArray(R.array.country_string);
        Assets.countriesCodes = fileIO.getIntArray(R.array.countries_codes);
        // n, the number of country codes, sizes the view-angle read and the flag array; flags are
        // matched to codes by index.
        int n = Assets.countriesCodes.length;
        Assets.code = fileIO.getString(R.string.KEY);
        Assets.codeArray = fileIO.getIntArray(R.array.KEYCODE);
        Assets.viewAngles = fileIO.getFloatArray(R.array.viewangle, n);
        Assets.scales = fileIO.getIntArray(R.array.scale);

        Assets.round_Flags = new Bitmap[n];

        for(int i = 0;i < n;i++) {
            // The file name comes from the numeric code, so code 36 loads flag/r36.webp.
            Assets.round_Flags[i] = g.newBitmap("flag/r" + Assets.countriesCodes[i] + ".webp", Assets.scale);
        }

        Assets.comic = game.getFont().newFont("fonts/comic.ttf");
        Assets.arialbd = game.getFont().newFont("fonts/arialbd.ttf");
        Assets.times = game.getFont().newFont("fonts/times.ttf");

        //Initializing PurchaseUpdatedListener
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.i(TAG, "onPurchasesUpdated");
                // Purchase updates are cast to CountryListScreen, so a purchase flow must only be
                // in progress while that screen is current; otherwise the cast throws
                // ClassCastException.
                CountryListScreen countryScreen = (CountryListScreen)game.getCurrentScreen();
                // Each purchase is passed on only when the result is OK and the list is non-null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        countryScreen.handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // A cancelled flow resets the screen to Normal and shows a toast.
                    countryScreen.setState(CountryListScreen.State.Normal);
                    Toast.makeText(game.getContext(), "Error: Could not purchase! Try again later.", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "User Cancelled");

                    // Handle an error caused by a user cancelling the purchase flow.
                } else {
                    // Any other result code only resets the state, without a toast.
                    countryScreen.setState(CountryListScreen.State.Normal);
                    Log.i(TAG, "state is Normal");
                    // Handle any other error codes.
                }
            }
        };

        // Stays false until the purchase query returns OK, including when no billing client is
        // created below.
        Assets.billSetup = false;

        // When maps are already bought, no billing client is built here and no billing callbacks
        // run.
        if(!Settings.boughtMaps) {
            // Initialize `BillingClient`
            Assets.billingClient = BillingClient.newBuilder(game.getContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();

            // Requests details for the single in-app product with id "maps".
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ImmutableList.of(
                                            QueryProductDetailsParams.Product.newBuilder()
                                                    .setProductId("maps")
                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                    .build()))
                            .build();

            // The connection is asynchronous, so the queries run only after setup finishes, well
            // after this screen has switched away.
            Assets.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    Log.i(TAG, "response code = " + Integer.toString(billingResult.getResponseCode()));
                    // Both queries are issued only on a successful setup; they run independently,
                    // and their completion order is not fixed.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                        Assets.billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build(),
                                purchasesResponseListener
                        );

                        Assets.billingClient.queryProductDetailsAsync(
                                queryProductDetailsParams,
                                new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                        // The size is logged before the result code is checked.
                                        Log.i(TAG, "productDetails size = " + Integer.toString(productDetailsList.size()));
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                                            // Only one product was requested, so the first entry
                                            // is the one stored.
                                            Assets.productDetails = productDetailsList.get(0);
                                            Log.i(TAG, "productDetails initialized");
                                        }
                                    }
                                }
                        );

                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    // A disconnect is only logged; no reconnection is attempted here.
                    Log.i(TAG, "onBillingServiceDisconnected");
                }
            });
        }

        // Settings are loaded after billing has been started, and then the starter screen takes
        // over.
        Settings.loadSettings(fileIO);
        Settings.loadDownloadedMaps(fileIO);

        game.setScreen(new StarterScreen(game));

    }

    @Override
    public void present(float deltaTime) {

    }

    @Override
    public void pause () {}

    @Override
    public void resume () {}

    @Override
    public void dispose () {}

    /**
     * Consumes every touch while loading, so no input falls through.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event){
        return true;
    }

    @Override
    public String toString(){
        return "LoadingScreen";
    }

    /**
     * Created when the screen is constructed, so it already exists when onBillingSetupFinished
     * passes it to queryPurchasesAsync.
     */
    private final PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                Assets.billSetup = true;
                // Only the first returned purchase is checked. boughtMaps becomes true when that
                // purchase is PURCHASED; a pending purchase or an empty list sets it false.
                Settings.boughtMaps = (!list.isEmpty() && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
            }
            else{
                // On failure, billSetup remains false and boughtMaps keeps its current value.
                Toast.makeText(game.getContext(), "Error: Could not connect to the server!", Toast.LENGTH_LONG).show();
            }
        }
    };

}
