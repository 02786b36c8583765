/*
 * Exercises FormActivity in four modes: album settings, picture report, invitation and the package
 * store. It works against the ApiServer and checks both the requests that server records and what
 * the app writes to its database and result intent. The helper form() opens the activity from any
 * intent. click and clickRow press views that are found by their text, and album and member read
 * the server's state back. The waitFor here replaces the base class's loop, so the clock is not
 * advanced while frames run. BillingClient's test products and purchases are static, so tearDown
 * resets them after each test.
 */
package com.aldatec.aldatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.services.AlbumPicturesReceiver;
import com.aldatec.aldatec.services.AlbumPicturesService;
import com.aldatec.aldatec.services.AlbumService;
import com.aldatec.aldatec.util.DBHandler;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FormActivityTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // commit writes the code synchronously, so it is in place before any service or activity
        // of the test starts.
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-anna").commit();
    }

    @After
    public void tearDown() {
        // Both lists are static, so a test that sets them would otherwise leave them in place for
        // the tests that follow.
        BillingClient.setTestProducts(null);
        BillingClient.setTestPurchases(null);
    }

    /** A contacts provider holding two contacts with an e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The URI, selection and sort are ignored: every query gets the same two rows, whose
         * values fill the caller's projection by position (ID, name, e-mail address).
         * MatrixCursor.addRow throws if the projection does not have exactly three columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, "Clara Dietz", "clara@example.com"});
            cursor.addRow(new Object[]{8, "Dora Engel", "dora@example.com"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * The provider is read-only: inserts, deletes and updates change nothing and report
         * nothing done.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Waits for a server answer; idle() only, as advancing the clock would start the Loading
     * spinner, an endless animation that Robolectric keeps stepping. Once a test has paused the
     * frames, the clock moves on instead, 100 ms at a time, as the frames then wait for it.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Being static, this method hides the base class's waitFor for calls made in this class;
        // it has the same 10 s limit and 20 ms sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (ShadowChoreographer.isPaused()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } else {
                // idle runs only tasks that are already due, so the clock, and with it any
                // animation, stays where it is.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Checked once more after the loop, so that a timeout fails the test instead of returning
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    void click(Activity activity, int textId) {
        // The view to click is the first TextView in formLayout, depth first, that shows the
        // resource's text; if there is none, the call throws a NullPointerException.
        withText(activity.findViewById(R.id.formLayout), context.getString(textId)).performClick();
        // Runs whatever the click posted to the main looper, such as a dialog or a request's
        // callback, before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickRow(ListView list, String text) {
        // Only the rows the list currently has as children are searched, and mainItem is clicked
        // in every row that shows the text, not only in the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).findViewById(R.id.mainItem).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject album(String hash) throws Exception {
        // Reads the account's albums from the server, not from the app, so that the checks see
        // what a save actually sent.
        JSONArray albums = server.albumsOf("anna@example.com");
        for (int i = 0; i < albums.length(); i++) {
            if (albums.getJSONObject(i).getString("Hash").equals(hash)) {
                return albums.getJSONObject(i);
            }
        }
        // null means the account has no album with that hash.
        return null;
    }

    JSONObject member(String hash, int userId) throws Exception {
        // spread lists the members of the album on the server; a missing UserID makes member
        // return null, which the tests use to confirm a removal.
        JSONArray spread = server.spread(hash);
        for (int i = 0; i < spread.length(); i++) {
            if (spread.getJSONObject(i).getInt("UserID") == userId) {
                return spread.getJSONObject(i);
            }
        }
        return null;
    }

    Activity form(Intent intent) {
        // setClass replaces any component the intent named, so an intent taken from a
        // started-activity record can be passed in directly.
        intent.setClass(context, FormActivity.class);
        // setup runs create, start, post-create, resume and visible, so the form is laid out
        // before it is clicked.
        Activity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void albumSettingsAreSavedAndReturnedAndParticipantsManaged() throws Exception {
        // The album screen, filled as the app fills it, opens its settings form
        Intent sync = new Intent().putExtra("Code", "code-anna").putExtra("Update", true).putExtra("receiver", new ResultReceiver(null));
        // handleIntent runs the service's work on the test thread, so the local database holds the
        // account's albums before the album screen opens; with a null Handler, the ResultReceiver
        // delivers results on the thread that sends them.
        Robolectric.buildIntentService(AlbumService.class, sync).create().handleIntent();
        // A copy of the sync intent with its extras, to which the hash and a receiver of the
        // pictures service's own type are added.
        Intent pictures = new Intent(sync).putExtra("AlbumHash", "hash-summer").putExtra("receiver", new AlbumPicturesReceiver(null));
        Robolectric.buildIntentService(AlbumPicturesService.class, pictures).create().handleIntent();
        Activity album = Robolectric.buildActivity(MeAlbum2Activity.class, new Intent().putExtra("AlbumHash", "hash-summer")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        album.findViewById(R.id.menu).performClick();
        // The album screen is expected to start the form for a result; the same intent is used
        // later to hand that result back.
        Intent settings = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals("edit_album_main", settings.getStringExtra("ViewType"));

        // Without this permission, the form would not be allowed to read the contacts, and the
        // contacts list would have nothing to invite.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The system creates the manifest's providers (Picasso's, for the participants' pictures)
        Robolectric.buildContentProvider(PicassoProvider.class).create("com.aldatec.aldatec.com.squareup.picasso");
        // Registering the provider under ContactsContract.AUTHORITY sends the form's contact
        // queries to the two rows above.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Activity form = form(settings);

        // Ben (admin) loses his admin flag, Clara is removed, then invited again from the contacts
        ListView users = form.findViewById(R.id.Users);
        clickRow(users, "Ben Carter");
        // Item 0 of the member's dialog is expected to clear the admin flag, and the server then
        // shows IsAdmin false for user 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The condition waits for exactly one request, so a second SetIsAdminAlbum request would
        // make it time out.
        waitFor(() -> server.requestCount("SetIsAdminAlbum") == 1);
        assertFalse(member("hash-summer", 2).getBoolean("IsAdmin"));

        clickRow(users, "Clara Dietz");
        // Item 1 removes the member, which drops user 3 from the spread and leaves two rows in the
        // users list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> server.requestCount("DeleteConnection") == 1);
        assertNull(member("hash-summer", 3));
        assertEquals(2, users.getAdapter().getCount());

        ListView contacts = form.findViewById(R.id.Contacts);
        // Both contacts of the provider are offered, including the member who was just removed.
        assertEquals(2, contacts.getAdapter().getCount());
        MeActivityTest.row(contacts, "Clara Dietz").findViewById(R.id.invite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.requestCount("SpreadAlbum") == 1);
        // A new invitation leaves the member on the server with Accept false, meaning it has not
        // been accepted yet.
        assertFalse(member("hash-summer", 3).getBoolean("Accept"));
        // An invitation the server fails is not shown as sent
        server.failNext("SpreadAlbum");
        MeActivityTest.row(contacts, "Dora Engel").findViewById(R.id.invite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> context.getString(R.string.no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));

        // Settings: new name, public, a sort date set through the date picker
        ((EditText) withText(form.findViewById(R.id.formLayout), "Sommer am See")).setText("Sommer 2020");
        click(form, R.string.option_public);
        click(form, R.string.form_sort_date_none);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from 0, so 6 is July; this is why the server and the result
        // intent both expect 2020-07-15.
        datePicker.updateDate(2020, 6, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(form, R.string.form_save);
        // The form finishes only after the save has gone through, so the server and database
        // checks below see the saved values.
        waitFor(form::isFinishing);

        JSONObject saved = album("hash-summer");
        assertEquals("Sommer 2020", saved.getString("Name"));
        assertTrue(saved.getBoolean("Public"));
        assertTrue(saved.getString("SortDate").startsWith("2020-07-15"));
        // The app's own database must hold the new name as well, not only the server.
        assertEquals("Sommer 2020", new DBHandler(context, null).getAlbum("hash-summer").Name);

        // The album screen takes the result back
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Intent result = shadowOf(form).getResultIntent();
        assertEquals("2020-07-15", result.getStringExtra("AlbumSortDate"));
        // Handing the result to the album screen checks that its headline shows the new name
        // without a new sync.
        shadowOf(album).receiveResult(settings, Activity.RESULT_OK, result);
        assertEquals("Sommer 2020", ((TextView) album.findViewById(R.id.albumHeadline)).getText().toString());
    }

    @Test
    public void reportIsSentAndAnEmptyTextRefused() throws Exception {
        Activity form = form(new Intent().putExtra("ViewType", "report_image").putExtra("PictureID", 103));

        // With the text still empty, no request may be sent; the only response is the
        // form_report_empty toast.
        click(form, R.string.form_report_send);
        assertEquals(context.getString(R.string.form_report_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("ReportPicture"));

        ((EditText) withText(form.findViewById(R.id.formLayout), "")).setText("Not my picture");
        click(form, R.string.form_report_send);
        waitFor(form::isFinishing);
        JSONObject report = server.reports().getJSONObject(0);
        assertEquals(103, report.getInt("PictureID"));
        assertEquals("Not my picture", report.getString("Text"));
    }

    @Test
    public void invitationDeclinedThenAccepted() throws Exception {
        // Each call of form() gets a copy of this intent, because setClass changes the intent it
        // is given, and the same extras are needed again below.
        Intent invitation = new Intent().putExtra("ViewType", "invitation").putExtra("Invitation", "hash-birthday");

        Activity form = form(new Intent(invitation));
        click(form, R.string.form_decline);
        waitFor(form::isFinishing);
        // After the decline, user 1 is no longer a member of the album on the server.
        assertNull(member("hash-birthday", 1));
        assertEquals(MeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // The album is public, so it may still be joined
        form = form(new Intent(invitation));
        click(form, R.string.form_accept);
        waitFor(form::isFinishing);
        assertTrue(member("hash-birthday", 1).getBoolean("Accept"));
        assertNotNull(new DBHandler(context, null).getAlbum("hash-birthday"));
        // Accepting may start another screen before the album, so when the first started intent is
        // not MeAlbum2Activity, the next one is taken; no more than two are looked at.
        Intent opened = shadowOf(form).getNextStartedActivity();
        if (!opened.getComponent().getClassName().equals(MeAlbum2Activity.class.getName())) {
            opened = shadowOf(form).getNextStartedActivity();
        }
        assertEquals(MeAlbum2Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals("hash-birthday", opened.getStringExtra("AlbumHash"));
    }

    @Test
    public void storeListsPackagesAnUnpaidPurchaseDoesNotGoThroughAConfirmedPremiumShowsItsDialog() throws Exception {
        // Each SkuDetails is built from its JSON; the expected labels "2€" and "9€" below
        // correspond to the prices "2,00 €" and "9,00 €".
        BillingClient.setTestProducts(Arrays.asList(
                new SkuDetails("{\"productId\":\"10000\",\"type\":\"subs\",\"price\":\"2,00 €\"}"),
                new SkuDetails("{\"productId\":\"abo_premium\",\"type\":\"subs\",\"price\":\"9,00 €\"}")));

        Activity form = form(new Intent().putExtra("ViewType", "packages"));
        View layout = form.findViewById(R.id.formLayout);
        assertNotNull(withText(layout, context.getString(R.string.package_free_name)));
        assertNotNull(withText(layout, "9€"));
        // The loading view must be gone once the products have been listed.
        assertEquals(View.GONE, form.findViewById(R.id.loading).getVisibility());

        ((View) withText(layout, "2€").getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No purchase is set up for this product, so the tap reaches neither the server's Upgrade
        // endpoint nor a new screen.
        assertEquals(0, server.requestCount("Upgrade"));
        assertNull(shadowOf(form).getNextStartedActivity());

        // A Premium purchase that the server confirms; its Loading spinner turns while it waits
        ShadowChoreographer.setPaused(true);
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("{\"productId\":\"abo_premium\",\"purchaseToken\":\"t1\"}", "signature")));
        // Makes the server accept purchase token t1, the token of the purchase set just above.
        server.allowPurchase("t1");
        ((View) withText(layout, "9€").getParent().getParent()).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog that appears after confirmation must show the Premium description text.
        assertEquals(context.getString(R.string.package_abo_descripton), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
