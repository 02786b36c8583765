/*
 * Progress dialog built from a custom layout with an optional title, message, spinning loading
 * image and two bars, one for the current item and one for a total. onCreate inflates the layout
 * and looks up the views. Because of that, the setWith methods, setTitle, setMessage and the
 * progress and label setters need the dialog created first, for instance by show; before that the
 * view fields are still null. The setWith methods can only reveal a section, never hide it again.
 * show starts a fade-in plus endless rotation on the loading image, and stopAnimation asks the
 * rotation to end and fills the item bar.
 */
package com.aldatec.aldatec.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldatec.aldatec.R;
import com.aldatec.aldatec.util.TextView_Hind;

public class MyProgressDialog extends ProgressDialog {

    ImageView loadingAnimation;
    RotateAnimation ra;
    AnimationSet animationSet;

    TextView_Hind title;
    TextView_Hind message;
    LinearLayout progressOuter;
    LinearLayout progress;
    TextView_Hind progressLeftLabel;
    TextView_Hind progressRightLabel;

    LinearLayout progressTotalOuter;
    LinearLayout progressTotal;
    TextView_Hind progressTotalLeftLabel;
    TextView_Hind progressTotalRightLabel;

    boolean withProgress = false;
    boolean withTotalProgress = false;

    LinearLayout buttonsOuter;

    boolean withLoading = false;
    boolean withTitle = false;
    boolean withMessage = false;


    public MyProgressDialog(Context context) {
        super(context);
    }

    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces ProgressDialog's own layout; all the id lookups below rely on this layout.
        setContentView(R.layout.my_progress_dialog);

        loadingAnimation = (ImageView) findViewById(R.id.animation);

        title = (TextView_Hind) findViewById(R.id.title);
        message = (TextView_Hind) findViewById(R.id.message);

        progressOuter = (LinearLayout) findViewById(R.id.progressOuter);
        progress = (LinearLayout) findViewById(R.id.progress);
        progressLeftLabel = (TextView_Hind) findViewById(R.id.progressLeftLabel);
        progressRightLabel = (TextView_Hind) findViewById(R.id.progressRightLabel);

        progressTotalOuter = (LinearLayout) findViewById(R.id.progressTotalOuter);
        progressTotal = (LinearLayout) findViewById(R.id.progressTotal);
        progressTotalLeftLabel = (TextView_Hind) findViewById(R.id.progressTotalLeftLabel);
        progressTotalRightLabel = (TextView_Hind) findViewById(R.id.progressTotalRightLabel);

        // Passing false lets each child keep its own interpolator instead of sharing one set on
        // the AnimationSet.
        animationSet = new AnimationSet(false);

        // Half-second fade-in that runs at the same time as the rotation, since neither has a
        // start offset.
        AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(500);
        animationSet.addAnimation(in);

        // One full turn per second around the image's own centre (half its width and height). It
        // repeats without end until stopAnimation lowers the repeat count.
        ra = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatCount(RotateAnimation.INFINITE);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        animationSet.addAnimation(ra);
    }

    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
    }

    public void setWithTitle(boolean withTitle) {
        this.withTitle = withTitle;

        // Only ever makes the view visible; passing false stores the flag but leaves the current
        // visibility as it is.
        if (withTitle) {
            title.setVisibility(View.VISIBLE);
        }
    }

    public void setWithMessage(boolean withMessage) {
        this.withMessage = withMessage;

        if (withMessage) {
            message.setVisibility(View.VISIBLE);
        }
    }

    public void setWithLoading(boolean withLoading) {
        this.withLoading = withLoading;

        if (withLoading) {
            loadingAnimation.setVisibility(View.VISIBLE);
        }
    }

    public void setWithTotalProgress(boolean withTotalProgress) {
        this.withTotalProgress = withTotalProgress;

        // Total mode shows both the item bar and the total bar.
        if (withTotalProgress) {
            progressOuter.setVisibility(View.VISIBLE);
            progressTotalOuter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setProgress(int value) {
        // Value is read as a percent and turned into a layout weight: 40 becomes 0.4f, while an
        // integer divisor would truncate it to 0. How much of the row that fills depends on the
        // row's weight setup in the layout. New params also replace any margins the bar had from
        // the XML.
        progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, value / 100.0f));
    }

    public void setProgressTotal(int value) {
        // Same percent-to-weight mapping as setProgress, applied to the total bar.
        progressTotal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, value / 100.0f));
    }

    public void setProgressLabels(CharSequence left, CharSequence right) {
        progressLeftLabel.setText(left);
        progressRightLabel.setText(right);
    }

    public void setProgressTotalLabels(CharSequence left, CharSequence right) {
        progressTotalLeftLabel.setText(left);
        progressTotalRightLabel.setText(right);
    }

    @Override
    public void setTitle(CharSequence text) {
        // Writes into the layout's own title view instead of the window title.
        title.setText(text);
    }

    @Override
    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void stopAnimation() {
        // With the repeat count at 0, the rotation ends when its current turn completes instead of
        // starting another.
        ra.setRepeatCount(0);

        // Weight 1 is what setProgress(100) gives, so the item bar is shown as full.
        progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void create() {
        super.create();

    }

    @Override
    public void show() {
        super.show();

        // Must follow super.show(), because that is when onCreate has run and loadingAnimation
        // exists. The animation starts whether or not setWithLoading made the image visible.
        loadingAnimation.startAnimation(animationSet);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
