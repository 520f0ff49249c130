/*
 * Gives each test class a fresh app state and a region answer set in code. Before each test it
 * clears the regionAnswer property, nulls the static fields that GDPR, InterstitialMediation and
 * LoadingActivity keep, and holds AsyncTask work in a paused executor. launch() then runs that
 * held work and then the main looper, in that order. An https handler installed once per JVM reads
 * the property whenever a connection is read, and treats a missing property as a failed host
 * lookup. Helpers read the started activities, the log and the main looper.
 */
package info.syviren.stickermaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import info.syviren.stickermaker.activities.LoadingActivity;
import info.syviren.stickermaker.activities.MainActivity;
import info.syviren.stickermaker.ads.InterstitialMediation;
import info.syviren.stickermaker.gdpr.GDPR;

/**
 * The host's part for the tests: a fresh process, the launcher activity, and the ad service's
 * region answer given here (regionAnswer; none is no network) instead of online.
 */
public abstract class AppHost {

    protected static final String IN_REGION = "{\"is_request_in_eea_or_unknown\":true}";
    /**
     * Yields {"is_request_in_eea_or_unknown":false}, since only the word true changes.
     */
    protected static final String OUTSIDE_REGION = IN_REGION.replace("true", "false");

    static {
        try {
            // Returning null for any other protocol keeps its default handler. Setting the factory
            // a second time in one JVM throws an Error, which the catch absorbs.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new RegionService() : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox of this JVM, which reads the same property
        }
    }

    /**
     * Holds AsyncTask work queued while the activity starts, until a test calls runAll.
     */
    protected PausedExecutorService background;

    @Before
    public void startProcess() throws ReflectiveOperationException {
        // Cleared first so that an answer set by the previous test cannot leak into this one.
        regionAnswer(null);
        restartProcess();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** A new process keeps only what was stored. */
    protected static void restartProcess() throws ReflectiveOperationException {
        // Only static fields can be nulled this way. Values saved in SharedPreferences survive,
        // which is what lets tests check a restart.
        clear(GDPR.class, "_context", "sharedPreferences");
        clear(InterstitialMediation.class, "_bundle", "_adRequest");
        clear(LoadingActivity.class, "interstitial");
    }

    protected static void regionAnswer(String answer) {
        if (answer == null)
            System.clearProperty("regionAnswer");
        else
            System.setProperty("regionAnswer", answer);
    }

    /** Launches the app, lets the region check and the main looper finish. */
    protected LoadingActivity launch() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Background work runs first and the looper second, so results that this work posts back
        // to the main thread are run by idle.
        background.runAll();
        idle();
        return loading;
    }

    protected static Intent nextStarted(Activity from) {
        // Each call removes the intent it returns, so a second call yields the next intent or
        // null.
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void assertMainOpened(Activity from) {
        assertTrue(from.isFinishing());
        // Consumes the started intent. If nothing was started, the null intent makes this line
        // throw instead of failing an assertion.
        assertEquals(MainActivity.class.getName(), nextStarted(from).getComponent().getClassName());
    }

    protected static int logged(String part) {
        // Counts messages under the tag XXX that contain part. The log gathers across the whole
        // test, so counts include earlier launches.
        return (int) ShadowLog.getLogsForTag("XXX").stream().filter(log -> log.msg.contains(part)).count();
    }

    protected static void idle() {
        // Runs only tasks that are already due; delayed tasks need idleFor to move the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void clear(Class<?> type, String... names) throws ReflectiveOperationException {
        for (String name : names) {
            // Throws NoSuchFieldException if a field is renamed, which fails every test at setup.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static class RegionService extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new URLConnection(url) {
                @Override
                public void connect() {
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    // Read on each connection, so a test can change the answer between two checks.
                    String answer = System.getProperty("regionAnswer");
                    // No answer set stands for no network.
                    if (answer == null)
                        throw new UnknownHostException(url.getHost());
                    return new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }
}
