/*
 * Runs the game as a command-driven session rather than as a test. The content server process
 * starts first, then one GameHost launches GeoPuzzle and the command file is read line by line.
 * Each line's first word picks a GameHost action and its numeric words become int arguments. After
 * each known command, report prints the screen, new toasts, a finished activity and started
 * intents. The finally block closes the activity and stops the server whatever the commands do.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;

/**
 * The game's start, not a test: launches GeoPuzzle on a 1080x1920 display with the content-server
 * stand-in running, and plays the commands of the file named by -Dplay.commands, one line at a
 * time as it arrives (see the README). Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Toasts already reported, so only ones shown since are printed.
     */
    private int toastsSeen;
    private String screenSeen;

    @Test
    public void play() throws Exception {
        Process server = ContentServer.start();
        GameHost host = new GameHost();
        // Set before launch, which runs onTick once right after create, so the first screen is
        // printed too.
        host.onTick = () -> {
            String screen = host.screen().getClass().getSimpleName();
            if (!screen.equals(screenSeen))
                System.out.println("  screen: " + (screenSeen = screen));
        };
        host.launch();
        try (BufferedReader commands = new BufferedReader(new FileReader(System.getProperty("play.commands")))) {
            new File("target/play").mkdirs();
            String line;
            while ((line = commands.readLine()) != null) {
                // "drag 10 20 300 20 500" gives n = {0, 10, 20, 300, 20, 500}; a non-numeric word
                // such as a shot name becomes 0 in n and is read from word instead.
                String[] word = line.trim().split("\\s+");
                int[] n = new int[word.length];
                for (int i = 1; i < word.length; i++)
                    n[i] = word[i].matches("-?\\d+") ? Integer.parseInt(word[i]) : 0;
                switch (word[0]) {
                    case "wait": host.run(n[1]); break;
                    case "tap": host.tap(n[1], n[2]); break;
                    case "press": host.press(n[1], n[2], n[3]); break;
                    case "drag": host.drag(n[1], n[2], n[3], n[4], n[5]); break;
                    case "back": host.back(); break;
                    case "shot": save(host.shot(), word[1]); break;
                    case "restart": host.restart(); break;
                    case "pause": host.controller.pause(); break;
                    case "resume": host.controller.resume(); break;
                    case "network": host.network(word[1].equals("on")); break;
                    case "storage": host.storage(word[1].equals("on")); break;
                    // Blank or unknown lines skip the report; a blank line splits into one empty
                    // word.
                    default: continue;
                }
                report(host, line);
            }
        } finally {
            host.close();
            server.destroy();
        }
    }

    private void report(GameHost host, String command) {
        // run(0) still makes one pass: 10 ms of looper time and 10 ms of sleep, so the command's
        // effects show before the report.
        host.run(0);
        System.out.println(command + " -> " + host.screen().getClass().getSimpleName());
        if (ShadowToast.shownToastCount() > toastsSeen)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        if (host.activity.isFinishing())
            System.out.println("  the activity has finished");
        Intent intent;
        while ((intent = shadowOf(host.activity).getNextStartedActivity()) != null)
            System.out.println("  started: " + intent.getAction() + " " + intent.getData());
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        try (OutputStream out = new FileOutputStream("target/play/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
