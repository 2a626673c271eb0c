/*
 * Holds the game's options as static fields shared by every screen in the process, and copies them
 * to and from a private preference store named "settingsFile". A second store, "Score_Statistics",
 * keeps the best score for each combination of country, dimension and difficulty.
 * loadDownloadedMaps builds the list of maps found as picture files. Until loadSettings runs, the
 * fields hold their initial values.
 */
package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;

import com.obraria.puzzleshiftpuzzle.framework.FileIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Settings {
    /**
     * SettingScreen marks a selection only for "Basic", "Medium" or "Advanced".
     */
    static String difficulty = "Medium";
    //dimension of puzzle, kind of difficulty
    static int dimension = 5;
    //position in country array, so which map is choose
    static int countryPosition = 0;
    static int allowedPosition = 0;
    //play or not national anthem
    static boolean anthem = true;
    //which type of puzzle
    static boolean type = true;
    /**
     * Filled by loadDownloadedMaps with the codes of countries whose map file exists.
     */
    static List<Integer> downloadedMaps = new ArrayList<>();
    public static boolean boughtMaps;
    static boolean permissions = true;
    static int ratingAlertCount = 0;
    static boolean rateFlag = true;

    /**
     * If the store cannot be opened, prefs stays null and every field keeps its current value;
     * otherwise each missing key falls back to the field's initial value.
     */
    static void loadSettings(FileIO file){
        SharedPreferences prefs = null;
        try {
            prefs = file.getPreferences("settingsFile", Activity.MODE_PRIVATE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prefs != null){
            difficulty = prefs.getString("Difficulty", "Medium");
            dimension = prefs.getInt("Dimension",  5);
            countryPosition = prefs.getInt("Position", 0);
            allowedPosition = prefs.getInt("allowedPosition", 0);
            anthem = prefs.getBoolean("Anthem",  true);
            type = prefs.getBoolean("PuzzleType", true );
            // Key names must match saveSettings exactly; boughtMaps is stored as "Permission" and
            // permissions as "License".
            boughtMaps = prefs.getBoolean("Permission", false);
            permissions = prefs.getBoolean("License", true);
            ratingAlertCount = prefs.getInt("RateNumber", 0);
            rateFlag = prefs.getBoolean("RateFlag", true);
        }
    }

    static void loadDownloadedMaps(FileIO file){
        File f = null;
        // Checks the first 92 entries of countriesCodes, so that array needs at least 92 elements;
        // a code counts as downloaded when "f" plus the code plus ".png" exists in the pictures
        // directory.
        for (int i = 0; i<92; i++) {
            try {
                f = file.openFile(Environment.DIRECTORY_PICTURES,
                        "f" + Assets.countriesCodes[i] + ".png");
            } catch (IOException e) {
                e.printStackTrace();
                // A failed open counts as not downloaded and does not stop the loop.
                f = null;
            }
            if (f != null && f.exists()) {
                downloadedMaps.add(Integer.valueOf(Assets.countriesCodes[i]));
            }
        }
    }

    /**
     * Writes every field through one editor; apply saves them together in the background, so this
     * returns before the data reaches storage.
     */
    static void saveSettings(FileIO file){
        SharedPreferences prefs = null;
        try {
            prefs = file.getPreferences("settingsFile", Activity.MODE_PRIVATE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("Dimension", dimension);
            editor.putString("Difficulty", difficulty);
            editor.putBoolean("Anthem", anthem);
            editor.putBoolean("PuzzleType", type);
            editor.putInt("Position", countryPosition);
            editor.putInt("allowedPosition", allowedPosition);
            editor.putBoolean("Permission", boughtMaps);
            editor.putBoolean("License", permissions);
            editor.putInt("RateNumber", ratingAlertCount);
            editor.putBoolean("RateFlag", rateFlag);
            editor.apply();
        }
    }

    /**
     * The key joins the country code, the dimension and the difficulty, for example a code
     * followed by "5Medium". The score is stored only if it beats the saved value, which is 0 when
     * absent, so a score of 0 or below is never written.
     */
    static void writeScore(FileIO file, int score){
        SharedPreferences prefs = null;
        try {
            prefs = file.getPreferences("Score_Statistics", Activity.MODE_PRIVATE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prefs != null) {
            if(score > prefs.getInt("" + Assets.countriesCodes[countryPosition] +
                    dimension + difficulty,0)) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("" + Assets.countriesCodes[countryPosition] +
                        dimension + difficulty, score);
                editor.apply();
            }
        }
    }


    /**
     * Uses the given dimension and difficulty but always the current countryPosition, building the
     * same key as writeScore; returns 0 when nothing is saved or the store cannot be opened.
     */
    static int readScore(FileIO file, int dimension, String dif){
        SharedPreferences prefs = null;
        try {
            prefs = file.getPreferences("Score_Statistics", Activity.MODE_PRIVATE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(prefs != null) {
            return prefs.getInt("" + Assets.countriesCodes[countryPosition] +
                    dimension + dif,0);
        } else {
            return 0;
        }
    }
}
