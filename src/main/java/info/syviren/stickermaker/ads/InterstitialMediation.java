/*
 * Loads and shows AdMob-mediated interstitial ads, with Unity and Facebook audience networks
 * configured alongside. The static initialize() writes consent metadata, builds one shared
 * AdRequest and starts MobileAds; it must run before any instance is constructed. Each instance
 * holds at most one loaded ad: load() fills it asynchronously through the load callback, and
 * show() displays it only while the app's own process is in the foreground. The reference is
 * cleared once the ad has been shown, so the next load() fetches a fresh one.
 */
package info.syviren.stickermaker.ads;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

import java.util.List;
import java.util.Map;

public class InterstitialMediation {
    private final String _admobInterstitialId;
    private InterstitialAd _interstitialAd;
    /**
     * Shared by every instance and built once in initialize(), so all loads use the same extras.
     */
    private static AdRequest _adRequest;
    /**
     * Also serves as the marker the constructor checks to confirm initialize() has run.
     */
    private static Bundle _bundle;
    private final String _name;

    public static void initialize(Context context, boolean gdprOfEea, List<String> admobTestDeviceIds, List<String> fbTestDeviceIds) {
        MetaData meta = new MetaData(context);
        meta.set("gdpr.consent", gdprOfEea);
        meta.commit();

        // "npa" = 1 requests non-personalized ads
        _bundle = new Bundle();
        // Maps the flag to the extra: initialize(ctx, true, …) stores "0", initialize(ctx, false,
        // …) stores "1".
        if (gdprOfEea) {
            _bundle.putString("npa", "0");
        } else {
            _bundle.putString("npa", "1");
        }
        _adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, _bundle)
                .build();

        // A null list leaves the request configuration untouched, so no test devices are
        // registered.
        if (admobTestDeviceIds != null) {
            Log.e("XXX", "In production, admobTestDevices must be null. Call InterstitialMediation.initialize(context, null, facebookTestDevices);");
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                    .setTestDeviceIds(admobTestDeviceIds)
                    .build());
        }
        // The completion callback only logs each adapter's description and latency; loading does
        // not wait for it.
        MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("XXX", String.format(
                        "Adapter name: %s, Description: %s, Latency: %d",
                        adapterClass, status.getDescription(), status.getLatency()));
            }
        });
        // As with AdMob, a null list skips test-device registration.
        if (fbTestDeviceIds != null ) {
            AdSettings.addTestDevices(fbTestDeviceIds);
        }
    }

    public InterstitialMediation(String admobInterstitialId, String name) {
        // Fails fast when initialize() has not yet populated the static state that load() relies
        // on.
        if (_bundle == null) {
            throw new ExceptionInInitializerError("InterstitialMediation.initialize(...) must be called first!!");
        }
        _admobInterstitialId = admobInterstitialId;
        _name = name;
    }
    public void load(Context context) {
        // An ad that is already loaded and not yet shown is kept instead of being requested again.
        if (_interstitialAd != null) {
            return;
        }
        Log.i("XXX", "Request to load " + this._name + " Interstitial ad.");

        try {
            InterstitialAd.load(context, _admobInterstitialId, _adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The ad is stored only from the callback, so show() sees it only after
                    // loading completes.
                    _interstitialAd = interstitialAd;
                    Log.i("XXX", "onAdLoaded. " + _name + " Interstitial ad has been loaded. Adapter: " + _interstitialAd.getResponseInfo().getMediationAdapterClassName());
                    _interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.d("XXX", "The " + _name + " Interstitial ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            Log.d("XXX", "The " + _name + " interstitial ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Dropping the reference on display stops show() from reusing a spent
                            // ad and lets load() request a new one.
                            _interstitialAd = null;
                            Log.d("XXX", "The " + _name + " interstitial ad was shown.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.i("XXX", "The " + _name + " interstitial ad failed to load: " + loadAdError.getMessage());
                    // Any previous reference is cleared, so show() logs "not ready" instead of
                    // showing.
                    _interstitialAd = null;
                }
            });
        } catch (Exception e) {
            // Synchronous failures while starting the request are only logged; the instance stays
            // without an ad.
            Log.i("XXX", "Error loading the " + _name + " interstitial ad.");
        }
    }

    public void show(Activity activity) {
        // Both conditions are required; otherwise nothing is shown and the held ad remains for a
        // later call.
        if (_interstitialAd != null && InterstitialMediation.isAppOnForeground(activity)) {
            try {
                _interstitialAd.show(activity);
            } catch (Exception e) {
                Log.i("XXX", "Error showing the " + _name + " interstitial ad.");
            }
        } else {
            Log.d("XXX", "The " + _name + " interstitial ad wasn't ready yet to show.");
        }
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND.
     */
    public static boolean isAppOnForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as "not in foreground".
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            //ignore
        }
        // Reached when no process matches or any exception was swallowed, so errors also read as
        // background.
        return false;
    }
}
