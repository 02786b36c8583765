/*
 * Runs RequestTask against the server inherited from StandInCase in two ways. Through execute(),
 * it checks that several parameter maps reach the server as one request with repeated fields and
 * that the answer comes back on the main thread. Through doIt(), it checks that a port nothing
 * listens on yields the string "Error".
 */
package com.aldatec.aldatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.aldatec.aldatec.StandInCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest extends StandInCase {

    /**
     * Reads the arguments as key, value pairs, so map("Code", "x") gives {Code=x}; an odd count
     * throws at pairs[i + 1].
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void executeSendsRepeatedFieldsAndAnswersOnTheMainThread() throws Exception {
        ArrayList<HashMap<String, String>> params = new ArrayList<>();
        // Only the first map carries Code and AlbumHash; the second adds just a further "Images"
        // value.
        params.add(map("Code", "code-anna", "AlbumHash", "hash-summer", "Images", "101"));
        params.add(map("Images", "102"));
        // One-element arrays let the anonymous callback hand its results back to the test method.
        String[] body = new String[1];
        Thread[] thread = new Thread[1];

        new RequestTask(ApplicationProvider.getApplicationContext(), Functions.getAPIURL_RemoveImages(), params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
                body[0] = responseData;
                thread[0] = Thread.currentThread();
            }

            @Override
            public void onTaskError(boolean notConnect, AlertDialog.Builder builder) {
                body[0] = "error";
            }
        }).execute();

        // Waits up to 10 seconds, idling the main looper every 20 ms so that a callback posted
        // there can run. Without the idle, body[0] would stay null.
        long end = System.currentTimeMillis() + 10000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // If the wait timed out, thread[0] is still null and this assertion fails.
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        JSONObject answer = new JSONObject(body[0]);
        assertFalse(answer.getBoolean("Error"));
        assertEquals(2, answer.getJSONArray("Pictures").length());
        JSONArray images = server.lastRequest("RemoveImages").getJSONArray("Images");
        // The two maps' "Images" values arrive as one array in order, ["101","102"].
        assertEquals("[\"101\",\"102\"]", images.toString());
    }

    @Test
    public void doItGivesErrorWhenTheServerCannotBeReached() throws Exception {
        // Binding to port 0 gets a free loopback port, and closing the socket at once leaves
        // nothing listening on it.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The test relies on the API base URL being taken from the property "aldatec.api", which
        // is set before getAPIURL_GetAlbums is called.
        System.setProperty("aldatec.api", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        // doIt runs on the calling thread with a single map and no callback and returns its result
        // directly.
        String result = new RequestTask(ApplicationProvider.getApplicationContext(), Functions.getAPIURL_GetAlbums(), map("Code", "code-anna"), null).doIt();
        // A failed connection comes back as the string "Error" rather than as an exception.
        assertEquals("Error", result);
    }
}
