/*
 * Checks TRGame's Google and Facebook sign-in. Each test starts a sign-in, finds the activity
 * TRGame started for a result, answers it as the sign-in screen would, and reads what reached the
 * game side. A success is expected to send one loginSuccess message with a prefixed id. A cancel
 * or an error is expected to send nothing and log why.
 */
package com.torvovo.trgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends TRGameRun {
	/**
	 * The uuid doubles as userName; GP_1234 and FB_5678 show the expected prefixes.
	 */
	private static String loginSuccess(String uuid, String token) {
		return "{\"name\":\"loginSuccess\",\"uuid\":\"" + uuid + "\",\"userName\":\"" + uuid + "\",\"utoken\":\"" + token + "\"}";
	}

	/** The sign-in screen that TRGame started answers with this result. */
	private static void answer(TRGame game, int requestCode, int resultCode, Intent result) {
		// Takes launches in order, so each call answers the oldest unanswered one; the request
		// code check ties it to the right sign-in.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(game).receiveResult(started.intent, resultCode, result);
		// Runs whatever the result handling posts to the main looper before the test reads the
		// outcome.
		idle();
	}

	@Test
	public void googleSignInSendsTheAccountToTheGame() {
		TRGame game = start(true);
		game.loginGameGoogle();
		answer(game, TRGame.GOOGLESIGN_IN, Activity.RESULT_OK,
				new Intent().putExtra("account_id", "1234").putExtra("id_token", "gp-token"));
		assertEquals(Collections.singletonList(loginSuccess("GP_1234", "gp-token")), gameReceived());
	}

	@Test
	public void cancelledGoogleSignInSendsNothing() {
		TRGame game = start(true);
		game.loginGameGoogle();
		answer(game, TRGame.GOOGLESIGN_IN, Activity.RESULT_CANCELED, new Intent());
		// A cancelled Google result is logged with code 12501, and nothing is sent.
		assertEquals(1, logged("cocos2dx", "signInResult:failed code=12501"));
		assertTrue(gameReceived().isEmpty());
	}

	@Test
	public void facebookLoginSendsTheUserToTheGame() {
		TRGame game = start(true);
		game.loginGameFacebook();
		answer(game, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("user_id", "5678").putExtra("access_token", "fb-token"));
		assertEquals(Collections.singletonList(loginSuccess("FB_5678", "fb-token")), gameReceived());
	}

	@Test
	public void cancelledOrFailedFacebookLoginSendsNothing() {
		TRGame game = start(true);
		game.loginGameFacebook();
		// A cancel with no data and an OK carrying an error extra must each log their own message
		// exactly once.
		answer(game, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		game.loginGameFacebook();
		answer(game, LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
		assertEquals(1, logged("cocos2dx", "登录取消"));
		assertEquals(1, logged("cocos2dx", "登录错误"));
		assertTrue(gameReceived().isEmpty());
	}
}
