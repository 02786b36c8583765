/*
 * Returns two PhotoItem lists together, stored by reference as photoItems and photoItemsBig.
 */
package com.aldatec.aldatec.classes;

import java.util.ArrayList;

public class PhotoItemResponse {

    public PhotoItemResponse(ArrayList<PhotoItem> items, ArrayList<PhotoItem> itemsBig) {
        photoItems = items;
        photoItemsBig = itemsBig;
    }

    public ArrayList<PhotoItem> photoItems;
    public ArrayList<PhotoItem> photoItemsBig;


}
