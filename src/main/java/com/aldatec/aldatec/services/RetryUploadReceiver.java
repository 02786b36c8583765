/*
 * Receives a broadcast and copies the upload parameters found in its extras into instance fields.
 * A key that is absent leaves its field at the default shown below, and a missing Bundle leaves
 * every field untouched.
 */
package com.aldatec.aldatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class RetryUploadReceiver extends BroadcastReceiver{
    /**
     * Stays 1920 unless the intent carries "MaxSize".
     */
    int maxSize = 1920;
    int NotificationID = 0;

    Intent mServiceIntent;

    int uploadType;

    String albumHash;
    String code;
    ArrayList<Uri> imageUris;
    String albumName;

    Context context;

    boolean orginal = false;

    /**
     * Extra keys are case-sensitive and must match exactly, including "Orginal" and
     * "NotificationID". Note that UploadService reads "NotificationId".
     */
    @Override
    public void onReceive(Context con, Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null){
            if(extras.containsKey("AlbumHash")){
                this.albumHash = extras.getString("AlbumHash");
            }

            if(extras.containsKey("Code")){
                this.code = extras.getString("Code");
            }

            if(extras.containsKey("Images")){
                this.imageUris = extras.getParcelableArrayList("Images");
            }

            if(extras.containsKey("AlbumName")){
                this.albumName = extras.getString("AlbumName");
            }

            if(extras.containsKey("UploadType")){
                this.uploadType = extras.getInt("UploadType");
            }

            if(extras.containsKey("MaxSize")){
                this.maxSize = extras.getInt("MaxSize");
            }

            if(extras.containsKey("Orginal")){
                this.orginal = extras.getBoolean("Orginal");
            }

            if(extras.containsKey("NotificationID")){
                this.NotificationID = extras.getInt("NotificationID");
            }
        }
    }

}
