/*
 * Carries an album hash, an upload option number and a resize flag as public serializable fields.
 */
package com.aldatec.aldatec.classes;

import java.io.Serializable;

public class AlbumSyncItem implements Serializable {

    public void AlbumSyncItem(String h, int uO, boolean res){
        AlbumHash = h;
        UploadOption = uO;
        Resize = res;
    }

    public String AlbumHash;
    public int  UploadOption;
    public boolean Resize;

}
