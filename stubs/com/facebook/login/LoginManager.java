/*
 * Stand-in for the Facebook SDK's login (not served here): the Facebook service is not rebuilt. LoginManager starts
 * the Facebook login screen for result; that screen's result intent carries the extras "user_id" and
 * "access_token", or "error"; a cancelled login comes back as RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	/** The request code of the Facebook login screen. */
	public static final int LOGIN_REQUEST_CODE = 64206;
	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
			if (resultCode == Activity.RESULT_CANCELED) {
				callback.onCancel();
			} else if (data == null || data.hasExtra("error")) {
				callback.onError(new FacebookException(data == null ? "no login result" : data.getStringExtra("error")));
			} else {
				// Unlike the real SDK, the current access token is not set.
				callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"),
						data.getStringExtra("user_id"))));
			}
			return true;
		});
	}

	/**
	 * Permissions go unchecked, unlike the real SDK, which rejects publish ones.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.LOGIN")
				.setPackage(activity.getPackageName())
				.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}
}
