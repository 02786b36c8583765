/*
 * First page of a start screen: it inflates its layout, gives three text views the Hind Light font
 * from assets and loads a fixed background drawable through Picasso. root caches the inflated
 * view, so a later call returns that same view and skips the font and image setup.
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

public class StartSectionsFirstFragment extends Fragment {

    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read from assets on every call, even when the cached root makes it unused. A missing
        // font file makes createFromAsset throw a RuntimeException.
        Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Hind-Light.ttf");

        if (root == null) {
            // Not attached here, since the fragment framework places the returned view into the
            // container.
            root = inflater.inflate(R.layout.start_sections_first_fragment, container, false);

            TextView textSpinner = root.findViewById(R.id.textSpinner);
            TextView textYour = root.findViewById(R.id.textYour);
            TextView textMoments = root.findViewById(R.id.textMoments);

            textSpinner.setTypeface(customFont);
            textYour.setTypeface(customFont);
            textMoments.setTypeface(customFont);

            // Set Background
            ImageView backgroundMain = root.findViewById(R.id.backgroundMain);
            // noFade draws the image at once, with no fade-in when loading completes.
            Picasso.get()
                    .load(R.drawable.aldatec_start)
                    .noFade()
                    .into(backgroundMain);
        }

        return root;
    }
}
