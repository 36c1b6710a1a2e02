/*
 * Launches TactilePlayerActivity under Robolectric and checks what the UnityPlayer view receives
 * through the ordered UnityLog trace. The trace covers placement and focus at launch, each kind of
 * input event, focus and configuration changes, and the lifecycle up to quit. It also checks that
 * the activity becomes UnityPlayer.currentActivity and that PluginManager has built both plug-ins
 * by the end of setup.
 */
package dk.jaltator.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import dk.jaltator.activity.ActivityPlugin;
import dk.jaltator.hockeysdk.HockeySDKPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TactilePlayerActivityTest {

    @Test
    public void launchCreatesTheFocusedPlayerAndPluginsThatGetTheCallbacks() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3"));
        ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class, intent).setup();

        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertTrue(content.getChildAt(0).isFocused());
        assertEquals(0, ShadowToast.shownToastCount());
        // Plugin.getActivity reads this field, so plug-ins reach this activity through it.
        assertSame(controller.get(), UnityPlayer.currentActivity);
        assertTrue(PluginManager.instance().getPlugin(ActivityPlugin.class.getName()) instanceof ActivityPlugin);
        assertTrue(PluginManager.instance().getPlugin(HockeySDKPlugin.class.getName()) instanceof HockeySDKPlugin);

        controller.pause().resume();
        // The player gets its own resume at launch and again after the pause.
        // ActivityManager.onResume() is sent only after the second one.
        assertEquals(Arrays.asList("UnitySendMessage ActivityManager.onOpenUrl(game://level/3)", "resume", "pause", "resume",
                "UnitySendMessage ActivityManager.onResume()"), UnityLog.messages());
    }

    @Test
    public void inputFocusConfigurationAndLifecycleReachThePlayer() {
        ActivityController<TactilePlayerActivity> controller = Robolectric.buildActivity(TactilePlayerActivity.class).setup();
        TactilePlayerActivity activity = controller.get();
        ShadowLog.clear();

        // This constructor, taking time, characters, device and flags, builds an ACTION_MULTIPLE
        // event, which is the first expected entry.
        activity.dispatchKeyEvent(new KeyEvent(0, "abc", 0, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, 1, 0);
        // A mouse-source ACTION_SCROLL goes through the generic-motion path, which the player also
        // receives.
        scroll.setSource(InputDevice.SOURCE_MOUSE);
        activity.dispatchGenericMotionEvent(scroll);
        controller.windowFocusChanged(false);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // stop adds no entry of its own, and the trace ends with quit.
        controller.pause().resume().pause().stop().destroy();

        List<String> expected = Arrays.asList("injectEvent KeyEvent { action=ACTION_MULTIPLE", "injectEvent KeyEvent { action=ACTION_DOWN",
                "injectEvent KeyEvent { action=ACTION_UP", "injectEvent MotionEvent { action=ACTION_DOWN",
                "injectEvent MotionEvent { action=ACTION_SCROLL", "windowFocusChanged false",
                "UnitySendMessage ActivityManager.onWindowFocusChanged(0)", "configurationChanged", "pause", "resume",
                "UnitySendMessage ActivityManager.onResume()", "pause", "quit");
        List<String> received = UnityLog.messages();
        // The sizes are compared first, so a missing or extra entry fails with the whole trace as
        // the message.
        assertEquals(received.toString(), expected.size(), received.size());
        // Entries are matched by prefix because the event strings carry more fields than the test
        // pins down.
        for (int i = 0; i < expected.size(); i++) assertTrue(received.get(i), received.get(i).startsWith(expected.get(i)));
    }
}
