package com.obraria.puzzleshiftpuzzle.geopuzz;

import java.net.Socket;

/**
 * Starts the content-server stand-in (stubs/content-server/serve.sh) on the port that the
 * content_server setting names, and waits until it answers.
 */
class ContentServer {
    static final int PORT = 8642;

    static Process start() throws Exception {
        Process server = new ProcessBuilder("sh", "stubs/content-server/serve.sh", "" + PORT)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return server;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new IllegalStateException("the content server stand-in did not start");
    }
}
