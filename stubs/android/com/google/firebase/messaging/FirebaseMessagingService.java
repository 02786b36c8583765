/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging),
 * which no registry here serves. It does not talk to Firebase and never fetches a token. A host
 * delivers a push as the action com.google.firebase.MESSAGING_EVENT with the message data as
 * extras, and a new token as com.google.firebase.INSTANCE_ID_EVENT with the extra "token"; the
 * manifest gives each action to its own service. An intent with the extra "token" calls onNewToken
 * with it; any other intent with extras becomes a RemoteMessage whose data are those extras (each
 * value as a String) and is passed to onMessageReceived. Like the real service, both run on a worker
 * thread, one intent after another, and the service stops itself when the queue is empty.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private ExecutorService worker;

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (worker == null)
            worker = Executors.newSingleThreadExecutor();

        worker.execute(() -> {
            try {
                handleIntent(intent);
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent) {
        if (intent == null)
            return;

        if (intent.hasExtra("token")) {
            onNewToken(intent.getStringExtra("token"));
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty())
            return;

        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null)
                data.put(key, String.valueOf(value));
        }
        onMessageReceived(new RemoteMessage(data));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (worker != null)
            worker.shutdown();
        super.onDestroy();
    }
}
