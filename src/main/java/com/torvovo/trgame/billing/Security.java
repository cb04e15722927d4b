/*
 * Decides whether purchase data was signed with the key in TRGame.BASE64_PUBLIC_KEY.
 * verifyPurchase rejects empty input, rebuilds the RSA key from its Base64 X.509 form on every
 * call, then hands off to verify. verify checks a Base64 SHA1withRSA signature over the data's
 * UTF-8 bytes. Every failure is logged and answered with false rather than thrown.
 */
package com.torvovo.trgame.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torvovo.trgame.TRGame;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Google Play's signature of a purchase against the game's public key, TRGame.BASE64_PUBLIC_KEY.
 */
public class Security {
	private static final String TAG = "IABUtil/Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public static boolean verifyPurchase(String signedData, String signature) {
		// TextUtils.isEmpty is also true for null, so a null data or signature is rejected here.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.w(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		PublicKey key;
		try {
			key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
					.generatePublic(new X509EncodedKeySpec(Base64.decode(TRGame.BASE64_PUBLIC_KEY, Base64.DEFAULT)));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			// A key that is not valid Base64 throws IllegalArgumentException, and one that is not
			// an X.509 RSA key throws GeneralSecurityException; either way every purchase is then
			// rejected.
			Log.e(TAG, "Invalid public key: " + e);
			return false;
		}
		return verify(key, signedData, signature);
	}

	/**
	 * Package-private, so SecurityTest in the same package can check it with a key pair it
	 * generates.
	 */
	static boolean verify(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(publicKey);
			// The bytes must be exactly the ones Play signed; any change to the JSON text, even
			// whitespace, fails the check.
			verifier.update(signedData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.w(TAG, "Signature verification failed.");
		} catch (Exception e) {
			// Catching Exception also covers a signature that is not valid Base64, so that case
			// returns false rather than throwing.
			Log.e(TAG, "Signature not checked: " + e);
		}
		return false;
	}
}
