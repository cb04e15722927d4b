/*
 * Base for the Robolectric tests: start builds TRGame through its full start-up and runs the main
 * looper, and the helpers read the shadow log. Messages to the game's native side are read back
 * from the lines logged under the tag game with the prefix "received: ". Held stub purchases are
 * static, so they are cleared after each test.
 */
package com.torvovo.trgame;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: TRGame started as Android starts it, and what the log and the game received. */
@RunWith(RobolectricTestRunner.class)
public abstract class TRGameRun {
	/**
	 * Set by start; tests drive the later lifecycle through it, such as pause then resume.
	 */
	protected ActivityController<TRGame> controller;

	protected TRGame start(boolean permissionsGranted) {
		if (permissionsGranted) {
			// Granted before the activity is built, so TRGame finds them at creation; start(false)
			// leaves them ungranted so the permission request path runs.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
					Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(TRGame.class).setup();
		// Runs callbacks posted during start-up, such as the billing stub's connection result.
		idle();
		return controller.get();
	}

	@After
	public void clearHeldPurchases() {
		// The stub's held purchases live in a static list, so without this one test's purchases
		// would leak into the next.
		BillingClient.clearHeldPurchases();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages that the game's native side received. */
	protected static List<String> gameReceived() {
		List<String> received = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			if (item.msg.startsWith("received: ")) {
				received.add(item.msg.substring("received: ".length()));
			}
		}
		return received;
	}

	/** How many lines of the log under tag hold message. */
	protected static int logged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches substrings, so every line that contains the message counts, whatever else
			// the line holds.
			if (item.msg.contains(message)) {
				count++;
			}
		}
		return count;
	}
}
