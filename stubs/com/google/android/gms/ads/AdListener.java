/*
 * Stand-in for the ad service's listener, which is not rebuilt here: since no ad is ever loaded,
 * onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
