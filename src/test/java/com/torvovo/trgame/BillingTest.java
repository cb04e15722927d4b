/*
 * Drives TRGame's Google Play purchase path against the billing stub, which answers every call on
 * the main looper. Each test puts purchases in the account with hold, calls the pay entry points
 * and runs the looper with idle. It then reads the outcome from the log and from the messages the
 * game side received. Purchases held before start are seen both by the start-up purchase query and
 * by a later billing flow.
 */
package com.torvovo.trgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillingTest extends TRGameRun {
	/**
	 * The message the game side is expected to receive when a pay ends without a purchase.
	 */
	private static final String CANCELLED = "{\"name\":\"payCanceld\"}";

	/** A purchase held by the player's account, as Play gives it: purchaseState 0 is purchased, 2 pending. */
	private static Purchase hold(String sku, int purchaseState) throws Exception {
		JSONObject json = new JSONObject().put("orderId", "GPA." + sku).put("productId", sku)
				.put("purchaseState", purchaseState).put("purchaseToken", "token-" + sku).put("acknowledged", false);
		// The fixed signature never passes, since the game's key is the placeholder that does not
		// decode; acknowledged starts false so a test can watch it change.
		Purchase purchase = new Purchase(json.toString(), "c2lnbmF0dXJl");
		// Goes into the stub's static list, which TRGameRun clears after each test.
		BillingClient.addHeldPurchase(purchase);
		return purchase;
	}

	private static JSONObject pay(String chargid) throws Exception {
		// cpOrderID, utoken and chargid are the fields the pay call is given; each known chargid
		// is expected to map to one product code.
		return new JSONObject().put("cpOrderID", "order-1").put("utoken", "user-token").put("chargid", chargid);
	}

	@Test
	public void unpaidFlowEndsCancelledAndTheGameHearsItOnResume() throws Exception {
		TRGame game = start(true);
		// trssgshz05 is expected to map to com.elbt.ssgshby.gp002; with nothing held, the stub's
		// billing flow answers USER_CANCELED.
		game.quickPayBegan(pay("trssgshz05"));
		idle();
		assertEquals(1, logged("cocos2dx", "iap begin product code :com.elbt.ssgshby.gp002"));
		assertEquals(0, logged("cocos2dx", "SkuDetails not found"));
		assertEquals(1, logged("cocos2dx", "onPurchasesUpdated: User canceled the purchase"));
		// The cancellation is not passed on at once; the game hears it only on the next resume.
		assertTrue(gameReceived().isEmpty());

		controller.pause().resume();
		idle();
		assertEquals(Collections.singletonList(CANCELLED), gameReceived());
	}

	@Test
	public void unknownChargidOrMissingFieldLogsDoPayE() throws Exception {
		TRGame game = start(true);
		// With chargid missing, doPay e is logged straight away, before any idle.
		game.quickPayBegan(new JSONObject().put("cpOrderID", "order-1").put("utoken", "user-token"));
		assertEquals(1, logged("cocos2dx", "doPay e"));
		game.quickPayBegan(pay("trssgshz99"));
		idle();
		assertEquals(2, logged("cocos2dx", "doPay e"));
		// Neither bad call reaches the billing flow, yet the resume still delivers exactly one
		// cancellation.
		assertEquals(0, logged("cocos2dx", "onPurchasesUpdated"));

		controller.pause().resume();
		idle();
		assertEquals(Collections.singletonList(CANCELLED), gameReceived());
	}

	@Test
	public void purchasedPurchaseIsRejectedBySignatureCheck() throws Exception {
		// Held before start, so the start-up purchase query already logs one rejection; the pay
		// flow for trssgshz04 returns the same purchase and logs the second.
		Purchase purchase = hold("com.elbt.ssgshby.gp001", 0);
		TRGame game = start(true);
		assertEquals(1, logged("cocos2dx", "Invalid signature on purchase"));

		game.quickPayBegan(pay("trssgshz04"));
		idle();
		assertEquals(2, logged("cocos2dx", "Invalid signature on purchase"));
		// The purchase is rejected before any consume decision, is never acknowledged, and nothing
		// reaches the game.
		assertEquals(0, logged("cocos2dx", "isConsumable is "));
		assertFalse(purchase.isAcknowledged());
		assertTrue(gameReceived().isEmpty());
	}

	@Test
	public void pendingPurchaseIsOnlyRecordedAndUnknownSkuIsLogged() throws Exception {
		// State 2 is pending, so it is only logged: no signature check runs and it stays
		// unacknowledged. com.other.sku is not one of the game's products and is logged as
		// unknown.
		Purchase pending = hold("com.elbt.ssgshby.gp002", 2);
		hold("com.other.sku", 2);
		start(true);
		assertEquals(1, logged("cocos2dx", "com.elbt.ssgshby.gp002 PurchaseState is not PURCHASED"));
		assertTrue(logged("cocos2dx", "Unknown SKU com.other.sku. Check") > 0);
		assertEquals(0, logged("cocos2dx", "Invalid signature"));
		assertFalse(pending.isAcknowledged());
	}

	@Test
	public void acknowledgePurchaseAcknowledgesItsToken() throws Exception {
		Purchase purchase = hold("com.elbt.ssgshby.gp003", 0);
		Purchase other = hold("com.elbt.ssgshby.gp004", 0);
		TRGame game = start(true);
		// The stub finds the purchase by its token, so only that purchase is marked and the other
		// held one stays unacknowledged.
		game.acknowledgePurchase(purchase);
		idle();
		assertTrue(purchase.isAcknowledged());
		assertFalse(other.isAcknowledged());
	}

	@Test
	public void failedSetupReconnectsAfterOneSecondThenTwo() {
		TRGame game = start(true);
		// Clears the log so the successful setup from start is not counted below.
		ShadowLog.clear();
		game.onBillingSetupFinished(new BillingResult(BillingClient.BillingResponseCode.ERROR, "error"));
		game.onBillingServiceDisconnected();
		// idleFor advances the clock cumulatively: at 999 ms no reconnect has succeeded, at 1000
		// ms one has, at 1999 ms still one, and at 2000 ms two.
		for (long[] step : Arrays.asList(new long[] {999, 0}, new long[] {1, 1}, new long[] {999, 1}, new long[] {1, 2})) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step[0]));
			// The stub's startConnection always answers OK, so each reconnect logs
			// onBillingSetupFinished: 0.
			assertEquals(step[1], logged("cocos2dx", "onBillingSetupFinished: 0"));
		}
	}
}
