/*
 * Drives the game on Robolectric through the test host. Each test opens the country list via the
 * settings screen, taps or presses rows at computed positions, and reads private fields such as
 * state, firstTop and myDownloader. Downloads come from a local content server, started once for
 * the class and destroyed afterwards. The assertions check the files in the pictures folder and
 * the Settings values. Most tests wait for the list to return to Normal, which the downloader sets
 * when it finishes.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * The country list, map downloads from the content-server stand-in, and the maps purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryListTest extends GameTestBase {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private CountryListScreen list() {
        // On the settings screen the list entry sits at w*1.045, for example 1128.6 when w is
        // 1080.
        if (host.screen() instanceof MainMenuScreen)
            openFromMenu(0, true, SettingScreen.class);
        host.tap(w / 2f, w * 1.045f);
        return host.waitFor(CountryListScreen.class);
    }

    private float rowY(CountryListScreen list, int row) {
        // Row centres are 0.2*w apart, offset 0.095*w from the list top. For example, with w 1080
        // and firstTop 300, row 1 is at 300 + 318.6 = 618.6.
        return (float) GameHost.field(list, "firstTop") + w * (0.2f * row + 0.095f);
    }

    private void tapRow(CountryListScreen list, int row) {
        host.tap(w / 2f, rowY(list, row));
    }

    private String state(CountryListScreen list) {
        return GameHost.field(list, "state").toString();
    }

    private boolean downloaded(int code) {
        // A country counts as downloaded only when all three of its files exist.
        return picture(code + ".jpg").exists() && picture("a" + code + ".mp3").exists() && picture("f" + code + ".png").exists();
    }

    private void download(CountryListScreen list, int row) {
        tapRow(list, row);
        // The download thread has ten seconds to post its result to the main thread.
        waitUntil(() -> state(list).equals("Normal"), 10000);
    }

    @Test
    public void countryListShowsTheNinetyTwoCountriesAndReturnsToSettings() {
        menu();
        CountryListScreen list = list();
        host.drag(w / 2f, h * 0.9f, w / 2f, h * 0.3f, 40);
        // 92 rows of 0.2*w each make the list 18.4*w tall, so its top stops at h - 18.4*w; the
        // wait checks the fling reaches the last row.
        float end = h - w * 18.4f;
        waitUntil(() -> (float) GameHost.field(list, "firstTop") == end, 10000);
        // A touch stops the scrolling list.
        host.tap(w / 2f, h / 2f);
        assertTrue(host.drawnTexts().contains(Assets.countriesNames[91]));
        tapBackIcon();
        host.waitFor(SettingScreen.class);
        tapRow(list(), 0);
        host.waitFor(SettingScreen.class);
        assertEquals(0, Settings.countryPosition);
    }

    @Test
    public void greyRowDownloadsItsMapWhichCanThenBeChosenAndPlayedAndTheFreeMapIsUsedUp() {
        menu();
        CountryListScreen list = list();
        download(list, 1);
        Downloader2 downloader = GameHost.field(list, "myDownloader");
        assertEquals(100, downloader.downloadProgress);
        assertTrue(downloaded(8));
        assertTrue(Settings.downloadedMaps.contains(8));
        // The first completed download uses up the free map: row 1 becomes the allowed one and
        // permissions is cleared.
        assertEquals(1, Settings.allowedPosition);
        assertFalse(Settings.permissions);

        tapRow(list, 1);
        host.waitFor(SettingScreen.class);
        assertEquals(1, Settings.countryPosition);
        tapBackIcon();
        host.waitFor(MainMenuScreen.class);
        openFromMenu(2, true, GameScreen1.class);
        host.tap(powerX(), powerY());
        // Reads the private player inside the screen's anthem object, so the check is on the
        // downloaded track itself.
        assertTrue(((android.media.MediaPlayer) GameHost.field(GameHost.field(host.screen(), "anthem"), "mediaPlayer")).isPlaying());
        tapBackIcon();
        host.waitFor(MainMenuScreen.class);

        list = list();
        tapRow(list, 2);
        // Once the free map is used, another row that is not downloaded asks to buy instead of
        // downloading.
        assertEquals("Buy", state(list));
    }

    @Test
    public void withoutNetworkOrStorageTheListShowsItsMessage() {
        menu();
        host.network(false);
        CountryListScreen list = list();
        tapRow(list, 1);
        assertEquals("InternetProblem", state(list));
        tapMiddleTick();
        assertEquals("Normal", state(list));
        host.storage(false);
        tapRow(list, 1);
        assertEquals("MemoryProblem", state(list));
        tapMiddleTick();
        assertEquals("Normal", state(list));
        assertFalse(picture("f8.png").exists());
    }

    @Test
    public void longPressOnADownloadedRowDownloadsItAgainOrDeletesIt() {
        menu();
        CountryListScreen list = list();
        download(list, 1);
        tapRow(list, 1);
        host.waitFor(SettingScreen.class);
        list = list();
        host.press(w / 2f, rowY(list, 1), 800);
        assertEquals("LongPressed", state(list));
        // One file is removed first, so the re-download is seen to restore it.
        assertTrue(picture("8.jpg").delete());
        tapTick();
        CountryListScreen downloading = list;
        waitUntil(() -> state(downloading).equals("Normal"), 10000);
        assertTrue(downloaded(8));

        host.press(w / 2f, rowY(list, 1), 800);
        tapCross();
        assertEquals("Normal", state(list));
        assertFalse(picture("8.jpg").exists() || picture("a8.mp3").exists() || picture("f8.png").exists());
        assertFalse(Settings.downloadedMaps.contains(8));
        // The deleted country was the chosen one: play falls back to the built-in map.
        assertEquals(0, Settings.countryPosition);
    }

    @Test
    public void cancelledOrFailedDownloadLeavesNoFilesBehind() throws Exception {
        menu();
        CountryListScreen list = list();
        // Row 4 is not on the content server: the download fails and its partial file goes.
        assertTrue(picture("24.jpg").createNewFile());
        download(list, 4);
        assertFalse(picture("24.jpg").exists());
        assertFalse(Settings.downloadedMaps.contains(24));
        // permissions stays true because only a completed download uses up the free map.
        assertTrue(Settings.permissions);

        Downloader2 downloader = new Downloader2(host.activity, 1);
        assertTrue(picture("8.jpg").createNewFile());
        // Cancelling before the start makes the download skip every file and report failure, so
        // delete removes the pre-made 8.jpg. The state is set to Download by hand so the wait has
        // a change to observe.
        downloader.downloadCancel();
        list.setState(CountryListScreen.State.Download);
        downloader.downloadHandler();
        waitUntil(() -> state(list).equals("Normal"), 10000);
        assertFalse(picture("8.jpg").exists() || picture("a8.mp3").exists() || picture("f8.png").exists());
        assertFalse(Settings.downloadedMaps.contains(8));
    }

    private CountryListScreen listWithTheFreeMapUsed() throws Exception {
        // Stored before the menu loads the settings; the flag file alone makes country 8 count as
        // downloaded.
        preferences("settingsFile").edit().putBoolean("License", false).putInt("allowedPosition", 1).commit();
        assertTrue(picture("f8.png").createNewFile());
        menu();
        assertTrue(Settings.downloadedMaps.contains(8));
        CountryListScreen list = list();
        tapRow(list, 2);
        assertEquals("Buy", state(list));
        return list;
    }

    @Test
    public void buyMessageLeadsToThePurchaseFlowWhichTheStoreAnswersUnpaid() throws Exception {
        CountryListScreen list = listWithTheFreeMapUsed();
        tapTick();
        // The store answers this purchase as unpaid, so the list shows its error toast and returns
        // to Normal.
        assertEquals("Error: Could not purchase! Try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals("Normal", state(list));
        assertFalse(Settings.boughtMaps);
        tapRow(list, 2);
        tapCross();
        assertEquals("Normal", state(list));
        assertFalse(picture("f12.png").exists());
    }

    @Test
    public void purchasedMapsUnlockTheCountryAndStartItsDownload() throws Exception {
        CountryListScreen list = listWithTheFreeMapUsed();
        // The purchase JSON goes straight to handlePurchase, bypassing the store. Row 2's country,
        // code 12, then downloads.
        list.handlePurchase(new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"maps-token\"}", ""));
        assertTrue(Settings.boughtMaps);
        waitUntil(() -> state(list).equals("Normal"), 10000);
        assertTrue(downloaded(12));
        tapRow(list, 2);
        host.waitFor(SettingScreen.class);
        assertEquals(2, Settings.countryPosition);
    }
}
