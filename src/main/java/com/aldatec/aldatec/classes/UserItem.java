/*
 * Serializable user record with ID, user name, e-mail and an accept flag. Sort is not set by the
 * constructor and stays null until assigned.
 */
package com.aldatec.aldatec.classes;

import java.io.Serializable;

public class UserItem implements Serializable, Comparable<UserItem> {

    public int Id;
    public String UserName;
    public String EMail;
    public String Sort;
    public boolean Accept;

    public UserItem(int Id, String UserName, String EMail, boolean Accept) {
        this.Id = Id;
        this.UserName = UserName;
        this.EMail = EMail;
        this.Accept = Accept;
    }

    public String getUserName() {
        return UserName;
    }

    public String getEMail() { return EMail; }

    public int getId() {
        return Id;
    }

    public boolean getAccept() {
        return Accept;
    }

    /**
     * Orders by Id, largest first: comparing Id 7 with Id 3 returns -1, so 7 sorts ahead. Any case
     * where this Id is not larger, equal Ids included, returns 1.
     */
    @Override
    public int compareTo(UserItem other) {
        if (getId() > other.getId()) {
            return -1;
        } else {
            return 1;
        }
    }
}
