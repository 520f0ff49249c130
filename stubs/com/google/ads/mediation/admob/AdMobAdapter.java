// Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK: the app only names its class.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
