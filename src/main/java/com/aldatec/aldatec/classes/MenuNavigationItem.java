/*
 * Holds a menu entry's title and an int layout value behind getters; only the title can be changed
 * after construction.
 */
package com.aldatec.aldatec.classes;

public class MenuNavigationItem {
    private String Title;
    private int Layout;

    /**
     * Layout stays 0 with this constructor.
     */
    public MenuNavigationItem(String title){
        Title = title;
    }

    public MenuNavigationItem(String title, int layout){
        Title = title;
        Layout = layout;
    }

    public String getTitle(){
        return Title;
    }
    public void setTitle(String title){ Title = title; }

    public int getLayout(){
        return Layout;
    }
}
