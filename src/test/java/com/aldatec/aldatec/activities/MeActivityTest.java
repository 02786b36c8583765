/*
 * Robolectric tests of the album list screen, with native graphics and paused frames. The helper
 * synced stores a sign-in code, builds MeActivity, runs the AlbumService it started and waits for
 * the first rows. Lookups then find grid cells by text, album items by hash, and server members by
 * user id, and answer presses a button of the latest dialog. The tests cover the notice badge,
 * accepting and declining an invitation, deleting several albums while Back races the server, and
 * images shared from other apps. The shared images are uploaded through UploadQue and then
 * UploadService2, or stopped by a size question or a quota dialog.
 */
package com.aldatec.aldatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.services.AlbumService;
import com.aldatec.aldatec.services.UploadQue;
import com.aldatec.aldatec.services.UploadService2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeActivityTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Frames come only as the test moves the clock on: the Loading overlay's endless rotation
        // would otherwise keep every idle() going
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper 100 ms on (frames included). */
    void settle() {
        // Tasks and paused frames due within 100 ms run now, so the work a click posts, and any
        // dialog it shows, is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the service the app started last, as the system does: on the service's own thread. */
    void runService(Class<? extends IntentService> service) {
        // Takes the next recorded service intent and consumes it, so each call handles one start;
        // the assertion fails if a different service was started.
        Intent intent = shadowOf((Application) context).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // startCommand hands the intent to the IntentService's worker thread, so the work ends
        // later and callers wait for its effects.
        Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
    }

    /** The album list of a signed-in account, after its first sync. */
    ActivityController<MeActivity> synced(String code, Intent intent) throws Exception {
        // commit writes before returning, so the activity built next already finds the code.
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", code).commit();
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class, intent).setup();
        runService(AlbumService.class);
        // The controller is returned only when the background flag is down and the grid has a
        // child; either check alone could pass while the sync still runs.
        waitFor(() -> !controller.get().BackgroundTaskStarted && controller.get().albumList.getChildCount() > 0);
        return controller;
    }

    /** The grid cell (albumItemMain) showing the album's name. */
    static View row(MeActivity me, String name) {
        return row(me.albumList, name);
    }

    /** The row of a list that shows the text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are returned, so the caller gets the whole cell even when the text
        // sits in a nested view.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // Fails the test at once instead of returning null.
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches the activity's items by Hash. It returns null when none matches, which the decline
     * test uses to show the album is gone.
     */
    static AlbumItem album(MeActivity me, String hash) {
        for (AlbumItem item : me.albumItems) {
            if (item.Hash.equals(hash)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the entry of the server's member list for the album whose UserID matches, or null,
     * which shows that a member was removed.
     */
    JSONObject member(String hash, int userId) throws Exception {
        JSONArray spread = server.spread(hash);
        for (int i = 0; i < spread.length(); i++) {
            if (spread.getJSONObject(i).getInt("UserID") == userId) {
                return spread.getJSONObject(i);
            }
        }
        return null;
    }

    void answer(int button) {
        // Acts on the dialog shown last, then settles so that whatever the button starts gets to
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    Uri image(String name) throws Exception {
        // An 800 by 600 bitmap is saved as a JPEG at quality 80 in the cache folder, and its file
        // URI is what a sharing app would pass.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(file);
    }

    /** Pending invitations are marked from the server's list once the sync is done. */
    MeActivity withInvitation() throws Exception {
        MeActivity me = synced("code-anna", new Intent()).get();
        // Clicking before the Spread mark is set would skip the question dialog the invitation
        // tests answer.
        waitFor(() -> Boolean.TRUE.equals(album(me, "hash-birthday").Spread));
        settle();
        row(me, "Geburtstag Ben").performClick();
        settle();
        return me;
    }

    @Test
    public void albumListShowsTheAccountsAlbumsAfterSyncAndTheBadgeItsNotices() throws Exception {
        MeActivity me = synced("code-anna", new Intent()).get();

        // The account has three albums; the third is the one it is invited to.
        assertEquals(3, me.albumList.getAdapter().getCount());
        row(me, "Sommer am See");
        row(me, "Leeres Album");
        assertEquals(View.VISIBLE, me.badge.getVisibility());
        assertEquals("2", me.badge.getText().toString());

        // Tapped, the badge shows the notices in place of the albums
        waitFor(() -> me.notificationList.getAdapter() != null);
        me.badge.performClick();
        settle();
        assertEquals(View.GONE, me.albumList.getVisibility());
        assertEquals(3, me.notificationList.getChildCount());
        // Removed, a notice fades out and is marked read on the server
        row(me.notificationList, "Ben Carter invites you to Geburtstag Ben").findViewById(R.id.remove).performClick();
        // The first notice on the server is marked Viewed only once the remove request has reached
        // it.
        waitFor(() -> server.notifications("anna@example.com").optJSONObject(0).optBoolean("Viewed"));
        // The list's adapter drops from three notices to two.
        assertEquals(2, me.notificationList.getAdapter().getCount());
        // A notice of an album the user belongs to opens it
        row(me.notificationList, "Ben Carter added 1 picture").performClick();
        ShadowActivity.IntentForResult opened = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(MeAlbum2Activity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("hash-summer", opened.intent.getStringExtra("AlbumHash"));

        // Back returns from the notices to the albums instead of leaving the screen.
        me.onBackPressed();
        assertEquals(View.VISIBLE, me.albumList.getVisibility());
        assertEquals(View.GONE, me.notificationList.getVisibility());
    }

    @Test
    public void sharedAlbumAsksFirstAndAcceptOpensIt() throws Exception {
        MeActivity me = withInvitation();

        answer(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> shadowOf(me).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(MeAlbum2Activity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("hash-birthday", opened.intent.getStringExtra("AlbumHash"));
        // The album is opened for a result with request code 1010.
        assertEquals(1010, opened.requestCode);
        // Accepting marks user 1 as Accepted in the album's member list on the server.
        assertTrue(member("hash-birthday", 1).getBoolean("Accept"));
    }

    @Test
    public void declinedSharedAlbumIsRemoved() throws Exception {
        MeActivity me = withInvitation();

        answer(AlertDialog.BUTTON_NEGATIVE);
        // Waits for one reject request and for the grid to drop from three albums to two.
        waitFor(() -> server.requestCount("SetRejectAlbum") == 1 && me.albumList.getAdapter().getCount() == 2);
        assertNull(album(me, "hash-birthday"));
        assertNull(member("hash-birthday", 1));
        // Declining opens no album.
        assertNull(shadowOf(me).getNextStartedActivityForResult());
    }

    @Test
    public void longPressSelectsAlbumsAndDeleteRemovesThem() throws Exception {
        ActivityController<MeActivity> controller = synced("code-anna", new Intent());
        MeActivity me = controller.get();

        // The long press starts selection mode; after that, a plain click adds another album to
        // the selection.
        row(me, "Leeres Album").performLongClick();
        row(me, "Sommer am See").performClick();
        settle();
        assertTrue(album(me, "hash-empty").Selected && album(me, "hash-summer").Selected);
        // The delete item of the selection bar
        View delete = withContentDescription(me.getWindow().getDecorView(), context.getString(R.string.menu_delete));
        delete.performClick();
        settle();
        // The user leaves the selection before the server answers
        synchronized (server) {
            answer(AlertDialog.BUTTON_POSITIVE);
            me.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        // The delete sets the update flag, and the grid drops from three albums to one.
        waitFor(() -> Functions.getUpdateAlbumList(context) && me.albumList.getAdapter().getCount() == 1);
        assertEquals(1, server.requestCount("RemoveAlbum"));
        assertEquals(1, server.albumsOf("anna@example.com").length());
        // Back on the screen, the flagged list is synced into the local store
        controller.pause().resume();
        runService(AlbumService.class);
        waitFor(() -> !me.BackgroundTaskStarted);
        assertEquals(1, new DBHandler(context, null).getAlbums("").size());
    }

    /**
     * A depth-first search that returns the first view whose content description or text matches,
     * or null. String.valueOf turns a missing description into the text "null".
     */
    static View withContentDescription(View view, String text) {
        if (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withContentDescription(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sharedImageIsUploadedIntoTheChosenAlbum() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, image("shared.jpg"));
        MeActivity me = synced("code-anna", share).get();
        // A shared image puts the screen into choose-album mode, and the headline is formatted
        // with the count 1.
        assertEquals(context.getString(R.string.choose_album_upload, 1), me.meHeadline.getText().toString());

        row(me, "Leeres Album").performClick();
        settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming queues the image. UploadQue runs on its own thread and then starts
        // UploadService2, hence the wait before that second run.
        runService(UploadQue.class);
        waitFor(() -> shadowOf((Application) context).peekNextStartedService() != null);
        runService(UploadService2.class);

        waitFor(() -> context.getString(R.string.image_upload_finished).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.pictures("hash-empty").length());
        // After the upload, the headline returns to the normal album list.
        assertEquals(context.getString(R.string.my_albums), me.meHeadline.getText().toString());
    }

    @Test
    public void aSubscribersImageWhoseSizeCantBeReadBringsTheSizeQuestion() throws Exception {
        // Shared through another app's FileProvider, it is kept as a content URI
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.FileProvider/pictures/shared.jpg"));
        MeActivity me = synced("code-ben", share).get();

        row(me, "Geburtstag Ben").performClick();
        settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The size question replaces the upload.
        assertEquals(context.getString(R.string.resize_dialog_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void overTheQuotaTheLimitDialogOffersThePackages() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(image("one.jpg"));
        images.add(image("two.jpg"));
        // Two fresh JPEGs shared together, as a gallery does with several images.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        // Clara keeps 2 of her 3 pictures and has no subscription
        MeActivity me = synced("code-clara", share).get();

        row(me, "Wanderung").performClick();
        settle();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The limit message is formatted with the count 3.
        assertEquals(context.getString(R.string.limitation_pictures, 3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button opens FormActivity on its packages view and finishes this screen.
        answer(AlertDialog.BUTTON_POSITIVE);

        Intent packages = shadowOf(me).getNextStartedActivity();
        assertEquals(FormActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals("packages", packages.getStringExtra("ViewType"));
        assertTrue(me.isFinishing());
        // Nothing is uploaded after the limit dialog, since no service was started.
        assertNull(shadowOf((Application) context).peekNextStartedService());
    }
}
