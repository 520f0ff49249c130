/*
 * Drives the rating dialog that MainActivity asks for with thresholds of three days, five runs and
 * four stars. Each run is a freshly set-up MainActivity, days pass by moving the main looper's
 * clock, and the dialog is found as the fragment tagged rating_stars_dialog. The tests cover when
 * the dialog appears, what not now and cancel do to later runs, where a send leads by star count,
 * the delayed email offer, and a screen rotation in between.
 */
package info.syviren.stickermaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import info.sylarel.stickermaker.R;
import info.syviren.stickermaker.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingTest extends AppHost {

    /**
     * Kept so that a test can push a configuration change to this same activity.
     */
    private ActivityController<MainActivity> screen;
    /**
     * Replaced by ratingOnScreen with the current instance, since a rotation recreates the
     * activity.
     */
    private MainActivity main;

    /** One run of the app's main screen; the rating dialog it shows, or null. */
    private Dialog run() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return ratingOnScreen();
    }

    private Dialog ratingOnScreen() {
        main = screen.get();
        // DialogFragment.show commits a transaction that runs on the looper, so the fragment
        // cannot be found before idle.
        idle();
        DialogFragment rating = (DialogFragment) main.getFragmentManager().findFragmentByTag("rating_stars_dialog");
        // Null when the thresholds were not met on this run.
        return rating == null ? null : rating.getDialog();
    }

    /**
     * Every one of these runs must show no dialog.
     */
    private void runs(int count) {
        for (int run = 1; run <= count; run++)
            assertNull(run());
    }

    private static void daysPass(int days) {
        // Moves the clock forward and runs any tasks that fall due, including delayed ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofDays(days));
    }

    /** Five runs, three days: MainActivity's thresholds. */
    private Dialog ratingShown() {
        // Four runs and then three days, so the fifth run is the first to meet both thresholds.
        runs(4);
        daysPass(3);
        return run();
    }

    @Test
    public void shownOnceBothThresholdsAreMetThenNeverCounted() {
        // Six runs meet the count but not the days, so nothing shows until the seventh run, after
        // three days.
        runs(6);
        daysPass(3);
        assertNotNull(run());
        assertNull(run());
        // Seven runs were counted. The eighth run, after the dialog was shown, leaves the count at
        // 7.
        assertEquals(7, main.getSharedPreferences("rating_preferences", 0).getInt("keyNumberExecutions", 0));
    }

    @Test
    public void notNowStartsCountAndClockOverAndCancelStopsForGood() {
        ratingShown().findViewById(R.id.btAhoraNo).performClick();
        // After not now, three days and three quiet runs, the test expects the dialog on the next
        // run.
        daysPass(3);
        runs(3);
        run().findViewById(R.id.btAhoraNo).performClick();
        // Four runs with no days passing show nothing, so not now also restarted the day clock.
        runs(4);
        daysPass(3);

        Dialog last = run();
        last.findViewById(R.id.btCancelar).performClick();
        idle();
        assertFalse(last.isShowing());
        // After cancel, even thirty days and six runs show nothing.
        daysPass(30);
        runs(6);
    }

    @Test
    public void sendAtTheMinimumOpensTheStorePage() {
        Dialog rating = ratingShown();
        // Four stars equals the minimum and counts as high enough for the store.
        send(rating, 4);
        idle();
        assertFalse(rating.isShowing());
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link is built from the packageFree string, not from the running package name.
        assertEquals("market://details?id=" + main.getString(R.string.packageFree), store.getDataString());
    }

    @Test
    public void sendBelowTheMinimumOffersAnEmailAfterThreeSeconds() {
        Dialog rating = ratingShown();
        send(rating, 2.5f);
        // 2999 ms is one short of the delay, so the rating dialog is still the latest one.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertSame(rating, ShadowDialog.getLatestDialog());

        Dialog offer = offerAfterThreeSeconds();
        assertFalse(rating.isShowing());
        offer.findViewById(R.id.btYes).performClick();
        assertFalse(offer.isShowing());
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{main.getString(R.string.email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // 2.5 stars gives two star characters in the subject.
        assertEquals(main.getString(R.string.app_name) + ": ★★", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void sendingWorksAcrossTheScreenTurning() {
        send(ratingShown(), 3);
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity is recreated, so both main and the dialog are replaced.
        screen.configurationChange(landscape);
        Dialog rebuilt = ratingOnScreen();
        // Three seconds after the first send, the rebuilt dialog is still up, and the test sends
        // again from it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(rebuilt.isShowing());
        send(rebuilt, 3);
        offerAfterThreeSeconds().findViewById(R.id.btYes).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(main).getAction());
    }

    @Test
    public void noOnTheEmailOfferSendsNothing() {
        send(ratingShown(), 1);
        Dialog offer = offerAfterThreeSeconds();
        offer.findViewById(R.id.btNo).performClick();
        assertFalse(offer.isShowing());
        // Choosing No starts no activity at all.
        assertNull(nextStarted(main));
    }

    /**
     * The rating is set before the click, so the send reads the new value.
     */
    private static void send(Dialog rating, float stars) {
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(stars);
        rating.findViewById(R.id.btEnviar).performClick();
    }

    private Dialog offerAfterThreeSeconds() {
        // Three seconds is the delay the tests expect between a send and the offer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.sendUsEmail), ((TextView) offer.findViewById(R.id.tvMensaje)).getText().toString());
        return offer;
    }
}
