package com.aldatec.aldatec.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The album grid: the observablescrollview library's GridView, which reports its scrolling to
 * ObservableScrollViewCallbacks (setScrollViewCallbacks) so the screen can move its header.
 */
public class ObservableGridView extends com.github.ksoichiro.android.observablescrollview.ObservableGridView {
    /**
     * All three constructors only pass through, so the view can be inflated from layout XML, with
     * or without a style attribute.
     */
    public ObservableGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ObservableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableGridView(Context context) {
        super(context);
    }
}
