/*
 * Handles GCM intents on the IntentService worker thread. For ordinary data messages it waits
 * about five seconds, reads the string extras and passes them to sendNotification.
 * sendNotification picks the tap target, text and title from the "type" extra, and also updates
 * MeActivity's badge and may refresh MeAlbum2Activity's background work. It then downloads the
 * large icon, chooses sound and vibration from the ringer mode, and posts the notification.
 * onHandleIntent ends by calling GCMBroadcastReceiver.completeWakefulIntent, which releases the
 * wake lock held for this intent.
 */
package com.aldatec.aldatec.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.FormActivity;
import com.aldatec.aldatec.activities.MeActivity;
import com.aldatec.aldatec.activities.MeAlbum2Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned again on every sendNotification call, before it is used.
     */
    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    public GCMIntentService() {
        // IntentService uses this name for its worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Classifies the intent so that send errors, deletion notices and ordinary data messages
        // can be told apart.
        String messageType = gcm.getMessageType(intent);

        // Intents with empty extras are skipped. Send-error and deleted messages are recognised
        // but produce no notification.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Five one-second sleeps delay the notification by about five seconds on the
                // worker thread. An interrupt only ends the current sleep early, and the loop goes
                // on.
                for (int i = 0; i < 5; i += 1) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }

                // GCM gives every value as text. Extras missing from the message arrive as null (or
                // 0 for the ID); a null "type" throws inside sendNotification.
                sendNotification(Integer.parseInt(extras.getString("notificationID", "0")), extras.getString("icon"), extras.getString("albumHash"), extras.getString("type"), extras.getString("subject"), extras.getString("message"), extras.getString("title"), extras.getString("notificationCount"), extras.getString("parameter1"), extras.getString("parameter2"), extras.getString("parameter3"), extras.getString("parameter4"), extras.getString("parameter5"));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * The meaning of parameter1..parameter3 depends on type. For addNewPhotos, parameter2 is a
     * picture count and parameter3 the title. For inviteToAlbum, parameter2 is the title and
     * parameter3 the invitation. For the other two types, parameter2 is the title. parameter1
     * always fills the message text.
     */
    private void sendNotification(int notificationID, String icon, String AlbumHash, String type, String subject, String msg, String title, String notificationCount, String parameter1, String parameter2, String parameter3, String parameter4, String parameter5) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try{
            // Best-effort: a null or non-numeric count, or any failure inside the badge update, is
            // caught and ignored.
            MeActivity.getInstance().updateBadge(Integer.parseInt(notificationCount));
        }catch(Exception e){

        }

        // If type matches none of the four branches, these empty strings and the bare Intent below
        // are used, and a notification is still posted.
        String messageText = "";
        String messageTitle = "";

        Intent notificationIntent = new Intent();
        if(type.equals("addNewPhotos")){
            notificationIntent = new Intent(getApplicationContext(), MeAlbum2Activity.class);
            // If MeAlbum2Activity is already in the task, it is reused through onNewIntent and the
            // activities above it are cleared, instead of a new copy being stacked.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("AlbumHash", AlbumHash);
            notificationIntent.putExtra("Update", true);
            notificationIntent.putExtra("ShowAsGrid", false);

            // A count of exactly 1 selects the singular string. Any other number, for example 3,
            // selects the plural. A non-numeric parameter2 throws NumberFormatException out of
            // this method.
            if(Integer.parseInt(parameter2) == 1){
                messageText = getApplicationContext().getResources().getString(R.string.notification_new_picture, parameter1, parameter2);
            }else{
                messageText = getApplicationContext().getResources().getString(R.string.notification_new_pictures, parameter1, parameter2);
            }

            messageTitle = parameter3;

            try{
                // Best-effort refresh of the album's background work. Any exception, for example
                // when no activity instance is available, is ignored.
                MeAlbum2Activity.getInstance().initBackgroundService(true, AlbumHash);
            }catch(Exception e){

            }
        }else if(type.equals("inviteToAlbum")){
            notificationIntent = new Intent(getApplicationContext(), FormActivity.class);
            // Starts FormActivity in a fresh task, finishing whatever activities the task already
            // held.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra("ViewType", "invitation");
            notificationIntent.putExtra("Invitation", parameter3);

            messageText = getApplicationContext().getResources().getString(R.string.notification_new_invitation, parameter1);

            messageTitle = parameter2;
        }else if(type.equals("acceptInvitation")){
            notificationIntent = new Intent(getApplicationContext(), MeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtra("AlbumHash", AlbumHash);
            notificationIntent.putExtra("Update", true);

            messageText = getApplicationContext().getResources().getString(R.string.notification_invation_accept, parameter1);

            messageTitle = parameter2;
        }else if(type.equals("adminFromAlbum")){
            notificationIntent = new Intent(getApplicationContext(), MeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notificationIntent.putExtra("AlbumHash", AlbumHash);
            notificationIntent.putExtra("Update", true);

            messageText = getApplicationContext().getResources().getString(R.string.notification_set_as_admin, parameter1);

            messageTitle = parameter2;
        }

        // PendingIntents match on request code and intent identity, not on extras. Two
        // notifications of the same type therefore share one PendingIntent, and
        // FLAG_UPDATE_CURRENT gives both the newest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // This is a blocking download on the worker thread. A null or bad URL yields a null
        // bitmap, and the notification then has no large icon.
        Bitmap bm = getBitmapFromURL(icon);

        // The later setSmallIcon call replaces the earlier one.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon_white)
                .setContentTitle(messageTitle)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                        .setColor(getResources().getColor(R.color.blue))
                        .setSmallIcon(getNotificationIcon())
                .setLargeIcon(bm)

                .setContentText(messageText);

        Uri alarmSound;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // Silent mode gets neither sound nor vibration. Vibrate mode gets the pattern only. Normal
        // mode gets the bundled raw sound plus the pattern.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // Pattern values are a delay, then alternating on and off times. Here that means
                // waiting 1000 ms, vibrating for 1000 ms, then zero-length steps.
                mBuilder.setVibrate(new long[] {1000, 1000, 0, 0, 0});
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // Builds an android.resource URI of the form package/resource-id so the sound
                // plays from the app's raw resources.
                alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification);
                mBuilder.setSound(alarmSound);
                mBuilder.setVibrate(new long[] {1000, 1000, 0, 0, 0});
                break;
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // Tapping the notification dismisses it.
        mBuilder.setAutoCancel(true);
        
        // A message carrying the same notificationID replaces the earlier notification. A missing
        // ID posts under 0.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Returns R.mipmap.icon_white on every API level.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if(useWhiteIcon){
        }

        return R.mipmap.icon_white;
    }
    /**
     * Opens an HTTP connection and decodes the response body into a Bitmap. Returns null on any
     * IOException, which includes a null or malformed URL, or when the data cannot be decoded.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
