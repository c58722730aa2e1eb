/*
 * Starts a python3 script as a child process on a free loopback port, copies each line of its
 * combined output into requests from a daemon thread, and returns from the constructor only once
 * the port accepts a connection; close destroys the process.
 */
package com.belrovik.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: runs the app's stand-in server (stubs/server/server.py) on loopback and keeps the
 * request lines it logs.
 */
public class StubServer implements AutoCloseable {
    public final String url;
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Process process;

    public StubServer(File webDir) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, which is released again before the script
        // binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/server/server.py", String.valueOf(port), webDir.getPath())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            // Output is read until the stream ends when the process dies; CopyOnWriteArrayList
            // lets tests read requests while this thread adds to it.
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    requests.add(line);
                }
            } catch (Exception e) {
                // server stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
        url = "http://127.0.0.1:" + port + "/";
        // Polls every 50 ms; after 102 failed connects (about 5 s) the process is destroyed and
        // the last connect error is rethrown.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i > 100) {
                    process.destroy();
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
