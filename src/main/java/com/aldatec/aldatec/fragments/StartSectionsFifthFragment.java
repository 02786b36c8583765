/*
 * One page of a start screen: it inflates its layout, gives two text views the Hind Light font
 * from assets and loads a fixed background drawable through Picasso. The inflated view is cached
 * in root. When the view is requested again, the same view comes back and none of the setup
 * repeats.
 */
package com.aldatec.aldatec.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aldatec.aldatec.R;
import com.squareup.picasso.Picasso;

public class StartSectionsFifthFragment extends Fragment {

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded from assets on every call, before the cache check. Typeface.createFromAsset
        // throws a RuntimeException if the font file is missing.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Hind-Light.ttf");

        if (root == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            root = inflater.inflate(R.layout.start_sections_fifth_fragment, container, false);

            TextView textSpinner = root.findViewById(R.id.textSpinner);
            TextView textYour = root.findViewById(R.id.textYour);

            textSpinner.setTypeface(customFont);
            textYour.setTypeface(customFont);

            // Set Background
            ImageView backgroundMain = root.findViewById(R.id.backgroundMain);
            // noFade shows the picture as soon as it is loaded instead of fading it in.
            Picasso.get()
                    .load(R.drawable.aldatec_start_8)
                    .noFade()
                    .into(backgroundMain);
        }

        return root;
    }
}
