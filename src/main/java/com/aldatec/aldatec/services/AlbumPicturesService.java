/*
 * Background worker that refreshes one album's pictures and spread users from the server into the
 * local database, then reports a result code through the ResultReceiver passed as the "receiver"
 * extra. onHandleIntent reads Update, Code and AlbumHash from the extras and posts Code and
 * AlbumHash synchronously through RequestTask.doIt. It then parses the JSON reply and replaces the
 * stored rows with DBHandler. Every result code is sent together with the original extras bundle,
 * unchanged, so the caller can tell which request answered.
 */
package com.aldatec.aldatec.services;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.SpreadUserItem;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.RequestTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumPicturesService extends IntentService {

    boolean Update = false;
    String Code = "";
    String AlbumHash = "";
    Context context;
    /**
     * Result codes sent to the receiver; AlbumService uses the same three values, 10000 to 10002.
     */
    public static int PicturesNoUpdate = 10000;
    public static int PicturesUpdate = 10001;
    public static int PicturesErrorUpdate = 10002;

    public AlbumPicturesService() {
        super("AlbumPicturesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context =getApplicationContext();

        Bundle b = intent.getExtras();
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        if (b != null) {
            // Each key is read only when present, so a missing key leaves the value the field
            // already holds.
            if (b.containsKey("Update")) {Update = b.getBoolean("Update");};
            if (b.containsKey("Code")) {Code = b.getString("Code");};
            if (b.containsKey("AlbumHash")) {AlbumHash = b.getString("AlbumHash");};
        }

        // Without "Update" set, no request is made and PicturesNoUpdate is reported at once.
        if (Update) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Code", Code);
            params.put("AlbumHash", AlbumHash);

            // Both callbacks are left empty because the reply is taken from the return value of
            // doIt, called on this worker thread.
            RequestTask request = new RequestTask(context, Functions.getAPIURL_GetPictures(), params,
                    new RequestTask.FragmentCallback() {

                        @Override
                        public void onTaskDone(String responseData) {

                        }

                        @Override
                        public void onTaskError(boolean error, AlertDialog.Builder builder) {

                        }
                    });
            String result = request.doIt();

            // doIt marks a failed request with the literal string "Error". Any other reply is
            // treated as JSON, and a malformed reply ends in the catch below as
            // PicturesErrorUpdate.
            if (result.equals("Error")) {
                receiver.send(PicturesErrorUpdate, b);
            } else {
                ArrayList<PhotoItem> pictures;

                synchronized (this) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        JSONObject albumObject = (JSONObject) resultObject.get("Album");
                        int albumId = albumObject.getInt("ID");
                        JSONArray arryPictures = (JSONArray) resultObject.get("Pictures");
                        JSONArray spreadUsers = (JSONArray) resultObject.get("SpreadUsers");
                        JSONArray arrySpreadUsers = (JSONArray) resultObject.get("Spread");
                        final String MediaURL = (String) resultObject.get("MediaURL");
                        final String MediaHost = (String) resultObject.get("MediaHost");

                        // One handler serves both tables. The album's spread entries are cleared
                        // and rewritten first, so the stored list mirrors the reply instead of
                        // accumulating.
                        DBHandler dbHandler = new DBHandler(context, null);
                        //Spread
                        dbHandler.deleteAllAlbumSpreadEntries(albumId);

                        for (int i = 0; i < arrySpreadUsers.length(); i++) {
                            JSONObject spreadUser = (JSONObject) arrySpreadUsers.get(i);

                            int UserID = spreadUser.getInt("UserID");
                            String ViewName = spreadUser.getString("ViewName");
                            // A profile picture becomes a URL by joining MediaURL, MediaHost, "s_"
                            // and the file name; for example "A" + "B/" + "s_" + "p.jpg" gives
                            // "AB/s_p.jpg". A JSON null keeps it null.
                            String ProfilePicture = spreadUser.isNull("ProfilePicture") ? null : MediaURL + MediaHost + "s_" + spreadUser.getString("ProfilePicture");
                            // Absent or null flags default to false, except Notification, which
                            // defaults to true.
                            boolean Author = spreadUser.isNull("Author") ? false : spreadUser.getBoolean("Author");
                            boolean You = spreadUser.isNull("You") ? false : spreadUser.getBoolean("You");
                            boolean IsAdmin = spreadUser.isNull("IsAdmin") ? false : spreadUser.getBoolean("IsAdmin");
                            boolean Notification = spreadUser.isNull("Notification") ? true : spreadUser.getBoolean("Notification");

                            SpreadUserItem spreadUserItem = new SpreadUserItem(spreadUser.getInt("ID"), You, UserID, ViewName, ProfilePicture, Author, IsAdmin, Notification);
                            dbHandler.insertAlbumSpreadEntry(spreadUserItem, albumId);
                        }

                        pictures = new ArrayList<>();
                        for (int i = 0; i < arryPictures.length(); i++) {
                            JSONObject row = (JSONObject) arryPictures.get(i);

                            pictures.add(new Functions().parsePhotoItem(context, row, Code));
                        }

                        // Stored pictures are deleted only after every row has parsed, so a parse
                        // exception leaves them intact, although the spread entries have already
                        // been replaced by then.
                        dbHandler.deleteAlbumPicturesEntries(albumId);
                        dbHandler.insertAlbumPictureEntry(pictures, albumId);
                        receiver.send(PicturesUpdate, b);
                    } catch (Exception e) {
                        // Any exception, whether from a missing key, a cast or the database, is
                        // reported as PicturesErrorUpdate.
                        receiver.send(PicturesErrorUpdate, b);
                    }
                }
            }
        } else {
            receiver.send(PicturesNoUpdate, b);
        }
    }
}
