/*
 * Gives each plug-in empty defaults for the activity callbacks and two helpers into the Unity
 * player, so a subclass overrides only the hooks it needs and reaches the game without keeping its
 * own references.
 */
package dk.jaltator.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plug-ins that PluginManager creates. Each hook receives the TactilePlayerActivity
 * callback of the same name and does nothing unless a plug-in overrides it.
 */
public abstract class Plugin {

    /**
     * Reads the static UnityPlayer.currentActivity on every call instead of caching it, so the
     * result follows whichever activity the player set last.
     */
    protected Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    protected void UnitySendMessage(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onStart() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onRestart() {}

    public void onPause() {}

    public void onResume() {}

    public void onBackPressed() {}

    public void onSaveInstanceState(Bundle savedInstanceState) {}

    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onWindowFocusChanged(boolean hasFocus) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * False marks the key as not handled, and onKeyUp below has the same default.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onTrimMemory(int level) {}
}
