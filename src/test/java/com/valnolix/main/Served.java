package com.valnolix.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.lottery.HttpUtil;
import app.lottery.PreferencesHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test support: the server replacement in-process, the app pointed at it through its own
 * setting (prefs "ServiceRoot"/"WebHost", as Start reads it), and a wait that lets background
 * work and the main looper run together.
 */
public final class Served {
    private static StubServer server;

    private Served() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return server;
    }

    public static StubServer pointApp(Context context) {
        StubServer s = server();
        HttpUtil.baseUrl = s.root();
        Map<String, String> host = new HashMap<>();
        host.put("WebHost", s.root());
        new PreferencesHelper(context).putAllPreferences("ServiceRoot", host);
        return s;
    }

    // A server on this machine that gives every request the same reply; the caller stops it.
    public static HttpServer answering(String reply) throws IOException {
        HttpServer one = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        one.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        one.start();
        return one;
    }

    // Runs the main looper in 50 ms steps of real time until done, at most millis.
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
