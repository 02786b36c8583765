/*
 * Runs the app under Robolectric to check that a push token given before anyone signs in is kept
 * in shared preferences and sent to the server once the user signs in, with its surrounding spaces
 * trimmed. It also checks that a later token reaches the server straight away, without another
 * sign-in.
 */
package com.aldatec.aldatec.FCM;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.activities.MainActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The sign-in's Loading overlay turns without end; frames come only as the test moves the clock
        ShadowChoreographer.setPaused(true);
        // Registers Picasso's provider under that authority so Picasso is initialised for the
        // activity.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.aldatec.aldatec.com.squareup.picasso");
    }

    @Test
    public void aTokenGivenBeforeSignInReachesTheServerAtSignInALaterOneAtOnce() throws Exception {
        // FCM gives the token at first start, before anyone has signed in
        FirebaseIntentServiceTest.deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", " fcm-token-1 "));
        waitFor(() -> context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).contains("com.aldatec.app.FCMToken"));
        // Storing the token locally must not send it while no one is signed in.
        assertNull(server.tokenOf("ben@example.com"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.loginEmail)).setText("ben@example.com");
        ((EditText) main.findViewById(R.id.loginPassword)).setText("ben-pass");
        main.findViewById(R.id.loginButton).performClick();
        // The token was delivered as " fcm-token-1 ", so this also checks that the spaces are
        // trimmed.
        waitFor(() -> "fcm-token-1".equals(server.tokenOf("ben@example.com")));

        FirebaseIntentServiceTest.deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT").putExtra("token", "fcm-token-2"));
        // No new sign-in happens between the two deliveries.
        waitFor(() -> "fcm-token-2".equals(server.tokenOf("ben@example.com")));
    }
}
