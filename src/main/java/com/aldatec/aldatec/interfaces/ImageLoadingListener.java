package com.aldatec.aldatec.interfaces;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.aldatec.aldatec.imageLoader.FailReason;

/**
 * Listener for image loading process.
 */
public interface ImageLoadingListener {

    /**
     * Is called when image loading task was started
     */
    void onLoadingStarted(String imageUri, ImageView view);

    /**
     * Is called when an error was occurred during image loading
     */
    void onLoadingFailed(String imageUri, ImageView view, FailReason failReason);

    /**
     * Is called when image is loaded successfully.
     */
    void onLoadingComplete(String imageUri, ImageView view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled
     */
    void onLoadingCancelled(String imageUri, ImageView view);

}
