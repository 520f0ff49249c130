package info.syviren.stickermaker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import info.sylarel.stickermaker.R;
import info.syviren.stickermaker.activities.LoadingActivity;

/**
 * Starts the app as Android would, from its launcher activity: `mvn -B test -Dtest=StartApp`.
 * The region check asks the ad service online; with no network the region is unknown, and the
 * consent dialog is asked as inside it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws ClassNotFoundException {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Activity onScreen = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        background.runAll();
        shadowOf(getMainLooper()).idle();
        for (Intent next; (next = shadowOf(onScreen).getNextStartedActivity()) != null; ) {
            Class<? extends Activity> started = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            onScreen = Robolectric.buildActivity(started, next).setup().get();
            shadowOf(getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        String showing = dialog == null || !dialog.isShowing() ? "none"
                : dialog.findViewById(R.id.btAceptar) != null ? "dialog_gdpr" : dialog.getClass().getSimpleName();
        System.out.println("On screen: " + onScreen.getClass().getSimpleName() + ", dialog: " + showing);
    }
}
