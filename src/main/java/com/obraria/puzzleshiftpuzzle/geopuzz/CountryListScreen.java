/*
 * Shows a scrollable list of country map rows with flags and lets the user open a downloaded map,
 * start or cancel a map download, buy the maps, or delete or redownload a map with a long press.
 * onTouch drives a small state machine (State) that decides which overlay present draws and how
 * the next tap is read. update applies fling momentum to the shared scroll offset firstTop, and
 * positionPressed turns a point into a row index or a header button code. handlePurchase takes a
 * finished purchase, acknowledges it, marks the maps bought and starts the download for the
 * selected row. networkInfo is only filled in resume, and while it is null every download attempt
 * shows the internet problem overlay.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.common.collect.ImmutableList;
import com.obraria.puzzleshiftpuzzle.framework.Game;
import com.obraria.puzzleshiftpuzzle.framework.Graphics;
import com.obraria.puzzleshiftpuzzle.framework.Screen;

public class CountryListScreen extends Screen implements GestureDetector.OnGestureListener {
    /**
     * Gets every touch event after onTouch has handled it, so onLongPress and onFling fire from
     * the same stream.
     */
    private final GestureDetector mGestureDetector;
    private final int padding = 10;
    private final Graphics g;
    private final int w, h;
    /**
     * consider is false when a touch began while the list was still moving, so that touch is not a
     * tap; longPressConsider is set only by a later down, so the up that ends the long press
     * itself picks no button; backPressed is raised in onTouch and acted on in update.
     */
    private boolean consider, longPressConsider, backPressed;
    /**
     * y of row 0 when the list is scrolled to the top: the back icon height w/6 plus five
     * paddings, e.g. 180 + 50 = 230 at w = 1080.
     */
    private final float top0;
    /**
     * firstTop stays between h - 18.4w and top0; 92 rows (0 to 91) at 0.2w each span 18.4w, so the
     * lower bound puts the last row's end at the screen bottom. speed is in pixels per second.
     */
    private float firstTop, yPrevious, xDown, yDown, acceleration, speed;
    /**
     * i is the row counter shared by the draw loops; position is the selected row.
     */
    private int color, i, position;
    private final String TAG = "Buying";
    private Bitmap buyMessage, memoryMessage, internetMessage, redownloadMessage;
    private State state;
    private Downloader2 myDownloader;
    private NetworkInfo networkInfo;
    /**
     * Empty when no product details were loaded at construction time.
     */
    ImmutableList productDetailsParamsList;
     BillingFlowParams billingFlowParams;
    /**
     * The acknowledge result is ignored.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener
             = new AcknowledgePurchaseResponseListener() {
         @Override
         public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
         }
     };

    CountryListScreen(Game game) {
        super(game);

        if(Assets.productDetails != null) productDetailsParamsList = ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(Assets.productDetails)
                        .build()
        );
        else productDetailsParamsList = ImmutableList.of(

        );

        // A null billingFlowParams tells the Buy state that purchasing is unavailable.
        billingFlowParams = productDetailsParamsList.isEmpty() ? null: BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        g = game.getGraphics();
        w = g.getWidth();
        h = g.getHeight();
        consider = true;
        top0 = w / 6.0f + 5 * padding;
        // Scrolls the saved row to the top, clamped, e.g. w = 1080 and row 10 give 230 - 2160 =
        // -1930.
        firstTop = Math.max(top0 - Settings.countryPosition * 0.2f * w, h - w * 18.4f);
        acceleration = 0f;
        speed = 0f;
        position = Settings.countryPosition;
        state = State.Normal;
        longPressConsider = false;
        backPressed = false;
        mGestureDetector = new GestureDetector(game.getContext(), this);

    }
    /**
     * Uses the down coordinates stored in onTouch and reacts only to rows whose map is already
     * downloaded, in Normal state.
     */
    @Override
    public void onLongPress(MotionEvent event) {

        // pressed can be -2, -1 or past the last row, hence the range check before indexing.
        int pressed = positionPressed(xDown, yDown);
        if(state == State.Normal && pressed >= 0 && pressed < Assets.countriesCodes.length
                && Settings.downloadedMaps.contains(Assets.countriesCodes[pressed])) {
            redownloadMessage = g.newBitmap("images/redownload_message.webp", Assets.scale);
            state = State.LongPressed;
            position = positionPressed(xDown, yDown);
        }
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {

        // The fling starts the momentum at half the vertical velocity; update then slows it down.
        speed = velocityY / 2;
        return true;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int index = event.getActionIndex();
        // Holds this screen's monitor for the whole event.
        synchronized (this) {
            final int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Down coordinates are truncated to whole pixels.
                    xDown = (int) event.getX(index);
                    yPrevious = yDown = (int) event.getY(index);
                    if(state == State.Normal) {
                        // A down while the list still moves only stops it; consider becomes false,
                        // so the matching up opens nothing.
                        consider = speed == 0f;
                        speed = 0f;
                    } else if(state == State.LongPressed) {
                        longPressConsider = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == State.Normal) {
                        // Dragging moves the list by the finger's vertical delta, clamped like in
                        // update.
                        firstTop = Math.max(Math.min(firstTop + event.getY(index) - yPrevious, top0), h - w * 18.4f);
                        yPrevious = event.getY(index);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float xUp = event.getX(index), yUp = event.getY(index);
                    switch (state) {
                        case Normal:
                            if (consider) {
                                if (positionPressed(xUp, yUp) == -2) {
                                    backPressed = true;
                                } else if (yUp > top0) {
                                    // A tap may move at most w/100 vertically, e.g. 10.8 px at w =
                                    // 1080; a longer move is a drag.
                                    if (Math.abs(yUp - yDown) < w / 100f) {
                                        position = positionPressed(xUp, event.getY(index));
                                        // Row 0, and the allowed row once its map is downloaded,
                                        // open directly; any other row goes through the buy,
                                        // storage and download checks.
                                        if (position != 0 && (position != Settings.allowedPosition ||
                                                !Settings.downloadedMaps.contains(Assets.countriesCodes[Settings.allowedPosition]))) {

                                            // Without a purchase or the permissions flag, the buy
                                            // overlay is shown instead.
                                            if (!Settings.boughtMaps && !Settings.permissions) {
                                                buyMessage = g.newBitmap("images/buy_message.webp", Assets.scale);
                                                state = State.Buy;
                                            } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                                Log.i(TAG, "downloaded maps = " + Settings.downloadedMaps);
                                                // Rows not yet downloaded start a download;
                                                // downloaded ones open the settings screen.
                                                if (!Settings.downloadedMaps.contains(Assets.countriesCodes[position])) {
                                                    // A null networkInfo, before resume has run or with
                                                    // no active network, counts as offline.
                                                    if (networkInfo == null || !networkInfo.isConnected()) {
                                                        internetMessage = g.newBitmap("images/internet_message.webp", Assets.scale);
                                                        state = State.InternetProblem;
                                                    }
                                                    else {
                                                        myDownloader = new Downloader2(game, position);
                                                        Log.i(TAG, "downloading");
                                                        myDownloader.downloadHandler();
                                                        state = State.Download;
                                                    }
                                                } else {
                                                    // Saves the chosen row so the settings screen and
                                                    // the next list open use it.
                                                    Settings.countryPosition = position;
                                                    game.setScreen(new SettingScreen(game));
                                                }
                                            } else {
                                                memoryMessage = g.newBitmap("images/memory_message.webp", Assets.scale);
                                                state = State.MemoryProblem;
                                            }
                                        } else {
                                            Log.i(TAG, "position = " + position);
                                            Settings.countryPosition = position;
                                            game.setScreen(new SettingScreen(game));
                                        }
                                    }
                                }
                            }
                            break;

                        case Download:
                            // During a download only the stop icon (-1) responds; cancelling
                            // returns to the list.
                            if (positionPressed(xUp, event.getY(index)) == -1) {
                                myDownloader.downloadCancel();
                                state = State.Normal;
                            }
                            break;

                        case Buy:
                            // The cross (left) and tick (right) boxes match where presentBuy draws
                            // them, at y = 0.9w.
                            if (inBounds(xUp, yUp, w / 6f, w * 9 / 10f, w / 6f, w / 6f))
                                state = State.Normal;
                            else if (inBounds(xUp, yUp, w * 2 / 3f, w * 9 / 10f, w / 6f, w / 6f)) {
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    if (networkInfo == null || !networkInfo.isConnected()) {
                                        internetMessage = g.newBitmap("images/internet_message.webp", Assets.scale);
                                        state = State.InternetProblem;
                                    } else if (Assets.billSetup && billingFlowParams != null) {
                                        Assets.billingClient.launchBillingFlow(game.getActivity(), billingFlowParams);
                                    } else {
                                        Toast.makeText(game.getContext(), "In-App Purchase Not Available.", Toast.LENGTH_LONG)
                                                .show();
                                        state = State.Normal;
                                    }
                                } else {
                                    memoryMessage = g.newBitmap("images/memory_message.webp", Assets.scale);
                                    state = State.MemoryProblem;
                                }
                            }
                            break;

                        case LongPressed:
                            // Skips the up that ended the long press itself.
                            if(longPressConsider) {
                                longPressConsider = false;
                                // Left button deletes the row's map; right button downloads it
                                // again; a tap elsewhere closes the overlay.
                                if (inBounds(xUp, yUp, w / 6f, w * 9 / 10f, w / 6f, w / 6f)) {
                                    myDownloader = new Downloader2(game, position);
                                    myDownloader.delete();
                                    state = State.Normal;
                                } else if (inBounds(xUp, yUp, w * 2 / 3f, w * 9 / 10f, w / 6f, w / 6f)) {
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        if (networkInfo == null || !networkInfo.isConnected()) {
                                            internetMessage = g.newBitmap("images/internet_message.webp", Assets.scale);
                                            state = State.InternetProblem;
                                        } else {
                                            myDownloader = new Downloader2(game, position);
                                            myDownloader.downloadHandler();
                                            state = State.Download;
                                        }
                                    } else {
                                        memoryMessage = g.newBitmap("images/memory_message.webp", Assets.scale);
                                        state = State.MemoryProblem;
                                    }
                                } else
                                    state = State.Normal;
                            }
                            break;

                        case InternetProblem:
                        case MemoryProblem:
                            // Both problem overlays have a single tick centered at 5w/12; tapping
                            // it closes the overlay.
                            if (inBounds(xUp, yUp, w * 5 / 12f, w * 9 / 10f, w / 6f, w / 6f)) {
                                state = State.Normal;
                            }
                            break;

                    }
                    break;
            }
            // Fed after the state handling so the long press and fling callbacks see the same
            // events.
            mGestureDetector.onTouchEvent(event);

            return true;
        }
    }

    @Override
    public void update(float deltaTime) {
        // The rest of update still runs after the screen is switched.
        if (backPressed)
            game.setScreen(new SettingScreen(game));

        // Momentum slows by w pixels per second squared toward zero and is clamped so it never
        // reverses, e.g. w = 1080 and speed 540 stops after 0.5 s.
        acceleration = speed > 0 ? -w : w;
        if (speed > 0) speed = Math.max(speed + acceleration * deltaTime, 0);
        else speed = Math.min(speed +  acceleration * deltaTime, 0);
        firstTop = Math.max(Math.min(firstTop + speed * deltaTime, top0), h - w * 18.4f);
    }

    @Override
    public void present(float deltaTime) {
        // Overlay states draw the list first and the overlay on top.
        switch (state) {
            case Normal:
                presentNormal();
                break;
            case Download:
                presentDownload();
                break;
            case Buy:
                presentNormal();
                presentBuy();
                break;
            case MemoryProblem:
                presentNormal();
                presentMemoryProblem();
                break;
            case InternetProblem:
                presentNormal();
                presentInternetProblem();
                break;
            case LongPressed:
                presentNormal();
                longPressed();
                break;
        }
    }

    private void presentNormal() {
        g.clear(Color.BLACK);
        // Draws only visible rows: from the row under the header to the row at the screen bottom,
        // capped at 91, e.g. w = 1080, h = 1920, firstTop = -1930 gives rows 10 to 17.
        for (i = (int) ((top0 - firstTop) / (w * 0.2f)); i <= Math.min((int) ((h - firstTop) / (w * 0.2f)), 91); i++)
            drawCountry(firstTop + i * 0.2f * w, i);
        // The black header band hides rows scrolled under it.
        g.drawRoundRect(0, 0, w, top0, 0, Color.BLACK);
        g.drawBitmap(Assets.backIcon_off, padding, padding, w / 6, w / 6);
    }

    private void presentDownload() {
        g.clear(Color.BLACK);
        for (i = (int) ((top0 - firstTop) / (w * 0.2f)); i <= Math.min((int) ((h - firstTop) / (w * 0.2f)), 91); i++)
            drawCountryDownload(firstTop + i * 0.2f * w, i);
        g.drawRoundRect(0, 0, w, top0, 0, Color.BLACK);
        g.drawBitmap(Assets.backIcon_off, padding, padding, w / 6, w / 6);
        // The stop icon sits where positionPressed reports -1.
        g.drawBitmap(Assets.stop, w * 5 / 6 - padding, padding, w / 6, w / 6);
    }

    private void presentBuy() {
        // Translucent black layer dims the list behind the message.
        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(buyMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.cross, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.tick, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    private void presentMemoryProblem() {
        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(memoryMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.tick, w * 5 / 12, w * 9 / 10, w / 6, w / 6);
    }

    private void presentInternetProblem() {
        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(internetMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.tick, w * 5 / 12, w * 9 / 10, w / 6, w / 6);
    }

    private void longPressed() {
        g.drawRoundRect(0, 0, w, h, 0, 0x90000000);
        g.drawBitmap(redownloadMessage, padding, w / 4, w - 2 * padding, w);
        g.drawBitmap(Assets.delete, w / 6, w * 9 / 10, w / 6, w / 6);
        g.drawBitmap(Assets.redownload, w * 2 / 3, w * 9 / 10, w / 6, w / 6);
    }

    private void drawCountry(float top, int i) {
        g.drawRoundRect(padding, top, w - padding, top + w * 0.19f, w * 0.035f, Color.WHITE);
        // Row 0 and downloaded rows are black, the rest gray.
        color = (Settings.downloadedMaps.contains(Assets.countriesCodes[i]) || i == 0) ? Color.BLACK : Color.GRAY;

        g.drawText(Assets.countriesNames[i], 3 * padding, top + w * 0.11f, Assets.comic, color, w / 18.0f, Paint.Align.LEFT);
        g.drawBitmap(Assets.round_Flags[i], (int) (w * 0.82f), (int) (top + w * 0.035f), (int) (w * 0.1186f), (int) (w * 0.1186f));
    }

    private void drawCountryDownload(float top, int i) {
        g.drawRoundRect(padding, top, w - padding, top + w * 0.19f, w * 0.035f, Color.WHITE);

        if (i==position) {
            // The green bar's right edge follows downloadProgress as a percent of w - padding, at
            // least padding + 0.07w so it shows at 0, e.g. 50% at w = 1080 gives 535.
            float progress = Math.max((w - padding) * (myDownloader.downloadProgress / 100f), padding + 0.07f * w);
            g.drawRoundRect(padding, top, progress, top + w * 0.19f, w * 0.035f, Color.GREEN);

        }
        // The row being downloaded is also drawn black.
        color = (Settings.downloadedMaps.contains(Assets.countriesCodes[i]) || i == 0 || i==position) ? Color.BLACK : Color.GRAY;

        g.drawText(Assets.countriesNames[i], 3 * padding, top + w * 0.11f, Assets.comic, color, w / 18.0f, Paint.Align.LEFT);
        g.drawBitmap(Assets.round_Flags[i], (int) (w * 0.82f), (int) (top + w * 0.035f), (int) (w * 0.1186f), (int) (w * 0.1186f));
    }

    // -2 for the back icon, -1 for the stop icon, otherwise the row index under the point
    private int positionPressed(float x, float y) {
        // Row indices are not range checked here and can be negative or past 91.
        if (inBounds(x, y, padding, padding, w / 6f, w / 6f))
            return -2;
        else if (inBounds(x, y, w * 5 / 6f - padding, padding, w / 6f, w / 6f))
            return -1;
        else
            return (int) ((y - firstTop) / (w * 0.2f));
    }

    @Override
    public void pause() {
        // Settings are written out whenever the screen is paused.
        Settings.saveSettings(game.getFileIO());
    }

    @Override
    public void resume() {
        // Network state is refreshed on each resume and read when a download or purchase is tried.
        networkInfo = game.getInternet().getConnectivity().getActiveNetworkInfo();
    }

    @Override
    public void dispose() {

        // Only the overlay bitmaps this screen loaded are recycled, and only those loaded at least
        // once.
        if (buyMessage != null)
            buyMessage.recycle();
        if (memoryMessage != null)
            memoryMessage.recycle();
        if (internetMessage != null)
            internetMessage.recycle();
        if (redownloadMessage != null)
            redownloadMessage.recycle();
    }

    /**
     * Purchases in any state other than PURCHASED are ignored.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Already acknowledged purchases are not acknowledged again.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                Assets.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        acknowledgePurchaseResponseListener);
            }
            Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
            Toast.makeText(game.getContext(), "Thank you for buying the maps!", Toast.LENGTH_LONG).show();
            Settings.boughtMaps = true;

            // Downloads the row stored in position, the one tapped before the buy overlay.
            myDownloader = new Downloader2(game, position);
            myDownloader.downloadHandler();
            state = State.Download;
        }
    }
    void setState(State state) {
        this.state = state;
    }

    /**
     * Strict comparisons exclude the box edges.
     */
    private boolean inBounds(float x, float y, float x0, float y0, float width, float height) {
        return x > x0 && x < x0 + width && y > y0 && y < y0 + height;
    }
    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent event) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    enum State {
        Normal, Download, MemoryProblem, InternetProblem, Buy, LongPressed
    }

    @Override
    public String toString() {
        return "CountryListScreen";
    }
}
