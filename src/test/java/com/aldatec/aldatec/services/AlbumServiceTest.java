/*
 * Drives AlbumService through one synchronous sync and checks both the local album table and the
 * account values the service stores through Functions. Before each test the shared preferences get
 * an auth code, and sync() reads that code back from the same preferences, so the service always
 * receives whatever setUp stored. The second test points the API at an address nothing answers on,
 * to check that a failed request reports the error code instead.
 */
package com.aldatec.aldatec.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.StandInCase;
import com.aldatec.aldatec.util.DBHandler;
import com.aldatec.aldatec.util.Functions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AlbumServiceTest extends StandInCase {

    Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test calls sync() once, so get(0) holds the code of that single run.
     */
    final ArrayList<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // commit() writes synchronously, unlike apply(), so the code is in place before sync()
        // reads it back.
        context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).edit()
                .putString("com.aldatec.app.authChode", "code-anna").commit();
    }

    void sync() {
        Intent intent = new Intent(context, AlbumService.class);
        intent.putExtra("Code", context.getSharedPreferences("com.aldatec.app", Context.MODE_PRIVATE).getString("com.aldatec.app.authChode", null));
        intent.putExtra("Update", true);
        // A ResultReceiver built with a null handler calls onReceiveResult on the sending thread,
        // so results is filled before onHandleIntent returns.
        intent.putExtra("receiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        });
        Robolectric.buildIntentService(AlbumService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void updateStoresTheAccountsAlbumsAndProfile() {
        sync();

        assertEquals(AlbumService.AlbumUpdate, (int) results.get(0));
        DBHandler db = new DBHandler(context, null);
        // Anna's own two albums and the one Ben invited her to
        assertEquals(3, db.getAlbums("").size());
        assertEquals("Sommer am See", db.getAlbum("hash-summer").Name);
        assertEquals(1, Functions.getUserUserID(context));
        assertEquals(500, Functions.getUserMaxPictures(context));
        assertEquals(server.baseUrl() + "media/", Functions.getMediaUrl(context));
        assertFalse(Functions.getHasAbo(context));
    }

    @Test
    public void unreachableServerGivesErrorUpdate() {
        // Loopback port 1 normally refuses connections, so the sync's request is expected to fail
        // and yield the error code.
        System.setProperty("aldatec.api", "http://127.0.0.1:1/");

        sync();

        assertEquals(AlbumService.AlbumErrorUpdate, (int) results.get(0));
    }
}
