/*
 * Reads upload parameters from intent extras on the IntentService worker thread. It reports
 * progress to a caller-supplied ResultReceiver under code 1999 and walks the image URIs,
 * collecting each image's EXIF fields into a parameter list. When the loop finishes, it flags the
 * album list for update and sends a request that names the code, album hash and image count. The
 * static volatile shouldContinue lets other threads stop the loop between images.
 */
package com.aldatec.aldatec.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.ParameterItem;
import com.aldatec.aldatec.fragments.ProgressDialogFragment;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.RequestTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class UploadService extends IntentService{

    String finishText;

    Activity activity;

    String FromType = "";
    AlertDialog dialog;
    ProgressDialogFragment progressDialog;

    int Available = 0;
    int MaxPictures = 0;
    int MaxSize = 1920;

    AlertDialog.Builder builder;

    String AlbumHash;
    String Code;

    Context context;

    ArrayList<Uri> imageUris;
    boolean HasAbo = false;
    String AlbumName;
    int NotificationId;
    Bundle data;

    NotificationManager mNotificationManager;

    /**
     * Checked before each image. It is reset to true only when a new service instance is
     * constructed.
     */
    public volatile static boolean shouldContinue = true;
    /**
     * Its current value is copied into every progress bundle.
     */
    public volatile static boolean inBackground = false;

    public UploadService() {
        super("UploadService");
        UploadService.shouldContinue = true;
        UploadService.inBackground = false;
    }

    /**
     * The intent must carry "Images" and a "receiver" ResultReceiver, because both are
     * dereferenced unconditionally. Fields persist on the instance, so a key absent from a later
     * intent keeps the value from an earlier one.
     */
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        context = getApplicationContext();
        HasAbo = Functions.getHasAbo(context);

        if(extras != null){
            if(extras.containsKey("Available")){
                Available = extras.getInt("Available");
            }

            if(extras.containsKey("MaxSize")){
                MaxSize = extras.getInt("MaxSize");
            }

            if(extras.containsKey("MaxPictures")){
                MaxPictures = extras.getInt("MaxPictures");
            }

            if(extras.containsKey("AlbumHash")){
                AlbumHash = extras.getString("AlbumHash");
            }

            if(extras.containsKey("Code")){
                Code = extras.getString("Code");
            }

            if(extras.containsKey("Images")){
                imageUris = extras.getParcelableArrayList("Images");
            }

            if(extras.containsKey("AlbumName")){
                AlbumName = extras.getString("AlbumName");
            }

            if(extras.containsKey("NotificationId")){
                NotificationId = extras.getInt("NotificationId");
            }

            if(extras.containsKey("FromType")){
                FromType = extras.getString("FromType");
            }
        }

        // The initial text reports 0 of N images.
        finishText = context.getResources().getString(R.string.upload_text_picture, 0, imageUris.size());

        String finishedTextAll = context.getResources().getString(R.string.finished_upload_process);
        String uploadText = context.getResources().getString(R.string.upload_text);

        ResultReceiver r = intent.getParcelableExtra("receiver");

        data = new Bundle();
        data.putString("text", finishText);
        data.putString("title", this.AlbumName);
        data.putString("albumHash", this.AlbumHash);
        data.putInt("allImages", this.imageUris.size());
        data.putInt("uploadedImages", 0);
        data.putBoolean("inBackground", this.inBackground);
        data.putInt("notificationId", this.NotificationId);
        data.putString("textUploadPictures", uploadText);
        data.putString("finishedText", finishedTextAll);

        // One send happens before the loop with uploadedImages 0, then one per image with i+1. For
        // example, 3 images report 0, 1, 2 and 3.
        r.send(1999, data);

        RequestTask asyncTaskRunner = new RequestTask();

        for(int i = 0; i < this.imageUris.size(); i++){
            // Stopping here returns before the album-list update and the notification request.
            if(!this.shouldContinue){
                stopSelf();
                return;
            }

            String path = this.imageUris.get(i).toString();
            path = path.replace("file://", "");
            path = Uri.decode(path);

            String exifDateTime = "";
            String exifLongtitude = "";
            String exifLongtitudeRef = "";
            String exifLatitude = "";
            String exifLatitudeRef = "";
            String exifAltitude = "";
            String exifMake = "";
            String exifModel = "";

            // If ExifInterface throws, every field stays "" and is still added with an empty
            // value. A tag missing from a readable file returns null and is left out.
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                exifDateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                exifLongtitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                exifLongtitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                exifLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                exifLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                exifModel = exif.getAttribute(ExifInterface.TAG_MODEL);
                exifMake = exif.getAttribute(ExifInterface.TAG_MAKE);
                exifAltitude = exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);

                // Removing colons and the space turns the EXIF "YYYY:MM:DD HH:MM:SS" form into a
                // 14-digit YYYYMMDDHHMMSS string.
                if(exifDateTime != null){
                    exifDateTime = exifDateTime.replace(":", "");
                    exifDateTime = exifDateTime.replace(" ", "");
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Progress text for the image now being handled, i+1 of N.
            finishText = context.getResources().getString(R.string.upload_text_picture, i+1, this.imageUris.size());


            ArrayList<ParameterItem> parameter = new ArrayList<ParameterItem>();

            if(exifLongtitude != null){
                parameter.add(new ParameterItem("longtitude", exifLongtitude));
            }

            if(exifLongtitudeRef != null){
                parameter.add(new ParameterItem("longtitudeRef", exifLongtitudeRef));
            }

            if(exifDateTime != null){
                parameter.add(new ParameterItem("dateTime", exifDateTime));
            }

            if(exifLatitude != null){
                parameter.add(new ParameterItem("latitude", exifLatitude));
            }

            if(exifLatitudeRef != null){
                parameter.add(new ParameterItem("latitudeRef", exifLatitudeRef));
            }

            if(exifMake != null){
                parameter.add(new ParameterItem("make", exifMake));
            }

            if(exifModel != null){
                parameter.add(new ParameterItem("model", exifModel));
            }

            if(exifAltitude != null){
                parameter.add(new ParameterItem("altitude", exifAltitude));
            }

            synchronized (this) {
            }


            // A fresh Bundle is built for every send instead of reusing the one already sent.
            data = new Bundle();
            data.putInt("allImages", this.imageUris.size());
            data.putInt("uploadedImages", i+1);
            data.putString("text", finishText);
            data.putBoolean("inBackground", this.inBackground);
            data.putInt("notificationId", this.NotificationId);
            data.putString("title", this.AlbumName);
            data.putString("albumHash", this.AlbumHash);
            data.putString("textUploadPictures", uploadText);
            data.putString("finishedText", finishedTextAll);

            r.send(1999, data);
        }

        // Reached only when every image has been handled without a stop.
        Functions.setUpdateAlbumList(context);


        // "Count" is the total number of images in the intent.
        HashMap<String, String> nameValuePairs = new HashMap<String, String>(2);
        nameValuePairs.put("Code", this.Code);
        nameValuePairs.put("albumID", this.AlbumHash);
        nameValuePairs.put("Count", String.valueOf(this.imageUris.size()));

        // Both callbacks are empty, so neither success nor error has any effect on this service.
        RequestTask UserAsync = new RequestTask(getApplicationContext(), Functions.getAPIURL_SendNotificationUploadedPictures(), nameValuePairs, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {}

            @Override
            public void onTaskError(boolean notConnect, AlertDialog.Builder errorDialog) {}
        });

        UserAsync.doIt();
    }
}
