/*
 * Checks that OneSignalNotificationReceiver, an activity, turns each tap into a launcher-style
 * start of TactilePlayerActivity in a fresh task, carrying over the tap's extras, and then
 * finishes itself.
 */
package dk.jaltator.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import dk.jaltator.player.TactilePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OneSignalNotificationReceiverTest {

    private static void assertStartsTheAppWith(Activity receiver, String campaign) {
        Intent started = shadowOf(receiver).getNextStartedActivity();
        assertEquals(new ComponentName(receiver, TactilePlayerActivity.class), started.getComponent());
        // The flags must equal exactly NEW_TASK together with CLEAR_TASK, so any additional flag
        // fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(campaign, started.getStringExtra("campaign"));
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void tapStartsTheAppInAFreshTaskWithTheTappedExtrasAndFinishes() {
        ActivityController<OneSignalNotificationReceiver> controller =
                Robolectric.buildActivity(OneSignalNotificationReceiver.class, new Intent().putExtra("campaign", "spring")).create();
        assertStartsTheAppWith(controller.get(), "spring");

        // A second tap delivered to the same receiver through onNewIntent is handled the same way,
        // with its own extras.
        controller.newIntent(new Intent().putExtra("campaign", "summer"));
        assertStartsTheAppWith(controller.get(), "summer");
    }
}
