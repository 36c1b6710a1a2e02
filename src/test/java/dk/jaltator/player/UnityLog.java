package dk.jaltator.player;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Unity stand-in received, read from its log.
 */
public class UnityLog {
    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        // Only entries tagged "UnityPlayer" are read, so messages logged under any other tag are
        // left out.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) messages.add(item.msg);
        return messages;
    }

    /**
     * The messages sent to the script object "ActivityManager", each as method(message).
     */
    public static List<String> toActivityManager() {
        String prefix = "UnitySendMessage ActivityManager.";
        List<String> sent = new ArrayList<String>();
        for (String message : messages()) {
            // Only the prefix is cut, so ActivityManager.start with message x gives "start(x)".
            if (message.startsWith(prefix)) sent.add(message.substring(prefix.length()));
        }
        return sent;
    }
}
