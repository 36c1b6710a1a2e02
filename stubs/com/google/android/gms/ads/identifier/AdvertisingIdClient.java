/*
 * Stand-in for Google Play services' advertising id client (an ad service, not rebuilt). This
 * machine has no Play services, so the lookup fails unless a test's own call has handed it an id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	private static Info info;

	public static void setAdvertisingIdInfo(Info info) {
		AdvertisingIdClient.info = info;
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// Unlike Play services, this has no main-thread check and ignores the context.
		if (info == null) {
			throw new GooglePlayServicesNotAvailableException();
		}
		return info;
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTrackingEnabled;

		public Info(String id, boolean limitAdTrackingEnabled) {
			this.id = id;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
