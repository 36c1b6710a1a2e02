package dk.jaltator.onesignal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import dk.jaltator.player.TactilePlayerActivity;

/**
 * Launch an intent to our application entry point
 */
public class OneSignalNotificationReceiver extends Activity {
    // Used for Log.x calls
    protected static final String TAG = "dk.jaltator.onesignal.OneSignalNotificationReceiver";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // App entry point
        Log.i(TAG, "onCreate");
        launchMainActivity();

        // Close this activity once the main activity is launched
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.i(TAG, "onNewIntent");

        // The tapped intent's extras are passed on, so it replaces the one that created this activity.
        setIntent(intent);
        launchMainActivity();

        finish();
    }

    /**
     * NEW_TASK with CLEAR_TASK discards the main activity's existing task, so the app restarts at
     * its entry point.
     */
    private void launchMainActivity() {
        // Create a new intent and launch the main activity in a fresh task, passing on the extras
        Intent newIntent = new Intent(this, TactilePlayerActivity.class);

        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newIntent.setAction(Intent.ACTION_MAIN);
        newIntent.addCategory( Intent.CATEGORY_LAUNCHER );

        // Copies the tapped intent's extras onto the launch intent.
        newIntent.putExtras(getIntent());

        Log.i(TAG, "startActivity");
        startActivity(newIntent);
    }
}
