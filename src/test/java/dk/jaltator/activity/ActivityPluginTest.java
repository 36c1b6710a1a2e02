/*
 * Drives ActivityPlugin through a Robolectric-built TactilePlayerActivity and checks traffic in
 * both directions: the messages it sends to Unity's ActivityManager object, read back through
 * UnityLog.toActivityManager, and the values its query and launch methods return. Every test
 * fetches the plug-in from PluginManager after launch, so the instance under test is the one the
 * activity itself created. The advertising-id tests depend on a static AdvertisingIdClient stub,
 * which the @After method resets between tests.
 */
package dk.jaltator.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import dk.jaltator.player.PluginManager;
import dk.jaltator.player.TactilePlayerActivity;
import dk.jaltator.player.UnityLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityPluginTest {
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Kept in a field so that a test can drive further lifecycle steps on the activity that launch
     * built.
     */
    private ActivityController<TactilePlayerActivity> controller;

    /** Launches the app and fetches its plug-in as Unity's scripts do. */
    private ActivityPlugin launch(Intent intent) {
        controller = Robolectric.buildActivity(TactilePlayerActivity.class, intent).setup();
        // The lookup uses the fully qualified class name. A null here would mean
        // PluginManager.onCreate never ran during setup.
        return (ActivityPlugin) PluginManager.instance().getPlugin("dk.jaltator.activity.ActivityPlugin");
    }

    /** The lookup runs on AsyncTask's serial executor, so a task queued after it ends after it. */
    private static void waitForLookup() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // The ten-second bound makes a hung lookup fail the test instead of blocking it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void forgetAdvertisingId() {
        // The stubbed info is static, so without this reset the "play-id" from one test would let
        // the next test's first lookup succeed.
        AdvertisingIdClient.setAdvertisingIdInfo(null);
    }

    @Test
    public void reportsUrlsIntentsResumesAndFocusToActivityManager() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/1")));
        // The resume inside setup sends nothing to ActivityManager. Only this second resume
        // produces the single onResume() entry in the expected trace.
        controller.pause().resume();
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        // An ACTION_VIEW intent with no data still yields onNewIntent(), but no onOpenUrl, just
        // like ACTION_MAIN above. Only the next intent, which carries a URI, adds onOpenUrl.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/2")));
        // Focus reaches Unity as 0 for false and 1 for true.
        controller.windowFocusChanged(false).windowFocusChanged(true);

        assertEquals(asList("onOpenUrl(game://level/1)", "onResume()", "onNewIntent()", "onNewIntent()", "onNewIntent()",
                "onOpenUrl(game://level/2)", "onWindowFocusChanged(0)", "onWindowFocusChanged(1)"), UnityLog.toActivityManager());
    }

    @Test
    public void permissionRequestsGoToTheActivityAndResultsComeBack() {
        ActivityPlugin plugin = launch(null);
        plugin.requestPermissions(CAMERA, 7);
        // The shadow records the request the plug-in passed on to the activity, so the test can
        // check request code 7.
        assertEquals(7, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        controller.get().onRequestPermissionsResult(7, CAMERA, new int[] {PackageManager.PERMISSION_GRANTED});
        // An empty result is reported as true: with no entries, none of them is denied.
        controller.get().onRequestPermissionsResult(7, new String[0], new int[0]);
        // A single denied entry makes the whole callback false, so Unity gets one boolean per
        // result rather than one per permission.
        controller.get().onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(asList("onRequestPermissionsResult(true)", "onRequestPermissionsResult(true)", "onRequestPermissionsResult(false)"),
                UnityLog.toActivityManager());

        assertFalse(plugin.checkSelfPermission(Manifest.permission.CAMERA));
        // The grant is made after launch. checkSelfPermission reads it live, so the false above
        // turns true without a relaunch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(plugin.checkSelfPermission(Manifest.permission.CAMERA));
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(plugin.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
    }

    @Test
    public void belowApi23PermissionsAreGrantedWithoutAsking() {
        ActivityPlugin plugin = launch(null);
        shadowOf(controller.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 22 takes the plug-in down its pre-runtime-permission path. The finally block
        // restores the real value so that later tests see the configured SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            // Below API 23 the request is answered at once with true, and the check reports the
            // permission as granted. No rationale is reported, even though the shadow was told to
            // show one.
            plugin.requestPermissions(CAMERA, 7);
            assertTrue(plugin.checkSelfPermission(Manifest.permission.CAMERA));
            assertFalse(plugin.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No request reached the activity, so the single true in the log came from the plug-in
        // itself.
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());
        assertEquals(asList("onRequestPermissionsResult(true)"), UnityLog.toActivityManager());
    }

    @Test
    public void answersPackageAndDeviceQueriesAndLaunchesOtherApps() {
        ShadowBuild.setManufacturer("Acme");
        // The device identifier is read from Settings.Secure.ANDROID_ID, which has to be set
        // before launch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityPlugin plugin = launch(null);
        ShadowPackageManager packages = shadowOf(controller.get().getPackageManager());
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a MAIN/LAUNCHER activity is what makes "com.example.other" count as
        // installed and launchable. The unknown package has neither.
        packages.addActivityIfNotPresent(other);
        packages.addIntentFilterForActivity(other, launcher);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        assertEquals("Acme", plugin.getManufacturer());
        assertEquals("dk.jaltator.discoducks", plugin.getPackageName());
        assertEquals(1, plugin.getPackageVersionCode());
        assertEquals("1.0", plugin.getPackageVersionName());
        assertEquals("a1b2c3", plugin.uniqueGlobalDeviceIdentifier());
        assertTrue(plugin.isPackageInstalled("com.example.other"));
        assertFalse(plugin.isPackageInstalled("com.example.unknown"));

        // Neither call starts anything. The unknown package has no launcher. The URL overload
        // starts nothing while no activity handles an https VIEW, and it does not fall back to the
        // package's own launcher.
        plugin.launchOtherApp("com.example.unknown");
        plugin.launchOtherApp("com.example.other", "https://example.com/offer");
        assertNull(app.getNextStartedActivity());
        // Without a URL, the package's launcher activity is started.
        plugin.launchOtherApp("com.example.other");
        assertEquals(other, app.getNextStartedActivity().getComponent());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.View");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        // Once the https VIEW filter exists, the URL overload starts a VIEW intent carrying the
        // URL. Only its action and data are checked, not which package it targets.
        plugin.launchOtherApp("com.example.other", "https://example.com/offer");
        Intent started = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/offer"), started.getData());
    }

    @Test
    public void amazonDevicesReadTheAdvertisingInfoFromSecureSettings() {
        // Manufacturer "Amazon" makes the plug-in read "advertising_id" and "limit_ad_tracking"
        // from Settings.Secure instead of asking Play services.
        ShadowBuild.setManufacturer("Amazon");
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        ActivityPlugin plugin = launch(null);
        assertFalse(plugin.getIsAdvertisingInfoAvailable());

        Settings.Secure.putInt(settings, "limit_ad_tracking", 1);
        Settings.Secure.putString(settings, "advertising_id", "amazon-id");
        // The settings written after launch are picked up by the re-read on resume, and no wait is
        // needed for it.
        controller.pause().resume();
        assertTrue(plugin.getIsAdvertisingInfoAvailable());
        // Tracking-enabled is the inverse of limit_ad_tracking: the 1 set above gives false, and
        // the 0 below gives true.
        assertFalse(plugin.getIsAdTrackingEnabled());
        assertEquals("amazon-id", plugin.getAdvertisingId());

        Settings.Secure.putInt(settings, "limit_ad_tracking", 0);
        // This re-reads directly without a lifecycle step, and on Amazon the new value is visible
        // at once.
        plugin.updateAdvertisingInfo();
        assertTrue(plugin.getIsAdTrackingEnabled());
    }

    @Test
    public void otherDevicesAskPlayServicesOffTheCallingThreadAndRetryOnResume() throws InterruptedException {
        ActivityPlugin plugin = launch(null);
        // The lookup queued at launch finds no stub info, so nothing is available yet.
        waitForLookup();
        assertFalse(plugin.getIsAdvertisingInfoAvailable());

        // The second Info argument is the limit-ad-tracking flag. The plug-in reports tracking as
        // enabled only when that flag is false, hence the false below.
        AdvertisingIdClient.setAdvertisingIdInfo(new AdvertisingIdClient.Info("play-id", true));
        controller.pause().resume();
        // The resume queues a fresh lookup, and waiting for it to drain lets the asserts see its
        // result.
        waitForLookup();
        assertTrue(plugin.getIsAdvertisingInfoAvailable());
        assertEquals("play-id", plugin.getAdvertisingId());
        assertFalse(plugin.getIsAdTrackingEnabled());
    }
}
