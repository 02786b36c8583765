/*
 * Pairs an upload queue ID with a flag saying whether that upload is cancelled.
 */
package com.aldatec.aldatec.classes;

public class CancelUploadItem {

    public boolean Cancel;
    public long UploadQueID;

    public CancelUploadItem(long uploadID, boolean cancel) {

        UploadQueID = uploadID;
        Cancel = cancel;

    }

}
