package com.aldatec.aldatec.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Hands the results a service sends through the "receiver" extra on to the Receiver set with
 * setReceiver; results that arrive while none is set are dropped.
 */
public class UploadQueReceiver extends ResultReceiver {
    private Receiver mReceiver;

    public UploadQueReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResultQue(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResultQue(resultCode, resultData);
        }
    }
}
