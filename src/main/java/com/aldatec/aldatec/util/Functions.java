package com.aldatec.aldatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.AlbumSyncItem;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.PhotoItemResponse;
import com.aldatec.aldatec.classes.SpreadUserItem;
import com.aldatec.aldatec.imageLoader.ImageLoader2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: the stored settings (SharedPreferences file "com.aldatec.app", keys
 * "com.aldatec.app.<Name>"), connection checks, the API addresses and the parsing of albums and
 * pictures.
 */
public class Functions {

    static final String pref = "com.aldatec.app";
    static final String prefHasAbo = "com.aldatec.app.HasAbo";
    static final String prefRemoveAds = "com.aldatec.app.removeAds";
    static final String prefAdAlert = "com.aldatec.app.AdAlert";
    static final String prefMediaUrl = "com.aldatec.app.MediaUrl";
    static final String prefMediaHost = "com.aldatec.app.MediaHost";
    static final String prefUserPicture = "com.aldatec.app.UserPicture";
    static final String prefUserName = "com.aldatec.app.UserName";
    static final String prefUserEMail = "com.aldatec.app.UserEMail";
    static final String prefUserCountPictures = "com.aldatec.app.UserCountPictures";
    static final String prefUserMaxPictures = "com.aldatec.app.UserMaxPictures";
    static final String prefUserUserID = "com.aldatec.app.UserUserID";
    static final String prefUserAlias = "com.aldatec.app.UserAlias";
    static final String prefNotificationCount = "com.aldatec.app.NotificationCount";
    static final String prefShowAsGrid = "com.aldatec.app.ShowAsGrid.";
    static final String prefUpdateAlbumList = "com.aldatec.app.UpdateAlbumList";
    static final String prefUpdateAlbumSpreadList = "com.aldatec.app.UpdateAlbumSpreadList";
    static final String prefSyncPhotoList = "com.aldatec.app.SyncPhotoList.";
    static final String prefSyncAlbumHash = "com.aldatec.app.SyncAlbumHash";
    static final String prefSyncAlbumUploadOption = "com.aldatec.app.SyncAlbumUploadOption";
    static final String prefSyncAlbumResize = "com.aldatec.app.SyncAlbumResize";
    static final String prefSyncAlbumSettings = "com.aldatec.app.SyncAlbumSettings";

    static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
    }

    // Preferences

    public static boolean getHasAbo(Context context) {
        return getSettings(context).getBoolean(prefHasAbo, false);
    }

    public static void setHasAbo(Context context, boolean HasAbo) {
        getSettings(context).edit().putBoolean(prefHasAbo, HasAbo).apply();
    }

    public static void setRemoveAds(Context context, boolean RemoveAds) {
        getSettings(context).edit().putBoolean(prefRemoveAds, RemoveAds).apply();
    }

    public static void setAdAlert(Context context, boolean AdAlert) {
        getSettings(context).edit().putBoolean(prefAdAlert, AdAlert).apply();
    }

    public static String getMediaUrl(Context context) {
        return getSettings(context).getString(prefMediaUrl, getAPIURL_MediaURL());
    }

    public static void setMediaUrl(Context context, String MediaUrl) {
        getSettings(context).edit().putString(prefMediaUrl, MediaUrl).apply();
    }

    public static String getMediaHost(Context context) {
        return getSettings(context).getString(prefMediaHost, "");
    }

    public static void setMediaHost(Context context, String MediaHost) {
        getSettings(context).edit().putString(prefMediaHost, MediaHost).apply();
    }

    public static void setUserPicture(Context context, String Picture) {
        getSettings(context).edit().putString(prefUserPicture, Picture).apply();
    }

    public static void setUserName(Context context, String Name) {
        getSettings(context).edit().putString(prefUserName, Name).apply();
    }

    public static void setUserEMail(Context context, String EMail) {
        getSettings(context).edit().putString(prefUserEMail, EMail).apply();
    }

    public static int getUserCountPictures(Context context) {
        return getSettings(context).getInt(prefUserCountPictures, 0);
    }

    public static void setUserCountPictures(Context context, int CountPictures) {
        getSettings(context).edit().putInt(prefUserCountPictures, CountPictures).apply();
    }

    public static int getUserMaxPictures(Context context) {
        return getSettings(context).getInt(prefUserMaxPictures, 0);
    }

    public static void setUserMaxPictures(Context context, int MaxPictures) {
        getSettings(context).edit().putInt(prefUserMaxPictures, MaxPictures).apply();
    }

    public static int getUserUserID(Context context) {
        return getSettings(context).getInt(prefUserUserID, 0);
    }

    public static void setUserUserID(Context context, int UserID) {
        getSettings(context).edit().putInt(prefUserUserID, UserID).apply();
    }

    public static String getUserAlias(Context context) {
        return getSettings(context).getString(prefUserAlias, "");
    }

    public static void setUserAlias(Context context, String Alias) {
        getSettings(context).edit().putString(prefUserAlias, Alias).apply();
    }

    public static int getNotificationCount(Context context) {
        return getSettings(context).getInt(prefNotificationCount, 0);
    }

    public static void setNotificationCount(Context context, int Count) {
        getSettings(context).edit().putInt(prefNotificationCount, Count).apply();
    }

    /**
     * Grid or list mode of one album; an album never switched shows as grid.
     */
    public static boolean getShowAsGrid(Context context, String AlbumHash) {
        return getSettings(context).getBoolean(prefShowAsGrid + AlbumHash, true);
    }

    public static void setShowAsGrid(Context context, String AlbumHash, boolean ShowAsGrid) {
        getSettings(context).edit().putBoolean(prefShowAsGrid + AlbumHash, ShowAsGrid).apply();
    }

    /**
     * Set when the albums changed on the server; AlbumService removes it once the list is stored.
     */
    public static boolean getUpdateAlbumList(Context context) {
        return getSettings(context).getBoolean(prefUpdateAlbumList, false);
    }

    public static void setUpdateAlbumList(Context context) {
        getSettings(context).edit().putBoolean(prefUpdateAlbumList, true).apply();
    }

    public static void removeUpdateAlbumList(Context context) {
        getSettings(context).edit().remove(prefUpdateAlbumList).apply();
    }

    /**
     * Set when an album's participants changed; MeAlbum2Activity fetches them again on resume.
     */
    public static boolean getUpdateAlbumSpreadList(Context context) {
        return getSettings(context).getBoolean(prefUpdateAlbumSpreadList, false);
    }

    public static void setUpdateAlbumSpreadList(Context context) {
        getSettings(context).edit().putBoolean(prefUpdateAlbumSpreadList, true).apply();
    }

    public static void removeUpdateAlbumSpreadList(Context context) {
        getSettings(context).edit().remove(prefUpdateAlbumSpreadList).apply();
    }

    /**
     * Whether the photo list of an album is to be fetched from the server. It is true for an album
     * whose pictures were never fetched. Unless keep is true, reading it clears it, because the
     * caller starts the fetch now; a failed fetch is repeated by pulling the list down.
     */
    public static boolean getSyncPhotoList(Context context, boolean keep, String AlbumHash) {
        SharedPreferences settings = getSettings(context);
        boolean sync = settings.getBoolean(prefSyncPhotoList + AlbumHash, true);
        if (sync && !keep) {
            settings.edit().putBoolean(prefSyncPhotoList + AlbumHash, false).apply();
        }
        return sync;
    }

    /**
     * Removes the album from the synced list, so its photo list is fetched on its next open.
     */
    public static void removeSyncPhotoList(Context context, String AlbumHash) {
        getSettings(context).edit().remove(prefSyncPhotoList + AlbumHash).apply();
    }

    /**
     * The album new camera pictures go to, or null when none is chosen.
     */
    public static AlbumSyncItem getSyncAlbum(Context context) {
        SharedPreferences settings = getSettings(context);
        String AlbumHash = settings.getString(prefSyncAlbumHash, null);
        if (AlbumHash == null) {
            return null;
        }
        AlbumSyncItem item = new AlbumSyncItem();
        item.AlbumSyncItem(AlbumHash, settings.getInt(prefSyncAlbumUploadOption, 0), settings.getBoolean(prefSyncAlbumResize, true));
        return item;
    }

    /**
     * The size setting of the sync album: 0 resizes to Full HD, any other value keeps the original.
     */
    public static int getSyncAlbumSettings(Context context) {
        return getSettings(context).getInt(prefSyncAlbumSettings, 0);
    }

    // Device

    public static boolean IsConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean WifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void NoConnectionDialog(Activity activity, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.DialogLight))
                .setMessage(context.getString(R.string.no_internet_connection))
                .setPositiveButton(context.getString(R.string.okay), null)
                .show();
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void initImageLoader(Context context) {
        ImageLoader2.getInstance(context);
    }

    /**
     * The file path behind a content:// uri; a uri without one gives its own path.
     */
    public static String getFilePathFromContentUri(Uri uri, ContentResolver contentResolver) {
        String[] column = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(uri, column, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    // API addresses: one base, the system property "aldatec.api"

    static String getAPIURL() {
        return System.getProperty("aldatec.api", "http://127.0.0.1:8080/");
    }

    public static String getAPIURL_Login() { return getAPIURL() + "Login"; }
    public static String getAPIURL_GetAlbums() { return getAPIURL() + "GetAlbums"; }
    public static String getAPIURL_GetPictures() { return getAPIURL() + "GetPictures"; }
    public static String getAPIURL_GetSpreadList() { return getAPIURL() + "GetSpreadList"; }
    public static String getAPIURL_RemoveImages() { return getAPIURL() + "RemoveImages"; }
    public static String getAPIURL_RemoveAlbum() { return getAPIURL() + "RemoveAlbum"; }
    public static String getAPIURL_SetImageAsStandard() { return getAPIURL() + "SetImageAsStandard"; }
    public static String getAPIURL_SetAcceptAlbum() { return getAPIURL() + "SetAcceptAlbum"; }
    public static String getAPIURL_SetRejectAlbum() { return getAPIURL() + "SetRejectAlbum"; }
    public static String getAPIURL_SpreadAlbum() { return getAPIURL() + "SpreadAlbum"; }
    public static String getAPIURL_SetIsAdminAlbum() { return getAPIURL() + "SetIsAdminAlbum"; }
    public static String getAPIURL_DeleteConnection() { return getAPIURL() + "DeleteConnection"; }
    public static String getAPIURL_AlbumExists() { return getAPIURL() + "AlbumExists"; }
    public static String getAPIURL_SetNotificationAsRead() { return getAPIURL() + "SetNotificationAsRead"; }
    public static String getAPIURL_Upgrade() { return getAPIURL() + "Upgrade"; }
    public static String getAPIURL_SendNotificationUploadedPictures() { return getAPIURL() + "SendNotificationUploadedPictures"; }
    public static String getAPIURL_SetGoogleCloudMessagingID() { return getAPIURL() + "SetGoogleCloudMessagingID"; }
    public static String getAPIURL_UploadPicture() { return getAPIURL() + "UploadPicture"; }
    public static String getAPIURL_SaveAlbum() { return getAPIURL() + "SaveAlbum"; }
    public static String getAPIURL_ReportPicture() { return getAPIURL() + "ReportPicture"; }
    public static String getAPIURL_MediaURL() { return getAPIURL() + "media/"; }
    public static String getAPIURL_MediaURL_CDN() { return getAPIURL() + "media/"; }
    public static String getAPIURL_Share() { return getAPIURL() + "share/"; }

    // Parsing

    /**
     * An album row of the server. Picture is kept as the cover's bare file name, or the text
     * "null" when the album has none: it is stored so, and DBHandler.getAlbums puts the media
     * address before it. A missing SortDate becomes the year 11900, which DBHandler.getAlbum
     * reads back as no sort date.
     */
    public AlbumItem parseAlbumItem(JSONObject row, String MediaURL, String MediaHost) throws JSONException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);

        String Picture = row.isNull("Picture") ? "null" : row.getString("Picture");

        Date Created = new Date();
        try {
            if (!row.isNull("Created")) {
                Created = format.parse(row.getString("Created").replace("T", " "));
            }
        } catch (ParseException e) {
            // Unparsable dates keep the current time
        }

        Calendar noSortDate = Calendar.getInstance();
        noSortDate.clear();
        noSortDate.set(11900, Calendar.JANUARY, 1);
        Date SortDate = noSortDate.getTime();
        try {
            if (!row.isNull("SortDate")) {
                SortDate = format.parse(row.getString("SortDate").replace("T", " "));
            }
        } catch (ParseException e) {
            // Unparsable dates count as no sort date
        }

        return new AlbumItem(row.getInt("ID"), row.getInt("UserID"), row.getString("Name"), Picture,
                row.optString("Description", ""), row.getString("Hash"), row.optString("Alias", ""),
                row.optBoolean("Spread", false), row.optBoolean("Public", false), row.optBoolean("Accept", true),
                row.optBoolean("Notification", true), row.optDouble("Lat", 0), row.optDouble("Lng", 0),
                row.optInt("CountPictures", 0), Created, SortDate, row.optString("Users", ""), Picture);
    }

    /**
     * A picture row of the server, as AlbumPicturesService and generatePictureList read it.
     */
    public PhotoItem parsePhotoItem(Context context, JSONObject row, String Code) throws JSONException {
        int ID = row.getInt("ID");
        int UserID = row.getInt("UserID");
        String picture = row.getString("Picture");
        // Dates are turned from "yyyy-MM-ddTHH:mm..." into "yyyy-MM-dd
        // HH:mm..." so that format below can parse them; a null date becomes
        // "", which fails to parse.
        String CreatedDate = row.isNull("CreatedDate") ? "" : row.getString("CreatedDate").replace("T", " ");

        String TakenDate = row.isNull("TakenDate") ? "" : row.getString("TakenDate").replace("T", " ");
        int Width = row.isNull("Width") ? 0 : row.getInt("Width");
        int Height = row.isNull("Height") ? 0 : row.getInt("Height");
        boolean aPublic = row.isNull("Public") ? false : row.getBoolean("Public");
        boolean remove = row.isNull("Remove") ? false : row.getBoolean("Remove");
        boolean Orginal = row.isNull("Orginal") ? false : row.getBoolean("Orginal");
        String orientation = "";
        // Equal sides, including the 0 x 0 default for missing sizes, count as
        // square.
        if (Width > Height) {
            orientation = "landscape";
        }
        else if(Width == Height) {
            orientation = "square";
        }
        else {
            orientation = "portrait";
        }

        String FDate = "";
        Date dateCreated = new Date();
        Date dateTaken = new Date();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        DateFormat simpleDateFormat = android.text.format.DateFormat.getDateFormat(context);

        String oClock = context.getResources().getString(R.string.oClock);

        try {
            // If CreatedDate fails, TakenDate is never parsed and both keep
            // the current time.
            dateCreated = format.parse(CreatedDate);
            dateTaken = format.parse(TakenDate);

            FDate = simpleDateFormat.format(dateCreated) + ", " + sdfTime.format(dateCreated);
            String FExif = simpleDateFormat.format(dateTaken) + ", " + sdfTime.format(dateTaken);

            // FDate holds the taken time plus the oClock text only when it
            // differs from the upload time to the minute, e.g. taken
            // "01.02.2020, 10:15" vs created "03.02.2020, 09:00"; otherwise it
            // is empty.
            if (!FDate.equals(FExif)) {
                FDate = FExif + " " + oClock;
            }
            else {
                FDate = "";
            }
        } catch (ParseException e) {
            // Unparsable dates keep their defaults, the picture is still added
        }

        // The thumbnail path is "m_" + file name + "?code=" + Code.
        return new PhotoItem(ID, UserID, "m_" + picture + "?code=" + Code, picture, dateTaken, dateCreated, Width, Height, orientation, aPublic, FDate, remove, Orginal);
    }

    /**
     * The pictures of an album, sorted by sort: photoItemsBig is the flat list, photoItems the rows
     * of PhotoListAdapter, two photos a row whose layout is named by their orientations, or one
     * photo alone (a *_null layout) when the two have no layout together. In list mode
     * (showAsGrid false) the photos are grouped by uploader and upload day, each group under a
     * header row with the uploader's name and picture and the group's date and time, and no row
     * spans two groups.
     * With fromResponse the pictures come from data, a server answer with "Pictures" (and
     * "Album" {ID} when AlbumID is 0), and replace the stored ones; otherwise they are read from
     * the database.
     */
    public PhotoItemResponse generatePictureList(Context context, boolean fromResponse, JSONObject data, String Code, boolean showAsGrid, int AlbumID, Comparator<PhotoItem> sort) {
        DBHandler dbHandler = new DBHandler(context, null);
        ArrayList<PhotoItem> pictures = new ArrayList<PhotoItem>();

        if (fromResponse) {
            try {
                if (AlbumID == 0 && data.has("Album")) {
                    AlbumID = data.getJSONObject("Album").getInt("ID");
                }
                JSONArray arryPictures = data.getJSONArray("Pictures");
                for (int i = 0; i < arryPictures.length(); i++) {
                    pictures.add(parsePhotoItem(context, arryPictures.getJSONObject(i), Code));
                }
                if (AlbumID != 0) {
                    dbHandler.deleteAlbumPicturesEntries(AlbumID);
                    dbHandler.insertAlbumPictureEntry(pictures, AlbumID);
                }
            } catch (JSONException e) {
                pictures = new ArrayList<PhotoItem>();
            }
        } else {
            pictures = dbHandler.getPhotosOfAlbum(AlbumID, null, null, DBHandler.ALBUM_PICTURES_COLUMN_ID);
        }

        Collections.sort(pictures, sort);

        HashMap<Integer, SpreadUserItem> users = new HashMap<Integer, SpreadUserItem>();
        if (!showAsGrid) {
            for (SpreadUserItem user : dbHandler.getSpreadEntriesOfAlbum(AlbumID)) {
                users.put(user.UserId, user);
            }
        }

        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd", Locale.GERMAN);
        SimpleDateFormat sdfDate = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.GERMAN);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.GERMAN);

        ArrayList<PhotoItem> rows = new ArrayList<PhotoItem>();
        String group = null;
        int i = 0;
        while (i < pictures.size()) {
            PhotoItem first = pictures.get(i);
            PhotoItem second = i + 1 < pictures.size() ? pictures.get(i + 1) : null;

            if (!showAsGrid) {
                String firstGroup = first.UserID + "_" + sdfDay.format(first.CreatedDateSort);
                if (!firstGroup.equals(group)) {
                    group = firstGroup;
                    SpreadUserItem user = users.get(first.UserID);
                    rows.add(new PhotoItem(true, user == null ? "" : user.ViewName, sdfDate.format(first.CreatedDateSort), sdfTime.format(first.CreatedDateSort), user == null ? null : user.Picture, R.layout.photo_item_header));
                }
                if (second != null && !group.equals(second.UserID + "_" + sdfDay.format(second.CreatedDateSort))) {
                    second = null;
                }
            }

            int layout = second == null ? 0 : getPairLayout(first.Orientation, second.Orientation, showAsGrid);
            if (layout == 0) {
                second = null;
                if (first.Orientation.equals("landscape")) {
                    layout = R.layout.photo_item_landscape_null;
                } else if (first.Orientation.equals("square")) {
                    layout = R.layout.photo_item_square_null;
                } else {
                    layout = R.layout.photo_item_portrait_null;
                }
            }

            if (second == null) {
                rows.add(new PhotoItem(first.UserID, 0, first.ID, 0, first.Picture, null, first.LargePicture, null,
                        format.format(first.TakenDateSort), format.format(first.CreatedDateSort), first.Width, first.Height, first.Orientation,
                        0, 0, null, layout, first.LargePicture, first.Public, first.Date, null, first.Remove, false, first.Orginal));
                i++;
            } else {
                rows.add(new PhotoItem(first.UserID, second.UserID, first.ID, second.ID, first.Picture, second.Picture, first.LargePicture, second.LargePicture,
                        format.format(first.TakenDateSort), format.format(first.CreatedDateSort), first.Width, first.Height, first.Orientation,
                        second.Width, second.Height, second.Orientation, layout, first.LargePicture, first.Public, first.Date, second.Date, first.Remove, second.Remove, first.Orginal));
                i += 2;
            }
        }

        return new PhotoItemResponse(rows, pictures);
    }

    /**
     * The row layout for two photos side by side, or 0 when they have none (a landscape photo
     * followed by a portrait one).
     */
    int getPairLayout(String orientation, String orientationNext, boolean showAsGrid) {
        switch (orientation + "_" + orientationNext) {
            case "landscape_landscape":
                return showAsGrid ? R.layout.photo_item_landscape_small_landscape_small : R.layout.photo_item_two_landscape_full;
            case "landscape_square":
                return R.layout.photo_item_landscape_middle_square_small;
            case "square_square":
                return R.layout.photo_item_square_middle_square_middle;
            case "square_portrait":
                return R.layout.photo_item_square_big_portrait_middle;
            case "square_landscape":
                return R.layout.photo_item_square_small_landscape_middle;
            case "portrait_portrait":
                return R.layout.photo_item_portrait_big_portrait_big;
            case "portrait_landscape":
                return R.layout.photo_item_portrait_small_landscape_big;
            case "portrait_square":
                return R.layout.photo_item_portrait_middle_square_big;
        }
        return 0;
    }

    /**
     * Writes the bitmap that the ImageView shows as the file name in the public Downloads
     * directory and returns its content uri from the app's FileProvider, for sharing. Returns null
     * when the drawable is not a bitmap, and when the write fails.
     */
    public static Uri getLocalBitmapUri(Context context, ImageView imageView, String name) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        Uri imageUri = null;
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
            // Creates the Downloads directory if it is missing. The result is ignored, and any
            // failure shows up when the stream is opened.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100. If compress throws, the stream is not closed.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The authority is the package name plus a fixed suffix. It must match a provider
            // declared in the manifest, or getUriForFile throws.
            imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                    ".com.aldatec.aldatec.provider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageUri;
    }
}
