/*
 * Pairs an Uploaded flag with a byte total kept as a long, so counts above about 2.1 billion do
 * not overflow.
 */
package com.aldatec.aldatec.classes;

public class UploadStatusItem {

    public boolean Uploaded;
    public long TotalTransferedBytes;

    public UploadStatusItem(boolean uploaded, long totalTransferedBytes) {
        Uploaded = uploaded;
        TotalTransferedBytes = totalTransferedBytes;
    }

}
