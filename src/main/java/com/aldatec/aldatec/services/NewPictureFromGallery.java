/*
 * Broadcast receiver that queues a newly taken gallery picture for automatic upload to the user's
 * sync album, then starts the upload. onReceive checks for an active network, and the private
 * upload step checks the stored auth code, sync album, upload option and subscription. It then
 * resolves the file path and starts UploadQue. UploadQue answers through onReceiveResultQue, which
 * on AlbumQueInserted calls the package-private upload to start UploadService2; that service's
 * results arrive in onReceiveResultUpload as toasts. The Context, Code and albumSyncItem fields
 * set during onReceive are read later by those callbacks, since the result receivers hold this
 * instance.
 */
package com.aldatec.aldatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.AlbumSyncItem;
import com.aldatec.aldatec.util.Functions;

import java.util.ArrayList;
import java.util.UUID;

public class NewPictureFromGallery extends BroadcastReceiver implements UploadQueReceiver.Receiver, UploadReceiver2.Receiver {

    AlbumSyncItem albumSyncItem;
    int albumSyncItemSettings;
    String Code;
    Context Context;
    UploadReceiver2 mReceiverUpload2;
    /**
     * Shared-preferences file and the key under which the auth code is read.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";

    boolean firstConnect = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops an ordered broadcast from reaching lower-priority receivers.
        abortBroadcast();
        Context = context;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No upload is attempted without an active network.
        if (cm.getActiveNetworkInfo() != null) {
            if(firstConnect) {
                upload(context, intent);
            }
        }
    }

    private void upload(Context context, Intent intent) {
        SharedPreferences sharedPref = context.getSharedPreferences(pref, Context.MODE_PRIVATE);

        // Without a stored auth code, or without a sync album, nothing is queued.
        Code = sharedPref.getString(prefAuthCode, null);
        if(Code == null){
            return;
        }
        albumSyncItem = Functions.getSyncAlbum(context);
        if(albumSyncItem == null){
            return;
        }
        /**
         * If the upload Option is 0 (Nothing) don't upload Photo
         */
        if (albumSyncItem.UploadOption == 0) {
            return;
        }

        /**
         * If the upload Option is 2 (Wifi) check if is Wifi connection
         */
        if (albumSyncItem.UploadOption == 2) {
            if (!Functions.WifiConnected(context)) {
                return;
            }
        }

        albumSyncItemSettings = Functions.getSyncAlbumSettings(context);
        int maxSize;
        boolean orginal = false;

        // Only subscribers upload. Setting 0 caps the size at 1920, and any other value gives 0,
        // which keeps the original; for example, setting 1 yields maxSize 0 and orginal true.
        if(Functions.getHasAbo(context)) {
            if (albumSyncItemSettings == 0) {
                maxSize = 1920;
            } else {
                maxSize = 0;
            }

            if (maxSize <= 0) {
                orginal = true;
            }

            // A random notification id is derived from a fresh UUID's hash and travels with the
            // queue and upload requests.
            int notifyId = UUID.randomUUID().hashCode();
            ArrayList<Uri> images = new ArrayList<>();

            // The Handler binds to the thread running onReceive, so results posted through this
            // receiver arrive on that thread.
            UploadQueReceiver mReceiverQue = new UploadQueReceiver(new Handler());
            mReceiverQue.setReceiver(this);

            Uri filePath = intent.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(filePath, null, null, null, null);
            // A picture the media store has no row for is not queued; the path, not the content
            // URI, is what gets queued.
            if (cursor == null) {
                return;
            }
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();

            // The list holds exactly this one picture, so AllUploads is 1.
            images.add(Uri.parse(picturePath));

            final Intent mServiceIntent = new Intent(Context, UploadQue.class);
            mServiceIntent.putExtra("Code", Code);
            mServiceIntent.putExtra("AlbumHash", albumSyncItem.AlbumHash);
            mServiceIntent.putExtra("AlbumName", "");
            mServiceIntent.putExtra("MaxSize", maxSize);
            // For this path, UploadType is fixed at 1 and AlbumName is left empty.
            mServiceIntent.putExtra("UploadType", 1);
            mServiceIntent.putExtra("notificationId", notifyId);
            mServiceIntent.putExtra("Orginal", orginal); // Dont resize image
            mServiceIntent.putExtra("receiver", mReceiverQue);
            mServiceIntent.putExtra("AllUploads", images.size());
            mServiceIntent.putParcelableArrayListExtra("Images", images);
            Context.startService(mServiceIntent);
        }
    }

    /**
     * Starts UploadService2 once UploadQue reports AlbumQueInserted. It passes the notification
     * id, size limit and total from the queue's reply, along with the sync album's hash and an
     * empty album name.
     */
    void upload(Bundle b, int notifyId, String AlbumHash, String AlbumName, int maxSize, int uploaded, int AllUploads) {

        // A new UploadReceiver2 on the current thread's Handler routes upload results back to
        // onReceiveResultUpload.
        mReceiverUpload2 = new UploadReceiver2(new Handler());
        mReceiverUpload2.setReceiver(this);

        Intent mServiceIntent = new Intent(Context, UploadService2.class);
        mServiceIntent.putExtra("Code", Code);
        mServiceIntent.putExtra("AlbumHash", albumSyncItem.AlbumHash);
        mServiceIntent.putExtra("AlbumName", "");
        mServiceIntent.putExtra("notificationId", notifyId);
        mServiceIntent.putExtra("receiver", mReceiverUpload2);
        mServiceIntent.putExtra("MaxSize", maxSize);
        mServiceIntent.putExtra("AllUploads", AllUploads);
        Context.startService(mServiceIntent);
    }

    @Override
    public void onReceiveResultQue(int resultCode, Bundle resultData) {
        // These defaults apply for keys missing from the reply, or when the bundle is null.
        String AlbumHash = "";
        int notifyId = 0;
        int uploaded = 0;
        int AllUploads = 0;
        int MaxSize = 0;
        String AlbumName= "";

        if (resultData != null) {
            if (resultData.containsKey("notificationId")) {
                notifyId = resultData.getInt("notificationId");
            }

            if (resultData.containsKey("AlbumHash")) {
                AlbumHash = resultData.getString("AlbumHash");
            }

            if (resultData.containsKey("AlbumName")) {
                AlbumName = resultData.getString("AlbumName");
            }

            if (resultData.containsKey("uploaded")) {
                uploaded= resultData.getInt("uploaded");
            }

            if (resultData.containsKey("AllUploads")) {
                AllUploads = resultData.getInt("AllUploads");
            }

            if (resultData.containsKey("MaxSize")) {
                MaxSize = resultData.getInt("MaxSize");
            }
        }

        // The queue's result code is compared with AlbumPicturesService's constants and with
        // UploadQue.AlbumQueInserted. Only the error code shows a toast, and only AlbumQueInserted
        // continues the upload.
        if (resultCode == AlbumPicturesService.PicturesErrorUpdate) {
            Toast.makeText(Context, Context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else if (resultCode == AlbumPicturesService.PicturesNoUpdate) {

        } else if (resultCode == AlbumPicturesService.PicturesUpdate) {

        } else if (resultCode == UploadQue.AlbumQueInserted) {
            upload(resultData, notifyId, AlbumHash, AlbumName, MaxSize, uploaded, AllUploads);
        }
    }

    @Override
    public void onReceiveResultUpload(int resultCode, Bundle resultData) {
        // 3: upload error, 4: upload finished
        if (resultCode == 3) {
            Toast.makeText(Context, Context.getResources().getString(R.string.image_upload_error), Toast.LENGTH_SHORT).show();

        } else if (resultCode == 4) {
            Toast.makeText(Context, Context.getResources().getString(R.string.image_upload_finished), Toast.LENGTH_SHORT).show();
        }
    }
}
