/*
 * Broadcast receiver that turns a cancel broadcast into a call to UploadService2.Cancel. The call
 * gets the notification id, album hash, album name and result receiver taken from the intent
 * extras.
 */
package com.aldatec.aldatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;

public class CancelUploadReceiver extends BroadcastReceiver {
    String Code, AlbumHash, AlbumName;

    Context context;

    ResultReceiver receiver;

    int NotificationID, uploadType = 0;
    /**
     * Defaults used when the broadcast omits MaxSize or Orginal.
     */
    int maxSize = 1920;
    boolean orginal = false;
    Intent mServiceIntent;

    ArrayList<Uri> imageUris;


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle b = intent.getExtras();

        // With no extras, Cancel is still called with whatever the fields hold; for a fresh
        // receiver that is 0 and nulls.
        if (b != null) {

            if (b.containsKey("AlbumHash")) {
                AlbumHash = b.getString("AlbumHash");
            }

            if (b.containsKey("Code")) {
                Code = b.getString("Code");
            }

            if (b.containsKey("Images")) {
                imageUris = b.getParcelableArrayList("Images");
            }

            if (b.containsKey("AlbumName")) {
                AlbumName = b.getString("AlbumName");
            }

            if (b.containsKey("UploadType")) {
                uploadType = b.getInt("UploadType");
            }

            if (b.containsKey("MaxSize")) {
                maxSize = b.getInt("MaxSize");
            }

            if (b.containsKey("Orginal")) {
                orginal = b.getBoolean("Orginal");
            }

            if (b.containsKey("NotificationID")) {
                NotificationID = b.getInt("NotificationID");
            }

            receiver = intent.getParcelableExtra("receiver");

        }

        // Cancel is invoked on the class, so no service instance is needed here.
        UploadService2.Cancel(NotificationID, AlbumHash, AlbumName, receiver);
    }
}
