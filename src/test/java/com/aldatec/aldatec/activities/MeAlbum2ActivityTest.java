package com.aldatec.aldatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.FCM.FirebaseIntentServiceTest;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.services.AlbumPicturesService;
import com.aldatec.aldatec.services.AlbumService;
import com.aldatec.aldatec.services.UploadQue;
import com.aldatec.aldatec.services.UploadService2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeAlbum2ActivityTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    /**
     * For the static helpers, which have no test instance to take the context from.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        // The device plays the app's sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Frames run only as the test moves the clock on (setUp pauses the Choreographer), so a
     * spinner that turns without end, as Loading's does, does not keep the looper busy for ever.
     */
    static void frame() {
        // 20 ms of clock, about one frame at 60 frames a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** StandInCase.waitFor a frame at a time, so that a state that lasts a few frames is seen. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s are wall clock. The background threads that the sleep lets run do not move the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives the service and network threads time; the frame then delivers what
            // they posted to the main looper.
            Thread.sleep(20);
            frame();
        }
        // Also reached at the deadline, so a timeout fails here with the condition's last value.
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the service the app started last, as the system does: on the service's own thread. */
    static void runService(Class<? extends IntentService> service) throws InterruptedException {
        // A service can be started from a background thread, so the start is awaited before it is
        // taken.
        waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // startCommand(0, 1): no flags and start id 1; the IntentService runs the intent on its
        // worker thread.
        Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
    }

    static Predicate<View> text(String text) {
        return v -> text.equals(String.valueOf(v.getContentDescription()))
                || v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /** Signs in, syncs the album list and taps the album, as the account would; the album screen's intent. */
    static Intent albumIntent(String code, String name) throws Exception {
        app().getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", code).commit();
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        runService(AlbumService.class);
        waitFor(() -> !me.BackgroundTaskStarted && find(me.albumList, text(name)) != null);
        View row = find(me.albumList, text(name));
        // The click must reach the grid's own child, the cell, not the view holding the name
        // inside it.
        while (row.getParent() != me.albumList) {
            row = (View) row.getParent();
        }
        row.performClick();
        // MeActivity starts the album screen for result; its intent is what open() takes.
        return shadowOf(me).getNextStartedActivityForResult().intent;
    }

    /** The album screen after its first open has fetched the pictures. */
    static MeAlbum2Activity open(Intent intent) throws Exception {
        MeAlbum2Activity album = Robolectric.buildActivity(MeAlbum2Activity.class, intent).setup().get();
        runService(AlbumPicturesService.class);
        // A first thumbnail means the fetched pictures have been bound.
        waitFor(() -> find(album.albumList, v -> v.getId() == R.id.photoThumb) != null);
        return album;
    }

    /**
     * IDs in the list's order, space separated, e.g. "101 102 104 103".
     */
    static String ids(ArrayList<PhotoItem> items) {
        StringBuilder ids = new StringBuilder();
        for (PhotoItem item : items) {
            ids.append(item.ID).append(' ');
        }
        return ids.toString().trim();
    }

    /**
     * A pull down on the list, as a finger does it. The layout then calls its listener when the
     * spinner's animation ends, which takes drawn frames that Robolectric does not make: the test
     * calls it in the animation's place.
     */
    static void pull(SwipeRefreshLayout view) throws Exception {
        // One gesture: every event shares down time t, and each move comes y ms after it.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // 40 moves of 20 px, from y 220 to 1000, well past the distance that starts a refresh.
        for (int y = 220; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
        // The drag has set the layout refreshing; only the listener call is left to the animation.
        assertTrue(view.isRefreshing());
        // mListener is private to SwipeRefreshLayout; a rename in the library breaks this line.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    @Test
    public void firstOpenFetchesThePicturesGridOrListIsKeptPerAlbumAndPullRefreshes() throws Exception {
        Intent intent = albumIntent("code-anna", "Sommer am See");
        MeAlbum2Activity album = open(intent);

        assertEquals(4, album.photoItemsBig.size());
        assertEquals(View.GONE, album.noPictures.getVisibility());
        // Grid: by the day taken, no headers
        assertEquals("101 102 104 103", ids(album.photoItemsBig));
        assertFalse(album.adapter.getItem(0).Header);

        // The list button switches to rows under headers, in the order 101 102 103 104.
        album.list.performClick();
        frame();
        assertTrue(album.adapter.getItem(0).Header);
        assertEquals("101 102 103 104", ids(album.photoItemsBig));

        // Ben, an admin, removes a picture; pulling the list down fetches the album again, still as list
        removeAs("code-ben", "hash-summer", 102);
        pull(album.swipeRefreshLayout);
        runService(AlbumPicturesService.class);
        // Both are awaited: the new pictures, and the spinner stopped by the fetch.
        waitFor(() -> album.photoItemsBig.size() == 3 && !album.swipeRefreshLayout.isRefreshing());
        assertEquals("101 103 104", ids(album.photoItemsBig));

        // Opened again, the album keeps its list; another album still shows as grid
        MeAlbum2Activity again = Robolectric.buildActivity(MeAlbum2Activity.class, intent).setup().get();
        waitFor(() -> again.adapter != null);
        assertTrue(again.adapter.getItem(0).Header);
        // Another album's hash gives the default grid.
        assertTrue(Robolectric.buildActivity(MeAlbum2Activity.class, new Intent(intent).putExtra("AlbumHash", "hash-empty")).setup().get().showAsGrid);
    }

    @Test
    public void anAlbumNotStoredHereYetOpensWithoutFailing() throws Exception {
        app().getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-anna").commit();
        ActivityController<MeAlbum2Activity> controller = Robolectric.buildActivity(MeAlbum2Activity.class,
                new Intent().putExtra("AlbumHash", "hash-summer")).setup();

        // Its settings can't open yet
        controller.get().menu.performClick();
        // The settings need the stored album, so nothing starts.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // A flagged participant list is fetched on resume
        Functions.setUpdateAlbumSpreadList(context);
        controller.pause().resume();
        // The flag is cleared once the list is fetched.
        waitFor(() -> !Functions.getUpdateAlbumSpreadList(context));
        // A notice reopens the screen for another album that is not stored either
        controller.newIntent(new Intent().putExtra("AlbumHash", "hash-birthday"));
        // With no stored album, its ID stays 0.
        assertEquals(0, controller.get().AlbumID);
    }

    @Test
    public void aPushForAnotherAlbumMakesThatAlbumFetchOnItsNextOpen() throws Exception {
        Intent summer = albumIntent("code-anna", "Sommer am See");
        // The empty album open makes hash-summer another album for the push.
        emptyAlbum();
        FirebaseIntentServiceTest.deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("type", "addNewPhotos")
                .putExtra("albumHash", "hash-summer").putExtra("icon", server.baseUrl() + "media/s_profile_clara.jpg")
                .putExtra("parameter1", "Clara Dietz").putExtra("parameter2", "4").putExtra("parameter3", "Sommer am See"));
        // The open album is fetched again at once
        runService(AlbumPicturesService.class);

        // Four pictures, fetched anew on this open.
        assertEquals(4, open(summer).photoItemsBig.size());
    }

    @Test
    public void twoSelectedPhotosAreSharedInOneChooser() throws Exception {
        GalleryActivityTest.storageAndProviders();
        MeAlbum2Activity album = open(albumIntent("code-anna", "Sommer am See"));
        // Grid rows: 101 alone, 102 with 104
        find(album.albumList, v -> v.getId() == R.id.photoThumb).performLongClick();
        find(album.albumList, v -> v.getId() == R.id.photoThumb2).performClick();
        frame();
        // The screens started so far are left behind
        while (shadowOf(album).getNextStartedActivity() != null) {
        }
        find(album.getWindow().getDecorView(), text(context.getString(R.string.menu_share))).performClick();

        waitFor(() -> shadowOf(album).peekNextStartedActivity() != null);
        // The chooser carries the SEND_MULTIPLE intent in EXTRA_INTENT, as Intent.createChooser
        // builds it.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> names = new ArrayList<>();
        for (Uri stream : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each stream must open through the content resolver and decode as an image.
            assertNotNull(BitmapFactory.decodeStream(context.getContentResolver().openInputStream(stream)));
            names.add(stream.getLastPathSegment());
        }
        // Sorted so the check does not depend on the order of the streams.
        Collections.sort(names);
        assertEquals("[p101.jpg, p104.jpg]", names.toString());
    }

    static Uri image(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(file);
    }

    /** Anna's empty album after its first open. */
    static MeAlbum2Activity emptyAlbum() throws Exception {
        // albumIntent signs in as code-anna each time it runs.
        MeAlbum2Activity album = Robolectric.buildActivity(MeAlbum2Activity.class, albumIntent("code-anna", "Leeres Album")).setup().get();
        runService(AlbumPicturesService.class);
        waitFor(() -> album.noPictures.getVisibility() == View.VISIBLE);
        return album;
    }

    /** Photos chosen in the picker; the queue's answer shows the progress dialog and starts the upload. */
    static void pick(MeAlbum2Activity album, String... names) throws Exception {
        album.addPhotoAlbum.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<Image> chosen = new ArrayList<>();
        for (String name : names) {
            // Image takes the name and the file path of the picture just written.
            chosen.add(new Image(name, image(name).getPath()));
        }
        // The picker's result carries the chosen images under "images".
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", chosen));
        runService(UploadQue.class);
        dialogShown(album);
    }

    /** The upload's progress dialog, once shown: its buttons are wired then, Close hidden while it runs. */
    static void dialogShown(MeAlbum2Activity album) throws Exception {
        // Close, the positive button, shows only once the upload ends.
        waitFor(() -> album.ProgressDialog != null && album.ProgressDialog.isShowing()
                && album.ProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.GONE);
    }

    /** The text of the upload's notification, once there is one. */
    static String notice() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // An empty string before any notification, so callers can test it with equals or
        // startsWith at once.
        return all.isEmpty() ? "" : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static Notification notification() {
        // The first notification; throws when there is none.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void photosFromThePickerAndTheCameraAreUploadedWithTheProgressDialogOrInBackground() throws Exception {
        MeAlbum2Activity album = emptyAlbum();

        pick(album, "one.jpg", "two.jpg");
        runService(UploadService2.class);
        // The dialog's title turns to the finished text, and Close then shows.
        waitFor(() -> context.getString(R.string.image_upload_finished).equals(String.valueOf(shadowOf(album.ProgressDialog).getTitle())));
        assertEquals(View.VISIBLE, album.ProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(2, server.pictures("hash-empty").length());
        // The album is fetched again and shows the new photos as a list
        runService(AlbumPicturesService.class);
        waitFor(() -> album.photoItemsBig.size() == 2);
        // The finished upload has switched the album to the list.
        assertFalse(album.showAsGrid);

        // The camera, once the user allows it; its thumbnail goes up in the background
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without an activity for ACTION_IMAGE_CAPTURE, the camera can't be started.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        album.addDirectPhotoAlbum.performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(album).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric records the request but does not answer it, so the test delivers the result
        // itself.
        album.onRequestPermissionsResult(MeAlbum2Activity.CAMERA_PERM_REQUEST_CODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera's answer: a 320×240 thumbnail under "data".
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        runService(UploadQue.class);
        dialogShown(album);
        // The negative button sends the upload into the background; the notification takes over
        // from the dialog.
        album.ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(context.getString(R.string.please_wait), notice());
        runService(UploadService2.class);
        waitFor(() -> notice().startsWith(context.getString(R.string.image_upload_finished)));
        assertEquals(3, server.pictures("hash-empty").length());

        // The list the finished upload switched to stays a list when photos are deleted from it
        waitFor(() -> find(album.albumList, v -> v.getId() == R.id.photoThumb) != null);
        find(album.albumList, v -> v.getId() == R.id.photoThumb).performLongClick();
        find(album.albumList, v -> v.getId() == R.id.photoThumb2).performClick();
        frame();
        find(album.getWindow().getDecorView(), text(context.getString(R.string.menu_delete))).performClick();
        waitFor(() -> context.getString(R.string.choosed_images_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(album.adapter.getItem(0).Header);
    }

    /** One photo sent in the background, and the server fails it: the error notification. */
    Notification failedInBackground() throws Exception {
        MeAlbum2Activity album = emptyAlbum();
        pick(album, "one.jpg");
        album.ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Only the next UploadPicture fails; a retry goes through.
        server.failNext("UploadPicture");
        runService(UploadService2.class);
        waitFor(() -> context.getString(R.string.image_upload_error).equals(notice()));
        Notification error = notification();
        // The error notification's actions: cancel first, retry second.
        assertEquals(context.getString(R.string.cancel), error.actions[0].title.toString());
        assertEquals(context.getString(R.string.image_upload_retry), error.actions[1].title.toString());
        return error;
    }

    @Test
    public void failedBackgroundUploadIsRetriedFromItsNotification() throws Exception {
        Notification error = failedInBackground();

        error.actions[1].actionIntent.send();
        runService(UploadService2.class);
        waitFor(() -> notice().startsWith(context.getString(R.string.image_upload_finished)));
        assertEquals(1, server.pictures("hash-empty").length());
    }

    @Test
    public void cancelFromTheNotificationEndsTheUpload() throws Exception {
        Notification error = failedInBackground();

        error.actions[0].actionIntent.send();
        waitFor(() -> context.getString(R.string.image_upload_canceled).equals(notice()));
        // The canceled notice has no actions left.
        assertEquals(0, notification().actions == null ? 0 : notification().actions.length);
        // A retry from the old notification no longer sends anything
        error.actions[1].actionIntent.send();
        runService(UploadService2.class);
        // The queue empties without a send: the one request counted is still the failed one.
        waitFor(() -> new DBHandler(context, null).getUploadQue(0).isEmpty());
        assertEquals(1, server.requestCount("UploadPicture"));
        assertEquals(0, server.pictures("hash-empty").length());
    }

    /**
     * Null when the account's list has no album with that hash.
     */
    static JSONObject albumRow(ApiServer server, String email, String hash) throws Exception {
        JSONArray albums = server.albumsOf(email);
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getString("Hash").equals(hash)) {
                return albums.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void selectedPhotosBecomeTheCoverOrAreDeletedHereAndOnTheServer() throws Exception {
        MeAlbum2Activity album = open(albumIntent("code-anna", "Sommer am See"));
        View decor = album.getWindow().getDecorView();
        // Grid rows: 101 alone, 102 with 104, 103 alone
        View first = find(album.albumList, v -> v.getId() == R.id.photoThumb);
        View secondOfRow = find(album.albumList, v -> v.getId() == R.id.photoThumb2);
        // The spinner shown while a request runs.
        View loading = album.findViewById(R.id.loading);
        String noConnection = context.getString(R.string.no_internet_connection);

        // Selected and unselected again, a photo shows no check mark
        first.performLongClick();
        frame();
        first.performClick();
        frame();
        // Toggled off, the first photo's check mark is gone again.
        assertEquals(View.GONE, ((View) first.getParent()).findViewById(R.id.photoCheckbox).getVisibility());

        // While the server fails, the cover is not set: the user is told, and no spinner stays
        server.failNext("SetImageAsStandard");
        secondOfRow.performLongClick();
        frame();
        find(decor, text(context.getString(R.string.menu_set_as_standard))).performClick();
        waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // Three more seconds of clock, so a spinner shown late would be visible now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, loading.getVisibility());

        secondOfRow.performLongClick();
        frame();
        find(decor, text(context.getString(R.string.menu_set_as_standard))).performClick();
        // Two requests: the failed one and this one. The album list is then flagged for a new
        // sync.
        waitFor(() -> server.requestCount("SetImageAsStandard") == 2 && Functions.getUpdateAlbumList(context));
        // secondOfRow is photo 104, the second cell of the row it shares with 102.
        assertEquals("p104.jpg", albumRow(server, "anna@example.com", "hash-summer").getString("Picture"));

        first.performLongClick();
        // 101 and 104 are selected.
        secondOfRow.performClick();
        frame();
        assertEquals(View.VISIBLE, ((View) secondOfRow.getParent()).findViewById(R.id.photoCheckbox2).getVisibility());
        // A delete the server fails is told, the spinner goes, and the album is fetched on its next open
        server.failNext("RemoveImages");
        find(decor, text(context.getString(R.string.menu_delete))).performClick();
        waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading.getVisibility());
        // The failed delete flags the album to fetch its photos again.
        assertTrue(Functions.getSyncPhotoList(context, true, "hash-summer"));

        // Again, and the user leaves the selection before the server answers
        synchronized (server) {
            find(decor, text(context.getString(R.string.menu_delete))).performClick();
            album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }

        // 102 and 103 left share one row
        waitFor(() -> album.adapter.getCount() == 1);
        assertEquals("102 103", ids(new DBHandler(context, null).getPhotosOfAlbum(11, null, null, DBHandler.ALBUM_PICTURES_COLUMN_ID)));
        assertEquals(2, server.pictures("hash-summer").length());

        // Deleting the last two empties the album, and the screen says so
        frame();
        find(album.albumList, v -> v.getId() == R.id.photoThumb).performLongClick();
        find(album.albumList, v -> v.getId() == R.id.photoThumb2).performClick();
        frame();
        find(decor, text(context.getString(R.string.menu_delete))).performClick();
        waitFor(() -> album.noPictures.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.currently_no_picture_to_show), album.noPicturesText.getText().toString());
    }
}
