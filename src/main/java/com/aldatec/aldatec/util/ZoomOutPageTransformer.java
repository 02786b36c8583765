package com.aldatec.aldatec.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change animation: the pages moving out shrink to 85% and fade to half their opacity;
 * pages further than one page away are hidden.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        // position is the page's offset in page widths: 0 is centred, −1 is fully left, 1 is fully
        // right.
        if (position < -1 || position > 1) {
            // Off screen
            view.setAlpha(0f);
            return;
        }
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Shrinks linearly and stops at MIN_SCALE. For example, position 0.1 gives 0.9, and 0.15
        // or beyond gives 0.85.
        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        if (position < 0) {
            // Moves the shrunken page back toward the centre, partly closing the gap its shrinking
            // leaves.
            view.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            view.setTranslationX(-horzMargin + vertMargin / 2);
        }
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        // Fade relative to the size
        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
