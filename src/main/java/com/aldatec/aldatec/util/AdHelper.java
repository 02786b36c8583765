package com.aldatec.aldatec.util;

/**
 * A stand-in for the ad service (interstitial ads): it shows nothing.
 */
public class AdHelper {

    public void showInterstitial() {
    }
}
