package com.aldatec.aldatec.imageLoader;

/**
 * Why ImageLoader2 could not show an image: handed to ImageLoadingListener.onLoadingFailed.
 */
public class FailReason {
    public enum FailType {
        /** The image could not be read: no connection, an HTTP error, a missing file. */
        IO_ERROR,
        /** The bytes were read but are not an image BitmapFactory can decode. */
        DECODING_ERROR,
        /** There was not enough memory to decode the image. */
        OUT_OF_MEMORY
    }

    /**
     * Type tells which of the three failures stopped the load.
     */
    public final FailType Type;
    /**
     * Cause is null for a decoding error and for an empty URL; otherwise it is the exception that
     * stopped the load.
     */
    public final Throwable Cause;

    public FailReason(FailType type, Throwable cause) {
        Type = type;
        Cause = cause;
    }
}
