package com.aldatec.aldatec.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.HashMap;

/**
 * A POST whose answer nobody waits for: Ajax.with(context).Url(url).Parameter(params).Call().
 */
public class Ajax {

    Context context;
    String url;
    HashMap<String, String> params = new HashMap<String, String>();

    Ajax(Context context) {
        this.context = context;
    }

    public static Ajax with(Context context) {
        return new Ajax(context);
    }

    public Ajax Url(String url) {
        this.url = url;
        return this;
    }

    public Ajax Parameter(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public void Call() {
        new RequestTask(context, url, params, new RequestTask.FragmentCallback() {
            @Override
            public void onTaskDone(String responseData) {
            }

            @Override
            public void onTaskError(boolean notConnect, AlertDialog.Builder builder) {
            }
        }).execute();
    }
}
