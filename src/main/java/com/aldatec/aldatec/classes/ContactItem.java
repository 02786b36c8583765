/*
 * Holds a contact's id, display name, e-mail address and photo bitmap, all set by one constructor.
 */
package com.aldatec.aldatec.classes;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ContactItem implements Serializable, Comparable<UserItem> {

    public Bitmap getPhoto() {
        return Photo;
    }

    public Bitmap Photo;

    public ContactItem(int id, String d, String e, Bitmap p) {
        Id = id;
        DisplayName = d;
        EMail = e;
        Photo = p;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public String getEMail() {
        return EMail;
    }


    public int getId() {
        return Id;
    }

    public int Id;
    public String DisplayName;
    public String EMail;

    /**
     * Orders by id descending against a UserItem: id 7 against 3 returns -1, 3 against 7 returns
     * 1, and equal ids also return 1.
     */
    public int compareTo(UserItem other) {
        return this.getId() > other.getId() ? -1 : 1;
    }

}
