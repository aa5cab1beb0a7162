// Stand-in for Google Mobile Ads (play-services-ads) LoadAdError: only the member the app calls.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
