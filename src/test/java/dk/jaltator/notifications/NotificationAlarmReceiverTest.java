/*
 * Fires real AlarmManager broadcasts at NotificationAlarmReceiver through Robolectric's alarm
 * shadow and checks the notification it posts. The checks cover the title, the text from the
 * "subtitle" extra, the icons, auto-cancel, and a tap intent aimed at
 * OneSignalNotificationReceiver. They also show that the "ID" extra becomes the notification id,
 * so an equal id replaces the old notification, and that nothing is posted while
 * TactilePlayerActivity is the top task.
 */
package dk.jaltator.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dk.jaltator.onesignal.OneSignalNotificationReceiver;
import dk.jaltator.player.TactilePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Sets an alarm for the receiver, as the game's scripts do, and lets it fire. */
    private void alarm(String subtitle, int id) {
        Intent intent = new Intent(app, NotificationAlarmReceiver.class).putExtra("subtitle", subtitle).putExtra("ID", id);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The request code is the id, so alarms with different ids get distinct PendingIntents.
        // FLAG_UPDATE_CURRENT lets a repeated id carry its new subtitle.
        alarms.set(AlarmManager.RTC_WAKEUP, 0, PendingIntent.getBroadcast(app, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        // Firing sends the broadcast, and idling the main looper lets the receiver run before the
        // asserts.
        shadowAlarms.fireAlarm(shadowAlarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsANotificationThatOpensTheApp() {
        alarm("Your ducks miss you", 5);

        Notification note = shadowOf(notifications).getNotification(5);
        // The title is the fixed text "Game", not a value taken from the intent.
        assertEquals("Game", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your ducks miss you", note.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getResources().getIdentifier("notification_icon_small", "drawable", app.getPackageName()), note.getSmallIcon().getResId());
        assertNotNull(note.getLargeIcon());
        assertTrue((note.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(new ComponentName(app, OneSignalNotificationReceiver.class), shadowOf(note.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void sameIdReplacesAndTheForegroundAppGetsNone() {
        alarm("first", 5);
        alarm("second", 5);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("second", shadowOf(notifications).getNotification(5).extras.getString(Notification.EXTRA_TEXT));

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, TactilePlayerActivity.class);
        // Making the app's activity the top task is what suppresses the next notification.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        alarm("while playing", 6);
        // Still one notification: the alarm with id 6 posted nothing.
        assertEquals(1, shadowOf(notifications).size());
    }
}
