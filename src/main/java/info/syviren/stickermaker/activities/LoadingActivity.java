package info.syviren.stickermaker.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import info.syviren.stickermaker.ads.InterstitialMediation;
import info.syviren.stickermaker.gdpr.GDPR;
import info.syviren.stickermaker.gdpr.GDPRTask;

/*
    Pantalla de carga: pide el consentimiento la primera vez y prepara el anuncio intersticial
 */
public class LoadingActivity extends Activity {

    // AdMob's published test interstitial ad unit
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

    // Shown by MainActivity when the user leaves it
    static InterstitialMediation interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GDPR.initialize(this);

        if (GDPR.hasGDPGBeenShown()) {
            initializeInterstitial(this);
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else {
            new GDPRTask(this).execute();
        }
    }

    public static void initializeInterstitial(Context context) {
        InterstitialMediation.initialize(context, GDPR.getPersonalizeAds(), null, null);
        interstitial = new InterstitialMediation(ADMOB_INTERSTITIAL_ID, "Main");
        interstitial.load(context);
    }
}
