/*
 * Hosts a UnityPlayer view inside a NativeActivity and forwards lifecycle, configuration, focus,
 * key and motion events to it. The player is built in onCreate, and every other override
 * dereferences mUnityPlayer, so none of them may run before onCreate has set it.
 */
package com.unity3d.player;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

public class UnityPlayerNativeActivity extends NativeActivity {
	protected UnityPlayer mUnityPlayer;

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE key events are injected here. Other key events take the normal
		// dispatch path, where onKeyDown and onKeyUp below inject them.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Passing null releases the window surface from the native activity, so the UnityPlayer
		// view renders through the normal view hierarchy.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Focus lets key events reach the player view.
		mUnityPlayer.requestFocus();
	}

	@Override protected void onDestroy()
	{
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return  mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.injectEvent(event);
	}

	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
