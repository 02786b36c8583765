package com.aldatec.aldatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apistub.ApiServer;

/**
 * The tests that talk to the API stand-in: each test gets its own, on a free port, and the app's
 * one setting for its address, the system property aldatec.api, points at it until the test ends.
 */
public abstract class StandInCase {

    protected ApiServer server;

    @Before
    public void startStandIn() throws Exception {
        // Port 0 lets the system choose a free port, so servers of different tests do not collide.
        server = ApiServer.start(0);
        System.setProperty("aldatec.api", server.baseUrl());
    }

    @After
    public void stopStandIn() {
        server.stop();
        // Cleared so that a later test does not reach this stopped server.
        System.clearProperty("aldatec.api");
    }

    /** Another member removes a picture, as his own app would. */
    protected void removeAs(String code, String hash, int id) throws Exception {
        // The request goes straight to the server, past the app, so the app's local data keeps the
        // picture.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "RemoveImages").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form-encoded body, e.g. "Code=code-ben&AlbumHash=hash-summer&Images=101".
            out.write(("Code=" + code + "&AlbumHash=" + hash + "&Images=" + id).getBytes());
        }
        // Reading the response code sends the request and waits for the answer.
        assertEquals(200, connection.getResponseCode());
    }

    /** Waits up to 10 s for the condition, running the main looper 100 ms on at a time (frames included). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idleFor() moves the clock on, so delayed posts and frames run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails the test if the condition still does not hold after 10 s.
        assertTrue(condition.getAsBoolean());
    }

    /** The first view of the tree, depth first, that passes the test, or null. */
    protected static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, so the first match found is the first in
            // pre-order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view in the tree that is a TextView showing the text, or null. */
    protected static View withText(View view, String text) {
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }
}
