/* Stand-in for Google sign-in (play-services-auth, not served here): the sign-in service is not rebuilt. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient {
	static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	/** The intent of the sign-in screen, with what it is to ask for. */
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN)
				.setPackage(activity.getPackageName())
				.putExtra("server_client_id", options.serverClientId)
				.putExtra("request_email", options.requestEmail);
	}
}
