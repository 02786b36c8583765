package com.aldatec.aldatec.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.aldatec.aldatec.classes.UploadItem;
import com.aldatec.aldatec.util.DBHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stores the chosen images in the upload queue under their notificationId and answers
 * AlbumQueInserted, so the caller can start UploadService2 for that id.
 */
public class UploadQue extends IntentService {

    /**
     * Follows the AlbumPicturesService codes, which the queue receivers also compare against.
     */
    public static int AlbumQueInserted = 10003;

    public UploadQue() {
        super("UploadQue");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle b = intent.getExtras();
        ResultReceiver receiver = intent.getParcelableExtra("receiver");

        // Defaults used when the caller leaves an extra out; MaxSize falls back to 1920.
        String Code = "";
        String AlbumHash = "";
        String AlbumName = "";
        int MaxSize = 1920;
        int UploadType = 0;
        int notificationId = 0;
        boolean Orginal = false;
        ArrayList<Uri> imageUris = new ArrayList<>();

        if (b != null) {
            if (b.containsKey("Code")) {Code = b.getString("Code");}
            if (b.containsKey("AlbumHash")) {AlbumHash = b.getString("AlbumHash");}
            if (b.containsKey("AlbumName")) {AlbumName = b.getString("AlbumName");}
            if (b.containsKey("MaxSize")) {MaxSize = b.getInt("MaxSize");}
            if (b.containsKey("UploadType")) {UploadType = b.getInt("UploadType");}
            if (b.containsKey("notificationId")) {notificationId = b.getInt("notificationId");}
            if (b.containsKey("Orginal")) {Orginal = b.getBoolean("Orginal");}
            // Without Images nothing is queued and the answer reports AllUploads 0.
            if (b.containsKey("Images")) {imageUris = b.getParcelableArrayList("Images");}
        }

        // The image is queued as the URI text the caller gave (a path, file:// or content://);
        // UploadService2 turns it into a file when it sends it.
        ArrayList<UploadItem> uploadItems = new ArrayList<>();
        for (int i = 0; i < imageUris.size(); i++) {
            // Every image of one call shares the notificationId, album and settings; each is
            // stamped with the time it is queued.
            uploadItems.add(new UploadItem(UploadType, new Date(), imageUris.get(i).toString(), AlbumHash, AlbumName, Code, Orginal, MaxSize, notificationId));
        }
        // The rows are written before the answer, so the UploadService2 the caller starts for this
        // id finds them.
        new DBHandler(getApplicationContext(), null).insertUploadQueEntry(uploadItems);

        Bundle data = new Bundle();
        data.putInt("notificationId", notificationId);
        data.putString("AlbumHash", AlbumHash);
        data.putString("AlbumName", AlbumName);
        // Nothing is sent yet; AllUploads is the number just queued, for the progress the receiver
        // shows.
        data.putInt("uploaded", 0);
        data.putInt("AllUploads", uploadItems.size());
        data.putInt("MaxSize", MaxSize);
        receiver.send(AlbumQueInserted, data);
    }
}
