package com.aldatec.aldatec.FCM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {

    ApiServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("aldatec.api", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("aldatec.api");
    }

    @Test
    public void newTokenReachesTheServerForTheSignedInAccount() throws Exception {
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-ben").commit();

        // The host hands a new token to the service as Firebase does
        Intent intent = new Intent(context, FirebaseInstanceIDService.class).putExtra("token", " fcm-token-1 ");
        Robolectric.buildService(FirebaseInstanceIDService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (server.tokenOf("ben@example.com") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("fcm-token-1", server.tokenOf("ben@example.com"));
    }
}
