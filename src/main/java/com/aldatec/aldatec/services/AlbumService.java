/*
 * Background worker that refreshes the user's album list and profile data from the server.
 * onHandleIntent reads Update and Code from the extras and posts Code synchronously through
 * RequestTask.doIt. It then copies user, media and ad settings into storage through Functions
 * setters, replaces the album table through DBHandler, and reports a result code to the
 * ResultReceiver from the "receiver" extra. Every code is sent with the extras bundle, unchanged.
 */
package com.aldatec.aldatec.services;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumService extends IntentService {

    boolean Update = false;
    String Code = "";
    Context context;
    /**
     * Result codes for the receiver; 10000 means no request was made because Update was not true.
     */
    public static int AlbumNoUpdate = 10000;
    public static int AlbumUpdate = 10001;
    public static int AlbumErrorUpdate = 10002;

    public AlbumService() {
        super("AlbumService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context =getApplicationContext();

        Bundle b = intent.getExtras();
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        if (b != null) {
            if (b.containsKey("Update")) {Update = b.getBoolean("Update");};
            if (b.containsKey("Code")) {Code = b.getString("Code");};
        }

        // Without a true Update extra, no request is made and AlbumNoUpdate is sent straight away.
        if (Update) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Code", Code);

            // The callbacks stay empty because the reply is read from doIt's return value on this
            // worker thread.
            RequestTask request = new RequestTask(context, Functions.getAPIURL_GetAlbums(), params,
                    new RequestTask.FragmentCallback() {

                        @Override
                        public void onTaskDone(String responseData) {

                        }

                        @Override
                        public void onTaskError(boolean error, AlertDialog.Builder builder) {

                        }
                    });
            String result = request.doIt();

            // doIt signals a failed request with the literal string "Error"; any other reply is
            // parsed as JSON.
            if (result.equals("Error")) {
                receiver.send(AlbumErrorUpdate, b);
            } else {
                ArrayList<AlbumItem> albums;
                synchronized (this) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        albums = new ArrayList<>();
                        JSONArray arryAlbums = (JSONArray) resultObject.get("Albums");
                        final String MediaURL = (String) resultObject.get("MediaURL");
                        final String MediaHost = (String) resultObject.get("MediaHost");
                        // If a count arrives as a number type other than Integer, the cast throws
                        // and the catch reports AlbumErrorUpdate.
                        int CountPictures = (Integer) resultObject.get("CountPictures");
                        int CountNotifications = (Integer) resultObject.get("CountNotifications");

                        JSONObject user = (JSONObject) resultObject.get("User");
                        String ViewName = user.getString("ViewName");
                        String Alias = user.getString("Alias");
                        String ProfilePicture = user.getString("Picture");
                        String Email = user.getString("Email");
                        int OldUserId = user.getInt("OldUserId");
                        String Language = user.getString("Language");
                        int MaxPictures = user.getInt("MaxPictures");
                        // Absent or null flags count as false.
                        boolean HasAbo = user.isNull("HasAbo") ? false : user.getBoolean("HasAbo");
                        boolean RemoveAds = user.isNull("RemoveAds") ? false : user.getBoolean("RemoveAds");
                        boolean ShowedAds = user.isNull("ShowedAds") ? false : user.getBoolean("ShowedAds");

                        // These settings are written before the albums are parsed. If a later
                        // album row fails, the settings from this reply stay stored while the
                        // album table keeps its old rows.
                        Functions.setAdAlert(context, ShowedAds);
                        Functions.setRemoveAds(context, RemoveAds);
                        Functions.setHasAbo(context, HasAbo);

                        Functions.setMediaHost(context, MediaHost);
                        Functions.setMediaUrl(context, MediaURL);
                        // Picture, name and e-mail are stored lowercased; the alias is stored as
                        // received.
                        Functions.setUserPicture(context, ProfilePicture.toLowerCase());
                        Functions.setUserName(context, ViewName.toLowerCase());
                        Functions.setUserEMail(context, Email.toLowerCase());
                        Functions.setUserCountPictures(context, CountPictures);
                        Functions.setUserMaxPictures(context, MaxPictures);
                        Functions.setUserUserID(context, OldUserId);
                        Functions.setUserAlias(context, Alias);

                        for (int i = 0; i < arryAlbums.length(); i++) {
                            JSONObject row = (JSONObject) arryAlbums.get(i);
                            albums.add(new Functions().parseAlbumItem(row, MediaURL, MediaHost));
                        }

                        // Old albums are deleted only after every row has parsed, so the table is
                        // replaced as a whole.
                        DBHandler dbHandler = new DBHandler(context, null);
                        dbHandler.deleteAllAlbumEntries();
                        dbHandler.insertAlbumEntry(albums);

                        // The notification count is stored and removeUpdateAlbumList is called
                        // only on success, just before AlbumUpdate is sent.
                        Functions.setNotificationCount(context, CountNotifications);
                        Functions.removeUpdateAlbumList(context);
                        receiver.send(AlbumUpdate, b);
                    } catch (Exception e) {
                        // Any exception here, whether from JSON access, a cast or the database, is
                        // reported as AlbumErrorUpdate.
                        receiver.send(AlbumErrorUpdate, b);
                    }
                }
            }
        } else {
            receiver.send(AlbumNoUpdate, b);
        }
    }
}
