/*
 * Represents one row of a photo list. A row is either a header with text, date, time and image, or
 * a photo row holding one photo or, through the larger constructor, a pair with a second ID,
 * thumbnail, large picture and user plus WidthNext, HeightNext and OrientationNext. Four static
 * comparators order rows by creation or capture Date. Many fields, such as make, model, location,
 * size, album and sort fields, are set by no constructor and stay at their defaults until assigned
 * directly.
 */
package com.aldatec.aldatec.classes;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

public class PhotoItem implements Serializable {

    /**
     * True only for header rows; set by the header constructor or setHeader and read by isHeader.
     */
    public boolean Header;
    public String HeaderText;
    public String HeaderDate;
    public String HeaderTime;
    public String HeaderImage;

    public int ID;
    public String Picture;
    public String LargePicture;
    public int Width;
    public int Height;
    public String Orientation;
    public Boolean Public;

    public int ID2;
    public String Picture2;
    public String LargePicture2;

    public int UserID;
    public int UserID2;

    public int getID() {
        return ID;
    }

    public int getID2() {
        return ID2;
    }

    /**
     * An int chosen by the caller through the header or pair constructor; the single-photo
     * constructor leaves it 0.
     */
    public int Layout;

    public int WidthNext;
    public int HeightNext;
    public String OrientationNext;

    public int getLayout() {
        return Layout;
    }

    public int getWidthNext() {
        return WidthNext;
    }

    public int getHeightNext() {
        return HeightNext;
    }

    public String getOrientationNext() {
        return OrientationNext;
    }

    public int getWidth() {
        return Width;
    }

    public int getHeight() {
        return Height;
    }

    public String getOrientation() {
        return Orientation;
    }

    public boolean getSelected() {
        return Selected;
    }

    public void setSelected(boolean Selected) {
        this.Selected = Selected;
    }

    public String getThumb() {
        return Picture;
    }

    public void setThumb(String Thumb) {
        this.Picture = Thumb;
    }

    public String getThumb2() {
        return Picture2;
    }

    public void setThumb2(String Thumb) {
        this.Picture2 = Thumb;
    }

    /**
     * Selected is reached through getSelected and setSelected; Selected2 has no accessor and is
     * read or written directly.
     */
    public boolean Selected;
    public boolean Selected2;


    /**
     * Leaves every field at its default: Header is false, and all Boolean, String and Date fields
     * are null.
     */
    public PhotoItem() {

    }

    /**
     * Builds a header row. Its sort dates stay null, so passing it to any comparator throws
     * NullPointerException.
     */
    public PhotoItem(boolean header, String headerText, String headerDate, String headerTime, String headerImage, int layout) {

        Header = header;
        HeaderText = headerText;
        HeaderDate = headerDate;
        HeaderTime = headerTime;
        HeaderImage = headerImage;
        Layout = layout;

    }


    /**
     * Builds a single-photo row with the Date sort values that the comparators read. The TakenDate
     * and CreatedDate strings stay null, and Date holds the separate date string argument.
     */
    public PhotoItem(int id, int userID, String Thumb, String bigThumb, Date takenDateSort, Date createdDateSort, int width, int height, String orientation, boolean publ, String date, boolean rem, boolean org) {

        ID = id;
        UserID = userID;
        Picture = Thumb;
        LargePicture = bigThumb;
        TakenDateSort = takenDateSort;
        CreatedDateSort = createdDateSort;

        Width = width;
        Height = height;
        Orientation = orientation;

        Public = publ;
        Date = date;
        Remove = rem;

        Orginal = org;
    }

    /**
     * Builds a row for two photos. The taken and created dates arrive only as strings, so
     * TakenDateSort and CreatedDateSort stay null and the comparators throw NullPointerException
     * on such rows unless those Dates are assigned.
     */
    public PhotoItem(int userID1, int userID2, int id, int id2, String Thumb, String Thumb2, String bigThumb, String bigThumb2, String takenDate, String createdDate, int width, int height, String orientation, int widthNext, int heightNext, String orientationNext, int Layout, String file, boolean publ, String date, String date2, boolean rem, boolean rem2, boolean org ) {

        UserID = userID1;
        UserID2 = userID2;
        ID = id;
        ID2 = id2;
        Picture = Thumb;
        TakenDate = takenDate;
        CreatedDate = createdDate;
        LargePicture = bigThumb;
        Width = width;
        Height = height;
        Orientation = orientation;

        WidthNext = widthNext;
        HeightNext = heightNext;
        OrientationNext = orientationNext;

        this.Layout = Layout;

        // Picture2, LargePicture2, Date2 and Remove2 come from the second-photo arguments, while
        // Orginal is one flag shared by the whole row.
        Picture2 = Thumb2;
        LargePicture2 = bigThumb2;
        Filename = file;

        Public = publ;
        Date = date;
        Date2 = date2;

        Remove = rem;
        Remove2 = rem2;

        Orginal = org;
    }


    public String Filename;
    public Boolean Standard;
    public Boolean AsStandard;
    /**
     * A String field that shares its name with java.util.Date; in type positions, such as the sort
     * fields, the name still means the class.
     */
    public String Date;
    public String Date2;
    public Boolean Remove;
    public Boolean Remove2;
    public Boolean Orginal;


    public String TakenDate;
    public String CreatedDate;
    public Date TakenDateSort;
    public Date CreatedDateSort;

    public String Make;
    public String Model;
    public double Latitude;
    public double Longtitude;
    public double Altitude;
    public String Description;
    public int Size;

    public int AlbumID;
    public String Name;


    public int Sort;

    /**
     * Oldest created first, using Date.compareTo on CreatedDateSort; a null date on either row
     * throws NullPointerException.
     */
    public static final Comparator<PhotoItem> byDate = new Comparator<PhotoItem>() {
        @Override
        public int compare(PhotoItem article1, PhotoItem article2) {
            return article1.getCreatedDateSort().compareTo(article2.getCreatedDateSort());
        }
    };

    /**
     * Newest created first, by swapping the arguments that byDate uses.
     */
    public static final Comparator<PhotoItem> byDateDesc = new Comparator<PhotoItem>() {
        @Override
        public int compare(PhotoItem article1, PhotoItem article2) {
            return article2.getCreatedDateSort().compareTo(article1.getCreatedDateSort());
        }
    };

    /**
     * Earliest taken first on TakenDateSort, with the same null rule.
     */
    public static final Comparator<PhotoItem> byTaken = new Comparator<PhotoItem>() {
        @Override
        public int compare(PhotoItem article1, PhotoItem article2) {
            return article1.getTakenDateSort().compareTo(article2.getTakenDateSort());
        }
    };

    /**
     * Latest taken first.
     */
    public static final Comparator<PhotoItem> byTakenDesc = new Comparator<PhotoItem>() {
        @Override
        public int compare(PhotoItem article1, PhotoItem article2) {
            return article2.getTakenDateSort().compareTo(article1.getTakenDateSort());
        }
    };


    public boolean isHeader() {
        return Header;
    }

    public String getHeaderText() {
        return HeaderText;
    }

    public String getHeaderDate() {
        return HeaderDate;
    }


    public String getHeaderTime() {
        return HeaderTime;
    }

    public String getHeaderImage() {
        return HeaderImage;
    }

    public Date getCreatedDateSort() {
        return CreatedDateSort;
    }

    public Date getTakenDateSort() {
        return TakenDateSort;
    }

    public void setHeader(boolean header) {
        Header = header;
    }

    public void setHeaderText(String headerText) {
        HeaderText = headerText;
    }

    public void setHeaderDate(String headerDate) {
        HeaderDate = headerDate;
    }

    public void setHeaderTime(String headerTime) {
        HeaderTime = headerTime;
    }

    public void setHeaderImage(String headerImage) {
        HeaderImage = headerImage;
    }


}
