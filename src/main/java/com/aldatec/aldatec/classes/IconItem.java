/*
 * Bundles an icon drawable, its name and the click listener to run for it.
 */
package com.aldatec.aldatec.classes;

import android.graphics.drawable.Drawable;
import android.view.View;

public class IconItem {

    public Drawable Icon;
    public String Name;
    public View.OnClickListener OnClick;

    public IconItem(Drawable icon, String name, View.OnClickListener onClick) {
        Icon = icon;
        Name = name;
        OnClick = onClick;
    }




}
