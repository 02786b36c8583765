/*
 * Describes one queued image upload: its type, creation time, local image path, target album hash
 * and name, a code, the Orginal flag, a maximum size and the queue entry ID. The empty constructor
 * leaves every field at its default (0, false or null) for callers that assign the public fields
 * themselves. The full constructor sets all fields but ID and Image, which keep those defaults.
 */
package com.aldatec.aldatec.classes;

import java.util.Date;

public class UploadItem {

    public int ID;
    public String Image;
    public int UploadType;
    public Date Created;
    public String ImagePath;
    public String AlbumHash;
    public String Code;
    public String AlbumName;
    public boolean Orginal;
    public int MaxSize;
    public int UploadQueID;

    public UploadItem() {

    }

    public UploadItem(int uploadType, Date created, String imagePath, String albumHash, String albumName, String code, boolean orginal, int maxSize, int uploadQueID) {
        UploadType = uploadType;
        Created = created;
        ImagePath = imagePath;
        AlbumHash = albumHash;
        Code = code;
        AlbumName = albumName;
        Orginal = orginal;
        MaxSize = maxSize;
        UploadQueID = uploadQueID;
    }

    public int getUploadType() {
        return UploadType;
    }

    public Date getCreated() {
        return Created;
    }

    public String getImagePath() {
        return ImagePath;
    }

    public String getAlbumHash() {
        return AlbumHash;
    }

    public String getCode() { return  Code; }

    public String getAlbumName() {
        return AlbumName;
    }

    public boolean getOrginal() { return  Orginal; }

    public int getMaxSize() {
        return MaxSize;
    }

    public int getUploadQueID() { return UploadQueID; }
}
