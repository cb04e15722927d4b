/* Stand-in for Google Play billing (Play Billing Library 4): the Play Store is not rebuilt. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects at once and knows every SKU asked for. Nobody pays here: a billing flow ends cancelled, unless a test
 * has added a purchase of that SKU to the in-app purchases that the player's account holds. Listeners are called
 * on the main thread, as Play calls them.
 */
public class BillingClient {
	/**
	 * A static list that only this stub has; it outlives every client and is filled and cleared by
	 * the test hooks below.
	 */
	private static final List<Purchase> heldPurchases = new ArrayList<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener purchasesUpdatedListener;

	private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
		this.purchasesUpdatedListener = purchasesUpdatedListener;
	}

	/** For tests only: the player's account holds this in-app purchase. */
	public static void addHeldPurchase(Purchase purchase) {
		heldPurchases.add(purchase);
	}

	/** For tests only: the account holds no purchase. */
	public static void clearHeldPurchases() {
		heldPurchases.clear();
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener listener) {
		// Always reports OK on the next looper turn, unlike Play, which can report an error such
		// as BILLING_UNAVAILABLE.
		mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
		List<SkuDetails> skuDetailsList = new ArrayList<>();
		try {
			// Every requested SKU gets details, unlike Play, which answers only for products set
			// up in the Play Console.
			for (String sku : params.getSkusList()) {
				JSONObject json = new JSONObject().put("productId", sku).put("type", params.getSkuType());
				skuDetailsList.add(new SkuDetails(json.toString()));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), skuDetailsList));
	}

	public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
		List<Purchase> purchases = new ArrayList<>();
		if (SkuType.INAPP.equals(skuType)) {
			purchases.addAll(heldPurchases);
		}
		mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String sku = params.getSkuDetails().getSku();
		for (Purchase purchase : heldPurchases) {
			if (purchase.getSkus().contains(sku)) {
				List<Purchase> purchases = new ArrayList<>();
				purchases.add(purchase);
				mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases));
				return result(BillingResponseCode.OK);
			}
		}
		// No purchase screen is shown, unlike Play; a SKU that is not held ends in USER_CANCELED.
		mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		Purchase purchase = heldPurchase(params.getPurchaseToken());
		if (purchase != null) {
			purchase.acknowledge();
		}
		mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(ownedResult(purchase)));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		Purchase purchase = heldPurchase(params.getPurchaseToken());
		heldPurchases.remove(purchase);
		mainHandler.post(() -> listener.onConsumeResponse(ownedResult(purchase), params.getPurchaseToken()));
	}

	private static Purchase heldPurchase(String purchaseToken) {
		for (Purchase purchase : heldPurchases) {
			if (purchase.getPurchaseToken().equals(purchaseToken)) {
				return purchase;
			}
		}
		return null;
	}

	private static BillingResult ownedResult(Purchase purchase) {
		return purchase != null ? result(BillingResponseCode.OK) : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
	}

	private static BillingResult result(int responseCode) {
		return new BillingResult(responseCode, "");
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	public interface BillingResponseCode {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int SERVICE_UNAVAILABLE = 2;
		int BILLING_UNAVAILABLE = 3;
		int ITEM_UNAVAILABLE = 4;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
		int ITEM_NOT_OWNED = 8;
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}
}
