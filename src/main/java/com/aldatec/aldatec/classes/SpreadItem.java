/*
 * Holds one entry of an album share list: its ID and album ID, an accept flag, notification
 * choice, display name, e-mail, creation date, picture and the author, self and admin flags. Every
 * field is public and also has a getter or setter, though not all of them have both. Selected is
 * kept apart from the loaded data as list-selection state. The class implements Serializable, and
 * each field type (primitives, String, Date) can be serialized with it.
 */
package com.aldatec.aldatec.classes;

import java.io.Serializable;
import java.util.Date;

public class SpreadItem implements Serializable {

    public int ID;
    public int AlbumID;
    public boolean Accept;
    /**
     * The constructor does not fill this field, so it starts false and changes only through
     * setSelected or direct field access.
     */
    public boolean Selected;
    public String EMail;
    public boolean Notification;
    public String ViewName;
    public Date Created;
    public String ProfilePicture;
    public boolean Author;
    public boolean You;
    public boolean IsAdmin;

    public String getProfilePicture() {
        return ProfilePicture;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }

    public boolean getSelected() { return this.Selected; }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getAlbumID() {
        return AlbumID;
    }

    public void setAlbumID(int albumID) {
        this.AlbumID = albumID;
    }

    public boolean isAccept() {
        return Accept;
    }

    public boolean isAdmin() { return IsAdmin; }

    public void setAccept(boolean accept) {
        this.Accept = accept;
    }

    /**
     * Fills every field except Selected. The lower-case isAdmin parameter is stored in the field
     * IsAdmin.
     */
    public SpreadItem(int ID, int AlbumID, boolean Accept, String EMail, boolean Notification, String ViewName, Date Created, String ProfilePicture, boolean Author, boolean You, boolean isAdmin) {
        this.ID = ID;
        this.AlbumID = AlbumID;
        this.Accept = Accept;
        this.EMail = EMail;
        this.Notification = Notification;
        this.ViewName = ViewName;
        this.Created = Created;
        this.ProfilePicture = ProfilePicture;
        this.Author = Author;
        this.You = You;
        this.IsAdmin = isAdmin;
    }

    public String getEMail() {
        return EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public boolean isNotification() {
        return Notification;
    }

    public void setNotification(boolean notification) {
        this.Notification = notification;
    }

    public String getViewName() {
        return ViewName;
    }

    public void setViewName(String viewName) {
        this.ViewName = viewName;
    }

    public Date getCreated() {
        return Created;
    }

    public void setCreated(Date created) { this.Created = created; }
}
