/*
 * Robolectric tests of the sign-in screen, run against the test server. Each test starts with
 * frames paused and Picasso's provider registered. The single test fills the login fields through
 * signIn and checks four cases in order: an empty password is flagged without a request, a wrong
 * password shows a toast and stores nothing, a right one stores the code and opens the album list,
 * and a fresh launch with the stored code forwards at once.
 */
package com.aldatec.aldatec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInCase {

    /**
     * The Robolectric application, so the preferences and strings read from it are the app's own.
     */
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Frames come only as the test moves the clock on: the Loading overlay's endless rotation
        // would otherwise keep every idle() going
        ShadowChoreographer.setPaused(true);
        // The system creates the manifest's providers at start; the start pages load through Picasso's
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatec.aldatec.com.squareup.picasso");
    }

    /**
     * Null means no code has been stored, which the test treats as not signed in.
     */
    String storedCode() {
        return context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).getString("com.aldatec.app.authChode", null);
    }

    /**
     * The click runs the activity's own validation and request, so callers check or wait for the
     * effects afterwards.
     */
    void signIn(MainActivity main, String email, String password) {
        main.loginEmail.setText(email);
        main.loginPassword.setText(password);
        main.loginButton.performClick();
    }

    @Test
    public void signInStoresTheCodeAndOpensTheAlbumsWrongPasswordIsRefused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start pager holds five pages before anyone signs in.
        assertEquals(5, main.viewPager.getAdapter().getCount());

        // An empty field is marked and nothing is sent
        signIn(main, "anna@example.com", "");
        assertNotNull(main.loginPassword.getError());
        // A count of zero for the login request shows that the check stopped before anything was
        // sent.
        assertEquals(0, server.requestCount("Login"));

        signIn(main, "anna@example.com", "wrong");
        // The answer to the login arrives asynchronously, so the test waits for the failure toast
        // instead of checking right after the click.
        waitFor(() -> context.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(storedCode());
        // A failed sign-in starts no other screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        signIn(main, "anna@example.com", "anna-pass");
        // Waits for the code first, then checks its exact value.
        waitFor(() -> storedCode() != null);
        assertEquals("code-anna", storedCode());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MeActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes, so Back does not return to it.
        assertTrue(main.isFinishing());

        // With the code stored the launcher goes straight on
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This launch does no sign-in, yet it starts the album list because the code is already
        // stored.
        assertEquals(MeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
