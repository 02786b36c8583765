/*
 * TextView whose three constructors all apply the Hind-Regular.ttf font, so it gets that face
 * whether inflated from XML or created in code.
 */
package com.aldatec.aldatec.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextView_Hind_Bold extends TextView {
    public TextView_Hind_Bold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFont();
    }

    public TextView_Hind_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFont();
    }

    public TextView_Hind_Bold(Context context) {
        super(context);
        createFont();
    }

    /**
     * Loads the typeface from the assets folder for each instance; createFromAsset throws a
     * RuntimeException if the file is absent.
     */
    public void createFont() {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Hind-Regular.ttf");
        this.setTypeface(font);
    }
}
