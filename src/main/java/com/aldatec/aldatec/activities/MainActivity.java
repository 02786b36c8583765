/*
 * Chooses between going straight to the album list and showing sign-in. When a code is stored, it
 * starts MeActivity before any layout is set. Otherwise it shows a five-page ViewPager of start
 * fragments and a form whose button posts e-mail and password through RequestTask. A returned Code
 * is saved under the same preferences key the other screens read. It is sent along with a stored
 * FCM token if there is one, and then the user moves on. MeActivity is always started together
 * with finish(), so this screen never stays behind it.
 */
package com.aldatec.aldatec.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldatec.aldatec.FCM.FirebaseInstanceIDService;
import com.aldatec.aldatec.R;
import com.aldatec.aldatec.fragments.StartSectionsFifthFragment;
import com.aldatec.aldatec.fragments.StartSectionsFirstFragment;
import com.aldatec.aldatec.fragments.StartSectionsFourthFragment;
import com.aldatec.aldatec.fragments.StartSectionsSecondFragment;
import com.aldatec.aldatec.fragments.StartSectionsThirdFragment;
import com.aldatec.aldatec.util.Functions;
import com.aldatec.aldatec.util.Loading;
import com.aldatec.aldatec.util.RequestTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. With a stored auth code it goes straight on to the album list; without one it shows
 * the five start pages and the sign-in form, whose answer code is stored as the session.
 */
public class MainActivity extends FragmentActivity {
    /**
     * activity is this screen, for the connection dialog and the loading overlay; context is the
     * application context, used for strings and requests.
     */
    Activity activity;
    Context context;
    ViewPager viewPager;
    EditText loginEmail;
    EditText loginPassword;
    Button loginButton;

    /**
     * SharedPreferences file and key of the auth code, the same the other screens read.
     */
    String pref = "com.aldatec.app";
    String prefAuthCode = "com.aldatec.app.authChode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        activity = this;

        SharedPreferences settings = getSharedPreferences(pref, MODE_PRIVATE);
        // Session Abfrage: a stored code skips the start pages.
        if (settings.getString(prefAuthCode, null) != null) {
            // setContentView is skipped, so the screen closes without drawing anything.
            startMeActivity();
            return;
        }

        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        loginButton = (Button) findViewById(R.id.loginButton);

        initViewPager();
        // The listener is set only on the sign-in path, after the views have been found.
        loginButton.setOnClickListener(v -> login());
    }

    void initViewPager() {
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed; neighbouring
        // pages are created but held at STARTED.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // Must match getItem: positions 0 to 3 get their own pages, and any other position
                // gives the fifth.
                return 5;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new StartSectionsFirstFragment();
                    case 1:
                        return new StartSectionsSecondFragment();
                    case 2:
                        return new StartSectionsThirdFragment();
                    case 3:
                        return new StartSectionsFourthFragment();
                    default:
                        return new StartSectionsFifthFragment();
                }
            }
        });
    }

    /**
     * An empty field is marked on the field itself and nothing is sent. The code is stored only
     * when the answer carries one; a refused sign-in ({"Error": ...}) is told with a Toast.
     */
    void login() {
        String email = loginEmail.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces in it are sent as typed.
        String password = loginPassword.getText().toString();
        if (email.length() == 0) {
            // Marks the empty field and sends nothing; the password is checked only after the
            // e-mail passes.
            loginEmail.setError(context.getString(R.string.login_field_required));
            return;
        }
        if (password.length() == 0) {
            loginPassword.setError(context.getString(R.string.login_field_required));
            return;
        }
        if (!Functions.IsConnected(context)) {
            // Shows a dialog instead of a toast, since nothing has been sent yet.
            Functions.NoConnectionDialog(activity, context);
            return;
        }

        final Loading loading = new Loading(activity, 0);
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("Email", email);
        postDataParams.put("Password", password);
        new RequestTask(context, Functions.getAPIURL_Login(), postDataParams, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                loading.Stop();
                try {
                    JSONObject jsonObj = new JSONObject(responseData);
                    // A missing key and a JSON null both count as refused; for example, {"Code":
                    // null} shows the failure toast.
                    if (jsonObj.has("Code") && !jsonObj.isNull("Code")) {
                        SharedPreferences settings = getSharedPreferences(pref, MODE_PRIVATE);
                        // apply writes in the background but updates the in-memory value at once,
                        // so MeActivity reads the new code straight away.
                        settings.edit().putString(prefAuthCode, jsonObj.getString("Code")).apply();
                        String token = settings.getString("com.aldatec.app.FCMToken", null);
                        // Registers the stored push token with the new code; if no token is stored
                        // yet, this is skipped.
                        if (token != null) FirebaseInstanceIDService.sendToServer(context, token, jsonObj.getString("Code"));
                        startMeActivity();
                    } else {
                        Toast.makeText(context, context.getString(R.string.login_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // An answer that is not JSON stores nothing, and the user stays on the sign-in
                    // form.
                    Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onTaskError(boolean showRetry, AlertDialog.Builder alert) {
                loading.Stop();
                // The overlay is stopped first, so the form can be used again for another try.
                Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            }
        }).execute();
    }

    void startMeActivity() {
        // No task flags are set here; the following finish() removes this screen from the back
        // stack.
        Intent intent = new Intent(MainActivity.this, MeActivity.class);
        startActivity(intent);
        finish();
    }
}
