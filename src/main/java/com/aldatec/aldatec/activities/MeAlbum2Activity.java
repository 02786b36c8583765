/*
 * Shows one album's photos from the local database as a grid or list, and lets the user add photos
 * from the camera or a multi-picker and upload them. onCreate needs a stored auth code, reads the
 * album from the intent, may start AlbumPicturesService to sync, and builds the list through
 * initPhotoList. An upload runs in stages: onActivityResult collects image URIs, startUpload
 * queues them with UploadQue, and onReceiveResultQue calls upload() once the queue reports
 * AlbumQueInserted. upload() starts UploadService2 with a progress dialog, and
 * onReceiveResultUpload then drives that dialog or a notification. The service callbacks share the
 * fields AlbumHash, Code, adapter, currentAlbumItem and ProgressDialog.
 */
package com.aldatec.aldatec.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.adapters.PhotoListAdapter;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.PhotoItemResponse;
import com.aldatec.aldatec.classes.SpreadItem;
import com.aldatec.aldatec.classes.SpreadUserItem;
import com.aldatec.aldatec.fragments.ProgressDialogFragment;
import com.aldatec.aldatec.services.AlbumPicturesReceiver;
import com.aldatec.aldatec.services.AlbumPicturesService;
import com.aldatec.aldatec.services.CancelUploadReceiver;
import com.aldatec.aldatec.services.UploadQue;
import com.aldatec.aldatec.services.UploadQueReceiver;
import com.aldatec.aldatec.services.UploadReceiver2;
import com.aldatec.aldatec.services.UploadService2;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.SampleScrollListener;
import com.aldatec.aldatec.util.TextView_Hind;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service results arrive through the onReceiveResult callbacks at the end of the class. The scroll
 * callbacks slide the header and the add bar out of view or back into view.
 */
public class MeAlbum2Activity extends Activity implements ObservableScrollViewCallbacks, UploadReceiver2.Receiver, AlbumPicturesReceiver.Receiver, UploadQueReceiver.Receiver {
    /**
     * activity is used for dialogs and started services. context is the application context, used
     * for preferences, the database and string resources.
     */
    Activity activity;
    Context context;
    ImageView grid;
    ImageView list;
    ImageView menu;
    ImageView back;
    ImageView addPhotoAlbum;
    ImageView addDirectPhotoAlbum;
    ObservableListView albumList;
    /**
     * Taken from the album's database row in initPhotoList and onNewIntent. onNewIntent sets it to
     * 0 when the album is not stored locally.
     */
    int AlbumID;
    /**
     * Passed to every PhotoListAdapter built here. Nothing in this class assigns it.
     */
    int AuthUserID;
    int savedScrollX;
    /**
     * Created in upload(). onReceiveResultUpload then changes its title, buttons and progress bars
     * as results come in from UploadService2.
     */
    ProgressDialogFragment ProgressDialog;
    TextView_Hind albumHeadline;
    SwipeRefreshLayout swipeRefreshLayout;
    String MediaURL;
    String MediaHost;
    TextView_Hind noPicturesText;
    RelativeLayout noPictures;
    /**
     * Set in onCreate and returned by getInstance. It holds the most recently created instance of
     * this screen.
     */
    private static MeAlbum2Activity meAlbum2Activity;
    RelativeLayout addPhotoAlbumLayout;

    PhotoListAdapter adapter;

    /**
     * Both receivers are built in onCreate with a Handler on the main thread, so service results
     * reach the callbacks on the UI thread.
     */
    UploadReceiver2 mReceiverUpload2;
    AlbumPicturesReceiver mReceiver;

    /**
     * Request code for AlbumSelectActivity. onActivityResult handles it together with the camera
     * code 1012.
     */
    private static final int PICTURES_SELECT = 9999;

    /**
     * Name of the preferences file and the key under which the auth code is stored. onCreate
     * leaves the screen when no code is found.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";
    String Code = "";
    /**
     * Key for the album in the local database, in the per-album grid/list preference, and in every
     * service intent and API request.
     */
    String AlbumHash = "";
    String AlbumURI = "";
    String AuthorEMail = "";
    String AlbumName = "";
    String AlbumAlias = "";
    String AlbumSortDate = "";

    /**
     * True when onCreate started a sync. In that case the first initPhotoList call does not show
     * the empty-album placeholder, so an album still being fetched is not shown as empty.
     */
    boolean BackgroundTaskStarted = false;

    int HeaderHeight = 0;

    /**
     * Empty spacer added as a header row of the list, with the height of the overlaying
     * stickyHeader, so the first photos are not hidden under it.
     */
    RelativeLayout albumStickyHeader;

    /**
     * Both lists are filled by Functions.generatePictureList and handed to the adapter. They are
     * replaced each time the list is rebuilt or the mode changes.
     */
    ArrayList<PhotoItem> photoItems = new ArrayList<PhotoItem>();
    ArrayList<PhotoItem> photoItemsBig = new ArrayList<PhotoItem>();

    ActionMode actionMode;

    LinearLayout stickyHeader;

    /**
     * Set after photos are picked or taken, or when an intent carries Update=true. The back button
     * then returns RESULT_OK, and onBackPressed flags the album list for updating.
     */
    boolean update = false;
    /**
     * Tracks whether the header and add bar are in view, so onUpOrCancelMotionEvent starts a slide
     * animation only when the state actually changes.
     */
    boolean show = true;
    /**
     * Stored per album via Functions.setShowAsGrid. It selects both the adapter mode and the sort
     * comparator.
     */
    boolean showAsGrid = true;

    TranslateAnimation taIn;
    TranslateAnimation taIn2;
    TranslateAnimation taOut;
    TranslateAnimation taOut2;
    /**
     * Set only by initPhotoList. It feeds the settings form opened from the menu and is updated
     * from that form's result (request 1011) and from onResume.
     */
    AlbumItem currentAlbumItem;
    boolean AuthorAlbum = false;
    boolean IsAdminAlbum = false;
    boolean UpdateList = true;
    /**
     * Read once in onCreate and not refreshed. initConnectedHandler checks connectivity on its
     * own.
     */
    boolean ServerConnection = true;

    /**
     * Passed to generatePictureList when the grid or list button rebuilds the lists. initPhotoList
     * passes null in that position.
     */
    JSONObject jObject;

    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult matches on it.
     */
    static final int CAMERA_PERM_REQUEST_CODE = 9461;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and view lookups come first. Then the session check, which may finish the screen,
        // then intent extras, then the list build and the click handlers, which all rely on
        // AlbumHash and Code.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_album2);
        context = getApplicationContext();
        activity = this;
        // Keeps this instance reachable through getInstance.
        meAlbum2Activity = this;
        mReceiver = new AlbumPicturesReceiver(new Handler());
        mReceiverUpload2 = new UploadReceiver2(new Handler());

        noPictures = (RelativeLayout) findViewById(R.id.noPictures);
        noPicturesText = (TextView_Hind) findViewById(R.id.noPicturesText);

        ServerConnection = Functions.IsConnected(context);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        menu = (ImageView) findViewById(R.id.menu);
        back = (ImageView) findViewById(R.id.back);
        addPhotoAlbumLayout = (RelativeLayout) findViewById(R.id.addPhotoAlbumLayout);
        addPhotoAlbum = (ImageView) findViewById(R.id.addPhotoAlbum);
        albumList = (ObservableListView) findViewById(R.id.photoList);
        stickyHeader = (LinearLayout) findViewById(R.id.stickyHeader);
        albumHeadline = (TextView_Hind) findViewById(R.id.albumHeadline);

        list = (ImageView) findViewById(R.id.list);
        grid = (ImageView) findViewById(R.id.grid);

        addDirectPhotoAlbum = (ImageView) findViewById(R.id.addDirectPhotoAlbum);

        SharedPreferences settings = getSharedPreferences(pref, MODE_PRIVATE);
        // Returns null when no auth code has been saved, which triggers the redirect below.
        Code = settings.getString(prefAuthCode, null);

        //Session Abfrage
        if (Code == null) {
            // This starts MainActivity with a cleared task and leaves this screen.
            Intent intent = new Intent(MeAlbum2Activity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // AlbumHash is read before ShowAsGrid, so the grid/list preference below is stored
            // under the right album.
            if (extras.containsKey("AlbumHash")) {
                AlbumHash = extras.getString("AlbumHash");
            }
            if (extras.containsKey("AlbumURI")) {
                AlbumURI = extras.getString("AlbumURI");
            }
            if (extras.containsKey("AlbumAlias")) {
                AlbumAlias = extras.getString("AlbumAlias");
            }
            if (extras.containsKey("ShowAsGrid")) {
                showAsGrid = extras.getBoolean("ShowAsGrid");
                // The preference is written here and read back at once below. An intent without
                // ShowAsGrid therefore uses the mode last saved for this album.
                Functions.setShowAsGrid(context, AlbumHash, showAsGrid);
            }
        }

        addPhotoAlbumLayout.setVisibility(View.VISIBLE);

        showAsGrid = Functions.getShowAsGrid(context, AlbumHash);
        // Grid mode sorts with PhotoItem.byTaken and list mode with PhotoItem.byDate, matching the
        // comparators the grid and list buttons use.
        if(showAsGrid) {
            sort = PhotoItem.byTaken;
        } else {
            sort = PhotoItem.byDate;
        }

        // When Functions.getSyncPhotoList returns true for this album, a sync is started.
        // BackgroundTaskStarted is set so that initPhotoList does not show the placeholder before
        // the service answers.
        if(Functions.getSyncPhotoList(context, false, AlbumHash)) {
            BackgroundTaskStarted = true;
            initBackgroundService(true, AlbumHash);
        }

        // Builds the list from what is already stored locally. With fromUpdate=false, an empty
        // result stays unflagged while a sync is pending.
        initPhotoList(false, 0, false);
        // Must run after the views are found, since it installs listeners on addDirectPhotoAlbum,
        // addPhotoAlbum and menu.
        initConnectedHandler();

        setShowAsGrid();

        initAlbumList();
        initSwipeRefreshLayout();
        initAnimations();

        initBack();
    }

    /**
     * Starts AlbumPicturesService for the current AlbumHash. If the passed hash is a different
     * album, that album is removed from the synced list first, so it is fetched on its next open.
     */
    public void initBackgroundService(boolean update, String AlbumHashCurrent) {
        if(!AlbumHash.equals(AlbumHashCurrent)) {
            Functions.removeSyncPhotoList(context, AlbumHashCurrent);
        }

        // Routes the service's results back to this instance. The receiver object travels in the
        // intent extras, so the service can report to it.
        mReceiver.setReceiver(this);
        Intent it = new Intent(meAlbum2Activity, AlbumPicturesService.class);
        it.putExtra("Code", Code);
        // The parameter shadows the field update. The value sent is the argument, not the field.
        it.putExtra("Update", update);
        it.putExtra("receiver", mReceiver);
        it.putExtra("AlbumHash", AlbumHash);
        startService(it);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled. An empty grantResults array, which happens when the
        // prompt is interrupted, is treated as a denial.
        switch (requestCode) {
            case CAMERA_PERM_REQUEST_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses request code 1012, the same as the direct camera button, so
                    // onActivityResult treats both paths alike.
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1012);
                } else {
                    Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Reads connectivity on every call, and every service callback calls it again. The three
     * buttons therefore switch between the no-connection dialog and their real actions as the
     * network comes and goes. Each call replaces the previous listeners.
     */
    void initConnectedHandler() {
        boolean connected = Functions.IsConnected(context);
        if (connected == false) {
            addDirectPhotoAlbum.setOnClickListener(v -> { Functions.NoConnectionDialog(activity, context); });
            addPhotoAlbum.setOnClickListener(v -> { Functions.NoConnectionDialog(activity, context); });
            menu.setOnClickListener(v -> { Functions.NoConnectionDialog(activity, context); });
        } else {
            addDirectPhotoAlbum.setOnClickListener(v -> {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // When no app can take a picture, resolveActivity returns null and the tap does
                // nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Runtime permission checks apply only from API 23. On older versions the
                    // camera is opened directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERM_REQUEST_CODE);
                    } else {
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1012);
                    }
                }
            });
            addPhotoAlbum.setOnClickListener(v -> {
                Intent intent = new Intent(MeAlbum2Activity.this, AlbumSelectActivity.class);
                intent.putExtra("limit", 9999);
                startActivityForResult(intent, PICTURES_SELECT);
            });
            menu.setOnClickListener(v -> {
                // Stays null when the album has no sort date, and is then sent to the form as a
                // null extra.
                String AlbumSortDateString = null;
                // currentAlbumItem is set only in initPhotoList, after the album is found in the
                // local database. Until then there are no settings to open.
                if (currentAlbumItem == null) {
                    return;
                }
                if(currentAlbumItem.AlbumSortDate != null) {
                    // Uses Locale.US so the digits are ASCII on any device. This keeps the value
                    // readable by the yyyy-MM-dd parse in the 1011 result branch.
                    SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    AlbumSortDateString = formater.format(currentAlbumItem.AlbumSortDate);
                }
                Intent intent = new Intent(MeAlbum2Activity.this, FormActivity.class);
                intent.putExtra("ViewType", "edit_album_main");
                intent.putExtra("AlbumURI", AlbumURI);
                intent.putExtra("AlbumAlias", AlbumAlias);
                intent.putExtra("AlbumHash", AlbumHash);
                intent.putExtra("AuthorAlbum", AuthorAlbum);
                intent.putExtra("IsAdminAlbum", IsAdminAlbum);
                intent.putExtra("AlbumSortDate", AlbumSortDateString);
                intent.putExtra("Name", currentAlbumItem.Name);
                intent.putExtra("Public", currentAlbumItem.Public);
                intent.putExtra("Notification", currentAlbumItem.Notification);
                intent.putExtra("Spread", currentAlbumItem.getSpreadItems());
                intent.putExtra("AuthorEMail", AuthorEMail);
                // The form's result comes back as request 1011. onActivityResult then copies the
                // changed name, visibility, notification setting and sort date into
                // currentAlbumItem.
                startActivityForResult(intent, 1011);
            });
        }
    }

    void initSwipeRefreshLayout() {
        swipeRefreshLayout.setProgressViewOffset(false, Functions.dpToPx(80, context), Functions.dpToPx(100, context));
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        // Pull-to-refresh starts a sync. The spinner stays visible until one of the result
        // callbacks calls setRefreshing(false), including on an error.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (swipeRefreshLayout.isRefreshing()) {
                initBackgroundService(true, AlbumHash);
            }
        });
    }

    void initAlbumList() {
        // Up and down gestures reach onUpOrCancelMotionEvent through these callbacks. The separate
        // scroll listener receives the activity.
        albumList.setScrollViewCallbacks(this);
        albumList.setOnScrollListener(new SampleScrollListener(activity));
    }

    void initBack() {
        back.setOnClickListener(v -> {
            // Returns RESULT_OK only after an upload or an Update intent. Otherwise the caller
            // gets the activity's default result, RESULT_CANCELED.
            if (update) {
                setResult(RESULT_OK, new Intent());
            }
            finish();
        });
    }

    void initAnimations() {
        // The slide distance is 150dp in pixels. taIn and taOut move the top header down into
        // place and back up. taIn2 and taOut2 move the bottom add bar up from below and back down.
        int paddingTop = Functions.dpToPx(150, context);
        taIn = new TranslateAnimation(0, 0, -paddingTop, 0);
        taIn.setDuration(400);
        // fillAfter keeps each view at the animation's end position, so a hidden header stays
        // off-screen until taIn runs.
        taIn.setFillAfter(true);

        taOut = new TranslateAnimation(0, 0, 0, -paddingTop);
        taOut.setDuration(400);
        taOut.setFillAfter(true);

        taIn2 = new TranslateAnimation(0, 0, paddingTop, 0);
        taIn2.setDuration(400);
        taIn2.setFillAfter(true);

        taOut2 = new TranslateAnimation(0, 0, 0, paddingTop);
        taOut2.setDuration(400);
        taOut2.setFillAfter(true);
    }

    void setShowAsGrid() {
        // The active mode is drawn fully opaque and the other button at half opacity.
        if (showAsGrid == true) {
            grid.setAlpha((float) 1);
            list.setAlpha((float) 0.5);
        } else {
            list.setAlpha((float) 1);
            grid.setAlpha((float) 0.5);
        }

        list.setOnClickListener(v -> {

            // Compares against the stored preference rather than the field, so tapping the mode
            // already shown does nothing.
            if(Functions.getShowAsGrid(context, AlbumHash) == true) {
                list.setAlpha((float) 1);
                grid.setAlpha((float) 0.5);

                // Rebuilds both lists in list mode, sorted by byDate, from jObject. A new adapter
                // is then created without loading views, replacing the old one.
                PhotoItemResponse response = new Functions().generatePictureList(context, false, jObject, Code, false, AlbumID, PhotoItem.byDate);
                photoItems =  response.photoItems;
                photoItemsBig = response.photoItemsBig;

                adapter = new PhotoListAdapter(false, AuthUserID, context, photoItems, photoItemsBig, activity, actionMode, Code, AlbumHash, null, null, noPictures, () -> showTopBottomMenu());
                albumList.setAdapter(adapter);

                showAsGrid = false;
                // Field and preference are updated together, so onCreate and initPhotoList pick
                // this mode next time.
                Functions.setShowAsGrid(context, AlbumHash, showAsGrid);
            }
        });

        grid.setOnClickListener(v -> {

            // Mirror of the list button. It rebuilds in grid mode sorted by byTaken, and only when
            // the stored mode is currently list.
            if(Functions.getShowAsGrid(context, AlbumHash) == false) {
                grid.setAlpha((float) 1);
                list.setAlpha((float) 0.5);

                PhotoItemResponse response = new Functions().generatePictureList(context, false, jObject, Code, true, AlbumID, PhotoItem.byTaken);
                photoItems =  response.photoItems;
                photoItemsBig = response.photoItemsBig;

                adapter = new PhotoListAdapter(true, AuthUserID, context, photoItems, photoItemsBig, activity, actionMode, Code, AlbumHash, null, null, noPictures,() -> showTopBottomMenu());
                albumList.setAdapter(adapter);

                showAsGrid = true;
                Functions.setShowAsGrid(context, AlbumHash, showAsGrid);
            }
        });
    }

    /**
     * Set in onCreate and recomputed in initPhotoList from showAsGrid. byTaken goes with grid and
     * byDate with list.
     */
    Comparator<PhotoItem> sort;

    /**
     * Rebuilds the screen from the local database. It copies the album into currentAlbumItem with
     * its shared users and the current user's admin and notification flags, regenerates the photo
     * lists, and after layout refreshes the header spacer, the adapter and the placeholder. If the
     * album is not stored, it returns before touching anything.
     */
    public void initPhotoList(boolean update, int AlbumIDparam, boolean fromUpdate) {
        Loading loading = new Loading(activity, 200);
        // The indicator is stopped at once. Its views are used only when the adapter is created
        // for the first time below.
        loading.Stop();
        albumList.setVisibility(View.VISIBLE);

        DBHandler db = new DBHandler(context, null);

        // Starts from the album row's value. A spread entry for the current user overrides it.
        Boolean AlbumNotification = false;

        // When the album is not yet stored locally, the method returns early: currentAlbumItem
        // stays unset and the list is left as it was.
        AlbumItem albumItem = db.getAlbum(AlbumHash);
        if (albumItem == null) {
            return;
        }
        AlbumID = albumItem.ID;
        AlbumName = albumItem.Name;
        AlbumNotification = albumItem.Notification;

        ArrayList<SpreadUserItem> userItems = db.getSpreadEntriesOfAlbum(AlbumID);
        ArrayList<SpreadItem> spreadItems = new ArrayList<SpreadItem>();
        // Example: with three entries, where the second has the current user's ID and admin
        // rights, IsAdminAlbum becomes true and AlbumNotification takes that entry's notification
        // value.
        for (int i = 0; i < userItems.size(); i++) {
            SpreadUserItem dbUserItem = userItems.get(i);

            // Check if the current user is Admin
            if(IsAdminAlbum == false && dbUserItem.UserId == Functions.getUserUserID(context) && dbUserItem.getIsAdmin()) {
                IsAdminAlbum = true;
            }

            // Check if Notification is set
            if (dbUserItem.UserId == Functions.getUserUserID(context)) {
                AlbumNotification = dbUserItem.getNotification();
            }

            // Each database entry becomes a SpreadItem, the same type onResume builds from the
            // server, so currentAlbumItem holds one kind of list either way.
            SpreadItem sitem = new SpreadItem(dbUserItem.getUserId(), AlbumID, true, "", true, dbUserItem.getViewName(), null, dbUserItem.getPicture(), dbUserItem.getAuthor(), dbUserItem.getYou(), dbUserItem.getIsAdmin());
            spreadItems.add(sitem);
        }

        // Sets the headline on the UI thread and slides it in from 100 pixels above.
        runOnUiThread(() -> {
            albumHeadline.setText(albumItem.Name);
            TranslateAnimation anim = new TranslateAnimation(0, 0, -100, 0);
            anim.setDuration(200);
            albumHeadline.startAnimation(anim);
        });

        // AuthorAlbum must be computed here, from the album's stored owner, before UserID is
        // overwritten below.
        if (albumItem.UserID == Functions.getUserUserID(context)){
            AuthorAlbum = true;
        } else {
            AuthorAlbum = false;
        };

        // currentAlbumItem is the same object as albumItem, so the following assignments change
        // that in-memory row.
        this.currentAlbumItem = albumItem;
        this.currentAlbumItem.Notification = AlbumNotification;
        this.currentAlbumItem.Public = albumItem.Public;
        // From here on, UserID holds the current user rather than the album owner. Ownership is
        // kept separately in AuthorAlbum.
        this.currentAlbumItem.UserID = Functions.getUserUserID(context);
        this.currentAlbumItem.AlbumSortDate = albumItem.AlbumSortDate;
        this.currentAlbumItem.setUserItems(spreadItems);

        sort = showAsGrid ? PhotoItem.byTaken : PhotoItem.byDate;
        // Builds both lists in the current mode and sort order for this album's database ID. null
        // is passed where the mode buttons pass jObject.
        PhotoItemResponse response = new Functions().generatePictureList(context, false, null, Code, showAsGrid, albumItem.ID, sort);
        photoItems =  response.photoItems;
        photoItemsBig = response.photoItemsBig;

        // post defers the block until stickyHeader has been laid out. Run earlier, getHeight would
        // return 0 and the spacer would have no height.
        stickyHeader.post(() -> {
            if (albumStickyHeader != null) {
                // Removes the previous spacer, so repeated rebuilds do not stack extra blank
                // header rows.
                albumList.removeHeaderView(albumStickyHeader);
            }
            HeaderHeight = stickyHeader.getHeight();
            albumStickyHeader = new RelativeLayout(context);
            albumStickyHeader.setMinimumHeight(HeaderHeight);
            // The spacer is added as non-selectable, so tapping the blank area above the photos
            // does nothing.
            albumList.addHeaderView(albumStickyHeader, null, false);
            // The first call creates the adapter, with the loading indicator's views. Later calls
            // update the existing adapter in place.
            if ((adapter == null)) {
                adapter = new PhotoListAdapter(showAsGrid, AuthUserID, context, photoItems, photoItemsBig, activity, actionMode, Code, AlbumHash, loading.getLoading(), loading.getLoadingAnimation(), noPictures, ()  -> showTopBottomMenu());
                albumList.setAdapter(adapter);
            } else {
                adapter.update(photoItems, photoItemsBig);
            }

            // Example: if onCreate started a sync and no photos are stored, the first call shows
            // no placeholder. When the service reports an update, the call with fromUpdate=true
            // shows it if the list is still empty. A non-empty list always hides it.
            if(BackgroundTaskStarted == false || fromUpdate) {
                if (photoItems.size() == 0) {
                    noPicturesText.setText(context.getString(R.string.currently_no_picture_to_show));
                    noPictures.setVisibility(View.VISIBLE);
                } else {
                    noPictures.setVisibility(View.GONE);
                }
            }
            else if(photoItems.size() != 0) {
                noPictures.setVisibility(View.GONE);
            }
        });

        UpdateList = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When Functions reports the shared-user list as out of date, it is fetched from the API.
        // The flag is cleared only after a successful parse, so a failed request or bad JSON
        // leaves it set and the next resume tries again.
        if(Functions.getUpdateAlbumSpreadList(context)) {
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("Code", Code);
            postDataParams.put("AlbumHash", AlbumHash);
            new RequestTask(context, Functions.getAPIURL_GetSpreadList(), postDataParams, new RequestTask.FragmentCallback() {
                @Override
                public void onTaskDone(String responseData) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseData);
                        ArrayList<SpreadItem> spreadItems = new ArrayList<SpreadItem>();
                        // Expects the response to hold a "Spread" array. If it is missing or has
                        // another type, the catch below drops the whole update.
                        JSONArray jsonArray = (JSONArray) jsonObj.get("Spread");
                        MediaURL = Functions.getMediaUrl(context);
                        MediaHost = Functions.getMediaHost(context);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = (JSONObject) jsonArray.get(i);

                            String ProfilePictureSpread;
                            // isNull is also true for a missing key, so a row without
                            // ProfilePicture gets no picture URL.
                            if (row.isNull("ProfilePicture") == true) {
                                ProfilePictureSpread = null;
                            } else {
                                ProfilePictureSpread = row.getString("ProfilePicture");
                                // The picture URL is the media URL, then the media host, then "s_"
                                // and the file name from the row.
                                ProfilePictureSpread = MediaURL + MediaHost + "s_" + ProfilePictureSpread;
                            }

                            // Author, You and IsAdmin default to false when absent or null, while
                            // the fields read directly at 553 must be present.
                            boolean Author;
                            if (row.isNull("Author") == true) {
                                Author = false;
                            } else {
                                Author = row.getBoolean("Author");
                            }

                            boolean You;
                            if (row.isNull("You") == true) {
                                You = false;
                            } else {
                                You = row.getBoolean("You");
                            }

                            boolean IsAdmin;
                            if (row.isNull("IsAdmin") == true) {
                                IsAdmin = false;
                            } else {
                                IsAdmin = row.getBoolean("IsAdmin");
                            }

                            // ID, AlbumID, Accept, Email, Notification and ViewName are read with
                            // strict getters. If any one of them is missing, a JSONException ends
                            // the loop and no users are applied.
                            SpreadItem SpreadItem = new SpreadItem(row.getInt("ID"), row.getInt("AlbumID"), row.getBoolean("Accept"), row.getString("Email"), row.getBoolean("Notification"), row.getString("ViewName"), null, ProfilePictureSpread, Author, You, IsAdmin);
                            spreadItems.add(SpreadItem);
                        }
                        // currentAlbumItem is null while the album is not stored locally.
                        if (currentAlbumItem != null) {
                            currentAlbumItem.setUserItems(spreadItems);
                        }
                        Functions.removeUpdateAlbumSpreadList(context);
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
                }
            }).execute();
        }


    }

    @Override
    public void onNewIntent(Intent nIntent) {
        super.onNewIntent(nIntent);
        setIntent(nIntent);
        // Hides the placeholder, since the list may be about to refresh. The list itself is
        // rebuilt only through a sync callback.
        noPictures.setVisibility(View.GONE);

        Bundle extras = nIntent.getExtras();

        if (extras != null) {
            if (extras.containsKey("AlbumHash")) {
                AlbumHash = getIntent().getStringExtra("AlbumHash");
                DBHandler db = new DBHandler(context, null);
                AlbumItem albumItem = db.getAlbum(AlbumHash);
                // An album that is not in the local database has no ID here yet.
                AlbumID = albumItem == null ? 0 : albumItem.ID;
            }

            if (extras.containsKey("ShowAsGrid")) {
                // Defaults to false if the extra holds no boolean, and updates the button opacity
                // and the preference to match.
                showAsGrid = getIntent().getBooleanExtra("ShowAsGrid", false);
                setShowAsGrid();
                Functions.setShowAsGrid(context, AlbumHash, showAsGrid);
            }

            // An intent with Update=true marks the screen as changed and starts a sync, so
            // uploaded photos show up after the service answers.
            if (extras.containsKey("Update") && getIntent().getBooleanExtra("Update", false)) {
                update = true;
                initBackgroundService(true, AlbumHash);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onActivityResult(final int RequestCode, int ResultCode, Intent ResultIntent) {
        // && binds tighter than ||, so this reads as: (picker result with data, or a camera
        // result) and RESULT_OK.
        if ((RequestCode == PICTURES_SELECT && ResultIntent != null || RequestCode == 1012) && ResultCode == RESULT_OK) {
            update = true;
            boolean Question = false;
            ArrayList<Image> pickedImages = new ArrayList<>();
            ArrayList<Uri> images = new ArrayList<>();

            // Without an output URI, the camera returns a small bitmap under "data". It is written
            // as a JPEG at quality 80 to a temp file in the cache directory, named from "JPEG_",
            // the current timestamp and a random suffix. If the write fails, no image is added.
            if (RequestCode == 1012) {
                Bundle extras = ResultIntent.getExtras();
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                File storageDir = context.getCacheDir();
                File image = null;
                try {
                    image = File.createTempFile(imageFileName, ".jpg",storageDir);
                    FileOutputStream fos = new FileOutputStream(image);
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.close();
                    images.add(Uri.fromFile(image));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                // The picker returns Image objects. Each path is turned into a Uri with Uri.parse.
                pickedImages = ResultIntent.getParcelableArrayListExtra("images");

                for (int i = 0; i < pickedImages.size(); i++) {
                    images.add(Uri.parse(pickedImages.get(i).path));
                }
            }


            // Only when Functions.getHasAbo is true does the user get a choice of upload size.
            // Otherwise everything is uploaded with MaxSize 1920.
            if (Functions.getHasAbo(context)) {
                // Example: a single 4000x3000 photo triggers the question. A single 1024x768 photo
                // uploads at 1920 without asking. Two or more images always trigger the question.
                if (images.size() == 1) {
                    Question = false;
                    for (int i = 0; i < images.size(); i++) {
                        Bitmap image = BitmapFactory.decodeFile(images.get(i).toString().replace("file://", "").replace("%20", " "));
                        if (image.getWidth() > 1920 || image.getHeight() > 1920) {
                            Question = true;
                            image.recycle();
                            break;
                        }
                    }
                } else {
                    Question = true;
                }

                if (Question == true) {
                    final ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.DialogLight);
                    AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
                    final ArrayList<Uri> finalImages = images;
                    // The positive button, labelled cancel, does nothing. The negative button
                    // uploads originals with MaxSize 0. The neutral button uploads with MaxSize
                    // 1920.
                    builder.setMessage(context.getString(R.string.resize_dialog_text))
                            .setPositiveButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setNegativeButton(context.getString(R.string.resize_dialog_button_orginal), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startUpload(finalImages, 0);
                                }
                            })
                            .setNeutralButton(context.getString(R.string.resize_dialog_button_fullhd), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startUpload(finalImages, 1920);
                                }
                            });
                    builder.show();
                } else {
                    startUpload(images, 1920);
                }
            } else {
                startUpload(images, 1920);
            }
        } else if (RequestCode == 1010 && ResultCode == RESULT_OK) {
            // A RESULT_OK from request 1010 closes this screen.
            activity.finish();
        } else if (RequestCode == 1011 && ResultCode == RESULT_OK) {
            // Result of the settings form opened from the menu. Only the keys present in the
            // result are copied into currentAlbumItem.
            Bundle extras = ResultIntent.getExtras();
            if (extras != null) {
                if (extras.containsKey("Name")) {
                    try {
                        this.currentAlbumItem.Name = extras.getString("Name");
                        albumHeadline.setText(this.currentAlbumItem.Name);
                    } catch (Exception e) {
                    }
                    // A new name can change the header's height, so the spacer row is resized to
                    // match.
                    HeaderHeight = stickyHeader.getHeight();
                    if (this.albumStickyHeader != null) {
                        this.albumStickyHeader.setMinimumHeight(HeaderHeight);
                    }
                }
                if (extras.containsKey("Public")) {
                    this.currentAlbumItem.Public = extras.getBoolean("Public");
                }
                if (extras.containsKey("Notification")) {
                    this.currentAlbumItem.Notification = extras.getBoolean("Notification");
                }
                if (extras.containsKey("AlbumSortDate")) {
                    String dateString = extras.getString("AlbumSortDate");
                    // A null date clears the sort date. A string that cannot be parsed leaves the
                    // previous value unchanged.
                    if (dateString == null) {
                        this.currentAlbumItem.AlbumSortDate = null;
                    } else {
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        DateFormat.getDateFormat(context);

                        Date date = new Date();
                        try {
                            date = formater.parse(dateString);
                            this.currentAlbumItem.AlbumSortDate = date;
                        } catch (ParseException e) {
                        }
                    }
                }
            }
        } else if (RequestCode == 1012 && ResultCode == RESULT_OK) {
        } else if (RequestCode == 1013 && ResultCode == RESULT_OK) {
            // On result 1013, Update=true rebuilds the list from the database with
            // fromUpdate=true. When the Update key is present, the header is also brought back
            // into view. NoImages=true hides the list and shows the placeholder.
            Loading loading = new Loading(activity);
            Bundle extras = ResultIntent.getExtras();
            if (extras != null) {
                if (extras.containsKey("Update")) {
                    if (extras.getBoolean("Update", false) == true) {
                        initPhotoList(true, 0, true);
                    }
                    showTopBottomMenu();
                }

                if (extras.containsKey("Pictures")) {

                }

                if (extras.containsKey("NoImages")) {
                    if(extras.getBoolean("NoImages") == true) {
                        albumList.setVisibility(View.GONE);
                        noPicturesText.setText(context.getString(R.string.currently_no_picture_to_show));
                        noPictures.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (show == true) {
                hideTopBottomMenu();
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (show == false) {
                showTopBottomMenu();
            }
        }
    }

    /**
     * Also passed to each adapter as a callback, so the adapter can bring the header and add bar
     * back into view.
     */
    public void showTopBottomMenu() {
        stickyHeader.startAnimation(taIn);
        addPhotoAlbumLayout.startAnimation(taIn2);
        show = true;
    }

    public void hideTopBottomMenu() {
        stickyHeader.startAnimation(taOut);
        addPhotoAlbumLayout.startAnimation(taOut2);
        show = false;
    }

    /**
     * Returns the instance set in the last onCreate, or null if this screen has never been created
     * in the process.
     */
    public static MeAlbum2Activity getInstance(){
        return meAlbum2Activity;
    }

    public void startUpload(ArrayList<Uri> images, int MaxSize) {
        // Flags the album list for updating as soon as an upload is queued.
        Functions.setUpdateAlbumList(context);
        boolean Orginal = false;

        // The random ID identifies this upload. It is used for its notification, its
        // PendingIntents and the UploadService2 calls.
        int NotificationID = UUID.randomUUID().hashCode();

        // Example: MaxSize 0, from the original-size button, sets Orginal=true, while MaxSize 1920
        // leaves it false.
        if (MaxSize <= 0) {
            Orginal = true;
        }
        // A new receiver for each upload. Its callback onReceiveResultQue calls upload() once
        // UploadQue reports AlbumQueInserted.
        UploadQueReceiver mReceiverUploadQue = new UploadQueReceiver(new Handler());
        mReceiverUploadQue.setReceiver(this);

        Intent it = new Intent(activity, UploadQue.class);
        it.putExtra("Code", Code);
        it.putExtra("AlbumHash", AlbumHash);
        it.putExtra("AlbumName", AlbumName);
        it.putExtra("MaxSize", MaxSize);
        it.putExtra("UploadType", 1);
        it.putExtra("notificationId", NotificationID);
        it.putExtra("Orginal", Orginal);
        it.putExtra("receiver", mReceiverUploadQue);
        it.putExtra("AllUploads", images.size());
        it.putParcelableArrayListExtra("Images", images);
        activity.startService(it);
    }

    @Override
    public void onBackPressed() {
        // Unlike the on-screen back button, this path sets no activity result. It only flags the
        // album list through Functions.
        if(update == true) {
            Functions.setUpdateAlbumList(context);
        }

        super.onBackPressed();
    }

    /**
     * Posts the upload's notification, or replaces it when one with the same notificationId is
     * already shown. Progress -1 omits the bar. ShowCancel and ShowRetry add the cancel and retry
     * actions.
     */
    void uploadInBackgroundNotification(int notificationId, int MaxSize, int Created, int AllUploads, String AlbumHash, String AlbumName, int Progress, String Text, boolean autoCancel, boolean ShowCancel, boolean Ongoing, boolean ShowRetry) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A tap reopens this screen with CLEAR_TOP and SINGLE_TOP. An existing instance then
        // receives onNewIntent with Update=true and starts a sync.
        Intent intent = new Intent(context, MeAlbum2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("AlbumHash", AlbumHash);
        intent.putExtra("Update", true);
        intent.putExtra("ShowAsList", "true");
        // notificationId serves as the request code, so the PendingIntents of two uploads do not
        // replace each other. FLAG_UPDATE_CURRENT refreshes the extras of the same upload's
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.mipmap.icon_white)
            .setContentTitle(AlbumName)
            .setColor(getResources().getColor(R.color.blue))
            .setContentText(Text);

        if (ShowCancel) {
            // The cancel action broadcasts to CancelUploadReceiver with this upload's ID, album
            // and result receiver.
            Intent intent2 = new Intent(context, CancelUploadReceiver.class);
            intent2.putExtra("Action", "Cancel");
            intent2.putExtra("From", "Album");
            intent2.putExtra("AlbumHash", AlbumHash);
            intent2.putExtra("AlbumName", AlbumName);
            intent2.putExtra("NotificationID", notificationId);
            intent2.putExtra("receiver", mReceiverUpload2);
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.cancel), pendingIntent2);
        }

        if (ShowRetry) {
            // The retry action restarts UploadService2 with DoSkip and the uploaded count. These
            // are the same extras the retry button in the dialog sends.
            Intent intent2 = new Intent(activity, UploadService2.class);
            intent2.putExtra("Code", Code);
            intent2.putExtra("AlbumHash", AlbumHash);
            intent2.putExtra("AlbumName", AlbumName);
            intent2.putExtra("notificationId", notificationId);
            intent2.putExtra("receiver", mReceiverUpload2);
            intent2.putExtra("MaxSize", MaxSize);
            intent2.putExtra("DoSkip", true);
            intent2.putExtra("Uploaded", Created);
            intent2.putExtra("AllUploads", AllUploads);
            PendingIntent pendingIntent2 = PendingIntent.getService(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.image_upload_retry), pendingIntent2);
        }

        builder.setContentIntent(pendingIntent);
        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // The calls in this class pass autoCancel=true for the finished, canceled and error
        // states, so tapping those notifications dismisses them. Ongoing is true only for the
        // error state.
        builder.setAutoCancel(autoCancel);
        builder.setOngoing(Ongoing);
        if (Progress > -1) {
            builder.setProgress(100, Progress, false);
        }
        mNotifyMgr.notify(notificationId, builder.build());
    }

    /**
     * Opens the upload dialog and starts UploadService2 for this screen's album. The hash and name
     * sent to the service come from the fields, not from the parameters of the same names.
     */
    void upload(Bundle resultData, int notificationId, String AlbumHash, String AlbumName, int MaxSize, int Uploaded, int AllUploads) {
        // Must be set before the service starts.
        UploadService2.shouldContinue = true;
        ProgressDialog = new ProgressDialogFragment(new ContextThemeWrapper(this, R.style.DialogLight));
        ProgressDialog.setTitle(context.getResources().getString(R.string.image_upload));
        ProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.in_background), (DialogInterface.OnClickListener) null);
        ProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        ProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.close), (DialogInterface.OnClickListener) null);
        // Buttons are wired in the show listener, once they exist. Setting click listeners on the
        // buttons directly keeps the dialog open until a handler calls dismiss.
        ProgressDialog.setOnShowListener(dialog -> {
            ProgressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
            ProgressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                ProgressDialog.dismiss();
                UploadService2.Cancel(notificationId, AlbumHash, AlbumName, mReceiverUpload2);
            });
            // The close button stays hidden until the finished result shows it.
            ProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
            ProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                ProgressDialog.dismiss();
            });
            ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
            ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                ProgressDialog.dismiss();
                // Marks the upload as running in the background. Later results then go to the
                // notification instead of the dialog, starting from 0% and a please-wait text.
                UploadService2.InBackground(notificationId);
                uploadInBackgroundNotification(notificationId, MaxSize, 0, AllUploads, AlbumHash, AlbumName, 0, context.getString(R.string.please_wait), false, false, false, false);
            });
        });
        ProgressDialog.show();
        // The dialog cannot be dismissed by a tap outside or by back. It closes only through its
        // buttons.
        ProgressDialog.setCanceledOnTouchOutside(false);
        ProgressDialog.setCancelable(false);
        ProgressDialog.setProgressLabels("0%", "0/0MB");
        ProgressDialog.setProgressTotalLabels("0%", "0/" + AllUploads);

        // Routes UploadService2's results to onReceiveResultUpload.
        mReceiverUpload2.setReceiver(this);

        Intent it = new Intent(activity, UploadService2.class);
        it.putExtra("Code", Code);
        it.putExtra("AlbumHash", this.AlbumHash);
        it.putExtra("AlbumName", this.AlbumName);
        it.putExtra("notificationId", notificationId);
        it.putExtra("receiver", mReceiverUpload2);
        it.putExtra("MaxSize", MaxSize);
        it.putExtra("AllUploads", AllUploads);
        activity.startService(it);

        // Shows a notice when UploadService2 reports an upload already running.
        if (UploadService2.isRunning) {
            Toast.makeText(context, context.getString(R.string.image_upload_running), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onReceiveResultUpload(final int resultCode, final Bundle resultData) {
        // Refreshes the button handlers, in case connectivity changed during the upload.
        initConnectedHandler();
        int progress = 0;
        int progressTotal = 0;
        String ProgressLabelLeft = "";
        String ProgressLabelRight = "";
        String ProgressLabelTotalLeft = "";
        String ProgressLabelTotalRight = "";
        String AlbumName = "";
        String AlbumHash = "";
        int notificationId = 0;
        int Uploaded = 0;
        int AllUploads = 0;
        int MaxSize = 0;

        boolean hasProgress = false;
        boolean hasProgressTotal = false;

        if (resultData != null) {
            if (resultData.containsKey("progress")) {
                progress = resultData.getInt("progress");
                hasProgress = true;
            }

            if (resultData.containsKey("progressTotal")) {
                progressTotal = resultData.getInt("progressTotal");
                hasProgressTotal = true;
            }

            if (resultData.containsKey("progressLabelLeft")) {
                ProgressLabelLeft = resultData.getString("progressLabelLeft");
            }

            if (resultData.containsKey("progressLabelRight")) {
                ProgressLabelRight = resultData.getString("progressLabelRight");
            }

            if (resultData.containsKey("progressLabelTotalLeft")) {
                ProgressLabelTotalLeft = resultData.getString("progressLabelTotalLeft");
            }

            if (resultData.containsKey("progressLabelTotalRight")) {
                ProgressLabelTotalRight = resultData.getString("progressLabelTotalRight");
            }

            if (resultData.containsKey("AlbumName")) {
                AlbumName = resultData.getString("AlbumName");
            }

            if (resultData.containsKey("AlbumHash")) {
                AlbumHash = resultData.getString("AlbumHash");
            }

            if (resultData.containsKey("notificationId")) {
                notificationId = resultData.getInt("notificationId");
            }

            if (resultData.containsKey("uploaded")) {
                Uploaded = resultData.getInt("uploaded");
            }

            if (resultData.containsKey("AllUploads")) {
                AllUploads = resultData.getInt("AllUploads");
            }

            if (resultData.containsKey("MaxSize")) {
                MaxSize = resultData.getInt("MaxSize");
            }
        }

        switch (resultCode) {
            // progress
            case 1: {
                if (UploadService2.IsInBackground(notificationId) == true) {
                    if (UploadService2.IsCanceled(notificationId) == false) {
                        // Progress notifications are posted only while the total is under 100, so
                        // the finished branch alone shows 100.
                        if (hasProgressTotal != false && notificationId != 0 && progressTotal < 100) {
                            uploadInBackgroundNotification(notificationId, MaxSize, Uploaded, AllUploads, AlbumHash, AlbumName, progressTotal, context.getResources().getString(R.string.image_upload) + ": " + ProgressLabelTotalLeft + " ~ " + ProgressLabelTotalRight, false, true, false, false);
                        }
                    }
                }

                break;
            }
            // canceled
            case 6: {
                // The dialog title is set even for a background upload, so the dialog shows the
                // right state if it is looked at again.
                ProgressDialog.setTitle(context.getResources().getString(R.string.image_upload_canceled));

                UploadService2.isRunning = false;
                if (UploadService2.IsInBackground(notificationId)) {
                    uploadInBackgroundNotification(notificationId, MaxSize, Uploaded, AllUploads, AlbumHash, AlbumName, -1, context.getResources().getString(R.string.image_upload_canceled), true, false, false, false);
                }
                break;
            }
            // error
            case 3: {
                // In the background, the error notification can be dismissed by a tap, stays
                // ongoing, and offers both cancel and retry.
                if (UploadService2.IsInBackground(notificationId)) {
                    uploadInBackgroundNotification(notificationId, MaxSize, Uploaded, AllUploads, AlbumHash, AlbumName, progressTotal, context.getResources().getString(R.string.image_upload_error), true, true, true, true);
                } else {
                    ProgressDialog.setTitle(context.getResources().getString(R.string.image_upload_error));
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.VISIBLE);
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                    // The "in background" button becomes a retry button while the error is shown.
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(context.getResources().getString(R.string.image_upload_retry));
                    // Lambdas can capture only effectively final locals, hence these copies.
                    int finalNotificationId = notificationId;
                    int finalMaxSize = MaxSize;
                    int finalUploaded = Uploaded;
                    int finalAllUploads = AllUploads;
                    String finalAlbumHash = AlbumHash;
                    String finalAlbumName = AlbumName;
                    String finalProgressLabelTotalLeft = ProgressLabelTotalLeft;
                    String finalProgressLabelTotalRight = ProgressLabelTotalRight;
                    // A retry restores the title, turns the button back into "in background" with
                    // a handler that moves the upload to a notification, and restarts
                    // UploadService2 with DoSkip and the count already uploaded.
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                        ProgressDialog.setTitle(context.getResources().getString(R.string.image_upload));
                        ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(context.getResources().getString(R.string.in_background));

                        ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v2 -> {
                            UploadService2.InBackground(finalNotificationId);
                            // The percentage as UploadService2 reckons it: 5 uploads with 2 done
                            // gives 40, 3 with 1 done gives 33.
                            uploadInBackgroundNotification(finalNotificationId, finalMaxSize, finalUploaded, finalAllUploads, finalAlbumHash, finalAlbumName, 100 * finalUploaded / finalAllUploads, context.getResources().getString(R.string.image_upload) + ": " + finalProgressLabelTotalLeft + " ~ " + finalProgressLabelTotalRight, false, true, false, false);
                        });

                        Intent it = new Intent(activity, UploadService2.class);
                        it.putExtra("Code", Code);
                        it.putExtra("AlbumHash", finalAlbumHash);
                        it.putExtra("AlbumName", finalAlbumName);
                        it.putExtra("notificationId", finalNotificationId);
                        it.putExtra("receiver", mReceiverUpload2);
                        it.putExtra("MaxSize", finalMaxSize);
                        it.putExtra("DoSkip", true);
                        it.putExtra("Uploaded", finalUploaded);
                        it.putExtra("AllUploads", finalAllUploads);
                        activity.startService(it);
                    });
                }

                break;
            }
            // finished
            case 4: {
                MediaPlayer jobDone = MediaPlayer.create(context, R.raw.job_done);
                // Releases the player once the sound has played.
                jobDone.setOnCompletionListener(MediaPlayer::release);
                jobDone.start();
                if (UploadService2.IsInBackground(notificationId) == true) {
                    // The finished notification shows a full bar and can be dismissed by a tap. It
                    // is posted only when a total progress value and a non-zero ID arrived.
                    if (hasProgressTotal != false && notificationId != 0) {
                        uploadInBackgroundNotification(notificationId, MaxSize, Uploaded, AllUploads, AlbumHash, AlbumName, 100, context.getResources().getString(R.string.image_upload_finished) + ": " + ProgressLabelTotalLeft + " ~ " + ProgressLabelTotalRight, true, false, false, false);
                    }
                } else {
                    ProgressDialog.setTitle(context.getResources().getString(R.string.image_upload_finished));
                    // Shows only the close button, since there is nothing left to cancel or move
                    // to the background.
                    ProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
                    ProgressDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                    noPictures.setVisibility(View.GONE);

                    // After a foreground upload finishes, the view switches to list mode, as the
                    // list button does, and the album is synced again, so the new photos appear.
                    list.callOnClick();
                    Functions.removeUpdateAlbumList(context);
                    initBackgroundService(true, this.AlbumHash);
                }
                break;
            }
        }

        // Dialog updates apply only to uploads in the foreground. Empty label pairs are skipped,
        // and each bar is set only when its key was present in the bundle.
        if (!UploadService2.IsInBackground(notificationId)) {
            if (ProgressLabelLeft.length() > 0 && ProgressLabelRight.length() > 0) {
                ProgressDialog.setProgressLabels(ProgressLabelLeft, ProgressLabelRight);
            }
            if (ProgressLabelTotalLeft.length() > 0 && ProgressLabelTotalRight.length() > 0) {
                ProgressDialog.setProgressTotalLabels(ProgressLabelTotalLeft, ProgressLabelTotalRight);
            }
            if (hasProgress == true) {
                ProgressDialog.setProgress(progress);
            }
            if (hasProgressTotal == true) {
                ProgressDialog.setProgressTotal(progressTotal);
            }
        }
    }

    @Override
    public void onReceiveResultQue(final int resultCode, final Bundle resultData) {
        initConnectedHandler();
        int notificationId = 0;
        String AlbumHash = "";
        String AlbumName = "";
        int Uploaded = 0;
        int AllUploads = 0;
        int MaxSize = 0;

        if (resultData != null) {
            if (resultData.containsKey("notificationId")) {
                notificationId = resultData.getInt("notificationId");
            }

            if (resultData.containsKey("AlbumHash")) {
                AlbumHash = resultData.getString("AlbumHash");
            }

            if (resultData.containsKey("AlbumName")) {
                AlbumName = resultData.getString("AlbumName");
            }

            if (resultData.containsKey("uploaded")) {
                Uploaded = resultData.getInt("uploaded");
            }

            if (resultData.containsKey("AllUploads")) {
                AllUploads = resultData.getInt("AllUploads");
            }

            if (resultData.containsKey("MaxSize")) {
                MaxSize = resultData.getInt("MaxSize");
            }
        }

        if (resultCode == AlbumPicturesService.PicturesErrorUpdate) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else if (resultCode == AlbumPicturesService.PicturesNoUpdate) {
        } else if (resultCode == AlbumPicturesService.PicturesUpdate) {
            // New pictures arrived. The list is rebuilt with fromUpdate=true, so the placeholder
            // reflects the synced result.
            initPhotoList(true, 0, true);
        } else if (resultCode == UploadQue.AlbumQueInserted) {
            // The queue now holds the images, so the foreground upload with its progress dialog
            // starts.
            upload(resultData, notificationId, AlbumHash, AlbumName, MaxSize, Uploaded, AllUploads);
        }

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onReceiveResultPictures(final int resultCode, final Bundle resultData) {
        initConnectedHandler();
        if (resultCode == AlbumPicturesService.PicturesErrorUpdate) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else if (resultCode == AlbumPicturesService.PicturesUpdate) {
            // Rebuilds from the database with fromUpdate=true, which also settles the placeholder
            // left open when the sync began in onCreate.
            initPhotoList(true, 0, true);
        }

        swipeRefreshLayout.setRefreshing(false);
    }
}
