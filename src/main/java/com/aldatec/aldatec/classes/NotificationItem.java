/*
 * Holds one notification as public fields filled by a single constructor: ids of the reference and
 * both users, a type code, viewed, accept, reject and member flags, an album hash, five generic
 * parameters, subject, body and a view name.
 */
package com.aldatec.aldatec.classes;

public class NotificationItem {

    public int ID;
    public int ReferenceID;
    public int ToUserID;
    public int UserID;
    public boolean Viewed;
    public int Type;
    public String AlbumHash;
    /**
     * Kept as the string passed in; no date parsing happens here.
     */
    public String Created;
    public String Parameter1;
    public String Parameter2;
    public String Parameter3;
    public String Parameter4;
    public String Parameter5;
    public String ProfilePicture;
    public String Subject;
    public String Body;
    public boolean Reject;
    public boolean Accept;
    public String ViewName;
    public boolean IsMember;

    /**
     * Parameter order differs from field order: userID comes before toID.
     */
    public NotificationItem(int id, int refID, int userID, int toID, int type, boolean viewed, boolean acc, String albHash, String created, String profilePicture, String par1, String par2, String par3, String par4, String par5, String sub, String bod, String view, boolean rej, boolean mem){


        // Each argument goes to one field. Besides the user order, acc comes before the strings,
        // while rej and mem come last.
        ID = id;
        ReferenceID = refID;
        UserID = userID;
        ToUserID = toID;
        Type = type;
        Viewed = viewed;
        Accept = acc;
        AlbumHash = albHash;
        Created =  created;
        ProfilePicture = profilePicture;
        Parameter1 = par1;
        Parameter2 = par2;
        Parameter3 = par3;
        Parameter4 = par4;
        Parameter5 = par5;
        Subject =sub;
        Body= bod;
        ViewName = view;
        Reject = rej;
        IsMember = mem;


    }
}
