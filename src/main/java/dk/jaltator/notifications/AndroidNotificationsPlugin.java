package dk.jaltator.notifications;

/**
 * Holds the tag that the notification classes log under.
 */
public class AndroidNotificationsPlugin {
    /**
     * Equals this class's fully qualified name; every notification class logs under it.
     */
    public static final String TAG = "dk.jaltator.notifications.AndroidNotificationsPlugin";
}
