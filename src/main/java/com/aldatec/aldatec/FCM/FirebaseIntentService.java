/*
 * Turns incoming data messages into system notifications. onMessageReceived copies the payload
 * into a Bundle and, if it has any key, passes selected fields to sendNotification.
 * sendNotification uses the "type" field to pick the target activity, flags, extras and localized
 * text, and tries to update a badge and album views in running activities. On Android O and later
 * it creates a channel named after the type. It then lets the ringer mode choose sound and
 * vibration and posts the notification under the given ID.
 */
package com.aldatec.aldatec.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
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

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.FormActivity;
import com.aldatec.aldatec.activities.MeActivity;
import com.aldatec.aldatec.activities.MeAlbum2Activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseIntentService extends FirebaseMessagingService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    /**
     * Looked up again on every sendNotification call before it is used.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Bundle extras = new Bundle();

        // Payload keys are copied as is, so fields that are absent come back from the Bundle as
        // null.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        if (!extras.isEmpty()) {
            // Every value is put as a String, so the ID is read as text; without one it is 0.
            sendNotification(Integer.parseInt(extras.getString("notificationID", "0")), extras.getString("icon"), extras.getString("albumHash"), extras.getString("type"), extras.getString("subject"), extras.getString("message"), extras.getString("title"), extras.getString("notificationCount"), extras.getString("parameter1"), extras.getString("parameter2"), extras.getString("parameter3"), extras.getString("parameter4"), extras.getString("parameter5"));
        }

    }

    /**
     * The large icon at iconUrl is fetched on this thread before the notification is shown.
     */
    private void sendNotification(final int notificationID, String iconUrl, String albumHash, String type, String subject, String messageLang, String title, String intentNotificationCount, String Parameter1, String Parameter2, String Parameter3, String Parameter4, String Parameter5) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notifInten = new Intent();
        String messageLangTemp = "";
        String subjectTemp = "";
        try {
            // Any exception here is swallowed so the notification still posts, for example the
            // NumberFormatException from parsing a missing or non-numeric count.
            MeActivity.getInstance().updateBadge(Integer.parseInt(intentNotificationCount));
        } catch (Exception ex) {

        }
        // type must be present. A type that matches none of these branches leaves an empty Intent
        // and an empty title and text.
        if (type.equals("addNewPhotos")) {
            notifInten = new Intent(getApplicationContext(), MeAlbum2Activity.class);
            notifInten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            notifInten.putExtra("AlbumHash", albumHash);
            notifInten.putExtra("Update", true);
            notifInten.putExtra("ShowAsGrid", false);

            // A Parameter2 of "1" picks the singular string; any other number picks the plural.
            // Both strings get Parameter1 and Parameter2 as format arguments. A non-numeric
            // Parameter2 throws here, and nothing catches it.
            if (Integer.parseInt(Parameter2) == 1)
                messageLangTemp = getApplicationContext().getResources().getString(R.string.notification_new_picture, Parameter1, Parameter2);
            else
                messageLangTemp = getApplicationContext().getResources().getString(R.string.notification_new_pictures, Parameter1, Parameter2);

            try {
                // Tries to refresh the album screen if it exists; any exception is ignored.
                MeAlbum2Activity.getInstance().initBackgroundService(true, albumHash);

            } catch (Exception ex) {

            }
            subjectTemp = Parameter3;
        } else if (type.equals("inviteToAlbum")) {
            notifInten = new Intent(getApplicationContext(), FormActivity.class);
            // Unlike the other types, which reuse an existing activity with SINGLE_TOP and
            // CLEAR_TOP, this starts the form in a fresh task.
            notifInten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notifInten.putExtra("ViewType", "invitation");
            notifInten.putExtra("Invitation", Parameter3);
            messageLangTemp = getApplicationContext().getResources().getString(R.string.notification_new_invitation, Parameter1);
            subjectTemp = Parameter2;
        } else if (type.equals("acceptInvitation")) {
            notifInten = new Intent(getApplicationContext(), MeActivity.class);
            notifInten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifInten.putExtra("AlbumHash", albumHash);
            notifInten.putExtra("Update", true);
            messageLangTemp = getApplicationContext().getResources().getString(R.string.notification_invation_accept, Parameter1);
            subjectTemp = Parameter2;
        } else if (type.equals("adminFromAlbum")) {
            notifInten = new Intent(getApplicationContext(), MeActivity.class);
            notifInten.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notifInten.putExtra("AlbumHash", albumHash);
            notifInten.putExtra("Update", true);
            messageLangTemp = getApplicationContext().getResources().getString(R.string.notification_set_as_admin, Parameter1);
            subjectTemp = Parameter2;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel ID and name are both the type string, which must match the channel ID
            // given to the builder below. Creating an existing channel again leaves its settings
            // in place.
            NotificationChannel notificationChannel = new NotificationChannel(type, type, importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // PendingIntents are matched by request code and intent filter, not extras. With code 0
        // and UPDATE_CURRENT, two notifications for the same activity share one PendingIntent, and
        // the later extras replace the earlier ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0,
                notifInten,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // A null bitmap, returned when the fetch fails, leaves the notification without a large
        // icon.
        Bitmap icon = getBitmapFromURL(iconUrl);

        // build notification
        NotificationCompat.Builder m_notificationBuilder = new NotificationCompat.Builder(this, type)
                .setSmallIcon(R.mipmap.icon_white)
                .setContentTitle(subjectTemp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageLangTemp))
                .setColor(this.getResources().getColor(R.color.blue))
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(icon)
                .setContentText(messageLangTemp);


        // Normal mode gets the bundled raw sound plus vibration, vibrate mode gets vibration only,
        // and silent gets neither. On Android O and later the channel's own settings govern sound
        // and vibration instead.
        int notifyMode = ((AudioManager) this.getSystemService(AUDIO_SERVICE)).getRingerMode();
        switch (notifyMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                m_notificationBuilder.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sound));
                // Waits 1000 ms, vibrates for 1000 ms, then the zero-length entries add nothing.
                m_notificationBuilder.setVibrate(new long[]{1000, 1000, 0, 0, 0});
                break;
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                m_notificationBuilder.setVibrate(new long[]{1000, 1000, 0, 0, 0});
                break;
        }


        m_notificationBuilder.setContentIntent(contentIntent);
        m_notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        m_notificationBuilder.setAutoCancel(true);

        // Posting again with the same ID replaces the earlier notification. Messages without an ID
        // all use 0, so each one overwrites the last.
        mNotificationManager.notify(notificationID, m_notificationBuilder.build());
    }


    /**
     * A malformed or null URL throws MalformedURLException, an IOException, and returns null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null if the response is not a decodable image.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The builder sets the small icon twice, and this later call wins; it is the same resource.
     */
    private int getNotificationIcon() {
        return R.mipmap.icon_white;
    }

}
