/*
 * Keeps one process-wide list of plug-ins and forwards each activity callback to them in list
 * order, ActivityPlugin first and HockeySDKPlugin second. onCreate has to run before any other
 * forward, because it is what fills the list. Before that, every forward loops over an empty list
 * and getPlugin returns null.
 */
package dk.jaltator.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import dk.jaltator.activity.ActivityPlugin;
import dk.jaltator.hockeysdk.HockeySDKPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the app's plug-ins when the activity is created and hands each TactilePlayerActivity
 * callback to every one of them in turn. Unity's scripts fetch a plug-in with getPlugin.
 */
public class PluginManager {

    /**
     * Created eagerly when the class loads. Its list outlives any one activity instance, which is
     * why onCreate has to clear it.
     */
    private static final PluginManager instance = new PluginManager();

    /**
     * The order in which plug-ins are added here is the order in which every forwarded callback
     * reaches them.
     */
    private final List<Plugin> plugins = new ArrayList<Plugin>();

    public static PluginManager instance() {
        return instance;
    }

    /**
     * Returns the running plug-in whose class has this name, or null when there is none.
     */
    public Plugin getPlugin(String className) {
        // A linear scan that compares fully qualified names. "dk.jaltator.activity.ActivityPlugin"
        // matches, but the simple name "ActivityPlugin" finds nothing and returns null.
        for (Plugin plugin : plugins) {
            if (plugin.getClass().getName().equals(className)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Each launch starts fresh plug-ins, so the launch intent and the first resume reach them.
     */
    public void onCreate(Bundle savedInstanceState) {
        // Without the clear, a second onCreate, such as one from a recreated activity, would keep
        // the old plug-ins in the list, and every later callback would then reach two of each.
        plugins.clear();
        plugins.add(new ActivityPlugin());
        plugins.add(new HockeySDKPlugin());
        // onCreate goes out only after both plug-ins are in the list, so a plug-in's onCreate can
        // already find the other one through getPlugin.
        for (Plugin plugin : plugins) plugin.onCreate(savedInstanceState);
    }

    public void onNewIntent(Intent intent) {
        for (Plugin plugin : plugins) plugin.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Plugin plugin : plugins) plugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        for (Plugin plugin : plugins) plugin.onStart();
    }

    public void onStop() {
        for (Plugin plugin : plugins) plugin.onStop();
    }

    public void onDestroy() {
        for (Plugin plugin : plugins) plugin.onDestroy();
    }

    public void onRestart() {
        for (Plugin plugin : plugins) plugin.onRestart();
    }

    public void onPause() {
        for (Plugin plugin : plugins) plugin.onPause();
    }

    public void onResume() {
        for (Plugin plugin : plugins) plugin.onResume();
    }

    public void onBackPressed() {
        for (Plugin plugin : plugins) plugin.onBackPressed();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        for (Plugin plugin : plugins) plugin.onSaveInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (Plugin plugin : plugins) plugin.onRestoreInstanceState(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (Plugin plugin : plugins) plugin.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (Plugin plugin : plugins) plugin.onWindowFocusChanged(hasFocus);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Plugin plugin : plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The plug-ins' boolean answers are neither combined nor returned, so each plug-in sees the
     * key whatever the earlier ones answered.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        for (Plugin plugin : plugins) plugin.onKeyDown(keyCode, event);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        for (Plugin plugin : plugins) plugin.onKeyUp(keyCode, event);
    }

    public void onTrimMemory(int level) {
        for (Plugin plugin : plugins) plugin.onTrimMemory(level);
    }
}
