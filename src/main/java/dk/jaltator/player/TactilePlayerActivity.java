/*
 * Relays every Android activity lifecycle, input and system callback this activity overrides to
 * the singleton returned by PluginManager.instance(), so plugins can follow the activity without
 * subclassing it. The base player activity always handles each callback too. Most overrides call
 * super first and then notify the plugins with the same arguments. The three exceptions notify the
 * plugins first: saving instance state and the two key handlers. No state is kept here, and each
 * callback fetches the singleton again rather than holding a reference.
 */
package dk.jaltator.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class TactilePlayerActivity extends com.unity3d.player.UnityPlayerNativeActivity {

    protected static final String TAG = TactilePlayerActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base activity is fully created before plugins are told, and savedInstanceState,
        // which is null on a fresh launch, is passed to them unchanged.
        PluginManager.instance().onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginManager.instance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginManager.instance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginManager.instance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginManager.instance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginManager.instance().onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginManager.instance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginManager.instance().onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PluginManager.instance().onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Plugins are handed the bundle before the base class writes its own state into it, the
        // reverse of the order used when restoring.
        PluginManager.instance().onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PluginManager.instance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginManager.instance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        PluginManager.instance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginManager.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // The plugin is notified before the base class, and nothing it does here changes the
        // returned value, so only the base class decides whether the key press is consumed.
        PluginManager.instance().onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        // As with key presses, only the base class's return value reports whether the release was
        // handled.
        PluginManager.instance().onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        PluginManager.instance().onTrimMemory(level);
    }
}
