package com.solbetor.mzl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.*;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Runs stubs/server/backend.py for the tests; System property mzl.server points the app at it. */
public final class Backend {
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static int port;
    private static Process process;
    private static Thread reader;

    /** Starts the server once; call before app classes are loaded. */
    public static synchronized void start() {
        if (process != null) return;
        launch();
        System.setProperty("mzl.server", "http://127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> process.destroy()));
    }

    /** Kills the server and starts it again on the same port: sessions, changes and log are gone. */
    public static synchronized void restart() {
        launch();
    }

    /** Stops the server; restart() brings it back. */
    public static synchronized void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** How many requests for user.php?act=act the server has had. */
    public static int requests(String act) {
        synchronized (REQUESTS) {
            return (int) REQUESTS.stream().filter(l -> l.matches("request \\w+ /app/user\\.php\\?act=" + act + "(&.*)?")).count();
        }
    }

    /** Whether the password was ever part of a request's URL. */
    public static boolean passwordInUrl() {
        synchronized (REQUESTS) {
            return REQUESTS.stream().anyMatch(l -> l.contains("password"));
        }
    }

    /** The server's stdout lines, less the request lines. */
    public static List<String> log() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    /**
     * Waits until the server has had expected requests for act, idles the main looper about half a
     * second more so that answers in flight arrive, and returns how many requests it has had then.
     */
    public static int settledRequests(String act, int expected) {
        await(() -> requests(act) >= expected);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        return requests(act);
    }

    /** Idles the main looper until cond holds or about 10 s pass; returns cond's final value. */
    public static boolean await(BooleanSupplier cond) {
        // counts rounds: Robolectric fakes System.currentTimeMillis
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(20_000_000L);
        }
        return cond.getAsBoolean();
    }

    private static void launch() {
        try {
            if (process != null) {
                process.destroy();
                process.waitFor();
                reader.join();
                LOG.clear();
                REQUESTS.clear();
            }
            if (port == 0) try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            process = new ProcessBuilder("python3", "stubs/server/backend.py", String.valueOf(port))
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line = out.readLine();
            if (line == null || !line.startsWith("ready")) throw new IOException("backend: " + line);
            LOG.add(line);
            reader = new Thread(() -> {
                try {
                    for (String l; (l = out.readLine()) != null; ) (l.startsWith("request ") ? REQUESTS : LOG).add(l);
                } catch (IOException serverKilled) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
