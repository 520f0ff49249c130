// Stand-in for the Google Mobile Ads (AdMob) SDK, which no registry here serves: only the members that the app calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
