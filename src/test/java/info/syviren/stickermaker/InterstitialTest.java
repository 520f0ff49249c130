/*
 * Tests InterstitialMediation: construction before initialize, showing on back from MainActivity
 * only while the app's process is in the foreground, and when a repeated load call makes a new
 * request. InterstitialAd posts its load result to the main looper, so each load needs idle()
 * before its log line appears.
 */
package info.syviren.stickermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import info.syviren.stickermaker.activities.LoadingActivity;
import info.syviren.stickermaker.activities.MainActivity;
import info.syviren.stickermaker.ads.InterstitialMediation;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends AppHost {

    @Test
    public void constructingBeforeInitializeIsRefused() {
        // With the static fields nulled by restartProcess and no initialize call, the constructor
        // is expected to fail during class initialization.
        assertThrows(ExceptionInInitializerError.class, () -> new InterstitialMediation("unit", "Early"));
    }

    @Test
    public void backOnMainShowsTheLoadedAdOnceAndOnlyInTheForeground() {
        regionAnswer(OUTSIDE_REGION);
        LoadingActivity loading = launch();
        // Built from the intent that LoadingActivity started, so it sees the same extras that the
        // system would pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(loading)).setup().get();
        RunningAppProcessInfo process = new RunningAppProcessInfo(main.getPackageName(), 1, null);
        // The app's own process is listed as background, and the test expects no ad to be shown in
        // that state.
        process.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(main.getSystemService(ActivityManager.class)).setProcesses(List.of(process));

        pressBack(main);
        assertEquals(0, logged("Main interstitial ad was shown"));
        // The back press still finishes the activity even though no ad was shown.
        assertTrue(main.isFinishing());

        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Two presses on fresh instances with no idle between them. InterstitialAd.show reports
        // shown and then dismissed at once.
        pressBack(Robolectric.buildActivity(MainActivity.class).setup().get());
        pressBack(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, logged("Main interstitial ad was shown"));
        assertEquals(1, logged("Main Interstitial ad was dismissed"));
        // Across the three presses, one shows the ad and two are logged as not ready.
        assertEquals(2, logged("Main interstitial ad wasn't ready yet"));
    }

    @Test
    public void failedLoadLetsTheNextLoadRetryAndALoadedAdBlocksIt() {
        Context context = RuntimeEnvironment.getApplication();
        InterstitialMediation.initialize(context, true, null, null);
        // InterstitialAd.load reports a failure for an empty ad unit id.
        InterstitialMediation empty = new InterstitialMediation("", "Empty");
        empty.load(context);
        idle();
        empty.load(context);
        idle();
        // Two failures mean that a failed load does not stop the next call from requesting again.
        assertEquals(2, logged("Empty interstitial ad failed to load"));

        InterstitialMediation held = new InterstitialMediation("unit", "Held");
        held.load(context);
        idle();
        held.load(context);
        idle();
        // Only the first call makes a request; the second finds an ad already loaded.
        assertEquals(1, logged("Request to load Held"));
    }

    private static void pressBack(MainActivity activity) {
        // Android calls onBackPressed when the back key is released, and only if the press was
        // also seen, so both events are needed.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
