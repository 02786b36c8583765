/*
 * Starts a worker thread from the constructor that fetches the URL over HTTP, streams the body
 * into a file named after the URL's last path segment, asks the media scanner to index it and then
 * reports success or failure. The fields are shared with that thread: download and showToast read
 * them, and showToast uses the activity only to get back onto its UI thread for the Toast.
 */
package com.aldatec.aldatec.services;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.aldatec.aldatec.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one picture into the public Downloads folder on a background thread and then tells
 * the user with a Toast whether it was saved. Constructing it starts the download.
 */
public class DownloadService {
    Context context;
    Activity activity;

    public DownloadService(final String url, Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Both fields are assigned before start(), so the new thread sees them set.
        new Thread(() -> download(url), "DownloadService").start();
    }

    void download(String url) {
        File file = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            int status = connection.getResponseCode();
            if (status >= 400) {
                // The catch below cannot reach the connection, so it is closed here before
                // throwing.
                connection.disconnect();
                throw new IOException("HTTP " + status + " for " + url);
            }
            // The file keeps the picture's stored name: the path's last part, without the query
            String name = Uri.parse(url).getLastPathSegment();
            if (name == null || name.length() == 0) {
                // A URL ending in "/" has no last segment and falls back to this name; an existing
                // file with the same name is overwritten.
                name = "picture.jpg";
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // If the folder cannot be made, opening the file throws an IOException, which the
            // catch reports.
            dir.mkdirs();
            file = new File(dir, name);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                connection.disconnect();
            }
            // Lets the gallery apps see the new picture
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            showToast(R.string.picture_downloaded);
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                // Removes a partly written file; file is still null when the failure came before a
                // name was chosen.
                file.delete();
            }
            showToast(R.string.something_went_wrong);
        }
    }

    void showToast(final int resId) {
        // download runs on a worker thread, so the Toast is made and shown on the activity's UI
        // thread.
        activity.runOnUiThread(() -> Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show());
    }
}
