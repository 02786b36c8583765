/*
 * Runs the app's push-message handling under Robolectric from start to finish. For each row of a
 * table, it builds a MESSAGING_EVENT intent and hands it to whichever service the manifest
 * registers for that action. It then waits for the notification that appears on the shadow
 * NotificationManager. The test checks the notification's text, title, channel, large icon and tap
 * intent. It also checks the badge that an open MeActivity shows, and whether an
 * AlbumPicturesService sync was started for the album that is open. The base class's ApiServer
 * serves the icon URL, and setUp stores a code in the app's preferences before each test.
 */
package com.aldatec.aldatec.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.FormActivity;
import com.aldatec.aldatec.activities.MeActivity;
import com.aldatec.aldatec.activities.MeAlbum2Activity;
import com.aldatec.aldatec.services.AlbumPicturesService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIntentServiceTest extends StandInCase {

    Application context = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager records every notification posted in the process, which is how
     * push finds what a message produced.
     */
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        // commit, unlike apply, returns only once the value is written, so it is already in place
        // when the activities and the service of the test start.
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-anna").commit();
    }

    /** Starts the one service that the manifest gives the intent's action to, as the system does. */
    public static void deliver(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest entries, so only its services
        // can match the action.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent.setPackage(context.getPackageName()), 0);
        // Exactly one service must claim the action; none or several makes the test fail here,
        // before anything is started.
        assertEquals(1, found.size());
        try {
            // The class is loaded by the name in the resolved ServiceInfo, so the test follows
            // whatever the manifest declares; create and startCommand (flags 0, start ID 1) run
            // the lifecycle that the system would run for a started service.
            Robolectric.buildService(Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            // Rewrapped so that a manifest naming a class that cannot be loaded fails the test,
            // without a throws clause on deliver.
            throw new AssertionError(e);
        }
    }

    /** Delivers a data message as Firebase does and waits for the notification it posts. */
    Notification push(String type, String count, String p1, String p2, String p3) throws Exception {
        // Clears what the previous row posted; otherwise the wait below would end at once and the
        // size check would see two notifications.
        manager.cancelAll();
        // Every value is a string, as in a data message's payload; the icon points at a media path
        // on the ApiServer, so fetching the large icon goes to that server.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notificationID", "77").putExtra("type", type).putExtra("albumHash", "hash-summer")
                .putExtra("icon", server.baseUrl() + "media/s_profile_clara.jpg").putExtra("notificationCount", count)
                .putExtra("parameter1", p1).putExtra("parameter2", p2).putExtra("parameter3", p3));
        // The loop polls real time, up to 10 s in 20 ms steps, without running the looper; it ends
        // as soon as one notification has been posted.
        long end = System.currentTimeMillis() + 10000;
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        while (posted.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            posted = shadowOf(manager).getAllNotifications();
        }
        // Runs the main looper 100 ms on, so that work the message queued there runs before the
        // caller checks the badge and the started services.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // If the wait timed out, the list is empty and the test fails here, rather than with an
        // index error.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void eachMessageTypePostsItsNotification() throws Exception {
        // Kept so that each row can read its badge view after the message has been handled.
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        // Opens the album screen on hash-summer, the same hash each message carries, so this album
        // is the one open while the messages arrive.
        Robolectric.buildActivity(MeAlbum2Activity.class, new Intent(context, MeAlbum2Activity.class).putExtra("AlbumHash", "hash-summer")).setup();

        // type, count, parameter1..3, text, title, screen, its extras, whether the open album re-syncs
        Object[][] rows = {
                {"addNewPhotos", "1", "Clara Dietz", "1", "Sommer am See", "Clara Dietz added 1 new picture", "Sommer am See", MeAlbum2Activity.class, "{AlbumHash=hash-summer, ShowAsGrid=false, Update=true}", true},
                {"addNewPhotos", "2", "Clara Dietz", "3", "Sommer am See", "Clara Dietz added 3 new pictures", "Sommer am See", MeAlbum2Activity.class, "{AlbumHash=hash-summer, ShowAsGrid=false, Update=true}", true},
                {"inviteToAlbum", "3", "Ben Carter", "Geburtstag Ben", "hash-birthday", "Ben Carter invited you to an album", "Geburtstag Ben", FormActivity.class, "{Invitation=hash-birthday, ViewType=invitation}", false},
                {"acceptInvitation", "4", "Ben Carter", "Sommer am See", "", "Ben Carter accepted your invitation", "Sommer am See", MeActivity.class, "{AlbumHash=hash-summer, Update=true}", false},
                {"adminFromAlbum", "5", "Clara Dietz", "Wanderung", "", "Clara Dietz made you an admin of an album", "Wanderung", MeActivity.class, "{AlbumHash=hash-summer, Update=true}", false},
        };
        for (Object[] row : rows) {
            // Empties the record of started services, so that getNextStartedService below returns
            // only a service started by this row's message.
            shadowOf(context).clearStartedServices();
            Notification n = push((String) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4]);
            // Posted under the message's own ID, so that it does not replace another one
            assertSame(n, shadowOf(manager).getNotification(77));

            // The first two rows differ only in count and parameter2: a parameter2 of "1" yields
            // "1 new picture", and "3" yields "3 new pictures".
            assertEquals(row[5], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(row[6], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The channel ID equals the message type, so each type gets its own channel, and that
            // channel must exist on the manager.
            assertEquals(row[0], n.getChannelId());
            assertNotNull(manager.getNotificationChannel((String) row[0]));
            assertNotNull(n.getLargeIcon());
            // The saved intent is the one wrapped in the notification's PendingIntent, which is
            // what a tap would start.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) row[7]).getName(), tap.getComponent().getClassName());
            // A TreeMap sorts the extras by key, so toString gives a fixed order that can be
            // compared with the row's string.
            TreeMap<String, Object> extras = new TreeMap<>();
            for (String key : tap.getExtras().keySet()) {
                extras.put(key, tap.getExtras().get(key));
            }
            // The last two rows carry no hash in their parameters, yet still expect
            // AlbumHash=hash-summer, which matches the message's albumHash extra.
            assertEquals(row[8], extras.toString());
            // The badge is expected to show the message's notificationCount as given; for example,
            // the third row sends "3" and expects "3".
            assertEquals(row[1], ((TextView) me.findViewById(R.id.badge)).getText().toString());

            // This returns null when the row started no service, which is the expected result for
            // every row whose last column is false.
            Intent sync = shadowOf(context).getNextStartedService();
            if ((Boolean) row[9]) {
                assertEquals(AlbumPicturesService.class.getName(), sync.getComponent().getClassName());
                assertEquals("hash-summer", sync.getStringExtra("AlbumHash"));
                assertTrue(sync.getBooleanExtra("Update", false));
            } else {
                assertNull(sync);
            }
        }
    }
}
