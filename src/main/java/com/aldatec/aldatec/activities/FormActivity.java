/*
 * Builds one of four forms from a list of FormItem descriptions and acts on what the user enters.
 * onCreate checks for a stored auth code and picks an init method by the ViewType extra. It then
 * appends a back button and hands the list to FormBuilder, which creates the views. Because of
 * this order, the init methods must set the fields before generate runs. Button lambdas later read
 * the generated views back through the id fields and post a request through RequestTask with the
 * auth code. On a good answer they update the local DBHandler store, flag the album list for a
 * refresh and finish. For album editing, contacts are read only after the form exists and
 * READ_CONTACTS is granted.
 */
package com.aldatec.aldatec.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.adapters.ContactListAdapter;
import com.aldatec.aldatec.adapters.SpreadListAdapter;
import com.aldatec.aldatec.classes.AlbumItem;
import com.aldatec.aldatec.classes.ContactItem;
import com.aldatec.aldatec.classes.FormItem;
import com.aldatec.aldatec.classes.SpreadItem;
import com.aldatec.aldatec.fragments.DatePickerFragment;
import com.aldatec.aldatec.interfaces.DatePickerListener;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.FormBuilder;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.InAppHelper;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.RequestTask;
import com.aldatec.aldatec.util.TextView_Hind;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen built with FormBuilder. The extra "ViewType" picks the form: "edit_album_main"
 * (album settings, participants and contacts to invite), "report_image", "invitation" or
 * "packages" (the store, drawn by InAppHelper).
 */
public class FormActivity extends Activity {
    /**
     * Set in onCreate: activity is this screen, used for the loading overlay and adapters; context
     * is the application context, used for strings, toasts and requests.
     */
    Activity activity;
    Context context;
    LinearLayout formLayout;

    /**
     * Preferences file and key where MainActivity stores the session's auth code; both strings
     * must match it exactly, or every visit is sent back to sign-in.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";
    /**
     * Auth code read in onCreate; every request made here sends it as the "Code" parameter.
     */
    String Code = "";
    /**
     * Stays empty when the extra is missing, which gives a form holding only the back button.
     */
    String ViewType = "";

    // edit_album_main
    String AlbumHash = "";
    /**
     * An empty value hides both public-link rows.
     */
    String AlbumURI = "";
    String Name = "";
    /**
     * Kept as yyyy-MM-dd text, or null for no date; the date picker, sortDateText and saveAlbum
     * all read or write this format.
     */
    String AlbumSortDate = null;
    boolean Public = false;
    boolean Notification = false;
    /**
     * AuthorAlbum or IsAdminAlbum decides whether name, visibility and sort date are editable and
     * whether contacts are loaded.
     */
    boolean AuthorAlbum = false;
    boolean IsAdminAlbum = false;
    /**
     * Replaced by the Spread extra when one is given; the same list object is then handed to both
     * adapters.
     */
    ArrayList<SpreadItem> spreadItems = new ArrayList<SpreadItem>();
    /**
     * Handed to ContactListAdapter when it is built and filled later in place by loadContacts, so
     * the adapter's list is already set when rows arrive.
     */
    ArrayList<ContactItem> contactItems = new ArrayList<ContactItem>();
    /**
     * Created only for editors; loadContacts needs it, and onCreate reaches loadContacts only
     * under that same editor condition.
     */
    ContactListAdapter contactListAdapter;

    // Ids of the generated views that are read back
    int idName = View.generateViewId();
    /**
     * generateViewId returns values that do not clash with the layout's R.id ids, so FormBuilder's
     * views can be found by these ids.
     */
    int idPublic = View.generateViewId();
    int idNotification = View.generateViewId();
    int idSortDate = View.generateViewId();
    int idReportText = View.generateViewId();

    /**
     * Tag that onRequestPermissionsResult matches to recognise the contacts request.
     */
    static final int CONTACTS_PERM_REQUEST_CODE = 9462;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        // The application context rather than the activity, so requests that finish late do not
        // hold on to this screen.
        context = getApplicationContext();
        activity = this;
        // The container that FormBuilder fills with the generated views.
        formLayout = (LinearLayout) findViewById(R.id.formLayout);

        SharedPreferences settings = getSharedPreferences(pref, MODE_PRIVATE);
        // Null when no one is signed in.
        Code = settings.getString(prefAuthCode, null);

        //Session Abfrage
        if (Code == null) {
            // Clearing the task leaves sign-in with no back path to this form; the return stops a
            // form from being built without a session.
            Intent intent = new Intent(FormActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // The init methods read extras and are reached only when the ViewType key exists, so
        // extras is never null inside them.
        if (extras != null && extras.containsKey("ViewType")) {
            ViewType = extras.getString("ViewType");
        }

        ArrayList<FormItem> items;
        if (ViewType.equals("edit_album_main")) {
            items = initEditAlbum(extras);
        } else if (ViewType.equals("report_image")) {
            items = initReportImage(extras);
        } else if (ViewType.equals("invitation")) {
            items = initInvitation(extras);
        } else if (ViewType.equals("packages")) {
            items = initPackages();
        } else {
            items = new ArrayList<FormItem>();
        }
        // Added after the chosen items so that every form ends with the back button.
        items.add(new FormItem(FormItem.Type.BACK_BUTTON, context.getString(R.string.form_back)));

        // The views exist only after generate, so nothing may look up the id fields before this
        // call.
        new FormBuilder(activity, context, formLayout, items).generate();

        // Same condition that created contactListAdapter in initEditAlbum, so loadContacts always
        // finds its adapter.
        if (ViewType.equals("edit_album_main") && (AuthorAlbum || IsAdminAlbum)) {
            // Contacts are read once the permission is there; the list fills in afterwards.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                // The answer arrives in onRequestPermissionsResult; if permission is refused, the
                // invite list stays empty.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERM_REQUEST_CODE);
            }
        }
    }

    /**
     * Album settings: name, public, notices and sort date (author and admins may change all, the
     * others only their notices), the participants and the contacts to invite.
     */
    ArrayList<FormItem> initEditAlbum(Bundle extras) {
        // Each extra has a default, so a missing key gives an empty string or false; AlbumSortDate
        // alone may stay null, which means no date.
        AlbumHash = extras.getString("AlbumHash", "");
        AlbumURI = extras.getString("AlbumURI", "");
        Name = extras.getString("Name", "");
        AlbumSortDate = extras.getString("AlbumSortDate");
        Public = extras.getBoolean("Public", false);
        Notification = extras.getBoolean("Notification", false);
        AuthorAlbum = extras.getBoolean("AuthorAlbum", false);
        IsAdminAlbum = extras.getBoolean("IsAdminAlbum", false);
        // The cast is unchecked: the caller must put an ArrayList of SpreadItem under Spread.
        // Without that extra, the empty list from the field stays.
        if (extras.getSerializable("Spread") != null) {
            spreadItems = (ArrayList<SpreadItem>) extras.getSerializable("Spread");
        }
        // Non-editors get only the notification switch and the save button in the settings part.
        boolean canEdit = AuthorAlbum || IsAdminAlbum;

        ArrayList<FormItem> items = new ArrayList<FormItem>();
        items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_album_settings)));
        if (canEdit) {
            // Prefilled with the current name; saveAlbum reads it back through idName and trims
            // it.
            items.add(new FormItem(idName, FormItem.Type.EDITTEXT, Name, context.getString(R.string.form_album_name)));
            // Public/private switch; saveAlbum reads its checked state through idPublic.
            items.add(new FormItem(idPublic, FormItem.Type.SWITCHER, context.getString(R.string.option_public), context.getString(R.string.option_private), Public, Gravity.CENTER_HORIZONTAL, true));
        }
        items.add(new FormItem(idNotification, FormItem.Type.SWITCHER, context.getString(R.string.form_notification_on), context.getString(R.string.form_notification_off), Notification, Gravity.CENTER_HORIZONTAL, true));
        if (canEdit) {
            // Tappable text showing the sort date; the picker's callbacks rewrite it in place
            // through idSortDate.
            items.add(new FormItem(idSortDate, FormItem.Type.TEXTVIEW, sortDateText(), null, v -> showDatePicker(), false, true, 0));
        }
        items.add(new FormItem(FormItem.Type.BUTTON, context.getString(R.string.form_save), v -> saveAlbum(), true));

        // The public link is shown only when the caller gave one
        if (AlbumURI != null && AlbumURI.length() > 0) {
            items.add(new FormItem(FormItem.Type.SMALLTEXTVIEW, context.getString(R.string.form_public_link)));
            // Id 0, because the link is never read back; tapping it opens the share chooser.
            items.add(new FormItem(0, FormItem.Type.TEXTVIEW, AlbumURI, null, v -> shareLink(), false, false, 15));
        }

        // Participants; SpreadListAdapter looks the list and the headline up by these ids
        SpreadListAdapter spreadListAdapter = new SpreadListAdapter(context, R.layout.spread_item, spreadItems, activity, Code, formLayout, AlbumHash,
                Functions.getMediaHost(context), Functions.getMediaUrl(context), AuthorAlbum, IsAdminAlbum);
        items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_participants), spreadItems.size() > 0, R.id.HeadlineListParticipants));
        items.add(new FormItem(R.id.Users, FormItem.Type.LISTVIEW, spreadListAdapter, null, null, false, null));

        if (canEdit) {
            // Built only for editors, with contactItems still empty; the list fills later in
            // loadContacts.
            contactListAdapter = new ContactListAdapter(context, R.layout.contact_item, activity, spreadItems, Code, spreadListAdapter, AlbumHash, contactItems, formLayout);
            items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_invite_contacts)));
            items.add(new FormItem(R.id.Contacts, FormItem.Type.LISTVIEW, contactListAdapter, null, null, false, null));
        }
        return items;
    }

    /**
     * Gives the "none" text when no date is set; otherwise it inserts the date as stored, in
     * yyyy-MM-dd form.
     */
    String sortDateText() {
        if (AlbumSortDate == null) {
            return context.getString(R.string.form_sort_date_none);
        }
        return context.getString(R.string.form_sort_date, AlbumSortDate);
    }

    void showDatePicker() {
        // The reset option leads to onDateReset, which clears the date back to null.
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setReset(true);
        if (AlbumSortDate != null) {
            try {
                Calendar date = Calendar.getInstance();
                // A value that fails to parse is ignored, and the picker keeps its own starting
                // date.
                date.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(AlbumSortDate));
                datePicker.setCalendarDate(date);
            } catch (ParseException e) {
            }
        }
        datePicker.setOnDateSet(new DatePickerListener() {
            @Override
            public void onDateSet(int year, int month, int day) {
                // Zero-padded so it parses back with yyyy-MM-dd; for example, year 7, month 3, day
                // 9 gives 0007-03-09.
                AlbumSortDate = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
                ((TextView_Hind) findViewById(idSortDate)).setText(sortDateText());
            }

            @Override
            public void onDateReset() {
                AlbumSortDate = null;
                ((TextView_Hind) findViewById(idSortDate)).setText(sortDateText());
            }
        });
        // Uses the platform fragment manager, since this screen is a plain Activity.
        datePicker.show(getFragmentManager(), "datePicker");
    }

    /**
     * Sends the public link as plain text through the system chooser, titled with the link label.
     */
    void shareLink() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, AlbumURI);
        startActivity(Intent.createChooser(shareIntent, context.getString(R.string.form_public_link)));
    }

    /**
     * Sends the settings; once the server took them they go into the local store and back to the
     * album screen (request 1011) as Name, Public, Notification and AlbumSortDate (yyyy-MM-dd or
     * null).
     */
    void saveAlbum() {
        // Only editors have the name and visibility views; for others the values from the extras
        // are sent unchanged.
        if (AuthorAlbum || IsAdminAlbum) {
            Name = ((EditText) findViewById(idName)).getText().toString().trim();
            Public = ((RadioButton) findViewById(idPublic)).isChecked();
        }
        Notification = ((RadioButton) findViewById(idNotification)).isChecked();
        // A blank name stops the save; for a non-editor this happens only when the Name extra was
        // empty.
        if (Name.length() == 0) {
            Toast.makeText(context, context.getString(R.string.form_name_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Functions.IsConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // The overlay stays up until one of the two callbacks stops it.
        final Loading loading = new Loading(activity, 200);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Code", Code);
        params.put("AlbumHash", AlbumHash);
        params.put("Name", Name);
        params.put("Public", String.valueOf(Public));
        params.put("Notification", String.valueOf(Notification));
        // An empty string tells the server there is no sort date.
        params.put("SortDate", AlbumSortDate == null ? "" : AlbumSortDate);
        new RequestTask(context, Functions.getAPIURL_SaveAlbum(), params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                loading.Stop();
                try {
                    JSONObject row = new JSONObject(responseData);
                    // The answer is the saved album row, or "Error" true when refused
                    if (row.optBoolean("Error", false)) {
                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON counts as failure: nothing is stored and the form
                    // stays open for another try.
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    return;
                }

                // The local store changes only after the server has accepted; an album missing
                // locally is skipped, but the result is still returned.
                DBHandler db = new DBHandler(context, null);
                AlbumItem albumItem = db.getAlbum(AlbumHash);
                if (albumItem != null) {
                    db.updateAlbumEntry_Name(albumItem.ID, Name);
                    db.updateAlbumEntry_Public(albumItem.ID, Public);
                    db.updateAlbumEntry_Notification(albumItem.ID, Notification);
                    // Also writes the notification choice to the signed-in user's own participant
                    // entry.
                    db.updateAlbumSpreadhEntry_Notification(Functions.getUserUserID(context), albumItem.ID, Notification);
                    try {
                        // Null clears the stored date; a parse failure leaves the stored date as
                        // it was.
                        db.updateAlbumEntry_SortDate(albumItem.ID, AlbumSortDate == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(AlbumSortDate));
                    } catch (ParseException e) {
                    }
                }
                // Flags the album list so that MeActivity syncs on its next onResume.
                Functions.setUpdateAlbumList(context);

                Toast.makeText(context, context.getString(R.string.form_saved), Toast.LENGTH_SHORT).show();
                // The caller reads these four extras; AlbumSortDate may be null.
                Intent result = new Intent();
                result.putExtra("Name", Name);
                result.putExtra("Public", Public);
                result.putExtra("Notification", Notification);
                result.putExtra("AlbumSortDate", AlbumSortDate);
                setResult(RESULT_OK, result);
                finish();
            }

            @Override
            public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
                // The form stays open, so the user can save again.
                loading.Stop();
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * The device's contacts that have an e-mail address, for the invite list.
     */
    void loadContacts() {
        // Returns one row per e-mail address, so a contact with two addresses appears twice; rows
        // are sorted by display name.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
                null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        // query can return null, for example when the provider is unavailable; the invite list
        // then stays empty.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column indexes follow the projection order: contact id, display name, address.
            contactItems.add(new ContactItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), null));
        }
        cursor.close();
        // Both callers run on the main thread, as this adapter call requires.
        contactListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the contacts request counts, and only when it was granted; an empty grantResults
        // means the request was interrupted.
        if (requestCode == CONTACTS_PERM_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    /**
     * Report of one picture (extra PictureID); an empty text is not sent.
     */
    ArrayList<FormItem> initReportImage(Bundle extras) {
        ArrayList<FormItem> items = new ArrayList<FormItem>();
        // 0 when the extra is absent; it is sent unchanged.
        final int PictureID = extras.getInt("PictureID", 0);
        AlbumHash = extras.getString("AlbumHash", "");
        items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_report_headline)));
        items.add(new FormItem(FormItem.Type.SMALLTEXTVIEW, context.getString(R.string.form_report_text)));
        // Read back by reportImage through idReportText.
        items.add(new FormItem(idReportText, FormItem.Type.EDITTEXT_MULTILINE, "", context.getString(R.string.form_report_hint), true));
        // The lambda captures the final PictureID, so the button reports the picture this form was
        // opened for.
        items.add(new FormItem(FormItem.Type.BUTTON, context.getString(R.string.form_report_send), v -> reportImage(PictureID), true));
        return items;
    }

    void reportImage(int PictureID) {
        // Text is trimmed, so input made only of spaces counts as empty.
        String text = ((EditText) findViewById(idReportText)).getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(context, context.getString(R.string.form_report_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!Functions.IsConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        final Loading loading = new Loading(activity, 200);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Code", Code);
        params.put("AlbumHash", AlbumHash);
        params.put("PictureID", String.valueOf(PictureID));
        params.put("Text", text);
        new RequestTask(context, Functions.getAPIURL_ReportPicture(), params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                loading.Stop();
                try {
                    // Success needs an answer that parses and has no true Error; every other path
                    // falls through to the error toast and keeps the form open.
                    if (!new JSONObject(responseData).optBoolean("Error", false)) {
                        Toast.makeText(context, context.getString(R.string.form_report_sent), Toast.LENGTH_LONG).show();
                        // An empty result intent; the caller learns only that the report was sent.
                        setResult(RESULT_OK, new Intent());
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                }
                Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
                loading.Stop();
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * Invitation from a push: the extra "Invitation" is the album's hash. Accept opens the album
     * over the album list, decline removes it; both leave this form.
     */
    ArrayList<FormItem> initInvitation(Bundle extras) {
        ArrayList<FormItem> items = new ArrayList<FormItem>();
        // The album's hash arrives under Invitation, not AlbumHash; it is sent to whichever
        // endpoint answers.
        AlbumHash = extras.getString("Invitation", "");
        items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_invitation_headline)));
        // The album-name row is shown only when the album is already in the local store.
        AlbumItem albumItem = new DBHandler(context, null).getAlbum(AlbumHash);
        if (albumItem != null) {
            items.add(new FormItem(FormItem.Type.TEXTVIEW, albumItem.Name));
        }
        items.add(new FormItem(FormItem.Type.TEXTVIEW, context.getString(R.string.accept_invite)));
        items.add(new FormItem(FormItem.Type.BUTTON, context.getString(R.string.form_accept), v -> answerInvitation(true), true));
        // Styled differently from the accept button; both lead to answerInvitation.
        items.add(new FormItem(FormItem.Type.BUTTON, context.getString(R.string.form_decline), v -> answerInvitation(false), R.drawable.button_chooser, "#00aeef"));
        return items;
    }

    void answerInvitation(final boolean accept) {
        if (!Functions.IsConnected(context)) {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        final Loading loading = new Loading(activity, 200);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Code", Code);
        params.put("AlbumHash", AlbumHash);
        // Accept and decline share the same parameters and differ only in the endpoint.
        String url = accept ? Functions.getAPIURL_SetAcceptAlbum() : Functions.getAPIURL_SetRejectAlbum();
        new RequestTask(context, url, params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                loading.Stop();
                DBHandler dbHandler = new DBHandler(context, null);
                Intent meIntent = new Intent(activity, MeActivity.class);
                // Clearing the task makes the album list the new root, so back never returns to
                // this form.
                meIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Stays empty if the accepted album is not among the returned albums; the share
                // link then has an empty alias segment.
                String AlbumAlias = "";
                try {
                    JSONObject answer = new JSONObject(responseData);
                    if (answer.optBoolean("Error", false)) {
                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (accept) {
                        // The answer holds all albums of the user, as in NotificationListAdapter
                        ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
                        // A missing Albums array throws and lands in the catch, so nothing is
                        // stored.
                        JSONArray albumJSONArray = answer.getJSONArray("Albums");
                        for (int i = 0; i < albumJSONArray.length(); i++) {
                            AlbumItem album = new Functions().parseAlbumItem(albumJSONArray.getJSONObject(i), Functions.getMediaUrl(context), Functions.getMediaHost(context));
                            if (AlbumHash.equals(album.Hash)) {
                                AlbumAlias = album.Alias;
                            }
                            albums.add(album);
                        }
                        // The loop finishes before the delete, so a JSON error partway through
                        // leaves the local table untouched; on success the whole table is replaced
                        // by the server's list.
                        dbHandler.deleteAllAlbumEntries();
                        dbHandler.insertAlbumEntry(albums);
                    }
                } catch (JSONException e) {
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    return;
                }
                Functions.setUpdateAlbumList(context);
                if (accept) {
                    Intent albumIntent = new Intent(activity, MeAlbum2Activity.class);
                    albumIntent.putExtra("AlbumHash", AlbumHash);
                    albumIntent.putExtra("AlbumAlias", AlbumAlias);
                    // Built as the share base, then the user alias, "/", the album alias and "/";
                    // for example, user alias a1 and album alias x give the base followed by
                    // a1/x/.
                    albumIntent.putExtra("AlbumURI", Functions.getAPIURL_Share() + Functions.getUserAlias(context) + "/" + AlbumAlias + "/");
                    // Starts MeActivity under the album screen, so back from the album lands on
                    // the list.
                    startActivities(new Intent[]{meIntent, albumIntent});
                } else {
                    // On decline the album is removed locally, but only after the server has
                    // answered.
                    dbHandler.deleteAlbumEntry(AlbumHash);
                    startActivity(meIntent);
                }
                finish();
            }

            @Override
            public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
                loading.Stop();
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }).execute();
    }

    /**
     * The store: InAppHelper fills its own layout inside the form once the prices are known.
     */
    ArrayList<FormItem> initPackages() {
        ArrayList<FormItem> items = new ArrayList<FormItem>();
        // InAppHelper fills this layout; the form places it as a plain view item.
        final LinearLayout packagesLayout = new LinearLayout(context);
        packagesLayout.setOrientation(LinearLayout.VERTICAL);
        // InAppHelper shows the loading overlay and leaves it up (its spinner never ends); once
        // its rows are drawn the overlay goes.
        packagesLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Posted, so the overlay is hidden after the hierarchy callback returns rather
                // than inside it; a second added row just hides it again.
                new Handler().post(() -> {
                    findViewById(R.id.loading).setVisibility(View.GONE);
                    findViewById(R.id.loadingAnimation).clearAnimation();
                });
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        items.add(new FormItem(FormItem.Type.HEADLINE, context.getString(R.string.form_packages_headline)));
        items.add(new FormItem(FormItem.Type.LayoutView, packagesLayout));
        // Started before FormBuilder.generate attaches the layout; its rows arrive later and
        // trigger the listener above.
        new InAppHelper(activity, context, packagesLayout);
        return items;
    }
}
