/* Stand-in for the TalkingData game analytics SDK (not served here): it logs each session's start and end. */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

public final class TalkingDataGA {
	private static final String TAG = "TalkingDataGA";

	private TalkingDataGA() {
	}

	/**
	 * Only logs; the real SDK reports the session.
	 */
	public static void onResume(Activity activity) {
		Log.i(TAG, "session start: " + activity.getLocalClassName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "session end: " + activity.getLocalClassName());
	}
}
