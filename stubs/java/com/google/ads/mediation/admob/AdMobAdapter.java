// Stand-in for Google Mobile Ads' AdMob mediation adapter class (play-services-ads): the app only
// names the class as the key of its network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
