/*
 * Tests the upload of queued images from start to end. queue() runs UploadQue for two images and
 * keeps the bundle it answers with AlbumQueInserted, and upload() starts UploadService2 with
 * values read from that bundle, so upload() must come after queue(). The test class acts as both
 * receivers: every upload report is recorded, in order, in codes and results, and afterFirstImage
 * runs once a report shows the first image done, so a test can cancel the upload or fail the
 * server at that exact point. The three tests cover a full upload, a cancel between images, and a
 * failed upload that is resumed with DoSkip.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Joins UploadQue and UploadService2 as MeAlbum2Activity does: the queue's answer starts the upload
 * with the values it gives back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadService2Test extends StandInCase implements UploadQueReceiver.Receiver, UploadReceiver2.Receiver {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by onReceiveResultQue; without a prior queue() it stays null and upload() fails
     * with a NullPointerException.
     */
    Bundle queued;
    UploadReceiver2 receiver = new UploadReceiver2(null);
    final ArrayList<Integer> codes = new ArrayList<>();
    /**
     * Kept parallel to codes, so results.get(i) is the bundle that came with codes.get(i).
     */
    final ArrayList<Bundle> results = new ArrayList<>();
    /** Runs when the first image is done: a test's part of the host (the user taps cancel, the server fails). */
    Runnable afterFirstImage = () -> {};

    @Before
    public void setUp() throws Exception {
        receiver.setReceiver(this);
    }

    @Override
    public void onReceiveResultQue(int resultCode, Bundle resultData) {
        // Any other queue code is ignored; only the inserted answer carries the values upload()
        // needs.
        if (resultCode == UploadQue.AlbumQueInserted) {
            queued = resultData;
        }
    }

    @Override
    public void onReceiveResultUpload(int resultCode, Bundle resultData) {
        codes.add(resultCode);
        results.add(resultData);
        // With two queued images, this report of code 1, one uploaded and progress 100 comes once
        // the first image is done, before the second starts.
        if (resultCode == 1 && resultData.getInt("uploaded") == 1 && resultData.getInt("progress") == 100) {
            afterFirstImage.run();
        }
    }

    Uri image(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(file);
    }

    /** Queues two images for Anna's empty album: a large one with a taken date, a small one. */
    void queue(int notificationId) throws Exception {
        Uri large = image("large.jpg", 2400, 1800);
        ExifInterface exif = new ExifInterface(large.getPath());
        // The EXIF datetime tag uses colons in the date part; the first test expects the same
        // moment on the server in ISO form, with dashes and a T.
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:05:17 10:30:00");
        // saveAttributes writes the tag into the file itself, so the upload reads the date back
        // from disk.
        exif.saveAttributes();
        ArrayList<Uri> images = new ArrayList<>();
        images.add(large);
        images.add(image("small.jpg", 800, 600));

        UploadQueReceiver queReceiver = new UploadQueReceiver(null);
        queReceiver.setReceiver(this);
        Intent intent = new Intent(context, UploadQue.class);
        intent.putExtra("Code", "code-anna");
        intent.putExtra("AlbumHash", "hash-empty");
        intent.putExtra("AlbumName", "Leeres Album");
        intent.putExtra("MaxSize", 1920);
        intent.putExtra("UploadType", 1);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("Orginal", false);
        intent.putExtra("receiver", queReceiver);
        // AllUploads is the image count, 2 here, which the final progress label reports as its
        // total.
        intent.putExtra("AllUploads", images.size());
        intent.putParcelableArrayListExtra("Images", images);
        // The queue runs on the test thread, so its answer has set queued by the time this call
        // returns.
        Robolectric.buildIntentService(UploadQue.class, intent).create().get().onHandleIntent(intent);
    }

    void upload(boolean doSkip, int uploaded) {
        Intent intent = new Intent(context, UploadService2.class);
        intent.putExtra("Code", "code-anna");
        intent.putExtra("AlbumHash", queued.getString("AlbumHash"));
        intent.putExtra("AlbumName", queued.getString("AlbumName"));
        intent.putExtra("notificationId", queued.getInt("notificationId"));
        intent.putExtra("receiver", receiver);
        intent.putExtra("MaxSize", queued.getInt("MaxSize"));
        intent.putExtra("AllUploads", queued.getInt("AllUploads"));
        // Only the resume call passes DoSkip, along with the count already uploaded, which comes
        // from the error report's "uploaded" value.
        if (doSkip) {
            intent.putExtra("DoSkip", true);
            intent.putExtra("Uploaded", uploaded);
        }
        Robolectric.buildIntentService(UploadService2.class, intent).create().get().onHandleIntent(intent);
    }

    int last() {
        // Reads the last code reported; it throws if the service reported nothing.
        return codes.get(codes.size() - 1);
    }

    @Test
    public void uploadsTheQueuedImagesResizedWithTheirExifDate() throws Exception {
        queue(4711);
        upload(false, 0);

        assertEquals(1, (int) codes.get(0));
        assertEquals(4, last());
        // The final label pairs the finished count with the total: 2 of 2 images.
        assertEquals("2/2", results.get(results.size() - 1).getString("progressLabelTotalRight"));
        JSONArray pictures = server.pictures("hash-empty");
        assertEquals(2, pictures.length());
        // Both widths are joined and checked with contains, so the test does not depend on the
        // order in which the server lists the pictures.
        String sizes = pictures.getJSONObject(0).getInt("Width") + "," + pictures.getJSONObject(1).getInt("Width");
        // The 2400 px image went down to MaxSize, the 800 px one as it was
        assertTrue(sizes.contains("1920") && sizes.contains("800"));
        assertTrue(pictures.toString().contains("2020-05-17T10:30:00"));
        // One notice is expected for the whole batch, counting both images.
        assertEquals(2, server.uploadedNotices().getJSONObject(0).getInt("Count"));
        assertTrue(Functions.getUpdateAlbumList(context));
        // Once the upload finishes, the queue for notification 4711 must be empty.
        assertEquals(0, new DBHandler(context, null).getUploadQue(4711).size());
    }

    @Test
    public void canceledUploadStopsBetweenImages() throws Exception {
        // Canceled ids are kept for the process, so each test queues under its own id
        afterFirstImage = () -> UploadService2.Cancel(4712, "hash-empty", "Leeres Album", receiver);
        queue(4712);
        upload(false, 0);

        assertEquals(6, last());
        assertEquals(1, server.pictures("hash-empty").length());
        assertEquals(0, server.uploadedNotices().length());
        // The service must have cleared its running flag after stopping on the cancel.
        assertFalse(UploadService2.isRunning);
    }

    @Test
    public void failedUploadIsRetriedWithTheRestOnly() throws Exception {
        // The server fails the next UploadPicture request, which is the second image's.
        afterFirstImage = () -> server.failNext("UploadPicture");
        queue(4713);
        upload(false, 0);

        assertEquals(3, last());
        Bundle error = results.get(results.size() - 1);
        // The error report says one image got through; that count is passed back when resuming.
        assertEquals(1, error.getInt("uploaded"));
        assertEquals(1, server.pictures("hash-empty").length());

        // Cleared so that the resumed run does not make the server fail again.
        afterFirstImage = () -> {};
        upload(true, error.getInt("uploaded"));

        assertEquals(4, last());
        assertEquals(2, server.pictures("hash-empty").length());
        // Three requests: the first image, the failed second, and the retried second, so the first
        // image was not sent again.
        assertEquals(3, server.requestCount("UploadPicture"));
    }
}
