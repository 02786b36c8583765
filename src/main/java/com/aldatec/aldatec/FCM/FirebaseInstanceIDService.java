/*
 * Stores each new Firebase messaging token in private preferences and, if an auth code is already
 * stored, sends the token to the server right away. sendToServer is static, so other code can post
 * a stored token once a code exists.
 */
package com.aldatec.aldatec.FCM;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.aldatec.aldatec.util.Ajax;
import com.aldatec.aldatec.util.Functions;

import java.util.HashMap;

public class FirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Kept for a sign-in that comes later (MainActivity sends it then)
        getSharedPreferences("com.aldatec.app", MODE_PRIVATE).edit().putString("com.aldatec.app.FCMToken", s).apply();
        // A null code means no sign-in yet, so the token is only stored.
        String code = getSharedPreferences("com.aldatec.app", MODE_PRIVATE).getString("com.aldatec.app.authChode", null);
        if (code != null) sendToServer(this, s, code);
    }

    public static void sendToServer(Context context, final String FCMToken, String code) {
        // The code goes in the query string, and the trimmed token goes in the parameter map.
        Ajax.with(context).Url(Functions.getAPIURL_SetGoogleCloudMessagingID() + "?Code=" + code)
                .Parameter(new HashMap<String, String>() {{
                    put("GoogleCloudMessagingRegistrationID", FCMToken.trim());
                }}).Call();
    }
}
