/*
 * Start screen page that inflates its layout, sets the Hind Light font from assets on two text
 * views and loads a fixed background drawable through Picasso. The view is cached in root, so a
 * repeated call gets the same view back and the setup runs only the first time.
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

public class StartSectionsFourthFragment extends Fragment {

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created on every call before the cache check. createFromAsset throws a RuntimeException
        // if the font asset is absent.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Hind-Light.ttf");

        if (root == null) {
            // attachToRoot is false; the fragment framework attaches the returned view to the
            // container.
            root = inflater.inflate(R.layout.start_sections_fourth_fragment, container, false);

            TextView textSpinner = root.findViewById(R.id.textSpinner);
            TextView textYour = root.findViewById(R.id.textYour);

            textSpinner.setTypeface(customFont);
            textYour.setTypeface(customFont);

            // Set Background
            ImageView backgroundMain = root.findViewById(R.id.backgroundMain);
            // noFade skips Picasso's fade-in, so the background appears as soon as it loads.
            Picasso.get()
                    .load(R.drawable.aldatec_start_7)
                    .noFade()
                    .into(backgroundMain);
        }

        return root;
    }
}
