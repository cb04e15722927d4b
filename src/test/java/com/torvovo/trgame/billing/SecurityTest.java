/*
 * Checks Security at two levels. verifyPurchase with the game's own key rejects everything, while
 * verify, given a freshly generated RSA key pair, accepts only the exact data with its matching
 * signature.
 */
package com.torvovo.trgame.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	private static final String DATA = "{\"productId\":\"com.elbt.ssgshby.gp001\",\"purchaseState\":0}";

	@Test
	public void onlyAGoodSignatureOfTheDataVerifies() throws Exception {
		// Empty data or an empty signature is rejected before any key is built.
		assertFalse(Security.verifyPurchase("", "c2lnbmF0dXJl"));
		assertFalse(Security.verifyPurchase(DATA, ""));
		// the game's key is the placeholder, which does not decode: every purchase is rejected
		assertFalse(Security.verifyPurchase(DATA, "c2lnbmF0dXJl"));

		// A new key pair is made on each run and signs with SHA1withRSA over UTF-8 bytes, the same
		// way verify checks.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(DATA.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
		assertTrue(Security.verify(keys.getPublic(), DATA, signature));
		// Replacing every '0' turns gp001 into gp111 and purchaseState 0 into 1, so the signature
		// no longer matches.
		assertFalse(Security.verify(keys.getPublic(), DATA.replace('0', '1'), signature));
		// A signature that does not belong to the data fails and is answered with false, not
		// thrown.
		assertFalse(Security.verify(keys.getPublic(), DATA, "c2lnbmF0dXJl"));
	}
}
