/*
 * Checks TRGame's start-up with and without the two runtime permissions, along with the device
 * parameters it reports, its channel type across the lifecycle, its MD5 helper and the analytics
 * session. assertSetUp expects each set-up step to be logged exactly once, so a doubled step fails
 * as surely as a missing one.
 */
package com.torvovo.trgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TRGameTest extends TRGameRun {
	private static final String[] PERMISSIONS =
			{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static void assertSetUp() {
		// The Facebook SDK is expected to log the placeholder app id once.
		assertEquals(1, logged("FacebookSdk", "YOUR_FACEBOOK_APP_ID"));
		assertEquals(1, logged("cocos2dx", "onBillingSetupFinished: 0"));
		assertEquals(1, logged("cocos2dx", "onSkuDetailsResponse: 0"));
		assertEquals(1, logged("cocos2dx", "Refreshing purchases started."));
		assertEquals(1, logged("cocos2dx", "IAB=== initIAB called."));
	}

	@Test
	public void startWithPermissionsSetsUpAndReachesTheGame() {
		start(true);
		assertSetUp();
		assertEquals(1, logged("game", "nativeInit"));
	}

	@Test
	public void startWithoutPermissionsRequestsThemAndSetsUpOnceGranted() {
		TRGame game = start(false);
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		// The permissions are expected to be requested with request code 1, which the later
		// onRequestPermissionsResult call repeats.
		assertEquals(1, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);
		// The native side starts even while the permissions are ungranted; set-up waits for the
		// grant.
		assertEquals(1, logged("game", "nativeInit"));

		// 0 is PackageManager.PERMISSION_GRANTED, so both permissions are answered as granted.
		game.onRequestPermissionsResult(1, PERMISSIONS, new int[] {0, 0});
		idle();
		assertSetUp();
	}

	@Test
	public void deviceParamsAnswerEachType() {
		TRGame game = start(true);
		// Type 0 joins the other values as name=value pairs with '&'; types 1 to 3 give single
		// values, and type 4 gives an empty string.
		assertEquals("platform=android&package_name=com.elbt.ssgshby.gp&system_version=" + Build.VERSION.RELEASE
				+ "&device_model=" + Build.MODEL + "&manufacturer=" + Build.MANUFACTURER
				+ "&serial=" + Build.SERIAL, TRGame.getDeviceParams(0));
		assertEquals("android", TRGame.getDeviceParams(1));
		assertEquals("com.elbt.ssgshby.gp", TRGame.getDeviceParams(2));
		assertEquals("1.2.0", TRGame.getDeviceParams(3));
		assertEquals("", TRGame.getDeviceParams(4));
		// Type 5 depends on the telephony feature: present gives "1", absent gives "000000".
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		assertEquals("1", TRGame.getDeviceParams(5));
		shadowOf(game.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		assertEquals("000000", TRGame.getDeviceParams(5));
	}

	@Test
	public void channelTypeIsOneWhileTheGameRuns() {
		start(true);
		// 1 while the activity lives, 0 after destroy.
		assertEquals(1, TRGame.getQuickChanelTypes());
		controller.pause().stop().destroy();
		assertEquals(0, TRGame.getQuickChanelTypes());
	}

	@Test
	public void md5IsLowerCaseHexOfUtf8() {
		// The digest of abc is the well-known MD5 value for that input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", TRGame.go_nmd5("abc"));
		// Non-ASCII input pins the UTF-8 encoding: each of the two Chinese characters is three
		// bytes in UTF-8, so another charset would give another digest.
		assertEquals("5a3781edcbc9176eabf0d323ee5e677c", TRGame.go_nmd5("中文 abc"));
	}

	@Test
	public void analyticsSessionFollowsResumeAndPause() {
		start(true);
		// A session starts on resume and ends on pause.
		assertEquals(1, logged("TalkingDataGA", "session start"));
		controller.pause();
		assertEquals(1, logged("TalkingDataGA", "session end"));
	}
}
