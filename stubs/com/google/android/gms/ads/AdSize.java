/*
 * Stand-in for Google Mobile Ads' AdSize: a banner's height in dp.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** A smart banner on a phone in portrait is 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
