package com.aldatec.aldatec.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.adapters.AlbumListAdapter;
import com.aldatec.aldatec.adapters.NotificationListAdapter;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.NotificationItem;
import com.aldatec.aldatec.interfaces.AlbumClickUploadListener;
import com.aldatec.aldatec.services.AlbumService;
import com.aldatec.aldatec.services.UploadQue;
import com.aldatec.aldatec.services.UploadQueReceiver;
import com.aldatec.aldatec.services.UploadReceiver2;
import com.aldatec.aldatec.services.UploadService2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.ObservableGridView;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.TextView_Hind;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album list. It shows the albums of the local store, syncs them through AlbumService and,
 * when another app shares images with it, lets the user pick the album they are uploaded to.
 * Sync and queue results both come through one UploadQueReceiver, as in MeAlbum2Activity.
 */
public class MeActivity extends Activity implements AlbumClickUploadListener, UploadQueReceiver.Receiver, UploadReceiver2.Receiver {
    Activity activity;
    Context context;
    ObservableGridView albumList;
    TextView_Hind noAlbums;
    TextView_Hind meHeadline;
    TextView_Hind badge;
    AlbumListAdapter adapter;
    ArrayList<AlbumItem> albumItems = new ArrayList<AlbumItem>();

    /**
     * The notices behind the badge, from the last sync; shown in place of the albums while
     * notificationsShown.
     */
    ObservableListView notificationList;
    TextView_Hind noNotifications;
    ArrayList<NotificationItem> notificationItems = new ArrayList<NotificationItem>();
    boolean notificationsShown = false;

    /**
     * Images shared from another app. While set, a tap on an album asks to upload them there
     * (AlbumListAdapter's upload mode) instead of opening it.
     */
    ArrayList<Uri> imageUris;

    UploadQueReceiver mReceiver;
    UploadReceiver2 mReceiverUpload2;

    /**
     * Set in onCreate and handed out by getInstance(), for the push handlers' badge updates.
     */
    private static MeActivity meActivity;

    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";
    String Code = "";

    /**
     * True while an AlbumService sync runs, so onResume does not start a second one.
     */
    boolean BackgroundTaskStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        context = getApplicationContext();
        activity = this;
        // Set before the session check, so getInstance can return an instance that finishes right
        // away.
        meActivity = this;
        mReceiver = new UploadQueReceiver(new Handler());
        mReceiver.setReceiver(this);
        // Its receiver is attached only when an upload is queued, in onReceiveResultQue.
        mReceiverUpload2 = new UploadReceiver2(new Handler());

        albumList = (ObservableGridView) findViewById(R.id.albumList);
        noAlbums = (TextView_Hind) findViewById(R.id.noAlbums);
        meHeadline = (TextView_Hind) findViewById(R.id.meHeadline);
        badge = (TextView_Hind) findViewById(R.id.badge);
        notificationList = (ObservableListView) findViewById(R.id.notificationList);
        noNotifications = (TextView_Hind) findViewById(R.id.noNotifications);
        badge.setOnClickListener(v -> showNotifications(!notificationsShown));

        SharedPreferences settings = getSharedPreferences(pref, MODE_PRIVATE);
        Code = settings.getString(prefAuthCode, null);

        //Session Abfrage
        if (Code == null) {
            Intent intent = new Intent(MeActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        // Shared images are read before the grid is built, so the first adapter is made in upload
        // mode and the headline asks for an album.
        initSharedImages(getIntent());
        initAlbumList();
        updateBadge(Functions.getNotificationCount(context));
        initBackgroundService();
    }

    /**
     * Pushes reopen the screen with Update=true (an invitation accepted, an admin right given),
     * and a new share brings its images.
     */
    @Override
    public void onNewIntent(Intent nIntent) {
        super.onNewIntent(nIntent);
        // Later getIntent calls return this intent.
        setIntent(nIntent);

        // A new share has cleared the adapter, so the grid is rebuilt in upload mode.
        if (initSharedImages(nIntent)) {
            initAlbumList();
        }
        if (nIntent.getBooleanExtra("Update", false)) {
            initBackgroundService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set by the screens that change albums (uploads, deletes, an album left with changes).
        if (Code != null && !BackgroundTaskStarted && Functions.getUpdateAlbumList(context)) {
            initBackgroundService();
        }
    }

    @Override
    public void onBackPressed() {
        if (notificationsShown) {
            showNotifications(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the notices (or their empty text) in place of the albums, or the albums again.
     */
    void showNotifications(boolean show) {
        notificationsShown = show;
        // With no notices the empty text is shown instead of the list.
        notificationList.setVisibility(show && !notificationItems.isEmpty() ? View.VISIBLE : View.GONE);
        noNotifications.setVisibility(show && notificationItems.isEmpty() ? View.VISIBLE : View.GONE);
        if (show) {
            albumList.setVisibility(View.GONE);
            noAlbums.setVisibility(View.GONE);
        } else {
            adapter.update(null);
        }
    }

    public static MeActivity getInstance() {
        return meActivity;
    }

    /**
     * Shows the count of unread notices; 0 hides the badge. The push services call it from their
     * own threads.
     */
    public void updateBadge(int count) {
        // The count is stored first, from the calling thread; only the views are touched on the UI
        // thread.
        Functions.setNotificationCount(context, count);
        runOnUiThread(() -> {
            if (count > 0) {
                badge.setText(String.valueOf(count));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads images shared with ACTION_SEND or ACTION_SEND_MULTIPLE (image/*) and returns true when
     * there are any. A new adapter is then needed, as the adapter takes its upload mode from its
     * constructor.
     */
    boolean initSharedImages(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        // Anything but an image type leaves imageUris and the adapter as they were.
        if (type == null || !type.startsWith("image/")) {
            return false;
        }

        ArrayList<Uri> images = null;
        if (Intent.ACTION_SEND.equals(action)) {
            Uri image = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (image != null) {
                images = new ArrayList<Uri>();
                images.add(image);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            images = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }

        if (images == null || images.size() == 0) {
            return false;
        }
        imageUris = images;
        // Cleared so initAlbumList builds a new adapter with the shared images.
        adapter = null;
        return true;
    }

    /**
     * Rebuilds the grid from the local store. The headline asks for an album while shared images
     * wait for one.
     */
    public void initAlbumList() {
        DBHandler db = new DBHandler(context, null);
        albumItems = db.getAlbums(Functions.getMediaUrl(context) + Functions.getMediaHost(context) + "m_");

        if (imageUris != null) {
            meHeadline.setText(context.getString(R.string.choose_album_upload, imageUris.size()));
        } else {
            meHeadline.setText(context.getString(R.string.my_albums));
        }

        // An existing adapter is reused and only gets the new rows.
        if (adapter == null) {
            adapter = new AlbumListAdapter(context, albumItems, activity, Code, null, imageUris, albumList, this, noAlbums);
            albumList.setAdapter(adapter);
        }
        adapter.update(albumItems);
    }

    /**
     * Starts AlbumService, which stores the account's albums and profile; its answer comes to
     * onReceiveResultQue.
     */
    public void initBackgroundService() {
        // Set before the start; any AlbumService result clears it.
        BackgroundTaskStarted = true;
        Intent it = new Intent(activity, AlbumService.class);
        it.putExtra("Code", Code);
        it.putExtra("Update", true);
        it.putExtra("receiver", mReceiver);
        startService(it);
    }

    /**
     * The local store keeps no Spread/Accept flags (DBHandler gives every album as accepted), so
     * after a sync the server's list tells which shared albums still wait for an answer. Those
     * rows then ask first when tapped (AlbumListAdapter.AlbumClickListener). The same answer
     * carries the notices behind the badge.
     */
    void initInvitations() {
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("Code", Code);
        new RequestTask(context, Functions.getAPIURL_GetAlbums(), postDataParams, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    JSONArray jsonArray = jsonObj.getJSONArray("Albums");
                    String MediaURL = jsonObj.getString("MediaURL");
                    String MediaHost = jsonObj.getString("MediaHost");
                    HashSet<String> invitations = new HashSet<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AlbumItem row = new Functions().parseAlbumItem(jsonArray.getJSONObject(i), MediaURL, MediaHost);
                        // An album waits for an answer when Spread is true and Accept is not true;
                        // null counts as not true.
                        if (Boolean.TRUE.equals(row.Spread) && !Boolean.TRUE.equals(row.Accept)) {
                            invitations.add(row.Hash);
                        }
                    }
                    // The flags are set only on the rows now in memory. The next initAlbumList
                    // reloads from the store and drops them until the next sync.
                    for (AlbumItem item : albumItems) {
                        if (invitations.contains(item.Hash)) {
                            item.Spread = true;
                            item.Accept = false;
                        }
                    }
                    adapter.update(null);

                    // A missing field in any notice throws; the album flags above stay applied and
                    // the old notices remain.
                    JSONArray notices = jsonObj.getJSONArray("Notifications");
                    notificationItems = new ArrayList<NotificationItem>();
                    for (int i = 0; i < notices.length(); i++) {
                        JSONObject n = notices.getJSONObject(i);
                        notificationItems.add(new NotificationItem(n.getInt("ID"), n.getInt("ReferenceID"), n.getInt("UserID"), n.getInt("ToUserID"),
                                n.getInt("Type"), n.getBoolean("Viewed"), n.getBoolean("Accept"), n.getString("AlbumHash"), n.getString("Created"),
                                n.getString("ProfilePicture"), n.getString("Parameter1"), n.getString("Parameter2"), n.getString("Parameter3"),
                                n.getString("Parameter4"), n.getString("Parameter5"), n.getString("Subject"), n.getString("Body"),
                                n.getString("ViewName"), n.getBoolean("Reject"), n.getBoolean("IsMember")));
                    }
                    notificationList.setAdapter(new NotificationListAdapter(context, notificationItems, activity, Code, noNotifications, notificationList));
                    // Keeps whichever view is showing, now with the new notices.
                    showNotifications(notificationsShown);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
            }
        }).execute();
    }

    /**
     * AlbumListAdapter's upload mode calls this once the user has chosen the album and the quota
     * allows the images. UploadType is the size the adapter hands on: 0 for the original size,
     * else the longest side. The images are queued first; the upload starts when the queue answers
     * AlbumQueInserted, as in MeAlbum2Activity.startUpload.
     */
    @Override
    public void onClick(Context mContext, Activity mActivity, AlbumItem item, String Code, String AlbumHash, ArrayList<Uri> imageUris, int UploadType) {
        Functions.setUpdateAlbumList(context);
        // Cleared so the next sync's initAlbumList shows the normal headline.
        this.imageUris = null;
        meHeadline.setText(context.getString(R.string.my_albums));

        // A random id per batch, passed through the queue back to UploadService2 via resultData.
        int NotificationID = UUID.randomUUID().hashCode();

        Intent it = new Intent(activity, UploadQue.class);
        it.putExtra("Code", Code);
        it.putExtra("AlbumHash", AlbumHash);
        it.putExtra("AlbumName", item.Name);
        it.putExtra("MaxSize", UploadType);
        it.putExtra("UploadType", 1);
        it.putExtra("notificationId", NotificationID);
        // UploadType 0 or below means the original size.
        it.putExtra("Orginal", UploadType <= 0);
        it.putExtra("receiver", mReceiver);
        // imageUris here is the parameter; the field was cleared above.
        it.putExtra("AllUploads", imageUris.size());
        it.putParcelableArrayListExtra("Images", imageUris);
        activity.startService(it);
    }

    /**
     * Handles sync and queue results. A finished sync reloads the grid and the badge; a queued
     * upload starts UploadService2 with the values the queue returned.
     */
    @Override
    public void onReceiveResultQue(final int resultCode, final Bundle resultData) {
        if (resultCode == AlbumService.AlbumErrorUpdate) {
            BackgroundTaskStarted = false;
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else if (resultCode == AlbumService.AlbumNoUpdate) {
            BackgroundTaskStarted = false;
        } else if (resultCode == AlbumService.AlbumUpdate) {
            BackgroundTaskStarted = false;
            initAlbumList();
            updateBadge(Functions.getNotificationCount(context));
            initInvitations();
        } else if (resultCode == UploadQue.AlbumQueInserted) {
            UploadService2.shouldContinue = true;
            // The upload receiver is attached only now, just before its service starts.
            mReceiverUpload2.setReceiver(this);

            Intent it = new Intent(activity, UploadService2.class);
            it.putExtra("Code", Code);
            it.putExtra("AlbumHash", resultData.getString("AlbumHash"));
            it.putExtra("AlbumName", resultData.getString("AlbumName"));
            it.putExtra("notificationId", resultData.getInt("notificationId"));
            it.putExtra("receiver", mReceiverUpload2);
            it.putExtra("MaxSize", resultData.getInt("MaxSize"));
            it.putExtra("AllUploads", resultData.getInt("AllUploads"));
            activity.startService(it);
            // The album name comes from the queue's answer, not from the tapped item.
            Toast.makeText(context, context.getString(R.string.image_upload) + ": " + resultData.getString("AlbumName"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Upload results: 3 error, 4 finished (the list is synced again for the new counts and
     * covers), 6 canceled. Progress (1) is not shown on this screen.
     */
    @Override
    public void onReceiveResultUpload(final int resultCode, final Bundle resultData) {
        if (resultCode == 3) {
            Toast.makeText(context, context.getString(R.string.image_upload_error), Toast.LENGTH_LONG).show();
        } else if (resultCode == 4) {
            Toast.makeText(context, context.getString(R.string.image_upload_finished), Toast.LENGTH_LONG).show();
            // A new sync picks up the new counts and covers of the album.
            initBackgroundService();
        } else if (resultCode == 6) {
            Toast.makeText(context, context.getString(R.string.image_upload_canceled), Toast.LENGTH_LONG).show();
        }
    }
}
