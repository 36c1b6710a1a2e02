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
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) messages.add(item.msg);
        return messages;
    }

    public static List<String> sentTo(String method) {
        List<String> found = new ArrayList<String>();
        for (String message : messages()) {
            if (message.startsWith("UnitySendMessage ActivityManager." + method + "(")) found.add(message);
        }
        return found;
    }
}
