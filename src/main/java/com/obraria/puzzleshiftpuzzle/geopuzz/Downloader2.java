package com.obraria.puzzleshiftpuzzle.geopuzz;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obraria.puzzleshiftpuzzle.R;
import com.obraria.puzzleshiftpuzzle.framework.FileIO;
import com.obraria.puzzleshiftpuzzle.framework.Game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Fetches a country's map "c.jpg", anthem "ac.mp3" and flag "fc.png" (c is its code) from the
 * content server into the pictures folder, off the UI thread. The flag is written last, because
 * its presence marks the country as downloaded.
 */
class Downloader2 {
    private static final String TAG = "Downloader2";

    private final Game game;
    private final FileIO fileIO;
    private final int position;
    private final String[] fileNames;
    private volatile boolean cancelled;
    /**
     * 0 to 100 over the three files, as their bytes arrive.
     */
    volatile int downloadProgress;

    Downloader2(Game game, int position) {
        this.game = game;
        this.fileIO = game.getFileIO();
        this.position = position;
        int code = Assets.countriesCodes[position];
        fileNames = new String[]{code + ".jpg", "a" + code + ".mp3", "f" + code + ".png"};
    }

    void downloadHandler() {
        new Thread(this::download, TAG).start();
    }

    void downloadCancel() {
        cancelled = true;
    }

    private void download() {
        boolean complete = false;
        try {
            String server = fileIO.getString(R.string.content_server);
            for (int i = 0; i < fileNames.length && !cancelled; i++) {
                fetch(new URL(server + fileNames[i]), fileNames[i], i);
            }
            complete = !cancelled;
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
        }
        boolean downloaded = complete;
        new Handler(Looper.getMainLooper()).post(() -> finish(downloaded));
    }

    private void fetch(URL url, String fileName, int index) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = fileIO.writeFile(Environment.DIRECTORY_PICTURES, fileName)) {
            long length = connection.getContentLengthLong();
            long received = 0;
            byte[] buffer = new byte[8192];
            int count;
            while (!cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                received += count;
                if (length > 0)
                    downloadProgress = (int) ((100 * index + 100 * received / length) / fileNames.length);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void finish(boolean downloaded) {
        if (downloaded) {
            int code = Assets.countriesCodes[position];
            if (!Settings.downloadedMaps.contains(code))
                Settings.downloadedMaps.add(code);
            // The free map is used up by the first download while the maps are not bought.
            if (!Settings.boughtMaps && Settings.permissions) {
                Settings.allowedPosition = position;
                Settings.permissions = false;
            }
        } else {
            delete();
        }
        ((CountryListScreen) game.getCurrentScreen()).setState(CountryListScreen.State.Normal);
    }

    /**
     * Removes the country's files; a selected country falls back to the built-in one in row 0.
     */
    void delete() {
        for (String fileName : fileNames) {
            try {
                fileIO.openFile(Environment.DIRECTORY_PICTURES, fileName).delete();
            } catch (IOException e) {
                Log.e(TAG, "could not delete " + fileName, e);
            }
        }
        Settings.downloadedMaps.removeAll(Collections.singleton(Assets.countriesCodes[position]));
        if (Settings.countryPosition == position)
            Settings.countryPosition = 0;
    }
}
