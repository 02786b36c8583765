package com.aldatec.aldatec.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to GCMIntentService, holding a wake lock until the service
 * has finished with the intent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The component is set on the incoming intent itself, so GCMIntentService receives every
        // extra of the message.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
        // startWakefulService holds a wake lock that stays until GCMIntentService completes this
        // intent.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
