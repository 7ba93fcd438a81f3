/*
 * Runs a loopback HTTP server on a free port. The server answers each path from the bodies map and
 * records every path it is asked for. It also points the Firebase replacement at its /db path
 * through the firebase.database.url property. A test fills bodies before it launches an activity,
 * then uses loopUntil to drain the main Looper while background reads land, and follow to launch
 * whatever screen an activity started. Every new Host overwrites the property, so the last one
 * built is the one that is read.
 */
package com.syvato.lollypop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the start example and the tests: a local server that the Firebase
 * replacement and the app's links read, the main loop, and the screens that the app starts.
 */
public class Host {
    /** What the server answers for each path; other paths get 404. */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    /**
     * Holds every requested path in arrival order, including paths answered with 404. It is a
     * copy-on-write list because the server's thread appends to it while the test thread reads it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Host() throws IOException {
        // Port 0 lets the system pick a free port, so url() must read the port back from the
        // server rather than assume one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String body = bodies.get(path);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, so a path mapped to "" gets 200 with an empty body,
            // while a path that is not mapped gets 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            // The exchange must be closed, or the client keeps waiting for the rest of the
            // response.
            exchange.close();
        });
        server.start();
        System.setProperty("firebase.database.url", url("/db"));
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main loop until done holds, for ten seconds at most. */
    public static void loopUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms so that the server, Volley and the connection thread can post results
        // between idles. The deadline is checked before each idle, so a condition that never holds
        // fails after about ten seconds instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs every task posted to the main Looper so far, which is where the listeners and
            // Volley callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Launches the screen that the activity started last. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so a second call sees the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Passing the started intent on keeps its extras. setup() takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
