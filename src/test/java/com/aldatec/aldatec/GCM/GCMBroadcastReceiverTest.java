/*
 * Checks the GCM path. A RECEIVE broadcast with the app's category reaches the receiver, which is
 * expected to start GCMIntentService. The test then runs that service itself and inspects the
 * posted notification and its tap intent. Finally it checks that the receiver's wake lock is
 * released. No ApiServer is involved and no icon is sent, so only the text, title, notification ID
 * and tap target are checked.
 */
package com.aldatec.aldatec.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.aldatec.aldatec.activities.FormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GCMBroadcastReceiverTest {

    Application context = RuntimeEnvironment.getApplication();

    @Test
    public void messagePostsItsNotification() {
        // The host delivers the GCM message as its broadcast ...
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.aldatec.aldatec")
                .putExtra("notificationID", "78").putExtra("type", "inviteToAlbum").putExtra("parameter1", "Ben Carter")
                .putExtra("parameter2", "Geburtstag Ben").putExtra("parameter3", "hash-birthday"));
        // sendBroadcast only queues the delivery on the main looper, so idle is needed before the
        // receiver has run and started the service.
        shadowOf(Looper.getMainLooper()).idle();

        // ... and runs the service the receiver started (it waits 5 s before posting)
        Intent started = shadowOf(context).getNextStartedService();
        // If the receiver started nothing, started is null and this line throws, which fails the
        // test.
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        // The notification ID comes from the message's notificationID extra, "78", so a second
        // message with another ID would not replace this one.
        assertSame(n, shadowOf(manager).getNotification(78));
        assertEquals("Ben Carter invited you to an album", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Geburtstag Ben", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FormActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("hash-birthday", tap.getStringExtra("Invitation"));
        // The wake lock the receiver took is given back once the service is done
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
