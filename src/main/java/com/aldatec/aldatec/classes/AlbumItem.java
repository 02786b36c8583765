/*
 * Holds one album as plain public fields filled by a single constructor, plus a list of SpreadItem
 * entries attached afterwards and a comparator that sorts albums newest-created first. Being
 * Serializable, it can be passed whole between components. Every field except SpreadItems and
 * Selected comes from the constructor.
 */
package com.aldatec.aldatec.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class AlbumItem implements Serializable {

    public int ID;
    public int UserID;
    public String Name;
    public String Picture;
    public String Description;
    public String Hash;
    public String Alias;
    public Boolean Spread;
    public Boolean Public;
    public Boolean Accept;
    public Boolean Notification;
    public double Lat;
    public double Lng;
    public int CountPictures;
    public Date Created;
    /**
     * Not set by the constructor, so it starts false.
     */
    public boolean Selected;
    public String Users;
    public String PictureName;
    public Date AlbumSortDate;

    /**
     * Arguments map by position: l to Lat, l2 to Lng, soe to Created and sod to AlbumSortDate.
     */
    public AlbumItem(int id, int us, String name, String pic, String descri, String hash, String ali, Boolean spre, Boolean pu, Boolean acc, Boolean not, double l, double l2, int countP, Date soe, Date sod, String use, String picN) {
        ID = id;
        UserID = us;
        Name = name;
        Picture = pic;
        Description = descri;
        Hash = hash;
        Alias = ali;
        Spread = spre;
        Public = pu;
        Accept = acc;
        Notification = not;
        Lat = l;
        Lng = l2;
        CountPictures = countP;
        Created = soe;
        Users = use;
        PictureName = picN;
        AlbumSortDate = sod;

    }

    public String getName() {
        return Name;
    }

    public String getThumb() {
        return Picture;
    }

    public String getPictureName() {
        return PictureName;
    }

    public String getUsers() {
        return Users;
    }

    /**
     * Replaces SpreadItems with the given list, which is the same list getSpreadItems returns;
     * SpreadItems stays null until this is called.
     */
    public void setUserItems(ArrayList<SpreadItem> Items) {
        this.SpreadItems = Items;
    }

    public ArrayList<SpreadItem> getSpreadItems() {
        return this.SpreadItems;
    }

    public ArrayList<SpreadItem> SpreadItems;

    /**
     * Orders by Created descending, so an album created later sorts first; a null Created in
     * either album throws NullPointerException.
     */
    public static final Comparator<AlbumItem> byDateDesc = new Comparator<AlbumItem>() {
        @Override
        public int compare(AlbumItem article1, AlbumItem article2) {
            return article2.Created.compareTo(article1.Created);
        }
    };

}
