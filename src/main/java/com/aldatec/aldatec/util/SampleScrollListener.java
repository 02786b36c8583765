package com.aldatec.aldatec.util;

import android.app.Activity;
import android.widget.AbsListView;

import com.aldatec.aldatec.imageLoader.ImageLoader2;

/**
 * Holds back the list's image loads while it flings and lets them run again once it is touched
 * or stands still, so a fast scroll does not fetch every row it passes.
 */
public class SampleScrollListener implements AbsListView.OnScrollListener {
    private ImageLoader2 imageLoader2;

    public SampleScrollListener(Activity activity) {
        imageLoader2 = ImageLoader2.getInstance(activity);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses. Touch scrolling and standing still both resume, so loads go on
        // while a finger drags the list.
        if (scrollState == SCROLL_STATE_FLING) {
            imageLoader2.pause();
        } else {
            imageLoader2.resume();
        }
    }

    /**
     * The scroll position is not needed, because loading depends only on the scroll state.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
