/*
 * Shows a local notification when an alarm broadcast arrives, unless this app is currently in the
 * foreground. The title comes from the app_name string, the text from the "subtitle" extra and the
 * notification ID from the "ID" extra. A tap opens a receiver activity in the same package that
 * relaunches the main activity. isActive decides the foreground case by reflection on a player
 * class followed by a running-task check.
 */
package dk.jaltator.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

public class NotificationAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        Log.d(AndroidNotificationsPlugin.TAG, "Received alarm");

        // The tap target is named by string, so it must be declared as an activity in this
        // package's manifest.
        ComponentName clsName = new ComponentName(context.getPackageName(), "dk.jaltator.onesignal.OneSignalNotificationReceiver");

        Intent notificationOpenedIntent = new Intent();
        notificationOpenedIntent.setComponent(clsName);
        notificationOpenedIntent.setPackage(context.getPackageName());
        notificationOpenedIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationOpenedIntent.setAction("com.onesignal.NotificationOpened.RECEIVE");

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationOpenedIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // DEFAULT_ALL gives sound, vibration and lights.
        Notification note  = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(context.getResources().getString(getIdentifier(context,"string", "app_name")))
                .setContentText(bundle.getString("subtitle"))
                .setSmallIcon(getIdentifier(context, "drawable", "notification_icon_small"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // Hide the notification after its selected

        int notificationId = bundle.getInt("ID");

        // Notifying again with an ID that is already shown replaces that notification instead of
        // adding one.
        if(!isActive(context) ) {

            NotificationManager notificationManager =
                    ( NotificationManager )context.getSystemService( Context.NOTIFICATION_SERVICE );
            notificationManager.notify(notificationId, note);
        }
    }

    /**
     * Returns true only when the class and field load by reflection and the top running task's top
     * activity belongs to this package; any exception, such as an empty task list, gives false.
     */
    public boolean isActive(Context context) {

        boolean isActive = false;

        try {
            // This will throw ClassNotFoundException if the user does not have the correct unity classes
            // Example: incorrect sharedClassesJar dependency for the user's Unity version
            Class<?> unityPlayerClass = Class
                    .forName("com.unity3d.player.UnityPlayer");

            // This will throw NoSuchFieldException is the user does not have a valid target Android API platform
            Field unityPlayerActivityField = unityPlayerClass.getField("currentActivity");

            if (unityPlayerActivityField == null) {
                Log.d(AndroidNotificationsPlugin.TAG, "Application NOT is alive");
                isActive = false;
            }
            else {
                Log.d(AndroidNotificationsPlugin.TAG, "Application is alive");
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the topmost task is requested, and its top activity's package is compared
                // with ours.
                List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
                String runningActivity = taskInfo.get(0).topActivity.getPackageName();
                String myActivity = context.getPackageName();

                if (myActivity.equals(runningActivity)) {
                    Log.d(AndroidNotificationsPlugin.TAG, "Application is in foreground");
                    isActive = true;
                }
                else{
                    Log.d(AndroidNotificationsPlugin.TAG, "Application is in background");
                    isActive = false;
                }
            }
        } catch (Exception localException) {
            Log.d(AndroidNotificationsPlugin.TAG, "got an exception: " + localException.getMessage());
            Log.d(AndroidNotificationsPlugin.TAG, "Application not active");
            isActive = false;
        }

        return isActive;
    }

    /**
     * Looks a resource up by its full "package:type/name" string, for example
     * "com.example.game:drawable/notification_icon_small"; getIdentifier returns 0 when no such
     * resource exists.
     */
    private static int getIdentifier(Context context, String typeName, String keyName) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int id;
        id = resources.getIdentifier(packageName + ":" + typeName + "/" + keyName, null, null);
        return id;
    }
}
