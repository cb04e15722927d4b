/* Stand-in for the Facebook SDK (not served here): the Facebook service is not rebuilt. */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static volatile String applicationId;

	private FacebookSdk() {
	}

	public static void setApplicationId(String applicationId) {
		FacebookSdk.applicationId = applicationId;
	}

	/**
	 * Only logs; the real call initializes the SDK.
	 */
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "initialized for application " + applicationId + " in " + context.getPackageName());
	}
}
