/*
 * Checks that a cancel broadcast to CancelUploadReceiver stops a running UploadService2 upload
 * after its first image. The test first fills the queue for an album through UploadQue, then runs
 * UploadService2 on the test thread with this class as its upload receiver. When a report shows
 * the first image finished, the callback sends the cancel broadcast and drains the main looper, so
 * the receiver handles it while the service is still inside onHandleIntent. The asserts then check
 * the last code, that only one picture reached the server, and that no uploaded notice was sent.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.aldatec.aldatec.StandInCase;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CancelUploadReceiverTest extends StandInCase implements UploadReceiver2.Receiver {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Built with a null handler; setUp routes its callbacks to onReceiveResultUpload of this test.
     */
    UploadReceiver2 receiver = new UploadReceiver2(null);
    final ArrayList<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        receiver.setReceiver(this);
    }

    @Override
    public void onReceiveResultUpload(int resultCode, Bundle resultData) {
        codes.add(resultCode);
        // With two images queued, this report of code 1, one uploaded and progress 100 is reached
        // after the first image, which is the point where the cancel must land.
        if (resultCode == 1 && resultData.getInt("uploaded") == 1 && resultData.getInt("progress") == 100) {
            // The user taps Cancel on the upload's notification (the extras MeAlbum2Activity gives it)
            context.sendBroadcast(new Intent(context, CancelUploadReceiver.class).putExtra("Action", "Cancel")
                    .putExtra("From", "Album").putExtra("AlbumHash", "hash-empty").putExtra("AlbumName", "Leeres Album")
                    .putExtra("NotificationID", 4721).putExtra("receiver", receiver));
            // Broadcasts are delivered on the main looper; draining it here runs
            // CancelUploadReceiver before this callback returns and the service goes on to the
            // second image.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Uri image(String name) throws Exception {
        // Any decodable JPEG works; an 800x600 solid colour keeps the file small.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void cancelStopsTheRunningUploadOfThatNotification() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        images.add(image("one.jpg"));
        images.add(image("two.jpg"));
        // This receiver is never given a callback, so the queue's answer is not used; the upload
        // intent below repeats the same album, notification id, MaxSize and count by hand.
        Intent queue = new Intent(context, UploadQue.class).putExtra("Code", "code-anna").putExtra("AlbumHash", "hash-empty")
                .putExtra("AlbumName", "Leeres Album").putExtra("MaxSize", 1920).putExtra("UploadType", 1)
                .putExtra("notificationId", 4721).putExtra("Orginal", false).putExtra("receiver", new UploadQueReceiver(null))
                .putExtra("AllUploads", 2).putParcelableArrayListExtra("Images", images);
        Robolectric.buildIntentService(UploadQue.class, queue).create().get().onHandleIntent(queue);

        Intent upload = new Intent(context, UploadService2.class).putExtra("Code", "code-anna").putExtra("AlbumHash", "hash-empty")
                .putExtra("AlbumName", "Leeres Album").putExtra("notificationId", 4721).putExtra("receiver", receiver)
                .putExtra("MaxSize", 1920).putExtra("AllUploads", 2);
        Robolectric.buildIntentService(UploadService2.class, upload).create().get().onHandleIntent(upload);

        // After the cancel, the last code reported must be 6.
        assertEquals(6, (int) codes.get(codes.size() - 1));
        assertEquals(1, server.pictures("hash-empty").length());
        // No uploaded notice may be sent for an upload that was canceled partway.
        assertEquals(0, server.uploadedNotices().length());
    }
}
