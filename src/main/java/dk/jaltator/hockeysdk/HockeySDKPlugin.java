/*
 * Reports app crashes through the HockeyApp crash manager for a host player plugin. Each time the
 * host calls onResume, the plugin registers a crash listener, but only for a non-debuggable build
 * whose manifest holds a real app ID. The listener reads the plugin's user ID and contact fields
 * and a log file from the external cache directory, and marks the session as having crashed when
 * new crashes are found. The setters fill those fields for later reports, and the forced-crash
 * methods throw on the UI thread so the reporting path can be exercised.
 */
package dk.jaltator.hockeysdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import dk.jaltator.player.Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONObject;

/**
 * Extends the host's Plugin, which supplies getActivity() and the onResume callback.
 */
public class HockeySDKPlugin extends Plugin
{

    // Used for Log.x calls
    private static final String TAG = "dk.jaltator.hockeysdk.HockeySDKPlugin";

    /**
     * Variables
     */
    // Flag that keeps track of if the last session crashed
    private Boolean didCrashLastSession = false;
    // Optional userId to set with crash reports (can be any integer, string, or anything)
    private String userId;
    // Optional contact to set with crash reports (can be an email address, phone number, or anything)
    private String userContact;

    /**
     * Instance Lifecycle
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        Log.d(TAG, "onResume");
        // Registration is retried on every resume, not just once, so the checks below run each
        // time the activity comes back.
        checkForCrashes(activity);
    }

    /**
     * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo; if the package lookup fails it
     * logs and returns false, which lets registration go ahead.
     */
    private boolean isDebuggable(Context context)
    {
        boolean debuggable = false;

        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            debuggable = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, "Unexpected NameNotFoundException: " + e.getMessage());
        }

        return debuggable;
    }

    /**
     * Returns the "HockeyAppAppId" meta-data string from the manifest, or null when the package
     * lookup fails or the key is absent.
     */
    private String getHockeyAppAppId(Context context)
    {
        String appId = null;

        try
        {
            // Read from manifest
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            appId = bundle.getString("HockeyAppAppId");
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get HockeyApp App Id. Message: " + e.getMessage() + ", Stack: " + e.getStackTrace());
        }

        return appId;
    }

    private void checkForCrashes(Context context)
    {
        // Debuggable builds never register, so crashes during development are not reported.
        if(!isDebuggable(context)) {

            String appId = getHockeyAppAppId(context);

            if (appId != null) {

                // The placeholder text means no ID was substituted into the manifest; for example
                // "__HOCKEYAPP_APP_ID__" and "" both skip registration, while any other string
                // registers.
                if ("__HOCKEYAPP_APP_ID__".equals(appId) ||
                        appId.length() <= 0)
                {
                    Log.i(TAG, "Not registering HockeyApp update manager. App ID not replaced or empty - it is set to: " + appId);
                } else {
                    Log.i(TAG, "Registering HockeyApp crash manager for app ID " + appId);
                    CrashManager.register(context, appId, crashListener);
                }
            }

        } else {
            // isDebuggable is called a second time here only to put its value in the log.
            Log.d(TAG, "Not registering HockeyApp update manager. isDebuggable: " + isDebuggable(context));
        }
    }

    /**
     * The crash manager calls these methods when it handles reports, so each report sees the field
     * values current at that moment.
     */
    private CrashManagerListener crashListener = new CrashManagerListener()
    {
        @Override
        public boolean shouldAutoUploadCrashes ()
        {
        	Log.i(TAG, "CrashManagerListener.shouldAutoUploadCrashes");
        	// Returning true lets found crashes upload without asking the user first.
        	return true;
        }

        @Override
        public String getContact() {
            Log.i(TAG, "CrashManagerListener.getContact");
            return userContact;
        }

        @Override
        public String getDescription() {

            Log.i(TAG, "CrashManagerListener.getDescription");

            // Same file as getHockeySdkLogPath returns, so code that writes the log can get the
            // location from that method.
            File dir = getActivity().getBaseContext().getExternalCacheDir();
            File file = new File(dir, "hockey_sdk_log.txt");

            if(file.exists())
            {
                try
                {
                    Log.i(TAG, "Reading Hockey SDK Log from: " + file.getAbsolutePath());

                    FileInputStream fis = new FileInputStream(file);
                    byte[] data = new byte[(int) file.length()]; // this typecast will screw you if file length is greater than 2gb
                    fis.read(data);
                    fis.close();

                    // The timestamp uses an ISO-8601 pattern with a literal 'Z' and a UTC zone, so
                    // the suffix is the same whatever the device's local zone.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                    f.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String utcNow = f.format(new Date());

                    Log.i(TAG, "Hockey SDK Log read at: "  + utcNow);

                    // Decodes the file as UTF-8 and appends a "Log Read At:" line, so the
                    // description is the whole log followed by the read time.
                    return new String(data, "UTF-8") + "\nLog Read At: " + utcNow;

                }
                catch (FileNotFoundException e) {}
                catch (UnsupportedEncodingException e) {}
                catch (IOException e) {}
            }
            else
            {
                Log.i(TAG, "Hockey SDK Log did not exist in expected location: " + file.getAbsolutePath());
            }

            return null;
        }

        @Override
        public String getUserID()
        {
            String userIdToReturn;
            Log.i(TAG, "CrashManagerListener.getUserID");

            // Explicitly set userId has priority. Otherwise we use default.
            if (userId != null && !TextUtils.isEmpty(userId)) {
                Log.i(TAG, "Using userId: " + userId);
                userIdToReturn = userId;
            } else {
                // by default we return the androidId
                String defaultAndroidId = Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
                // A null or empty stored userId falls back to the device's secure Android ID.
                Log.i(TAG, "Using default userId: " + defaultAndroidId);
                userIdToReturn = defaultAndroidId;
            }

            return userIdToReturn;
        }

        @Override
        public void onNewCrashesFound()
        {
        	Log.i(TAG, "CrashManagerListener.onNewCrashesFound");
        	// Only this callback sets the flag that didCrashInLastSession reports.
        	setCrashesLastSession();
        }
    };
    
    /**
     * Public setters
     */
    // This will set a user-specific UserID to send with each crash report
    public void setCrashReportUserID (String userId) {
        // Read by getUserID at report time; passing null or "" makes reports use the Android ID
        // again.
        this.userId = userId;
    }
    
    // This will set a user contact (can be email, phone, etc) to send with each crash report
    public void setCrashReportContact (String contact) {
        // Returned unchanged by getContact, so null sends no contact.
        userContact = contact;
    }

    /**
     * Forced Crashes, Handle, & Related API
     */
    // This force crashes with a null pointer dereference
    public void forceCrashNullPointer ()
    {
		// Each forced crash posts its runnable to the UI thread, so the exception is thrown there
		// and is uncaught, which ends the app.
		Activity activity = getActivity();
    	activity.runOnUiThread(new Runnable() {
    	     public void run() {
    	    	Integer i = null;
    	    	// Calling a method on a null Integer reference throws NullPointerException.
    	    	i.byteValue();
    	     }
    	});
    }

    // This force throws an exception
    public void forceCrashThrowException ()
    {
		Activity activity = getActivity();
    	activity.runOnUiThread(new Runnable() {
    	     public void run() {
    	    	throw new RuntimeException("This is a crash");
    	     }
    	});
    }

    // This force raises an exception by dividing by zero
    public void forceCrashRaiseException ()
    {
		Activity activity = getActivity();
    	activity.runOnUiThread(new Runnable() {
    	     public void run() {
    	    	int i = 10;
    	    	int j = 0;
    	    	// Integer division by zero throws ArithmeticException, unlike floating-point
    	    	// division.
    	    	int k = i / j;
    	     }
    	});
    }

    // Returns whether new crashes were found from the last session
    public boolean didCrashInLastSession ()
    {
    	// Once set, the flag stays true for the life of this plugin instance; nothing resets it.
    	return didCrashLastSession;
    }

    private void setCrashesLastSession ()
    {
    	didCrashLastSession = true;
    }
    
    /**
     * Turns every entry of the app's private preferences file (named after the package) into JSON,
     * for example {"volume":3} from one int entry, and returns "{}" if anything throws.
     */
    @SuppressWarnings("unchecked")
	public String getAttachment()
    {
        String contents = "{}";
        try
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Map<String, ?> prefsMap = prefs.getAll();
            JSONObject json = new JSONObject(prefsMap);
            contents = json.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to serialize settings: " + e.toString());
        }

        return contents;
    }

    /**
     * Gives callers the path getDescription reads, inside the external cache directory.
     */
    public String getHockeySdkLogPath()
    {
        File dir = getActivity().getBaseContext().getExternalCacheDir();
        File file = new File(dir, "hockey_sdk_log.txt");
        return file.getAbsolutePath();
    }
}
