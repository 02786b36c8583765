/*
 * Follows a new camera picture from the ACTION_NEW_PICTURE broadcast, through
 * NewPictureFromGallery and the UploadQue and UploadService2 services it leads to, and on to the
 * server. takePicture plays the camera, runService plays the system by running the next started
 * service, and network() sets the active connection type. The single test walks through its cases
 * in order: no subscription, mobile data, wifi, and a media-store entry that does not exist. Each
 * case where nothing may be sent checks that no service was started.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.util.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPictureFromGalleryTest extends StandInCase {

    Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Ben is signed in; new camera pictures go to his album, over wifi only, resized
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-ben")
                .putString("com.aldatec.app.SyncAlbumHash", "hash-birthday")
                .putInt("com.aldatec.app.SyncAlbumUploadOption", 2)
                .putInt("com.aldatec.app.SyncAlbumSettings", 0).commit();
    }

    /** The camera's part: stores the picture, adds it to the media store and broadcasts it. */
    void takePicture() throws Exception {
        // The media store row comes first, so the broadcast carries a content URI that the
        // receiver can resolve and read.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "camera.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // At 2400 pixels the picture is wider than the 1920 the test expects on the server, so the
        // stored width shows whether it was scaled down.
        Bitmap bitmap = Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Robolectric keeps only the actions of a manifest receiver's filter (not its image/* type),
        // so the broadcast names its receiver
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE).setDataAndType(uri, "image/jpeg")
                .setClass(context, NewPictureFromGallery.class));
        // Draining the main looper delivers the broadcast, so any service the receiver starts is
        // recorded before the test checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's part: runs the service the app started last. */
    void runService(Class<? extends IntentService> service) {
        // getNextStartedService removes the intent it returns, so each call consumes one start,
        // and a later assertNull sees only starts made after it.
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // startCommand hands the intent to the service as the system would, and the following idle
        // runs main-thread work it posted, such as the toast checked below.
        Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected active network of the given type; the receiver's network check reads
        // this.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void newCameraPictureGoesToTheSyncAlbum() throws Exception {
        // Without a subscription nothing is sent
        network(ConnectivityManager.TYPE_WIFI);
        takePicture();
        // A null here means the receiver started nothing for this picture, because the
        // subscription flag is still false.
        assertNull(shadowOf(context).getNextStartedService());

        // On mobile data a wifi-only album waits
        Functions.setHasAbo(context, true);
        network(ConnectivityManager.TYPE_MOBILE);
        // The subscription is now on, but with mobile data active, again no service may start.
        takePicture();
        assertNull(shadowOf(context).getNextStartedService());

        network(ConnectivityManager.TYPE_WIFI);
        takePicture();
        // The two runService calls follow the order of the starts: the queue first, then the
        // upload it hands on to.
        runService(UploadQue.class);
        runService(UploadService2.class);

        assertEquals(2, server.pictures("hash-birthday").length());
        // The first stored picture must be 1920 pixels wide, which for a 2400-pixel source means
        // it was scaled.
        assertEquals(1920, server.pictures("hash-birthday").getJSONObject(0).getInt("Width"));
        assertEquals("Upload finished", ShadowToast.getTextOfLatestToast());

        // A picture the media store no longer has is not sent
        context.sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE).setDataAndType(Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999"), "image/jpeg").setClass(context, NewPictureFromGallery.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedService());
    }
}
