/* Stand-in for Google Play billing (Play Billing Library 4): the Play Store is not rebuilt. */
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Play gives it: its JSON and the signature of that JSON. */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>();
		JSONArray productIds = json.optJSONArray("productIds");
		if (productIds != null) {
			for (int i = 0; i < productIds.length(); i++) {
				skus.add(productIds.optString(i));
			}
		} else if (json.has("productId")) {
			skus.add(json.optString("productId"));
		}
		return skus;
	}

	/** The JSON's purchaseState is Play's: 0 purchased, 1 cancelled, 2 pending. */
	public int getPurchaseState() {
		switch (json.optInt("purchaseState", 1)) {
			case 0:
				return PurchaseState.PURCHASED;
			case 2:
				return PurchaseState.PENDING;
			default:
				return PurchaseState.UNSPECIFIED_STATE;
		}
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Only this stub has acknowledge: it changes the held JSON, whereas a library Purchase never
	 * changes and shows acknowledgement only when queried again.
	 */
	void acknowledge() {
		try {
			json.put("acknowledged", true);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}
}
