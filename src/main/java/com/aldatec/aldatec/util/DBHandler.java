/*
 * Keeps a local SQLite copy of albums, album pictures, upload-queue entries and the users an album
 * is shared with ("spread" rows), in four tables whose column names are the public constants
 * below. Inserts take lists of AlbumItem, PhotoItem or UploadItem and write their dates as
 * "yyyy-MM-dd HH:mm:ss" text; the getters read those rows back into items by parsing the same
 * text. Each public method opens the database with getWritableDatabase and closes it before
 * returning, so no connection is held between calls. Bulk inserts run inside one transaction. The
 * Context passed to the constructor is used only to build display dates for photos.
 */
package com.aldatec.aldatec.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.PhotoItem;
import com.aldatec.aldatec.classes.SpreadUserItem;
import com.aldatec.aldatec.classes.UploadItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DBHandler extends SQLiteOpenHelper {


    /**
     * Used only by getPhotosOfAlbum, for the device's date format and the clock text resource, so
     * it must be non-null before that method is called.
     */
    Context Context;


    private static final String DATABASE_NAME = "aldatec.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
     * rebuilds every table empty, so all cached rows are lost.
     */
    private static final int DATABASE_VERSION = 20;

    /**
     * The id column is declared INTEGER PRIMARY KEY AUTOINCREMENT, but insertAlbumEntry always
     * supplies the id itself, so album ids here match the ids carried by AlbumItem.
     */
    private static final String TABLE_ALBUM_VALUES = "tbl_album";
    public static final String ALBUM_COLUMN_ID = "id";
    public static final String ALBUM_COLUMN_USERID = "userID";
    public static final String ALBUM_COLUMN_NOTIFICATION = "notification";
    public static final String ALBUM_COLUMN_PUBLIC = "public";
    public static final String ALBUM_COLUMN_COUNT_PICTURES = "countPictures";
    public static final String ALBUM_COLUMN_NAME = "name";
    public static final String ALBUM_COLUMN_DESCRIPTION = "description";
    public static final String ALBUM_COLUMN_HASH = "hash";
    public static final String ALBUM_COLUMN_ALIAS = "alias";
    public static final String ALBUM_COLUMN_PICTURE = "picture";
    public static final String ALBUM_COLUMN_LAT = "lat";
    public static final String ALBUM_COLUMN_LNG = "lng";
    public static final String ALBUM_COLUMN_CREATED = "created";
    public static final String ALBUM_COLUMN_SORTDATE = "sortDate";
    public static final String ALBUM_COLUMN_USERS = "users";
    public static final String ALBUM_COLUMN_SYNCED = "synced";

    /**
     * This table has no primary key, so several rows may share an id and deleting by id removes
     * all of them.
     */
    private static final String TABLE_ALBUM_PICTURES_VALUES = "tbl_album_pictures";
    public static final String ALBUM_PICTURES_COLUMN_ID = "id";
    public static final String ALBUM_PICTURES_COLUMN_USERID = "userID";
    public static final String ALBUM_PICTURES_COLUMN_ALBUMID = "albumID";
    public static final String ALBUM_PICTURES_COLUMN_NAME = "name";
    public static final String ALBUM_PICTURES_COLUMN_DESCRIPTION = "description";
    public static final String ALBUM_PICTURES_COLUMN_PUBLIC = "public";
    public static final String ALBUM_PICTURES_COLUMN_ORGINAL = "orginal";
    public static final String ALBUM_PICTURES_COLUMN_SORT = "sort";
    public static final String ALBUM_PICTURES_COLUMN_REMOVE = "remove";
    public static final String ALBUM_PICTURES_COLUMN_PICTURE = "picture";
    public static final String ALBUM_PICTURES_COLUMN_PICTURE_LARGE = "picture_large";
    public static final String ALBUM_PICTURES_COLUMN_WIDTH = "width";
    public static final String ALBUM_PICTURES_COLUMN_HEIGHT = "height";
    public static final String ALBUM_PICTURES_COLUMN_SIZE = "size";
    public static final String ALBUM_PICTURES_COLUMN_LAT = "lat";
    public static final String ALBUM_PICTURES_COLUMN_LNG = "lng";
    public static final String ALBUM_PICTURES_COLUMN_ALT = "alt";
    public static final String ALBUM_PICTURES_COLUMN_CREATED = "created";
    public static final String ALBUM_PICTURES_COLUMN_TAKEN_DATE = "takenDate";
    public static final String ALBUM_PICTURES_COLUMN_MODEL = "model";
    public static final String ALBUM_PICTURES_COLUMN_MAKE = "make";
    public static final String ALBUM_PICTURES_COLUMN_SYNCED = "synced";

    /**
     * Queue rows get their id from AUTOINCREMENT, while uploadQueID is a separate grouping value
     * that getUploadQue can filter on.
     */
    private static final String TABLE_UPLOAD_QUE_VALUES = "tbl_upload_que";
    public static final String ALBUM_QUE_COLUMN_ID = "id";
    public static final String ALBUM_QUE_COLUMN_UPLOAD_QUE_ID = "uploadQueID";
    public static final String ALBUM_QUE_COLUMN_CREATED = "created";
    public static final String ALBUM_QUE_COLUMN_CODE = "code";
    public static final String ALBUM_QUE_COLUMN_ALBUM_NAME = "albumName";
    public static final String ALBUM_QUE_COLUMN_ALBUM_HASH = "albumHash";
    public static final String ALBUM_QUE_COLUMN_IMAGE_PATH = "imagePath";
    public static final String ALBUM_QUE_COLUMN_IMAGE = "image";
    public static final String ALBUM_QUE_COLUMN_ORGINAL = "orginal";
    public static final String ALBUM_QUE_COLUMN_MAXSIZE = "maxSize";
    public static final String ALBUM_QUE_COLUMN_UPLOAD_TYPE = "uploadType";

    /**
     * Links an album id to user rows; like the pictures table it has no key, so inserting the same
     * user twice keeps two rows.
     */
    private static final String TABLE_ALBUM_SPREAD_VALUES = "tbl_album_spread";
    public static final String ALBUM_SPREAD_COLUMN_ALBUMID = "albumID";
    public static final String ALBUM_SPREAD_COLUMN_AUTHOR = "author";
    public static final String ALBUM_SPREAD_COLUMN_YOU = "you";
    public static final String ALBUM_SPREAD_COLUMN_ISADMIN = "isAdmin";
    public static final String ALBUM_SPREAD_COLUMN_NOTIFICATION = "notification";
    public static final String ALBUM_SPREAD_COLUMN_USERID = "userID";
    public static final String ALBUM_SPREAD_COLUMN_ID = "id";
    public static final String ALBUM_SPREAD_COLUMN_PICTURE = "picture";
    public static final String ALBUM_SPREAD_COLUMN_VIEWNAME = "viewname";



    //Constructor
    public DBHandler(Context context, SQLiteDatabase.CursorFactory factory) {

        // Passes the fixed file name and version so SQLiteOpenHelper decides on first open whether
        // onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        Context = context;
    }

    /**
     * Drops the four tables before creating them, so calling it on an existing database, as
     * onUpgrade does, wipes all data rather than failing on existing tables.
     */
    public  void onCreate(SQLiteDatabase db) {             //beim aufruf brauchen wir ein SQliteDatabase
        db.execSQL("DROP TABLE IF EXISTS tbl_album");
        db.execSQL("DROP TABLE IF EXISTS tbl_album_pictures");
        db.execSQL("DROP TABLE IF EXISTS tbl_upload_que");
        db.execSQL("DROP TABLE IF EXISTS tbl_album_spread");

        // Booleans are declared as bit and are read back with getInt(...) > 0, so any non-zero
        // value counts as true.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM_PICTURES_VALUES + "(" + ALBUM_PICTURES_COLUMN_ID + " INTEGER,"
                + ALBUM_PICTURES_COLUMN_USERID + " INTEGER,"
                + ALBUM_PICTURES_COLUMN_ALBUMID + " INTEGER,"
                + ALBUM_PICTURES_COLUMN_SORT + " INTEGER,"
                + ALBUM_PICTURES_COLUMN_NAME + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_DESCRIPTION + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_PICTURE + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_PICTURE_LARGE + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_WIDTH + " real,"
                + ALBUM_PICTURES_COLUMN_HEIGHT + " real,"
                + ALBUM_PICTURES_COLUMN_SIZE + " real,"
                + ALBUM_PICTURES_COLUMN_MAKE + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_MODEL + " varchar(255),"
                + ALBUM_PICTURES_COLUMN_LAT + " real,"
                + ALBUM_PICTURES_COLUMN_LNG + " real,"
                + ALBUM_PICTURES_COLUMN_ALT + " real,"
                + ALBUM_PICTURES_COLUMN_PUBLIC + " bit,"
                + ALBUM_PICTURES_COLUMN_SYNCED + " bit,"
                + ALBUM_PICTURES_COLUMN_ORGINAL + " bit,"
                + ALBUM_PICTURES_COLUMN_REMOVE + " bit,"
                + ALBUM_PICTURES_COLUMN_TAKEN_DATE + " DATETIME DEFAULT NULL,"
                + ALBUM_PICTURES_COLUMN_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP);");

        // The created default uses SQLite's CURRENT_TIMESTAMP, which is UTC text of the form
        // "yyyy-MM-dd HH:mm:ss"; it applies only when a row is inserted without created, and
        // insertAlbumEntry always supplies one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM_VALUES + "(" + ALBUM_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ALBUM_COLUMN_USERID + " INTEGER,"
                + ALBUM_COLUMN_COUNT_PICTURES + " INTEGER,"
                + ALBUM_COLUMN_NAME + " varchar(255),"
                + ALBUM_COLUMN_DESCRIPTION + " varchar(255),"
                + ALBUM_COLUMN_HASH + " varchar(255),"
                + ALBUM_COLUMN_ALIAS + " varchar(255),"
                + ALBUM_COLUMN_PICTURE + " varchar(255),"
                + ALBUM_COLUMN_USERS + " varchar(255),"
                + ALBUM_COLUMN_LAT + " real,"
                + ALBUM_COLUMN_LNG + " real,"
                + ALBUM_COLUMN_PUBLIC + " bit,"
                + ALBUM_COLUMN_NOTIFICATION + " bit,"
                + ALBUM_COLUMN_SYNCED + " bit,"
                + ALBUM_COLUMN_SORTDATE + " DATETIME,"
                + ALBUM_COLUMN_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP);");

        // The image column is sized larger than the others; SQLite does not enforce varchar
        // lengths, so longer text is still stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_UPLOAD_QUE_VALUES + "(" + ALBUM_QUE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ALBUM_QUE_COLUMN_UPLOAD_QUE_ID + " INTEGER,"
                + ALBUM_QUE_COLUMN_UPLOAD_TYPE + " INTEGER,"
                + ALBUM_QUE_COLUMN_CODE + " varchar(255),"
                + ALBUM_QUE_COLUMN_ALBUM_NAME + " varchar(255),"
                + ALBUM_QUE_COLUMN_ALBUM_HASH + " varchar(255),"
                + ALBUM_QUE_COLUMN_IMAGE_PATH + " varchar(255),"
                + ALBUM_QUE_COLUMN_IMAGE + " varchar(8000),"
                + ALBUM_QUE_COLUMN_ORGINAL + " bit,"
                + ALBUM_QUE_COLUMN_MAXSIZE + " INTEGER,"
                + ALBUM_QUE_COLUMN_CREATED + " DATETIME DEFAULT CURRENT_TIMESTAMP);");

        // None of these columns is unique, so callers clear an album's rows with
        // deleteAllAlbumSpreadEntries before inserting a fresh set.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ALBUM_SPREAD_VALUES + "(" + ALBUM_SPREAD_COLUMN_ID + " INTEGER ,"
                + ALBUM_SPREAD_COLUMN_ALBUMID + " INTEGER,"
                + ALBUM_SPREAD_COLUMN_AUTHOR + " bit,"
                + ALBUM_SPREAD_COLUMN_YOU + " bit,"
                + ALBUM_SPREAD_COLUMN_ISADMIN + " bit,"
                + ALBUM_SPREAD_COLUMN_NOTIFICATION + " bit,"
                + ALBUM_SPREAD_COLUMN_USERID + " INTEGER,"
                + ALBUM_SPREAD_COLUMN_PICTURE + " varchar(255),"
                + ALBUM_SPREAD_COLUMN_VIEWNAME + " varchar(255));");

    }



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   //falls upgrade der db version eintritt
        // Upgrading from any old version simply recreates the schema empty; nothing is migrated.
        onCreate(db);

    }

    /**
     * Removes every picture row of one album, identified by albumID rather than by picture id.
     */
    public  void deleteAlbumPicturesEntries(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_album_pictures where "+ ALBUM_PICTURES_COLUMN_ALBUMID+"="+id;
        db.execSQL(query);
        db.close();
    }

    /**
     * The hash is passed as a bound argument, so any text is matched literally; every album row
     * with that hash is deleted.
     */
    public  void deleteAlbumEntry(String hash) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_album where "+ ALBUM_COLUMN_HASH+"=?";
        db.execSQL(query, new Object[]{hash});
        db.close();
    }

    /**
     * Empties the album table but leaves pictures, spread rows and the upload queue untouched.
     */
    public  void deleteAllAlbumEntries() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_album";
        db.execSQL(query);
        db.close();
    }

    /**
     * Clears only the spread rows for the given album id; other albums keep theirs.
     */
    public  void deleteAllAlbumSpreadEntries(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_album_spread WHERE "+ALBUM_SPREAD_COLUMN_ALBUMID+"="+id;
        db.execSQL(query);
        db.close();
    }

    /**
     * Empties the whole upload queue regardless of uploadQueID.
     */
    public  void deleteUploadQue() {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_upload_que";
        db.execSQL(query);
        db.close();
    }

    /**
     * Deletes one queue row by its autoincrement id, which getUploadQue exposes as UploadItem.ID.
     */
    public  void deleteUploadQueEntry(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_upload_que where "+ ALBUM_QUE_COLUMN_ID +"="+id;
        db.execSQL(query);
        db.close();
    }


    /**
     * Formats the date as "yyyy-MM-dd HH:mm:ss" in the device's time zone; for example 3 March
     * 2021 09:05:07 is stored as "2021-03-03 09:05:07".
     */
    public void updateAlbumEntry_SortDate(int albumID, Date date) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new java.util.Locale("en","EN"));
        Calendar cal = Calendar.getInstance(new java.util.Locale("en","EN"));
        String dateSQL = null;
        // When date is null, dateSQL stays null and ContentValues writes SQL NULL, which getAlbums
        // later reads as a null AlbumSortDate.
        if (date != null) {
            cal.setTime(date);
            dateSQL = format.format(cal.getTime());
        }


        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_COLUMN_SORTDATE, dateSQL);

        // The where clause matches on the album id, so nothing changes if no row has that id;
        // update reports the count but it is ignored here.
        db.update(TABLE_ALBUM_VALUES, values, ALBUM_COLUMN_ID + "=" + albumID, null);
        db.close();
    }

    /**
     * Boolean values given to ContentValues are stored as 1 or 0, matching the getInt(...) > 0
     * reads in the getters.
     */
    public void updateAlbumEntry_Public(int albumID, boolean isPublic) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_COLUMN_PUBLIC, isPublic);

        db.update(TABLE_ALBUM_VALUES, values, ALBUM_COLUMN_ID + "=" + albumID, null);
        db.close();
    }

    /**
     * Sets only the album-level notification flag; per-user flags live in the spread table and are
     * changed by updateAlbumSpreadhEntry_Notification.
     */
    public void updateAlbumEntry_Notification(int albumID,boolean notification){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_COLUMN_NOTIFICATION, notification);

        db.update(TABLE_ALBUM_VALUES, values, ALBUM_COLUMN_ID + "=" + albumID, null);
        db.close();
    }

    /**
     * Overwrites the cached name for the album with this id; a null name stores SQL NULL.
     */
    public  void updateAlbumEntry_Name(int albumID,String name){

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_COLUMN_NAME, name);

        db.update(TABLE_ALBUM_VALUES, values, ALBUM_COLUMN_ID + "=" + albumID, null);
        db.close();
    }

    /**
     * Both albumID and userID must match, so a user listed under several albums is changed only in
     * the given one.
     */
    public  void updateAlbumSpreadhEntry_IsAdmin(int userID,int albumID,boolean isAdmin) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_SPREAD_COLUMN_ISADMIN, isAdmin);

        // With duplicate spread rows for the same user and album, all of them are updated.
        db.update(TABLE_ALBUM_SPREAD_VALUES, values, ALBUM_SPREAD_COLUMN_ALBUMID + "=" + albumID+" AND "+ALBUM_SPREAD_COLUMN_USERID + "=" + userID, null);
        db.close();
    }

    /**
     * Same matching as updateAlbumSpreadhEntry_IsAdmin, but for the per-user notification flag.
     */
    public  void updateAlbumSpreadhEntry_Notification(int userID,int albumID,boolean notification) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ALBUM_SPREAD_COLUMN_NOTIFICATION, notification);

        db.update(TABLE_ALBUM_SPREAD_VALUES, values, ALBUM_SPREAD_COLUMN_ALBUMID + "=" + albumID+" AND "+ALBUM_SPREAD_COLUMN_USERID + "=" + userID, null);
        db.close();
    }

    /**
     * Copies every field of the SpreadUserItem into one row, taking the album id from the argument
     * rather than from the item.
     */
    public  void insertAlbumSpreadEntry(SpreadUserItem item,int albumID) {

        ContentValues values = new ContentValues();

        values.put(ALBUM_SPREAD_COLUMN_USERID, item.UserId);
        values.put(ALBUM_SPREAD_COLUMN_ALBUMID, albumID);
        values.put(ALBUM_SPREAD_COLUMN_PICTURE, item.Picture);
        values.put(ALBUM_SPREAD_COLUMN_VIEWNAME, item.ViewName);
        values.put(ALBUM_SPREAD_COLUMN_AUTHOR, item.Author);
        values.put(ALBUM_SPREAD_COLUMN_ID, item.ID);
        values.put(ALBUM_SPREAD_COLUMN_YOU, item.You);
        values.put(ALBUM_SPREAD_COLUMN_ISADMIN, item.IsAdmin);
        values.put(ALBUM_SPREAD_COLUMN_NOTIFICATION, item.Notification);
        SQLiteDatabase db = this.getWritableDatabase();
        // insertOrThrow throws an SQLException instead of returning -1 on failure; the database is
        // then left open because close is not reached.
        db.insertOrThrow(TABLE_ALBUM_SPREAD_VALUES, null, values);
        db.close();
    }

    /**
     * All items are written in a single transaction, so either every queue row is stored or, if
     * any insert throws, none are.
     */
    public void insertUploadQueEntry(ArrayList<UploadItem> uploadItems)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();     // schnelleres insert
        try {
            ContentValues values;

            // An empty list still begins and commits an empty transaction and changes nothing.
            for (int i =0;i<uploadItems.size();i++){

                UploadItem item = uploadItems.get(i);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new java.util.Locale("en","EN"));
                Calendar cal = Calendar.getInstance(new java.util.Locale("en","EN"));

                String createdSQL=null;

                // item.Created must be set; its value is written as local "yyyy-MM-dd HH:mm:ss"
                // text, which getUploadQue parses back and sorts on.
                cal.setTime(item.Created);
                createdSQL = format.format(cal.getTime());

                values = new ContentValues();
                values.put(ALBUM_QUE_COLUMN_CODE, item.Code);
                values.put(ALBUM_QUE_COLUMN_UPLOAD_QUE_ID, item.UploadQueID);
                values.put(ALBUM_QUE_COLUMN_UPLOAD_TYPE, item.UploadType);
                values.put(ALBUM_QUE_COLUMN_ALBUM_HASH, item.AlbumHash);
                values.put(ALBUM_QUE_COLUMN_ALBUM_NAME, item.AlbumName);
                values.put(ALBUM_QUE_COLUMN_IMAGE_PATH, item.ImagePath);
                values.put(ALBUM_QUE_COLUMN_IMAGE, item.Image);
                values.put(ALBUM_QUE_COLUMN_ORGINAL, item.Orginal);
                values.put(ALBUM_QUE_COLUMN_MAXSIZE, item.MaxSize);
                values.put(ALBUM_QUE_COLUMN_CREATED, createdSQL);

                // The id column is not set here, so SQLite assigns the next autoincrement value to
                // each row.
                db.insertOrThrow(TABLE_UPLOAD_QUE_VALUES, null, values);
            }
            // Reached only if every insert succeeded; without it endTransaction would roll all
            // rows back.
            db.setTransactionSuccessful();
        } finally {
            // Runs even when an insert throws, ending (and then rolling back) the transaction and
            // closing the database before the exception leaves.
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Writes every album in one transaction; because the id is supplied from each item, a
     * duplicate id makes insertOrThrow throw and no album of the list is kept.
     */
    public void insertAlbumEntry(ArrayList<AlbumItem> albums)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();     // schnelleres insert
        try {
            ContentValues values;

            for (int i =0;i<albums.size();i++){

                AlbumItem item = albums.get(i);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new java.util.Locale("en","EN"));
                Calendar cal = Calendar.getInstance(new java.util.Locale("en","EN"));

                String createdSQL=null;

                cal.setTime(item.Created);
                createdSQL = format.format(cal.getTime());

                // A fresh Calendar is taken for the sort date, and both Created and AlbumSortDate
                // must be non-null, since each is passed to setTime.
                cal = Calendar.getInstance(new java.util.Locale("en","EN"));
                String sortDateSQL=null;
                cal.setTime(item.AlbumSortDate);
                sortDateSQL = format.format(cal.getTime());

                values = new ContentValues();
                values.put(ALBUM_COLUMN_ID, item.ID);
                values.put(ALBUM_COLUMN_USERID, item.UserID);
                values.put(ALBUM_COLUMN_NAME, item.Name);
                values.put(ALBUM_COLUMN_HASH, item.Hash);
                values.put(ALBUM_COLUMN_PICTURE, item.Picture);
                values.put(ALBUM_COLUMN_PUBLIC, item.Public);
                values.put(ALBUM_COLUMN_ALIAS, item.Alias);
                values.put(ALBUM_COLUMN_COUNT_PICTURES, item.CountPictures);
                values.put(ALBUM_COLUMN_NOTIFICATION, item.Notification);
                values.put(ALBUM_COLUMN_LAT, item.Lat);
                values.put(ALBUM_COLUMN_LNG, item.Lng);
                values.put(ALBUM_COLUMN_USERS, item.Users);
                values.put(ALBUM_COLUMN_SORTDATE, sortDateSQL);
                values.put(ALBUM_COLUMN_CREATED, createdSQL);

                // The synced and description columns are not filled here and stay NULL for these
                // rows.
                db.insertOrThrow(TABLE_ALBUM_VALUES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Deletes by picture id across all albums; because the pictures table has no key, every row
     * sharing that id is removed.
     */
    public void deleteAlbumPictureEntry(int pictureID) {

      SQLiteDatabase db = this.getWritableDatabase();
        String query = "delete from tbl_album_pictures where "+ ALBUM_PICTURES_COLUMN_ID+"="+pictureID;
        db.execSQL(query);
        db.close();
    }

    /**
     * Stores the photos under the albumID given as argument, in one transaction, so a failing
     * insert discards the whole batch.
     */
    public void insertAlbumPictureEntry(ArrayList<PhotoItem>photos,int albumID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();     // schnelleres insert
        try {
            ContentValues values;

            for (int i = 0; i < photos.size(); i++) {

                PhotoItem item = photos.get(i);

                // Photos without CreatedDateSort are skipped without notice, so the number of
                // stored rows can be smaller than photos.size().
                if (item.CreatedDateSort != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new java.util.Locale("en", "EN"));
                    Calendar cal = Calendar.getInstance(new java.util.Locale("en", "EN"));


                    cal.setTime(item.CreatedDateSort);
                    String createdSQL = format.format(cal.getTime());

                    cal = Calendar.getInstance(new java.util.Locale("en", "EN"));
                    // TakenDateSort is formatted the same way as the created date, so
                    // getPhotosOfAlbum can compare the two after parsing.
                    cal.setTime(item.TakenDateSort);
                    String takenDateSQL = format.format(cal.getTime());

                    values = new ContentValues();
                    values.put(ALBUM_PICTURES_COLUMN_ID, item.ID);
                    values.put(ALBUM_PICTURES_COLUMN_ALBUMID, albumID);
                    values.put(ALBUM_PICTURES_COLUMN_USERID, item.UserID);
                    values.put(ALBUM_PICTURES_COLUMN_NAME, item.Name);
                    values.put(ALBUM_PICTURES_COLUMN_DESCRIPTION, item.Description);
                    values.put(ALBUM_PICTURES_COLUMN_PUBLIC, item.Public);
                    values.put(ALBUM_PICTURES_COLUMN_ORGINAL, item.Orginal);
                    values.put(ALBUM_PICTURES_COLUMN_REMOVE, item.Remove);
                    values.put(ALBUM_PICTURES_COLUMN_PICTURE, item.Picture);
                    values.put(ALBUM_PICTURES_COLUMN_PICTURE_LARGE, item.LargePicture);
                    values.put(ALBUM_PICTURES_COLUMN_WIDTH, item.Width);
                    values.put(ALBUM_PICTURES_COLUMN_HEIGHT, item.Height);
                    values.put(ALBUM_PICTURES_COLUMN_SIZE, item.Size);
                    values.put(ALBUM_PICTURES_COLUMN_TAKEN_DATE, takenDateSQL);
                    values.put(ALBUM_PICTURES_COLUMN_LAT, item.Latitude);
                    values.put(ALBUM_PICTURES_COLUMN_LNG, item.Longtitude);
                    values.put(ALBUM_PICTURES_COLUMN_ALT, item.Altitude);
                    values.put(ALBUM_PICTURES_COLUMN_MAKE, item.Make);
                    values.put(ALBUM_PICTURES_COLUMN_MODEL, item.Model);
                    values.put(ALBUM_PICTURES_COLUMN_CREATED, createdSQL);

                    // Without a primary key, inserting a photo that is already stored adds a
                    // second row rather than failing.
                    db.insertOrThrow(TABLE_ALBUM_PICTURES_VALUES, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * An uploadQueID of 0 returns the whole queue; any other value returns only rows with that
     * uploadQueID, newest created first.
     */
    public ArrayList<UploadItem> getUploadQue(int uploadQueID)
    {
        String where = "";
        // The id is concatenated as an int, so only a numeric value can reach the SQL text.
        if (uploadQueID!=0){
            where = "WHERE "+ALBUM_QUE_COLUMN_UPLOAD_QUE_ID+" = "+uploadQueID;
        }

        SQLiteDatabase db = this.getWritableDatabase();
        // Ordering on the created text works because the stored form "yyyy-MM-dd HH:mm:ss" sorts
        // lexically in time order.
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_UPLOAD_QUE_VALUES + " "+where+" order by "+ALBUM_QUE_COLUMN_CREATED+" desc", null);

        ArrayList<UploadItem> uploads = new ArrayList<UploadItem>();
        String Code;
        String AlbumName;
        String AlbumHash;
        int UploadType;
        int ID;
        String ImagePath;
        Boolean Orginal;
        int MaxSize;

        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                ID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_ID));
                UploadType = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_UPLOAD_TYPE));
                Code = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_CODE));
                ImagePath = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_IMAGE_PATH));
                AlbumHash = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_ALBUM_HASH));
                AlbumName = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_ALBUM_NAME));
                String created = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_CREATED));
                Orginal = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_ORGINAL))>0;
                MaxSize = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_QUE_COLUMN_MAXSIZE));


                // If created cannot be parsed, the item keeps the current time from new Date()
                // instead of failing.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new java.util.Locale("en", "EN"));
                Date date = new Date();
                try {
                    // For example "2021-03-03 09:05:07" parses to that moment in the device's time
                    // zone, the same zone used when it was written.
                    date = format2.parse(created);
                } catch (ParseException p) {

                }

                UploadItem item = new UploadItem();
                item.ID = ID;
                item.Code = Code;
                item.AlbumName = AlbumName;
                item.AlbumHash = AlbumHash;
                item.Created = date;
                item.UploadType = UploadType;
                item.ImagePath = ImagePath;
                item.Orginal = Orginal;
                item.MaxSize = MaxSize;

                uploads.add(item);
            }
            cursor.close();
        }
        db.close();
        return uploads;
    }

    /**
     * Returns all cached albums, newest created first, with each picture path prefixed by
     * BasePictureUrl.
     */
    public ArrayList<AlbumItem> getAlbums(String BasePictureUrl)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // datetime() converts the stored text to SQLite's canonical form before sorting, so rows
        // are ordered by time rather than by raw string.
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_ALBUM_VALUES+" order by datetime("+ALBUM_COLUMN_CREATED+") desc", null);

        ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
        int ID;
        int UserId;
        String Name;
        String Hash;
        String Url;
        String Alias;
        String Creator;
        String Created;
        String SortDate;
        boolean Public;
        boolean Notification;
        Date AlbumSortDate;
        int CountPicture;
        String Users;

        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                ID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_ID));
                UserId = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_USERID));
                CountPicture = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_COUNT_PICTURES));
                Notification = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_NOTIFICATION))>0;
                Public = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_PUBLIC))>0;
                Name = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_NAME));
                Url = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_PICTURE));
                Creator = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_DESCRIPTION));
                Hash = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_HASH));
                Alias = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_ALIAS));
                Users = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_USERS));
                Created = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_CREATED));
                SortDate = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_SORTDATE));

                // Created falls back to the current time if parsing fails, while a missing or
                // unparsable sort date leaves AlbumSortDate null.
                SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();

                try {
                    date = format2.parse(Created);
                } catch (ParseException p) {

                }

                // Reset on every row so a date parsed for an earlier album cannot carry over to
                // the next one.
                AlbumSortDate = null;
                try {
                    if (SortDate!=null){
                        AlbumSortDate = format2.parse(SortDate);
                    }

                } catch (ParseException p) {

                }

                // The description column is read into Creator and passed in the same position
                // getAlbum uses for description; the picture is passed twice, once as
                // BasePictureUrl plus path and once as the stored path, and the fixed false, true,
                // 0, 0 arguments match getAlbum.
                AlbumItem item = new AlbumItem(ID, UserId, Name , BasePictureUrl+ Url, Creator, Hash,  Alias,false, Public, true,Notification, 0, 0, CountPicture,date , AlbumSortDate, Users,Url);
                albums.add(item);
                }
            cursor.close();
        }
        db.close();
        return albums;
    }

    /**
     * Returns null when no album has the hash; if several rows share it, the loop keeps
     * overwriting album, so the last row the cursor yields wins.
     */
    public AlbumItem getAlbum(String albumHash)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The hash is bound as a selection argument rather than concatenated into the SQL text.
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_ALBUM_VALUES+" WHERE "+ ALBUM_COLUMN_HASH +"=?", new String[]{String.valueOf(albumHash)});

        AlbumItem album = null;
        int id; int userID; String name; String picture; String description; String hash; String alias; int countPictures; boolean notification; boolean isPublic; Date created; Date sortDate; String users;
        if (cursor != null)
        {
            // Unlike getAlbums, the picture here is not prefixed with a base URL, so callers get
            // the stored path in both picture arguments.
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_ID));
                userID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_USERID));
                countPictures = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_COUNT_PICTURES));
                notification = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_NOTIFICATION))>0;
                isPublic = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_PUBLIC))>0;
                name = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_NAME));
                picture = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_PICTURE));
                description = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_DESCRIPTION));
                hash = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_HASH));
                alias = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_ALIAS));
                users = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_USERS));
                String cDate = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_CREATED));
                String sDate = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_COLUMN_SORTDATE));


                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                created = new Date();
                // This fixed value is what sortDate keeps only when the stored sort date fails to
                // parse; a successful parse or the null branch below replaces it.
                sortDate = new Date(10001);

                try {
                    created = format.parse(cDate);
                } catch (ParseException p) {

                }

                try {
                    // A null sort date, or one whose text contains "11900", gives a null sortDate;
                    // any other text is parsed with the same pattern as created.
                    if (sDate!=null&&sDate.indexOf("11900")==-1){
                        sortDate = format.parse(sDate);
                    }
                    else {
                        sortDate=null;  // wenn das albumdatum auf den 0 geändert wurde soll das sortdate auf NULL gesetzt werden
                    }

                } catch (ParseException p) {

                }

                // The constant arguments are the same as in getAlbums, so both getters build items
                // the same way apart from the picture URL.
                album = new AlbumItem(id,userID,name,picture,description,hash,alias,false,isPublic,true,notification,0,0, countPictures,created,sortDate,users,picture);

           }
            cursor.close();
        }
        db.close();
        return album;
    }

    /**
     * Reads one album's photos in the order given by sort, builds an orientation from width and
     * height, and a display text that is non-empty only when the taken time differs from the
     * created time.
     */
    public ArrayList<PhotoItem> getPhotosOfAlbum(int AlbumID,String startdate,String enddate,String sort)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // sort is inserted into the SQL text as-is and must be a valid ORDER BY expression, for
        // example a column name followed by asc or desc.
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_ALBUM_PICTURES_VALUES+" WHERE "+ ALBUM_PICTURES_COLUMN_ALBUMID+"="+AlbumID+" order by "+sort, null);

        // The pattern stops at minutes; DateFormat.parse ignores trailing text, so a stored
        // "2021-03-03 09:05:07" becomes 09:05 and the seconds are dropped before the two dates are
        // compared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.GERMAN);
        SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMM yyyy",Locale.GERMAN);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm",Locale.GERMAN);
        // Uses the device's short date format, so the display text changes with the user's locale
        // settings.
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(Context);

        // Resolved once per call and appended after the taken time in each photo's display text.
        String scrTxtClock = Context.getResources().getString(R.string.oClock);

        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        int ID;
        int UserID;
        String Picture;
        String PictureLarge;
        Date TakenDate;
        Date CreatedDate;
        int Width;
        int Height;
        boolean Public;
        boolean Orginal;
        boolean Remove;
        String Orientation;
        String Date;

        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                ID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_ID));

                UserID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_USERID));
                // Width and height are stored as real and read with getInt, so fractional values
                // are cut off before the orientation test.
                Width = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_WIDTH));
                Height = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_HEIGHT));

                // For example 1920 by 1080 gives landscape, 1080 by 1920 portrait, and 1000 by
                // 1000 square.
                Orientation = "portrait";
                if (Width > Height){
                    Orientation = "landscape";
                }
                else if (Width == Height){
                    Orientation = "square";
                }
                Picture = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_PICTURE));
                PictureLarge = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_PICTURE_LARGE));
                String cDate = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_CREATED));
                String tDate = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_TAKEN_DATE));
                Orginal = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_ORGINAL))>0;
                Remove = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_REMOVE))>0;
                Public = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_PICTURES_COLUMN_PUBLIC))>0;
                // Both dates start as the current time; if cDate parses but tDate does not,
                // CreatedDate holds the parsed value and TakenDate stays at the current time.
                CreatedDate = new Date();
                TakenDate = new Date();

                try {
                    CreatedDate = format.parse(cDate);
                    TakenDate = format.parse(tDate);

                    // Both dates are reduced to the same "short date, HH:mm" text, so a taken time
                    // within the same minute as the created time counts as equal.
                    Date = df.format(CreatedDate) + ", " + sdfTime.format(CreatedDate);

                    // the taken date is only shown when it differs from the upload date
                    String cTakenDate = df.format(TakenDate) + ", " + sdfTime.format(TakenDate);
                    if (!Date.equals(cTakenDate)) {
                        // For a locale whose short date is dd.MM.yyyy and a taken time of 30 April
                        // 2021 09:15, this gives "30.04.2021, 09:15 " followed by the clock text.
                        Date = cTakenDate + " " + scrTxtClock;
                    } else {
                        Date = "";
                    }
                }
                catch (ParseException p)
                {
                    // A parse failure on either date leaves the display text empty, the same as
                    // when the two dates match.
                    Date = "";
                }

                // The description, size, location, make and model columns are stored but not
                // passed to the item here.
                PhotoItem item = new PhotoItem(ID,UserID,Picture,PictureLarge,TakenDate,CreatedDate,Width,Height,Orientation,Public,Date,Remove,Orginal);
                photos.add(item);

                }
            cursor.close();
        }
        db.close();
        return photos;
    }

    /**
     * Counts picture rows with this album id directly in SQL; 0 is returned when the album has
     * none.
     */
    public int getCountPhotosOfAlbum(int AlbumID)
    {


        SQLiteDatabase db = this.getWritableDatabase();
        // count(0) is aliased as count so the column can be fetched by name below; the query
        // always yields exactly one row.
        Cursor cursor = db.rawQuery("SELECT count(0) as count FROM " + TABLE_ALBUM_PICTURES_VALUES + " WHERE " + ALBUM_PICTURES_COLUMN_ALBUMID + "=" + AlbumID, null);

        int Count = 0;
        if (cursor != null)
        {

            while (cursor.moveToNext()) {
                // The loop runs once, taking the single aggregate value.
                Count = cursor.getInt(cursor.getColumnIndex("count"));

            }
            cursor.close();
        }
        db.close();
        return Count;
    }

    /**
     * Returns every spread row stored for the album, in the order the table returns them, which is
     * not defined by any ORDER BY.
     */
    public ArrayList<SpreadUserItem> getSpreadEntriesOfAlbum(int albumID)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+TABLE_ALBUM_SPREAD_VALUES+" WHERE "+ ALBUM_SPREAD_COLUMN_ALBUMID+"="+albumID, null);

        ArrayList<SpreadUserItem> spread = new ArrayList<SpreadUserItem>();
        int ID;
        int UserID;
        String ViewName;
        String Picture;
        boolean Author;
        boolean You;
        boolean IsAdmin;
        boolean Notification;

        if (cursor != null)
        {
            while (cursor.moveToNext()) {
                ID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_ID));
                UserID = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_USERID));
                ViewName = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_VIEWNAME));
                Picture = cursor.getString(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_PICTURE));
                Author = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_AUTHOR))>0;
                You = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_YOU))>0;
                IsAdmin = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_ISADMIN))>0;
                Notification = cursor.getInt(cursor.getColumnIndex(DBHandler.ALBUM_SPREAD_COLUMN_NOTIFICATION))>0;
                // The constructor takes You before UserID, so its argument order differs from the
                // column order read above.
                SpreadUserItem u = new SpreadUserItem(ID,You,UserID,ViewName,Picture,Author,IsAdmin,Notification);
                spread.add(u);
            }
            cursor.close();
        }
        db.close();
        return spread;
    }
}
