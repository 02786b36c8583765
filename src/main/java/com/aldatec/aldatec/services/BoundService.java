/*
 * Demo worker that handles each started intent the same way. It sends STATUS_RUNNING twice, three
 * seconds apart, then STATUS_FINISHED to the ResultReceiver from the "receiver" extra, passing the
 * extras bundle each time.
 */
package com.aldatec.aldatec.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

public class BoundService extends IntentService
{
    private static final String TAG = "DownloadService";
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    private int waitingIntentCount = 0;

    /**
        * Public constructor calls super.
    */
    public BoundService()
    {
        super("BoundService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Counts each start request before the IntentService queues its intent.
        waitingIntentCount++;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle b = intent.getExtras();
        Log.d(TAG, "Service Started!");
        final ResultReceiver receiver = intent.getParcelableExtra("receiver");

        // Two passes of 3000 ms give about six seconds before STATUS_FINISHED. An interrupt logs
        // the trace and skips that pass's RUNNING message.
        for(int i=0; i<2; i++) {
            try {
                Thread.sleep(3000);
                receiver.send(STATUS_RUNNING, b);
                Log.d(TAG, "Service Running!");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /* Service is Finished */
        receiver.send(STATUS_FINISHED, b);
        Log.d(TAG, "Service Finished!");
        stopSelf();
    }

    /**
     * This will be called when a component is bound to this service
     * through bindService().
     */
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients that bind get no interface to call.
        return null;
    }
}
