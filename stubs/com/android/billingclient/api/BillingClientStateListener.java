/* Stand-in for Google Play billing (Play Billing Library 4): the Play Store is not rebuilt. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
