/*
 * Tests GalleryActivity as it is opened by tapping a photo thumbnail on MeAlbum2Activity. It
 * checks the page caption, the delete and report buttons for each picture, deletion on both the
 * server and the local database, downloading into external Downloads, sharing through the app's
 * FileProvider, and loading an HD picture. Before each test, frames are paused, and the storage
 * directory and the manifest's content providers are set up. The album helpers come from
 * MeAlbum2ActivityTest. Native graphics mode runs Android's real graphics code for the bitmaps
 * that the gallery loads.
 */
package com.aldatec.aldatec.activities;

import static com.aldatec.aldatec.activities.MeAlbum2ActivityTest.albumIntent;
import static com.aldatec.aldatec.activities.MeAlbum2ActivityTest.frame;
import static com.aldatec.aldatec.activities.MeAlbum2ActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.GenericFileProvider;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest extends StandInCase {

    /**
     * A static field, so every test in the process uses the same directory.
     */
    static Path storage;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // With frames paused, the base class's waitFor moves the clock 100 ms at a time, and
        // frames then run only as that clock moves.
        ShadowChoreographer.setPaused(true);
        storageAndProviders();
    }

    /** The device's storage, and the manifest's providers, which the system creates at start. */
    static void storageAndProviders() throws Exception {
        // One external storage with its Downloads folder in it, as on a device; the same one for
        // every test, as FileProvider keeps the paths it has read for the process
        if (storage == null) {
            // The directory is created only once and is never replaced, because FileProvider has
            // already read its paths for this directory.
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        // Both the storage root and the public directory point at the same folder, so
        // DIRECTORY_DOWNLOADS resolves to a folder inside it.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatec.aldatec.com.squareup.picasso");
        // The provider is resolved with GET_META_DATA so that FileProvider can read its path
        // configuration; this authority is the one the share test expects in the content URI.
        Robolectric.buildContentProvider(GenericFileProvider.class).create(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider("com.aldatec.aldatec.com.aldatec.aldatec.provider", PackageManager.GET_META_DATA));
    }

    /** The gallery as a tap on a photo of the album screen opens it. */
    GalleryActivity gallery(String code, int thumbId) throws Exception {
        // The album screen is opened as the member with the given code, since the set of pictures
        // that member may delete depends on who the member is.
        MeAlbum2Activity album = open(albumIntent(code, "Sommer am See"));
        // The thumbnail is found in albumList by its view ID; the first match, depth first, is
        // tapped.
        find(album.albumList, v -> v.getId() == thumbId).performClick();
        ShadowActivity.IntentForResult tap = shadowOf(album).getNextStartedActivityForResult();
        // The tap must start the gallery with request code 1013; the result that the gallery
        // returns then goes back under that code.
        assertEquals(1013, tap.requestCode);
        return Robolectric.buildActivity(GalleryActivity.class, tap.intent).setup().get();
    }

    @Test
    public void captionFollowsPagingReportOpensTheFormAndDeleteRemovesTheOwnPicture() throws Exception {
        // Clara may delete only her own picture, 104: the second of the grid's second row
        GalleryActivity gallery = gallery("code-clara", R.id.photoThumb2);
        // Thumbnail 2 opens the third of four pictures, so the caption reads "3/4", and the delete
        // button shows because this picture is the member's own.
        assertEquals("3/4", gallery.galleryCaption.getText().toString());
        assertEquals(View.VISIBLE, gallery.galleryDelete.getVisibility());

        gallery.viewPager.setCurrentItem(3);
        // On index 3, the caption reads "4/4", and the delete button is hidden because that
        // picture, 103, belongs to someone else.
        assertEquals("4/4", gallery.galleryCaption.getText().toString());
        assertEquals(View.GONE, gallery.galleryDelete.getVisibility());
        gallery.galleryReport.performClick();
        ShadowActivity.IntentForResult report = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(FormActivity.class.getName(), report.intent.getComponent().getClassName());
        assertEquals("report_image", report.intent.getStringExtra("ViewType"));
        // The report form is started for the picture on the current page.
        assertEquals(103, report.intent.getIntExtra("PictureID", 0));

        gallery.viewPager.setCurrentItem(2);
        gallery.galleryDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        // After the delete, the caption counts three pictures and stays on the third one.
        assertEquals("3/3", gallery.galleryCaption.getText().toString());
        waitFor(() -> server.pictures("hash-summer").length() == 3);
        // The app's database must also hold three pictures for the album, not only the server.
        assertEquals(3, new DBHandler(context, null).getPhotosOfAlbum(11, null, null, DBHandler.ALBUM_PICTURES_COLUMN_ID).size());
        gallery.galleryClose.performClick();
        // Closing the gallery after a delete returns RESULT_OK with Update=true to the album
        // screen.
        assertTrue(shadowOf(gallery).getResultIntent().getBooleanExtra("Update", false));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void deletingTheFirstPictureSetsTheButtonsForTheNextOne() throws Exception {
        // Ben leaves 104 (Clara's) and 103 (not hers) in the album
        removeAs("code-ben", "hash-summer", 101);
        // The other member deletes two pictures through the server, so the album screen the test
        // then opens shows only two.
        removeAs("code-ben", "hash-summer", 102);
        GalleryActivity gallery = gallery("code-clara", R.id.photoThumb);
        // The first thumbnail now opens picture 1 of 2, which is the member's own.
        assertEquals("1/2", gallery.galleryCaption.getText().toString());

        gallery.galleryDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals("1/1", gallery.galleryCaption.getText().toString());
        // Once the first picture is deleted, the only one left belongs to another member, so the
        // buttons swap: delete is hidden and report is shown.
        assertEquals(View.GONE, gallery.galleryDelete.getVisibility());
        assertEquals(View.VISIBLE, gallery.galleryReport.getVisibility());
    }

    @Test
    public void downloadWritesTheFileShareSendsAContentUriAndHdLoads() throws Exception {
        // 101, kept as original, is the first photo
        GalleryActivity gallery = gallery("code-anna", R.id.photoThumb);
        // The pager creates its pages only when they are needed, so the test waits for the page
        // tagged for index 0 before looking inside it.
        waitFor(() -> gallery.viewPager.findViewWithTag("gallery_item_0") != null);
        TextView loadHD = gallery.viewPager.findViewWithTag("gallery_item_0").findViewById(R.id.loadHD);
        // Shown once the medium picture has come from the server
        waitFor(() -> loadHD.getVisibility() == View.VISIBLE);

        gallery.galleryDownload.performClick();
        // The download is expected in the Downloads folder under the name xl_p101.jpg.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "xl_p101.jpg");
        waitFor(() -> context.getString(R.string.picture_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // A length greater than zero shows that bytes were written, not just an empty file
        // created.
        assertTrue(file.length() > 0);

        // Screens started so far (the album, the gallery) are left behind
        while (shadowOf(gallery).getNextStartedActivity() != null) {
        }
        gallery.galleryShare.performClick();
        // peek leaves the intent in the queue, so that getNextStartedActivity can take it on the
        // next line.
        waitFor(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.aldatec.aldatec.com.aldatec.aldatec.provider", stream.getAuthority());
        // Reading through the content resolver shows that the provider serves the shared file;
        // read returns -1 only for an empty stream.
        assertTrue(context.getContentResolver().openInputStream(stream).read() >= 0);

        // Counting requests to the media path before and after the click shows that the HD load
        // fetched exactly one more file.
        int before = server.requestCount("media");
        loadHD.performClick();
        waitFor(() -> context.getString(R.string.loaded_hd_picture).equals(loadHD.getText().toString()));
        // When the load is done, the progress bar is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, gallery.progressBar.getVisibility());
        assertEquals(before + 1, server.requestCount("media"));
    }
}
