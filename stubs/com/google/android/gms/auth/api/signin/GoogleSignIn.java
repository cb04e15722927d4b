/*
 * Stand-in for Google sign-in (play-services-auth, which is not served here): the sign-in service is not rebuilt.
 * The sign-in screen is started with the intent of GoogleSignInClient.getSignInIntent(); its result intent carries
 * the chosen account's id as the extra "account_id" and its ID token for the server as "id_token", or no account
 * when the player cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	static final String EXTRA_ACCOUNT_ID = "account_id";
	static final String EXTRA_ID_TOKEN = "id_token";
	/** The status code of a sign-in that the player cancelled. */
	static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
		if (id == null) {
			return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
		}
		return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)));
	}
}
