/*
 * Exercises HockeySDKPlugin's crash reporting under Robolectric. The tests cover whether it
 * installs HockeyApp's ExceptionHandler as the default handler, which report files a crash leaves
 * in the files directory, and its crash, attachment and log-path helpers. Each test sets the
 * HockeyAppAppId metadata and the debuggable flag before launch and then inspects the process-wide
 * default handler, so @Before and @After swap that handler around every test. Reports are read
 * back by file-name ending.
 */
package dk.jaltator.hockeysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.provider.Settings;

import dk.jaltator.player.PluginManager;
import dk.jaltator.player.TactilePlayerActivity;

import net.hockeyapp.android.ExceptionHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HockeySDKPluginTest {
    /**
     * The 32-hex-digit id stands for a real app id. The placeholder and the empty string are the
     * cases that register nothing.
     */
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";

    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void platformHandler() {
        // Android's own handler, which the SDK's handler hands each crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {});
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Sets the manifest's app id and debuggable flag, launches the app and fetches the plug-in as Unity's scripts do. */
    private HockeySDKPlugin launch(String appId, boolean debuggable) {
        // Changes the package manager's own ApplicationInfo, which is what the plug-in reads from
        // the manifest during launch.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("HockeyAppAppId", appId);
        // Sets or clears only FLAG_DEBUGGABLE and leaves the other flags as they were.
        info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(TactilePlayerActivity.class).setup();
        return (HockeySDKPlugin) PluginManager.instance().getPlugin("dk.jaltator.hockeysdk.HockeySDKPlugin");
    }

    private static boolean registered() {
        // True only when the plug-in has installed the SDK's handler in place of the no-op handler
        // from @Before.
        return Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler;
    }

    private void write(File file, String text) throws IOException {
        // The directories are created first because the log path lies in the external cache
        // directory, which may not exist yet.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** Calls a forced crash from a script's thread and runs the UI thread, where it throws. */
    private static Throwable crashOnUiThread(Runnable forceCrash) throws InterruptedException {
        Thread script = new Thread(forceCrash);
        script.start();
        script.join();
        try {
            // The forced crash is posted to the main looper and throws only when that looper runs.
            // idle() rethrows it here, so the caller can inspect it or hand it to a handler.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            return e;
        }
        return null;
    }

    /** The one report file with this ending that the SDK wrote, as text. */
    private String report(String ending) throws IOException {
        // Returns the first file with the given ending, or null when there is none. Tests use null
        // to show that a report part was never written.
        for (File file : app.getFilesDir().listFiles()) {
            if (file.getName().endsWith(ending)) return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        return null;
    }

    @Test
    public void registersOnResumeAndFindsTheLastSessionsCrash() throws IOException {
        // A leftover .stacktrace file stands for a crash saved by an earlier run.
        write(new File(app.getFilesDir(), "earlier.stacktrace"), "java.lang.RuntimeException: earlier");
        HockeySDKPlugin plugin = launch(APP_ID, false);

        assertTrue(registered());
        assertTrue(plugin.didCrashInLastSession());
        // Reports upload without asking the user.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void placeholderEmptyIdAndDebuggableBuildRegisterNothing() throws IOException {
        write(new File(app.getFilesDir(), "earlier.stacktrace"), "java.lang.RuntimeException: earlier");
        // Each launch blocks registration for its own reason: the placeholder id, the empty id,
        // and the debuggable build. Without registration, the earlier stack trace is not reported
        // as a crash either.
        assertFalse(launch("__HOCKEYAPP_APP_ID__", false).didCrashInLastSession());
        assertFalse(launch("", false).didCrashInLastSession());
        assertFalse(launch(APP_ID, true).didCrashInLastSession());
        assertFalse(registered());
    }

    @Test
    public void crashReportsCarryTheContactUserIdAndLog() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        final HockeySDKPlugin plugin = launch(APP_ID, false);
        plugin.setCrashReportContact("player@example.com");
        plugin.setCrashReportUserID("player-7");
        // The log's text becomes the report's .description, followed by a "Log Read At:" line with
        // a UTC timestamp.
        write(new File(plugin.getHockeySdkLogPath()), "level 3 started");

        // The crash thrown on the looper is passed to the installed handler by hand, as for a dead
        // UI thread, and the handler writes the report files checked below.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), crashOnUiThread(plugin::forceCrashThrowException));
        assertTrue(report(".stacktrace").contains("java.lang.RuntimeException: This is a crash"));
        assertEquals("player@example.com", report(".contact"));
        assertEquals("player-7", report(".user"));
        assertTrue(report(".description").matches("level 3 started\nLog Read At: \\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));

        // The first report's files are deleted, so the second crash's files are the only matches.
        for (File file : app.getFilesDir().listFiles()) file.delete();
        new File(plugin.getHockeySdkLogPath()).delete();
        // With no user id set, .user falls back to the device's ANDROID_ID. With the log file
        // gone, no .description is written.
        plugin.setCrashReportUserID(null);
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), new RuntimeException("again"));
        assertEquals("a1b2c3", report(".user"));
        assertNull(report(".description"));
    }

    @Test
    public void forcedCrashesThrowTheirOwnExceptionOnTheUiThread() throws InterruptedException {
        // The placeholder id is enough here because registration is not under test. Each forced
        // crash throws its own type on the UI thread, even when called from another thread.
        final HockeySDKPlugin plugin = launch("__HOCKEYAPP_APP_ID__", false);
        assertTrue(crashOnUiThread(plugin::forceCrashNullPointer) instanceof NullPointerException);
        // The class is compared exactly, so a RuntimeException subclass would fail.
        assertEquals(RuntimeException.class, crashOnUiThread(plugin::forceCrashThrowException).getClass());
        assertTrue(crashOnUiThread(plugin::forceCrashRaiseException) instanceof ArithmeticException);
    }

    @Test
    public void attachmentHoldsThePackageNamedPreferencesAndTheLogPathIsInTheExternalCache() throws Exception {
        HockeySDKPlugin plugin = launch("__HOCKEYAPP_APP_ID__", false);
        // With no preferences saved under the package name, the attachment is an empty JSON
        // object.
        assertEquals("{}", plugin.getAttachment());

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("level", 3).putString("name", "duck").commit();
        JSONObject attachment = new JSONObject(plugin.getAttachment());
        assertEquals(2, attachment.length());
        assertEquals(3, attachment.getInt("level"));
        assertEquals("duck", attachment.getString("name"));
        // The log file is hockey_sdk_log.txt in the app's external cache directory.
        assertEquals(new File(app.getExternalCacheDir(), "hockey_sdk_log.txt").getAbsolutePath(), plugin.getHockeySdkLogPath());
    }
}
