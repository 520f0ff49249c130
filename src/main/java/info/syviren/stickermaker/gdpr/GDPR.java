package info.syviren.stickermaker.gdpr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/*
    Clase estática que manda obtiene valores relacionados con el diálogo para el consentimiento
    de anuncios personalizados de Google
 */
public class GDPR {

    private static SharedPreferences sharedPreferences;
    private static final String PREFERENCES_FILE = "tailoredAds_prefs";
    private static final String KEY_GDPR_DIALOG_SHOWN = "grprShown";
    private static final String KEY_NON_PERSONALIZED_ADS = "tailoredAds";

    private static boolean hasGDPRDialogBeenShown;
    private static boolean nonPersonalizedAds;
    private static Context _context;

    // Bundle para los anuncios de AdMob
    private static Bundle extraGDPR;

    private GDPR() {}

    // Check if a country is members of the EEE, the UK, and Switzerland
    public static boolean isGDPRCountry() {

        // Any network or read error falls through to true: an unknown region is treated as inside
        // it, so the user is asked.
        try {
            URL urlCheck = new URL("https://adservice.google.com/getconfig/pubvendors");
            // This is a blocking network read, so it has to run off the main thread; GDPRTask
            // calls it from doInBackground.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(urlCheck.openStream()))) {
                String inputLine;

                StringBuilder stringBuilder = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }

                // The whole response counts as a match if the text "true" appears anywhere in it.
                return stringBuilder.toString().contains("true");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }


    /*
        Se obtienen las variables necesarias de las preferencias compartidas. Si no existe la clave
        para las preferencias, se crean con valores por defecto.
     */
    public static void initialize(Context context) {

        // Only the first context is kept. Later calls skip the defaults, but still reload both
        // flags and rebuild the bundle.
        if (_context == null) {
            _context = context;

            sharedPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
            // On first run the dialog is marked as not shown, and non-personalized ads stay on
            // until the user chooses.
            if (!sharedPreferences.contains(KEY_GDPR_DIALOG_SHOWN)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(KEY_GDPR_DIALOG_SHOWN, false);
                editor.putBoolean(KEY_NON_PERSONALIZED_ADS, true);
                editor.apply();
            }
        }

        hasGDPRDialogBeenShown = sharedPreferences.getBoolean(KEY_GDPR_DIALOG_SHOWN, false);
        nonPersonalizedAds = sharedPreferences.getBoolean(KEY_NON_PERSONALIZED_ADS, true);

        // Cada vez que se inicializa la aplicación se crea el
        // Bundle de los anuncios de Admob
        extraGDPR = new Bundle();
        // The bundle mirrors the stored flag: "1" when ads are non-personalized, "0" otherwise.
        if (nonPersonalizedAds)
            extraGDPR.putString("npa", "1");
        else
            extraGDPR.putString("npa", "0");
    }

    // El diálogo para la el consentimiento de anuncios personalizados sólo se muestra una única vez
    public static void setGDPRShown(boolean hasGDPRDialogBeenShown) {

        // initialize must run first, or _context is null here.
        if (sharedPreferences == null)
            sharedPreferences = _context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        GDPR.hasGDPRDialogBeenShown = hasGDPRDialogBeenShown;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_GDPR_DIALOG_SHOWN, hasGDPRDialogBeenShown);
        editor.apply();
    }

    // Tranformamos la condición en texto para el Bundle de Admob
    public static void setNonPersonalizedAds(boolean nonPersonalizedAds) {

        if (sharedPreferences == null)
            sharedPreferences = _context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        // This updates the existing bundle rather than replacing it, so callers already holding it
        // see the new value. extraGDPR must have been created by initialize.
        GDPR.nonPersonalizedAds = nonPersonalizedAds;
        if (nonPersonalizedAds)
            extraGDPR.putString("npa", "1");
        else
            extraGDPR.putString("npa", "0");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_NON_PERSONALIZED_ADS, nonPersonalizedAds);
        editor.apply();
    }

    public static boolean hasGDPGBeenShown() {
        return hasGDPRDialogBeenShown;
    }

    public static Bundle getBundleGDPR() {
        return extraGDPR;
    }

    /**
     * This is the inverse of the stored flag.
     */
    public static boolean getPersonalizeAds() {
        return !nonPersonalizedAds;
    }

}
