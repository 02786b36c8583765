/*
 * Callback for starting an album upload, handing over the album item, code, album hash, chosen
 * image URIs and upload type.
 */
package com.aldatec.aldatec.interfaces;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.aldatec.aldatec.classes.AlbumItem;

import java.util.ArrayList;

public interface AlbumClickUploadListener {
    void onClick(Context mContext, Activity mActivity, AlbumItem item, String Code, String AlbumHash, ArrayList<Uri> imageUris, int UploadType);
}
