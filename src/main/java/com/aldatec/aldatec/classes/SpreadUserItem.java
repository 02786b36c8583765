/*
 * Plain data holder for one user in a share list: an entry ID, the user's ID, display name and
 * picture, plus flags for the current user, the author, an admin and notifications. The
 * constructor sets everything at once. Only the name, user ID and picture have setters; the flags
 * have getters only, though their public fields can still be written directly.
 */
package com.aldatec.aldatec.classes;

public class SpreadUserItem {

    public int ID;
    public boolean You;
    public int UserId;
    public String ViewName;
    public String Picture;
    public boolean Author;
    public boolean IsAdmin;
    public boolean Notification;

    public SpreadUserItem(int ID, boolean You, int UserId, String ViewName, String Picture, boolean Author, boolean IsAdmin, boolean Notification) {
        this.ID = ID;
        this.You = You;
        this.UserId = UserId;
        this.ViewName = ViewName;
        this.Picture = Picture;
        this.Author = Author;
        this.IsAdmin = IsAdmin;
        this.Notification = Notification;
    }

    public String getViewName() {
        return ViewName;
    }

    public int getUserId() {
        return UserId;
    }

    public String getPicture() {
        return Picture;
    }

    public boolean getAuthor() {
        return Author;
    }

    public boolean getNotification() {
        return Notification;
    }

    public boolean getYou() {
        return You;
    }

    public boolean getIsAdmin() {
        return IsAdmin;
    }

    public int getID() { return ID; }

    public void setViewName(String viewName) {
        this.ViewName = viewName;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public void setPicture(String picture) {
        this.Picture = picture;
    }
}
