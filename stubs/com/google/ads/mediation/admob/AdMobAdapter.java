// Stand-in for Google Mobile Ads' AdMob mediation adapter; AdHolderImpl only names its class as
// the key of its network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
