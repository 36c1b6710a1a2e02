package dk.jaltator.player;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would: launches TactilePlayerActivity, with a VIEW intent when a URL is
 * given with -Durl=, and takes it through pause and resume, printing what the Unity player
 * receives. Run it with: mvn -q test -Dtest=Start [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String url = System.getProperty("url");
        // Without -Durl the app starts as from the launcher, with ACTION_MAIN.
        Intent intent = url == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Robolectric.buildActivity(TactilePlayerActivity.class, intent).setup().pause().resume();
        // Printed in the order the player received them.
        for (String message : UnityLog.messages()) System.out.println(message);
    }
}
