/*
 * Receives a broadcast and only shows a short toast with fixed text. The intent's contents are
 * ignored.
 */
package com.aldatec.aldatec.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ProcessUploadReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "process receiver", Toast.LENGTH_SHORT).show();
    }

}
