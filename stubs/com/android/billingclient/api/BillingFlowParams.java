/* Stand-in for Google Play billing (Play Billing Library 4): the Play Store is not rebuilt. */
package com.android.billingclient.api;

public class BillingFlowParams {
	private final SkuDetails skuDetails;

	private BillingFlowParams(SkuDetails skuDetails) {
		this.skuDetails = skuDetails;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public SkuDetails getSkuDetails() {
		return skuDetails;
	}

	public static final class Builder {
		private SkuDetails skuDetails;

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		/** No subscriptions are sold here: there is nothing to upgrade. */
		public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(skuDetails);
		}
	}

	public static class SubscriptionUpdateParams {
		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			/**
			 * The token is dropped, unlike the library, whose params carry it to the billing flow.
			 */
			public Builder setOldSkuPurchaseToken(String purchaseToken) {
				return this;
			}

			public SubscriptionUpdateParams build() {
				return new SubscriptionUpdateParams();
			}
		}
	}
}
