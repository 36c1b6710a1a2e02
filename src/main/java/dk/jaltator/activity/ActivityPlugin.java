/*
 * Bridges an Android activity and Unity. Lifecycle callbacks, permission results and opened view
 * URLs are forwarded as UnitySendMessage calls to the ActivityManager target. Public methods
 * answer queries about permissions, installed packages, app version and advertising data.
 * Advertising data is fetched on each resume until a lookup succeeds: synchronously from secure
 * settings on Amazon devices, or on a background thread through AdvertisingIdClient otherwise. The
 * getters return whatever the last successful lookup stored.
 */
package dk.jaltator.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import dk.jaltator.player.Plugin;

import java.io.IOException;
import java.util.List;

public class ActivityPlugin extends Plugin {
	private static final String TAG = "dk.jaltator.activity.ActivityPlugin";

	/**
	 * Suppresses the onResume message for the first resume after creation, so Unity only hears
	 * about later resumes.
	 */
	private boolean isLaunching = true;

	/**
	 * Volatile because the background lookup sets it. It is written last, after advertisingId and
	 * isAdTrackingEnabled, so a reader that sees true also sees the values that lookup stored.
	 */
	private volatile boolean isAdvertisingInfoAvailable = false;
	private boolean isAdTrackingEnabled;
	private String advertisingId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// A launch by URL arrives in the starting intent, while later ones come through
		// onNewIntent, and both paths share handleActionView.
		handleActionView(getActivity().getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume: " + isLaunching);

		// Retries the lookup on every resume until one succeeds, because a failed or unavailable
		// lookup leaves the flag false.
		if(!isAdvertisingInfoAvailable) {
			updateAdvertisingInfo();
		}

		if(!isLaunching) {
			UnitySendMessage("ActivityManager", "onResume", "");
		}
		isLaunching = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent");

		UnitySendMessage("ActivityManager", "onNewIntent", "");

		handleActionView(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d(TAG, "onWindowFocusChanged: " + hasFocus);

		// The message carries a single string, so focus is encoded as "1" or "0".
		UnitySendMessage("ActivityManager", "onWindowFocusChanged", hasFocus ? "1" : "0");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Reports true only when no entry is PERMISSION_DENIED, so an empty grantResults array
		// counts as granted.
		boolean isGranted = true;
		for (int i = 0; i < grantResults.length; i++) {
			if(grantResults[i] == PackageManager.PERMISSION_DENIED) {
				isGranted = false;
			}
		}

		if(isGranted) {
			UnitySendMessage("ActivityManager", "onRequestPermissionsResult", "true");
		} else {
			UnitySendMessage("ActivityManager", "onRequestPermissionsResult", "false");
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void requestPermissions(String[] permissions, int requestCode) {
		// Before Android M permissions are granted at install, so one PERMISSION_GRANTED result is
		// reported at once and Unity receives "true" synchronously. From M on, the system asks the
		// user and the answer arrives later through the permission callback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onRequestPermissionsResult(requestCode, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
		} else {
			getActivity().requestPermissions(permissions, requestCode);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean checkSelfPermission(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		} else {
			return getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean shouldShowRequestPermissionRationale(String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		} else {
			Log.d(TAG,"should show permission: " + permission + " - Result: " + getActivity().shouldShowRequestPermissionRationale(permission));
			return getActivity().shouldShowRequestPermissionRationale(permission);
		}
	}

	private void handleActionView(Intent intent) {
		// Only ACTION_VIEW intents with a data URI are forwarded, as the full URI string, to
		// onOpenUrl. Other intents are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri data = intent.getData();
			if (data != null) {
				Log.d(TAG, "handleActionView - opened from url=" + data.toString());
				UnitySendMessage("ActivityManager", "onOpenUrl", data.toString());
			}
		}
	}

	public String getManufacturer() {
		Log.d(TAG, "getManufacturer");
		return Build.MANUFACTURER;
	}

	public String getPackageName() {
		Log.d(TAG, "getPackageName");
		return getActivity().getPackageName();
	}

	public boolean isPackageInstalled(String appPackageName) {
			Log.d(TAG, "isPackageInstalled: " + appPackageName);

			PackageManager pm = getActivity().getPackageManager();
			// A null launch intent means no launchable app has that package name, and the method
			// returns false. Otherwise at least one activity must also resolve with
			// MATCH_DEFAULT_ONLY.
			Intent intent = pm.getLaunchIntentForPackage(appPackageName);

			if(intent == null) {
				Log.d(TAG, "isPackageInstalled: Intent not found!");
			} else {
				List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				Log.d(TAG, "isPackageInstalled: Nr of intent activities: " + activities.size());

				return activities.size() > 0;
			}

			return false;
	}

	public void launchOtherApp(String appPackageName) {
		Log.d(TAG, "launchOtherApp: " + appPackageName);

		PackageManager pm = getActivity().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(appPackageName);

		if(intent == null) {
			Log.d(TAG, "launchOtherApp: Intent not found!");
		} else {
			getActivity().getBaseContext().startActivity(intent);
		}
	}

	public void launchOtherApp(String appPackageName, String url) {
		Log.d(TAG, "launchOtherApp: " + appPackageName + " | " + url);

		PackageManager pm = getActivity().getPackageManager();
		// The package's launch intent serves only as a presence check. The intent actually started
		// is a generic ACTION_VIEW on url, so whichever app resolves that URI handles it, not
		// necessarily appPackageName.
		Intent intent = pm.getLaunchIntentForPackage(appPackageName);

		if(intent != null) {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse(url));

			// NEW_TASK is set because the activity is started from the base context rather than
			// from the activity itself.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Log.d(TAG, "launchOtherApp: Intent created!");

			// Nothing is started, and nothing is reported to the caller, when no activity can
			// handle the URI.
			if (sendIntent.resolveActivity(pm) != null) {
					getActivity().getBaseContext().startActivity(sendIntent);

					Log.d(TAG, "launchOtherApp: Activity started!");
			}
		}
	}

	public int getPackageVersionCode() {
		Log.d(TAG, "getPackageVersionCode");
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "could not find application package " + getPackageName());
			// A return of -1 tells the caller the package lookup failed.
			return -1;
		}
	}

	public String getPackageVersionName() {
		Log.d(TAG, "getPackageVersionName");
		try {
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
			return pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "could not find application package " + getPackageName());
			// An empty string tells the caller the package lookup failed.
			return "";
		}
	}

	public String uniqueGlobalDeviceIdentifier() {
		Log.d(TAG, "uniqueGlobalDeviceIdentifier");
		return Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public void updateAdvertisingInfo() {
		Log.d(TAG, "updateAdvertisingInfo");
		String manufacturer = Build.MANUFACTURER;
		// The equals check is case-sensitive, so only a manufacturer string of exactly "Amazon"
		// takes the settings path.
		if (manufacturer.equals("Amazon")) { // If Amazon, use alternative method
			ContentResolver cr = getActivity().getBaseContext().getContentResolver();
			// The 2 passed to getInt is the default returned when the setting is absent. A stored
			// 0 means tracking is allowed, and any other stored value means it is limited.
			int v = Settings.Secure.getInt( cr, "limit_ad_tracking", 2 );

			if(v == 2) { // setting not available
				// Returning without setting the flag lets the next onResume try again.
				return;
			}

			isAdTrackingEnabled = v == 0;

			advertisingId = Settings.Secure.getString( cr, "advertising_id" );

			Log.d(TAG,"updateAdvertisingInfo - advertisingId=" + advertisingId + ", isAdTrackingEnabled=" + isAdTrackingEnabled);

			isAdvertisingInfoAvailable = true;
		} else {
			// AdvertisingIdClient must not be called on the main thread, so the lookup runs on
			// AsyncTask's serial executor. This method returns before any result is stored.
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {

					AdvertisingIdClient.Info adInfo = null;
					try {
						// Each listed failure is only logged. That leaves adInfo null, so the
						// check below ends the task without marking the info available.
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
					} catch (IOException e) {
						Log.d(TAG,"IOException=" + e.toString());
					} catch (IllegalStateException e) {
						Log.d(TAG,"IllegalStateException=" + e.toString());
					} catch (GooglePlayServicesNotAvailableException e) {
						Log.d(TAG,"GooglePlayServicesNotAvailableException=" + e.toString());
					} catch (GooglePlayServicesRepairableException e) {
						Log.d(TAG,"GooglePlayServicesRepairableException=" + e.toString());
					}

					// Check if advertising info are available on Google Play Services
					if (adInfo == null || adInfo.getId() == null) {
						return;
					}

					// Get values
					advertisingId = adInfo.getId();
					// The stored flag is the inverse of the limit-ad-tracking setting: limited
					// means tracking is disabled.
					isAdTrackingEnabled = !adInfo.isLimitAdTrackingEnabled();
					Log.d(TAG,"updateAdvertisingInfo - advertisingId=" + advertisingId + ", isAdTrackingEnabled=" + isAdTrackingEnabled);
					isAdvertisingInfoAvailable = true;
				}
			});
		}
	}

	/**
	 * Callers should check this before the two getters below, which return false and null until a
	 * lookup succeeds.
	 */
	public boolean getIsAdvertisingInfoAvailable() {
		Log.d(TAG,"getIsAdvertisingInfoAvailable - isAdvertisingInfoAvailable=" + Boolean.toString(isAdvertisingInfoAvailable));

		return isAdvertisingInfoAvailable;
	}

	public boolean getIsAdTrackingEnabled() {
		Log.d(TAG,"getIsAdTrackingEnabled - isAdTrackingEnabled=" + Boolean.toString(isAdTrackingEnabled));

		return isAdTrackingEnabled;
	}

	public String getAdvertisingId() {
		Log.d(TAG,"getAdvertisingId - advertisingId=" + (advertisingId != null ? advertisingId : "null"));

		return advertisingId;
	}
}
