/*
 * Builds a form-encoded POST from one or more maps of fields, sends it with HttpURLConnection and
 * returns the response body as a string, with the literal "Error" standing for any failure.
 * execute runs doIt on a shared thread pool and posts the outcome to the main thread, where an
 * error becomes an AlertDialog.Builder for the callback. doIt sets notConnect as it fails and
 * execute reads it afterwards, to tell an unreachable server from one that answered 400 or above.
 */
package com.aldatec.aldatec.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldatec.aldatec.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST (application/x-www-form-urlencoded) to the API. A list of maps sends each map's
 * fields, so a name can be sent more than once.
 */
public class RequestTask {

    public interface FragmentCallback {
        void onTaskDone(String responseData);

        /**
         * notConnect is true when the server could not be reached, false when it answered with an
         * error; builder holds a dialog telling the user so, for the caller to show.
         */
        void onTaskError(boolean notConnect, AlertDialog.Builder builder);
    }

    /**
     * One cached pool serves all tasks, reusing idle threads and starting more as needed, so
     * requests run concurrently.
     */
    static final ExecutorService executor = Executors.newCachedThreadPool();

    Context context;
    String url;
    ArrayList<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
    FragmentCallback callback;
    boolean notConnect;

    public RequestTask() {
    }

    public RequestTask(Context context, String url, HashMap<String, String> params, FragmentCallback callback) {
        this.context = context;
        this.url = url;
        this.params.add(params);
        this.callback = callback;
    }

    /**
     * Keeps the caller's list itself, so changes made to that list before doIt runs are sent too.
     */
    public RequestTask(Context context, String url, ArrayList<HashMap<String, String>> params, FragmentCallback callback) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    /**
     * Sends the request on a background thread and calls back on the main thread.
     */
    public void execute() {
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            String result = doIt();
            handler.post(() -> {
                // This runs after doIt has returned, so notConnect already holds this run's value.
                if (result.equals("Error")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setMessage(context.getString(notConnect ? R.string.no_internet_connection : R.string.something_went_wrong))
                            .setPositiveButton(context.getString(R.string.okay), null);
                    callback.onTaskError(notConnect, builder);
                } else {
                    callback.onTaskDone(result);
                }
            });
        });
    }

    /**
     * Sends the request on the calling thread and returns the answer's body, or "Error".
     */
    public String doIt() {
        StringBuilder body = new StringBuilder();
        try {
            // Maps go in list order and each map's entries in HashMap order, which is not
            // insertion order; [{a: "x y"}, {a: "z"}] gives a=x+y&a=z, and a null value is sent as
            // an empty one.
            for (HashMap<String, String> map : params) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (body.length() > 0) {
                        body.append("&");
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // Only URLEncoder's unsupported-encoding error lands here, and notConnect keeps its
            // earlier value, which is false on a fresh task.
            return "Error";
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            notConnect = true;
            if (connection != null) {
                // The later finally does not cover this path, so the connection is closed here.
                connection.disconnect();
            }
            return "Error";
        }

        try {
            int status = connection.getResponseCode();
            // An answer of 400 or above came from the server, so the dialog says something went
            // wrong rather than that there is no connection.
            if (status >= 400) {
                notConnect = false;
                return "Error";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Collects the whole body before decoding it as UTF-8, so multi-byte characters split
            // across 8 KB reads stay intact.
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (IOException e) {
            // Losing the connection while reading the status or the body counts as not reaching
            // the server.
            notConnect = true;
            return "Error";
        } finally {
            connection.disconnect();
        }
    }
}
