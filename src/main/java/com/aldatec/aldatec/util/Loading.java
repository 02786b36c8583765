/*
 * Controls a loading overlay taken from the host activity's layout by the ids loading and
 * loadingAnimation. The delayed constructor posts a runnable that, after the given milliseconds,
 * shows the overlay and starts a fade-in plus endless rotation on the spinner image. Stop hides
 * the overlay and cancels that runnable if it has not run. The single-argument constructor only
 * finds the views and raises the overlay above its siblings.
 */
package com.aldatec.aldatec.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldatec.aldatec.R;

import java.util.Date;

public class Loading {

    FrameLayout loading;
    ImageView loadingAnimation;
    RotateAnimation ra;
    Activity activity;
    Handler handler;
    Runnable runner;
    Date dateStartLoading;
    Date dateEndLoading;

    public Loading(Activity activity){
        this.activity = activity;

        // Loading
        loading    = (FrameLayout) activity.findViewById(R.id.loading);
        loadingAnimation = (ImageView) activity.findViewById(R.id.loadingAnimation);

        // Raises the overlay above its sibling views so it draws on top.
        loading.bringToFront();
    }

    public Loading(Activity activity, int delay){
        this.activity = activity;

        // Loading
        loading    = activity.findViewById(R.id.loading);
        loadingAnimation = activity.findViewById(R.id.loadingAnimation);

        // With false, each child animation keeps its own interpolator.
        AnimationSet rotateAndFade = new AnimationSet(false);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(500);
        rotateAndFade.addAnimation(fadeInAnimation);

        ra = new RotateAnimation( 0,  360, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        // One full turn every 1000 ms around the image centre, repeated without end.
        ra.setDuration(1000);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fades the overlay out over 500 ms, then hides it and drops any pending start.
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(500);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loading.setVisibility(View.GONE);
                        handler.removeCallbacks(runner);
                    }
                });

                loading.startAnimation(fadeOutAnimation);
            }
        });
        rotateAndFade.addAnimation(ra);

        // A Handler built with no arguments binds to the current thread's looper, so this
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler();
        runner =                  new Runnable() {
            public void run() {

                loadingAnimation.startAnimation(rotateAndFade);
                loading.setVisibility(View.VISIBLE);
            }
        };
        // The delay is in milliseconds; 0 still posts, so the overlay appears on the next pass of
        // the message loop.
        handler.postDelayed(runner, delay);
    }

    public FrameLayout getLoading(){
        return this.loading;
    }

    public ImageView getLoadingAnimation(){
        return this.loadingAnimation;
    }

    /**
     * Hides the overlay right away and cancels a start that has not run yet, so a Stop before the
     * delay ends keeps the overlay from ever showing. The single-argument constructor starts
     * nothing, so it has no handler.
     */
    public void Stop(){
        this.loading.setVisibility(View.GONE);
        if (handler != null) {
            handler.removeCallbacks(runner);
        }
    }

}
