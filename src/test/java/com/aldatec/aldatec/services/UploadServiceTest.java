/*
 * Runs UploadService once under Robolectric for an upload of two images into one album and
 * collects every progress bundle its ResultReceiver gets. It then checks three things: the order
 * and content of those bundles, the notice the inherited server recorded for the upload, and that
 * the album list has been flagged for an update.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.util.Functions;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void walksTheImagesAndSendsTheUploadedNotice() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        // Only the file URIs are built; the test itself writes no image file into the cache
        // directory.
        images.add(Uri.fromFile(new File(context.getCacheDir(), "a.jpg")));
        images.add(Uri.fromFile(new File(context.getCacheDir(), "b.jpg")));
        final ArrayList<Bundle> progress = new ArrayList<>();
        Intent intent = new Intent(context, UploadService.class).putExtra("Code", "code-anna")
                .putExtra("AlbumHash", "hash-summer").putExtra("AlbumName", "Sommer am See").putExtra("NotificationId", 31)
                .putParcelableArrayListExtra("Images", images).putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Every progress report is expected to use the result code 1999.
                        assertEquals(1999, resultCode);
                        progress.add(resultData);
                    }
                });
        // The assertions read the results straight after this call, so the work and every receiver
        // call must be finished by the time it returns.
        Robolectric.buildIntentService(UploadService.class, intent).create().startCommand(0, 1);

        // Two images give three bundles. The first reports 0 uploaded images and the last reports
        // 2 with the text "Picture 2 of 2"; the middle one is not checked.
        assertEquals(3, progress.size());
        assertEquals(0, progress.get(0).getInt("uploadedImages"));
        assertEquals("Picture 2 of 2", progress.get(2).getString("text"));
        assertEquals(2, progress.get(2).getInt("uploadedImages"));
        JSONObject notice = server.uploadedNotices().getJSONObject(0);
        // The e-mail appears in none of the intent's extras, so the notice gets it from somewhere
        // other than the values set above.
        assertEquals("anna@example.com", notice.getString("Email"));
        assertEquals("hash-summer", notice.getString("AlbumHash"));
        // Count matches the two URIs put into the "Images" extra.
        assertEquals(2, notice.getInt("Count"));
        assertTrue(Functions.getUpdateAlbumList(context));
    }
}
