// Stand-in for Google Mobile Ads (play-services-ads) AdSize: only the member the app calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
