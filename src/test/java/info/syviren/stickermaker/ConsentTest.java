/*
 * Checks the consent step of LoadingActivity. The region answer decides whether the consent dialog
 * appears, and the choice is kept both in SharedPreferences and in the npa value of GDPR's bundle.
 * restartProcess shows what survives a new process, and interstitial loads are counted through the
 * log.
 */
package info.syviren.stickermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import info.sylarel.stickermaker.R;
import info.syviren.stickermaker.activities.LoadingActivity;
import info.syviren.stickermaker.gdpr.GDPR;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppHost {

    @Test
    public void firstRunOutsideRegionGoesOnToMainWithPersonalisedAds() {
        regionAnswer(OUTSIDE_REGION);
        // Built without running the held background work, so the next three assertions see the
        // state before the region check.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertFalse(GDPR.hasGDPGBeenShown());
        assertFalse(GDPR.getPersonalizeAds());
        assertEquals("1", GDPR.getBundleGDPR().getString("npa"));

        // Only now does the region check run and its result reach the main thread.
        background.runAll();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertMainOpened(loading);
        // Each default is the opposite of the expected value, so a missing key fails the
        // assertion.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("tailoredAds_prefs", Context.MODE_PRIVATE);
        assertTrue(stored.getBoolean("grprShown", false));
        assertFalse(stored.getBoolean("tailoredAds", true));
        assertEquals("0", GDPR.getBundleGDPR().getString("npa"));
        // Exactly one interstitial load is expected once consent is settled.
        assertEquals(1, logged("onAdLoaded. Main Interstitial"));
    }

    @Test
    public void regionCheckIsFalseOnlyWhenTheAnswerSaysSo() {
        regionAnswer(IN_REGION);
        assertTrue(GDPR.isGDPRCountry());
        regionAnswer(OUTSIDE_REGION);
        assertFalse(GDPR.isGDPRCountry());
        // With no answer the connection fails, and the test expects the region to count as inside.
        regionAnswer(null);
        assertTrue(GDPR.isGDPRCountry());
    }

    @Test
    public void acceptInRegionIsKeptAfterRestart() throws ReflectiveOperationException {
        answerConsentAndRestart(R.id.btAceptar, "0");
        assertTrue(GDPR.getPersonalizeAds());
    }

    @Test
    public void declineInRegionIsKeptAfterRestart() throws ReflectiveOperationException {
        answerConsentAndRestart(R.id.btCancelar, "1");
        assertFalse(GDPR.getPersonalizeAds());
    }

    private void answerConsentAndRestart(int button, String npa) throws ReflectiveOperationException {
        regionAnswer(IN_REGION);
        LoadingActivity loading = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancellable, so back cannot skip the choice, and nothing starts until a button is
        // pressed.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(nextStarted(loading));

        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        assertMainOpened(loading);
        assertEquals(npa, GDPR.getBundleGDPR().getString("npa"));

        restartProcess();
        // There is no runAll here: with the choice stored, the test expects MainActivity to open
        // without any background work.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        idle();
        assertMainOpened(again);
        // The same dialog object is still the latest, so no second consent dialog was shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(npa, GDPR.getBundleGDPR().getString("npa"));
        // One load follows the choice and one follows the restart.
        assertEquals(2, logged("onAdLoaded. Main Interstitial"));
    }
}
