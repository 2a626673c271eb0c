/*
 * Drives a launched GeoPuzzle through the menu and its side screens. GameTestBase supplies taps
 * placed from the display width w and height h, and GameHost runs the game in real time and reads
 * private fields by reflection. Each test starts through start() or menu(), which first reset the
 * static Settings, and the base's @After closes the activity. Preferences a test needs are written
 * before menu(), so the game reads them as it launches.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.obraria.puzzleshiftpuzzle.framework.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * Start, menu, rating prompt, settings, information, statistics and the back key, from the game's
 * start.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest extends GameTestBase {

    @Test
    public void startLoadsTheGameAndTheIntroLeadsToTheMenuByItselfOrOnATap() {
        start().waitFor(StarterScreen.class);
        // codes.add returns false on a repeated code, so the loop fails on any duplicate among the
        // 92 countries.
        assertEquals(92, Assets.countriesNames.length);
        Set<Integer> codes = new HashSet<>();
        for (int i = 0; i < 92; i++) {
            assertTrue(codes.add(Assets.countriesCodes[i]));
            assertTrue(Assets.viewAngles[i] > 0 && Assets.scales[i] > 0);
        }
        assertEquals(92, Assets.round_Flags.length);
        // The store answered on the main thread: nothing is bought and the maps product is known.
        host.run(100);
        assertTrue(Assets.billSetup);
        assertFalse(Settings.boughtMaps);
        assertNotNull(Assets.productDetails);
        // No tap here: waitFor polls for up to 1500 runs of 20 ms, so the intro must hand over to
        // the menu on its own.
        host.waitFor(MainMenuScreen.class);

        // The restart keeps the process and its statics; only the activity is finished and
        // launched again.
        host.restart();
        host.waitFor(StarterScreen.class);
        host.tap(w / 2f, h / 2f);
        host.run(100);
        // Checked with instanceof after 100 ms rather than with waitFor, which would also pass
        // once the intro moved on by itself.
        assertTrue(host.screen() instanceof MainMenuScreen);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuIconsOpenTheirScreensAndExitAsksFirst() {
        menu();
        // Each row is {column 0..2, top row, expected screen} as openFromMenu takes them; the back
        // icon leads from each screen to the menu.
        Object[][] icons = {{0, true, SettingScreen.class}, {2, true, GameScreen1.class},
                {0, false, InformationScreen.class}, {1, false, StatisticsScreen.class}, {2, false, HelpScreen.class}};
        for (Object[] icon : icons) {
            openFromMenu((int) icon[0], (boolean) icon[1], (Class<? extends Screen>) icon[2]);
            tapBackIcon();
            host.waitFor(MainMenuScreen.class);
        }

        // This icon opens a dialog over the menu, so the screen stays MainMenuScreen; the cross
        // keeps the activity and the tick finishes it.
        openFromMenu(1, true, MainMenuScreen.class);
        tapCross();
        assertFalse(host.activity.isFinishing());
        openFromMenu(1, true, MainMenuScreen.class);
        tapTick();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void dragThatStartsOnTheGlobeTurnsItByHand() {
        MainMenuScreen menu = menu();
        host.touch(MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
        float x = GameHost.field(menu, "x");
        host.touch(MotionEvent.ACTION_MOVE, w / 2f + w / 4f, h / 2f);
        host.run(200);
        // Half the globe's radius to the right is a sixth of a turn back: 1250 / 6 map pixels.
        assertEquals(x - 1250 / 6f, (float) GameHost.field(menu, "x"), 1);
        host.touch(MotionEvent.ACTION_UP, w / 2f + w / 4f, h / 2f);
        host.run(200);
        // After release x falls further below the dragged position, so the globe keeps turning on
        // its own.
        assertTrue((float) GameHost.field(menu, "x") < x - 1250 / 6f);
    }

    @Test
    public void ratingPromptAfterMoreThanFourWonRoundsLeadsToTheStorePage() {
        preferences("settingsFile").edit().putInt("RateNumber", 4).commit();
        MainMenuScreen menu = menu();
        assertEquals("Normal", GameHost.field(menu, "state").toString());
        // One more won round: a short charge leaves the board solved.
        openFromMenu(2, true, GameScreen1.class);
        // The first tap is the short charge that solves the board; the second is the power tap
        // after a win, which counts the round toward the prompt.
        host.tap(powerX(), powerY());
        host.tap(powerX(), powerY());
        tapBackIcon();
        menu = host.waitFor(MainMenuScreen.class);
        assertEquals("Question", GameHost.field(menu, "state").toString());
        tapTick();
        assertEquals("Rating", GameHost.field(menu, "state").toString());
        tapTick();
        // getNextStartedActivity takes the oldest intent off Robolectric's record of started
        // activities.
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.obraria.puzzleshiftpuzzle", intent.getDataString());
        assertFalse(Settings.rateFlag);
    }

    @Test
    public void declinedRatingPromptOffersAnEmailForFeedback() {
        // With 5 stored, the question is already up when the menu opens, so the cross answers it
        // at once.
        preferences("settingsFile").edit().putInt("RateNumber", 5).commit();
        MainMenuScreen menu = menu();
        tapCross();
        assertEquals("Feedback", GameHost.field(menu, "state").toString());
        tapTick();
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertEquals("Geographic Puzzle", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingsChosenOnTheSettingScreenStayAfterARestart() {
        menu();
        openFromMenu(0, true, SettingScreen.class);
        // Together these four taps leave difficulty Basic, dimension 4, and the anthem and type
        // switches off, as checked after the restart.
        host.tap(w / 5f, w * 0.395f);
        host.tap(w / 3f, w * 0.695f);
        host.tap(w * 0.915f - 10, w * 1.295f);
        host.tap(w * 0.91f - 10, w * 1.54f);
        // drawnTexts lets 300 ms of frames draw and collects their texts; "Basic" among them shows
        // the choice took effect before the restart.
        assertTrue(host.drawnTexts().contains("Basic"));
        host.restart();
        // Set back to the declared defaults, so the values checked below can only come from what
        // the game stored and read on launch.
        Settings.difficulty = "Medium";
        Settings.dimension = 5;
        host.waitFor(MainMenuScreen.class);
        assertEquals("Basic", Settings.difficulty);
        assertEquals(4, Settings.dimension);
        assertFalse(Settings.anthem);
        assertFalse(Settings.type);
    }

    @Test
    public void informationPicturesScrollUpInALoopAndFollowADrag() {
        menu();
        InformationScreen screen = openFromMenu(0, false, InformationScreen.class);
        host.run(500);
        int top = GameHost.field(screen, "top");
        assertTrue(top > 0);
        // Dragging down by top + 30 pulls the first picture 30 pixels past its start.
        host.drag(w / 2f, h / 2f, w / 2f, h / 2f + top + 30, 100);
        int length = GameHost.field(screen, "length"), topDown = GameHost.field(screen, "topDown");
        // Dragged past the first picture's start: the loop goes on from its end, and on scrolling.
        int after = GameHost.field(screen, "top"), expected = topDown - top - 30 + length;
        // With topDown equal to top, expected is length − 30; the 20-pixel margin covers the
        // scrolling that goes on after the drag.
        assertTrue(after >= expected && after < expected + 20);
        tapBackIcon();
        host.waitFor(MainMenuScreen.class);
    }

    @Test
    public void statisticsShowTheStoredBestScoreOnItsDifficultyPage() {
        // Stored before launch; the first statistics page must not show it.
        preferences("Score_Statistics").edit().putInt("44Advanced", 777).commit();
        menu();
        StatisticsScreen screen = openFromMenu(1, false, StatisticsScreen.class);
        Statistics statistics = GameHost.field(screen, "myStatistics");
        assertFalse(host.drawnTexts().contains("777"));
        float arrowY = h - w / 18f - w * 3 / 100f;
        host.tap(w * 17 / 18f - w * 3 / 100f, arrowY);
        // 1200 ms lets the page slide finish; location −w is the second page.
        host.run(1200);
        assertEquals(-w, statistics.location);
        // A leftward swipe across most of the width turns one more page, to −2w, where 777
        // appears.
        host.drag(w * 0.9f, h / 2f, -w * 0.2f, h / 2f, 100);
        assertEquals(-2 * w, statistics.location);
        assertTrue(host.drawnTexts().contains("777"));
        host.tap(w / 18f + w * 3 / 100f, arrowY);
        host.run(1200);
        assertEquals(-w, statistics.location);
    }

    @Test
    public void backKeyReturnsToTheMenuFromGameHelpAndInformation() {
        menu();
        openFromMenu(2, true, GameScreen1.class);
        // The key goes to the activity as down then up; from each of the three screens it leads
        // back to the menu.
        host.back();
        host.waitFor(MainMenuScreen.class);
        openFromMenu(2, false, HelpScreen.class);
        host.back();
        host.waitFor(MainMenuScreen.class);
        openFromMenu(0, false, InformationScreen.class);
        host.back();
        host.waitFor(MainMenuScreen.class);
    }
}
