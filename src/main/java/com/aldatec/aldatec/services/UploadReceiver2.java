package com.aldatec.aldatec.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results a service sends through the "receiver" extra on to the Receiver set with
 * setReceiver; results that arrive while none is set are dropped.
 */
public class UploadReceiver2 extends ResultReceiver {
    private Receiver mReceiver;

    public UploadReceiver2(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResultUpload(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResultUpload(resultCode, resultData);
        }
    }
}
