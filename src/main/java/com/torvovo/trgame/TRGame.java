/*
 * Runs a Cocos2d-x game activity and connects it to Google Play Billing, Google and Facebook
 * sign-in, and device queries used by the native engine. Setup calls initGoogleSdk,
 * initQkNotifiers and initGoogleIAP, but only once phone-state and storage permissions are
 * granted. The billing client then connects, loads SKU details and owned purchases, and sends
 * every purchase through processPurchaseList. That method consumes or acknowledges each purchase
 * and records per-SKU state in LiveData maps. A game purchase enters through quickPayBegan, which
 * turns a charge id into a Play SKU, and every result returns to C++ as a JSON string passed to
 * nativeJavaCallCppBridge on the GL thread.
 */
package com.torvovo.trgame;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.torvovo.trgame.billing.Security;
import com.elbt.ssgshby.gp.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own purchase, connection and SKU-details listener, so it is passed as the
 * listener to both the billing client and querySkuDetailsAsync. The GoogleApiClient callbacks are
 * left empty.
 */
public class TRGame extends Cocos2dxActivity
		implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final int RC_REQUEST = 10001;
	private final static String TAG = "cocos2dx";
	public final static int GOOGLESIGN_IN = 1000;
	public final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	public static final String FBAPPID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * initGoogleIAP replaces this list on each call with the '#'-separated entries of the id
	 * string it receives.
	 */
	static List<String> AllProductIds = new ArrayList<>();

	/**
	 * quickPayBegan sets these three static fields when a payment starts, and paySuccess reads
	 * mOrderId and usrToken. chargdid is the key looked up in iapMap.
	 */
	public static String mOrderId;
	public static String usrToken;
	public static String chargdid;
	Map<String, String> iapMap = new HashMap<>();
	/**
	 * Set to true only at the end of initGoogleIAP. Until then gooleIAPBuyProduct returns without
	 * doing anything.
	 */
	private static Boolean iap_is_ok = false;
	private GoogleSignInClient mGoogleSignInClient;
	static Vector<Purchase> InventoryList = new Vector<>();
	private CallbackManager callbackManager;
	/**
	 * Holds the last signed-in id, prefixed "FB_" or "GP_" to show which provider issued it.
	 */
	private static String usrId = "";
	/**
	 * Set by quickPayBegan and cleared only by a confirmed paySuccess or by onResume. If the
	 * activity resumes while it is still true, the game receives "payCanceld".
	 */
	private static boolean isPayBegan = false;
	/**
	 * Splitting on '#' gives the same fifteen ids as INAPP_SKUS, in the same order.
	 */
	public static final String PRODCUT_IDS = "com.elbt.ssgshby.gp001#com.elbt.ssgshby.gp002#com.elbt.ssgshby.gp003#com.elbt.ssgshby.gp004#com.elbt.ssgshby.gp005#com.elbt.ssgshby.gp006#com.elbt.ssgshby.gp007#com.elbt.ssgshby.gp008#com.elbt.ssgshby.gp009#com.elbt.ssgshby.gp010#com.elbt.ssgshby.gp011#com.elbt.ssgshby.gp012#com.elbt.ssgshby.gp013#com.elbt.ssgshby.gp014#com.elbt.ssgshby.gp015";

	public native static void nativeUpdateClientLogin(int type, String token);

	public native static String nativeGetClientToken();

	/**
	 * The only channel into the engine. Each message here is a JSON object whose "name" field is
	 * loginSuccess, paySuccess or payCanceld, and this class calls it only from inside
	 * runOnGLThread.
	 */
	public native static void nativeJavaCallCppBridge(String args);

	public native static void nativeGetHeaderImgCB(byte[] data);

	private static native void nativeInit(Object ref);

	/**
	 * Assigned first in onCreate and set to null in onDestroy. The static helpers below check it
	 * for null before using it.
	 */
	public static TRGame instance;

	/**
	 * Becomes knownInappSKUs in initGoogleSdk, and each entry gets its own LiveData pair. A
	 * purchase or detail for any SKU not listed here is logged as unknown.
	 */
	static  String[] INAPP_SKUS ={
			"com.elbt.ssgshby.gp001",
			"com.elbt.ssgshby.gp002",
			"com.elbt.ssgshby.gp003",
			"com.elbt.ssgshby.gp004",
			"com.elbt.ssgshby.gp005",
			"com.elbt.ssgshby.gp006",
			"com.elbt.ssgshby.gp007",
			"com.elbt.ssgshby.gp008",
			"com.elbt.ssgshby.gp009",
			"com.elbt.ssgshby.gp010",
			"com.elbt.ssgshby.gp011",
			"com.elbt.ssgshby.gp012",
			"com.elbt.ssgshby.gp013",
			"com.elbt.ssgshby.gp014",
			"com.elbt.ssgshby.gp015"};

	/**
	 * Lists every in-app SKU, so every validly signed purchase goes to consumePurchase rather than
	 * to acknowledgement.
	 */
	static  String[] autoConsumeSKUs ={
			"com.elbt.ssgshby.gp001",
			"com.elbt.ssgshby.gp002",
			"com.elbt.ssgshby.gp003",
			"com.elbt.ssgshby.gp004",
			"com.elbt.ssgshby.gp005",
			"com.elbt.ssgshby.gp006",
			"com.elbt.ssgshby.gp007",
			"com.elbt.ssgshby.gp008",
			"com.elbt.ssgshby.gp009",
			"com.elbt.ssgshby.gp010",
			"com.elbt.ssgshby.gp011",
			"com.elbt.ssgshby.gp012",
			"com.elbt.ssgshby.gp013",
			"com.elbt.ssgshby.gp014",
			"com.elbt.ssgshby.gp015"
	};
	/**
	 * Bound to the main looper, so delayed billing reconnects run on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Must run after initGoogleSdk assigns both SKU lists, because addSkuLiveData iterates them.
	 * It is reached on the main thread from onCreate or from the permission callback, which is why
	 * setValue is usable here.
	 */
	private void initializeLiveData() {
		addSkuLiveData(knownInappSKUs);
		addSkuLiveData(knownSubscriptionSKUs);
		billingFlowInProcess.setValue(false);
	}

	/**
	 * Creates the state and details LiveData entries for each SKU.
	 *
	 * @param skuList a list of SKUs
	 */
	private void addSkuLiveData(List<String> skuList) {
		// Each SKU starts with empty LiveData. A null details value later means the query has not
		// delivered that SKU yet, and launchBillingFlow then refuses to start.
		for (String sku : skuList) {
			MutableLiveData<SkuState> skuState = new MutableLiveData<SkuState>();
			MutableLiveData<SkuDetails> details = new MutableLiveData<>();

			skuStateMap.put(sku, skuState);
			skuDetailsLiveDataMap.put(sku, details);
		}
	}

	/**
	 * The per-SKU lifecycle. A consumed purchase returns its SKUs to SKU_STATE_UNPURCHASED so they
	 * can be bought again.
	 */
	private enum SkuState {
		SKU_STATE_UNPURCHASED,
		SKU_STATE_PENDING,
		SKU_STATE_PURCHASED,
		SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
	}

	/**
	 * Both maps are keyed by SKU and filled only by addSkuLiveData. A lookup for any other SKU
	 * returns null and is logged rather than added.
	 */
	private Map<String, MutableLiveData<SkuState>> skuStateMap = new HashMap<>();
	private Map<String, MutableLiveData<SkuDetails>> skuDetailsLiveDataMap = new HashMap<>();
	private Set<String> knownAutoConsumeSKUs;
	private MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<Boolean>();
	/**
	 * Holds purchases whose consume call has not yet answered. This keeps a second report of the
	 * same purchase from starting another consume and another paySuccess.
	 */
	private Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();
	private List<String> knownInappSKUs;
	private List<String> knownSubscriptionSKUs;
	private BillingClient billingClient;

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();
		switch (responseCode) {
			case BillingResponseCode.OK:
				if (purchases != null) {
					processPurchaseList(purchases, null);
					return;
				} else {
					Log.d(TAG, "Null Purchase List Returned from OK response!");
				}
				break;
			case BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
				break;
			case BillingResponseCode.DEVELOPER_ERROR:
				Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
						"does not recognize the configuration. If you are just getting started, " +
						"make sure you have configured the application correctly in the " +
						"Google Play Console. The SKU product ID must match and the APK you " +
						"are using must be signed with release keys."
				);
				break;
			case BillingResponseCode.ITEM_ALREADY_OWNED:
				Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
				break;
			default:
				Log.d(TAG, "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());

		}
		// Reached only for non-OK responses or a null list. It marks the flow finished.
		billingFlowInProcess.postValue(false);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		int responseCode = billingResult.getResponseCode();
		Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " +
				billingResult.getDebugMessage());
		switch (responseCode) {
			case BillingResponseCode.OK:
				reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
				querySkuDetailsAsync();
				refreshPurchasesAsync();
				break;
			default:
				retryBillingServiceConnectionWithExponentialBackoff();
		}
	}

	@Override
	public void onBillingServiceDisconnected() {
		retryBillingServiceConnectionWithExponentialBackoff();
	}

	/**
	 * The reconnect delay starts at 1 s, doubles after each scheduled retry and is capped at 15
	 * min. Retries wait 1, 2, 4 … 512 s; the next doubling gives 1024 s, which is capped to 900 s,
	 * and every later retry uses 900 s.
	 */
	private static final long RECONNECT_TIMER_START_MILLISECONDS = 1L * 1000L;
	private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 15L * 60L * 1000L;
	private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;


	private void retryBillingServiceConnectionWithExponentialBackoff() {
		// The current delay is used before it is doubled. After the first failure the retry waits
		// 1 s and the stored delay becomes 2 s.
		handler.postDelayed(
				() -> billingClient.startConnection(TRGame.instance),
				reconnectMilliseconds);
		reconnectMilliseconds = Math.min(reconnectMilliseconds * 2,
				RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
	}

	/**
	 * Both queries report to onSkuDetailsResponse. initGoogleSdk sets knownSubscriptionSKUs to an
	 * empty list, so only the in-app query is sent.
	 */
	private void querySkuDetailsAsync() {
		if (knownInappSKUs != null && !knownInappSKUs.isEmpty()) {
			billingClient.querySkuDetailsAsync(
					SkuDetailsParams.newBuilder()
							.setType(BillingClient.SkuType.INAPP)
							.setSkusList(knownInappSKUs)
							.build(), this);
		}

		if (knownSubscriptionSKUs != null && !knownSubscriptionSKUs.isEmpty()) {
			billingClient.querySkuDetailsAsync(
					SkuDetailsParams.newBuilder()
							.setType(BillingClient.SkuType.SUBS)
							.setSkusList(knownSubscriptionSKUs)
							.build(), this);
		}
	}

	/**
	 * Passing the known SKU lists lets processPurchaseList reset every SKU without an owned
	 * purchase to unpurchased. Both queries run in parallel and their callbacks may arrive in any
	 * order.
	 */
	public void refreshPurchasesAsync() {
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchasesList) -> {
			if (billingResult.getResponseCode() != BillingResponseCode.OK) {
				Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
			} else {
				processPurchaseList(purchasesList, knownInappSKUs);
			}
		});
		billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchasesList) -> {
			if (billingResult.getResponseCode() != BillingResponseCode.OK) {
				Log.e(TAG, "Problem getting subscriptions: " + billingResult.getDebugMessage());
			} else {
				processPurchaseList(purchasesList, knownSubscriptionSKUs);
			}
		});

		Log.d(TAG, "Refreshing purchases started.");
	}

	private void processPurchaseList(List<Purchase> purchases, List<String> skusToUpdate){
		// Collects the recognised SKUs of every purchase in any state. SKUs absent from this set
		// are reset at the end.
		Set<String> HandledSkuList = new HashSet<>();
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				for(String sku : purchase.getSkus()){
					MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
					if(skuStateLiveData == null){
						Log.e(TAG, "Unknown SKU " + sku +
								". Check to make sure SKU matches SKUS in the Play developer console.");
					}else {
						HandledSkuList.add(sku);
					}
				}
				// Only completed purchases are verified, consumed or acknowledged. Pending and
				// other states only update LiveData, in the else branch.
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// A failed signature check leaves the purchase unconsumed and unacknowledged,
					// and the game is not told.
					if (isSignatureValid(purchase)) {
						setSkuStateFromPurchase(purchase);
						boolean isConsumable = false;
						// Decides between consuming and acknowledging. For example, [gp001] gives
						// true, and [gp001, X] with X not auto-consumed stops at X and gives
						// false.
						for(String sku : purchase.getSkus()){
							if(knownAutoConsumeSKUs.contains(sku)){
								Log.d(TAG, "knownAutoConsumeSKUs is contain " + sku);
								isConsumable = true;
							}else{
								Log.d(TAG, "knownAutoConsumeSKUs is not contain " + sku + "and isConsumable is " + isConsumable);
								if(isConsumable){
									Log.e(TAG, "Purchase cannot contain a mixture of consumable" +
											"and non-consumable items: " + purchase.getSkus().toString());
									isConsumable = false;
									break;
								}
							}
						}
						Log.d(TAG, "isConsumable is " + isConsumable);
						if (isConsumable) {
							// consumePurchase also calls paySuccess, which is what reports the
							// payment to the server and then to the game.
							consumePurchase(purchase);
						} else if (!purchase.isAcknowledged()) {
							Log.d(TAG, "!purchase.isAcknowledged()");
							// A non-consumable that Play has not acknowledged yet is acknowledged
							// here. Its SKUs become SKU_STATE_PURCHASED_AND_ACKNOWLEDGED only when
							// the response is OK.
							billingClient.acknowledgePurchase(
									AcknowledgePurchaseParams.newBuilder()
											.setPurchaseToken(purchase.getPurchaseToken())
											.build(),
									billingResult -> {
										if (billingResult.getResponseCode() ==
												BillingResponseCode.OK) {
											for (String sku : purchase.getSkus()) {
												setSkuState(sku,
														SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
											}
										}
									});
						}
					} else {
						Log.e(TAG, "Invalid signature on purchase. Check to make " +
								"sure your public key is correct.");
					}
				}else{
					for(String sku : purchase.getSkus()){
						Log.e(TAG, sku + " PurchaseState is not PURCHASED");
					}
					setSkuStateFromPurchase(purchase);
				}
			}
		} else {
			Log.d(TAG, "Empty purchase list.");
		}
		// Runs only for refreshes. An onPurchasesUpdated call passes null, so nothing is reset.
		if (skusToUpdate != null) {
			for (String sku : skusToUpdate) {
				if (!HandledSkuList.contains(sku)) {
					setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
				}
			}
		}
	}

	private boolean isSignatureValid(Purchase purchase) {
		// Hands the raw purchase JSON and the signature from Play to Security.verifyPurchase. Only
		// a true result lets the purchase continue.
		return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
	}

	/**
	 * Maps Play purchase states onto SkuState for each SKU of the purchase, skipping unknown SKUs.
	 * It uses postValue because billing callbacks may reach it from any thread.
	 */
	private void setSkuStateFromPurchase(Purchase purchase) {
		for(String sku : purchase.getSkus()) {
			MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
			if (null == skuStateLiveData) {
				Log.e(TAG, "Unknown SKU " + sku
						+ ". Check to make sure SKU matches SKUS in the Play developer console.");
				continue;
			}

			switch (purchase.getPurchaseState()) {
				case Purchase.PurchaseState.PURCHASED:
					if (purchase.isAcknowledged()) {
						skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
					} else {
						skuStateLiveData.postValue(SkuState.SKU_STATE_PURCHASED);
					}
					break;
				case Purchase.PurchaseState.PENDING:
					skuStateLiveData.postValue(SkuState.SKU_STATE_PENDING);
					break;
				case Purchase.PurchaseState.UNSPECIFIED_STATE:
					skuStateLiveData.postValue(SkuState.SKU_STATE_UNPURCHASED);
					break;
				default:
					Log.e(TAG, "Purchase in unknown state: " + purchase.getPurchaseState());
			}
		}
	}
	/**
	 * Sets a single SKU's state and logs instead of creating an entry when the SKU is unknown.
	 */
	private void setSkuState(String sku, SkuState skuState) {
		MutableLiveData<SkuState> skuStateLiveData = skuStateMap.get(sku);
		if (skuStateLiveData == null) {
			Log.e(TAG, "Unknown SKU " + sku + ". Check to make sure SKU matches SKUS in the Play developer console.");
		} else {
			skuStateLiveData.postValue(skuState);
		}
	}
	@Override
	public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
		int responseCode = billingResult.getResponseCode();
		String debugMessage = billingResult.getDebugMessage();
		switch (responseCode) {
			case BillingResponseCode.OK:
				Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				if (skuDetailsList == null || skuDetailsList.isEmpty()) {
					Log.e(TAG, "onSkuDetailsResponse: " +
							"Found null or empty SkuDetails. " +
							"Check to see if the SKUs you requested are correctly published " +
							"in the Google Play Console."
					);
				} else {
					for (SkuDetails skuDetails : skuDetailsList) {
						String sku = skuDetails.getSku();
						MutableLiveData<SkuDetails> detailsMutableLiveData = skuDetailsLiveDataMap.get(sku);
						if (null != detailsMutableLiveData) {
							detailsMutableLiveData.postValue(skuDetails);
						} else {
							Log.e(TAG, "Unknown sku: " + sku);
						}
					}
				}
				break;
			case BillingResponseCode.SERVICE_DISCONNECTED:
			case BillingResponseCode.SERVICE_UNAVAILABLE:
			case BillingResponseCode.BILLING_UNAVAILABLE:
			case BillingResponseCode.ITEM_UNAVAILABLE:
			case BillingResponseCode.DEVELOPER_ERROR:
			case BillingResponseCode.ERROR:
				Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				break;
			case BillingResponseCode.USER_CANCELED:
				Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
				break;
			default:
				Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
		}
		// A successful response stores the current elapsed time. Any failure stores the same
		// negative value the field starts with.
		if (responseCode == BillingResponseCode.OK) {
			skuDetailsResponseTime = SystemClock.elapsedRealtime();
		} else {
			skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;
		}
	}

	/**
	 * Four hours in milliseconds: 4 × 60 × 60 × 1000 = 14,400,000.
	 */
	private static final long SKU_DETAILS_REQUERY_TIME = 4L * 60L * 60L * 1000L;
	private long skuDetailsResponseTime = -SKU_DETAILS_REQUERY_TIME;

	public void launchBillingFlow(String sku, String... upgradeSkusVarargs) {
		// sku must be a key of skuDetailsLiveDataMap, meaning one of INAPP_SKUS, because the map
		// entry is dereferenced directly.
		SkuDetails skuDetails = skuDetailsLiveDataMap.get(sku).getValue();
		if (null != skuDetails) {
			// The upgrade path runs only when replacement SKUs are given; gooleIAPBuyProduct
			// passes none. It finds owned subscriptions holding any listed SKU and adds each
			// purchase only once.
			if (upgradeSkusVarargs != null && upgradeSkusVarargs.length > 0) {
				billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
						(billingResult, purchasesList) -> {
							List<Purchase> compatPurchases = new LinkedList<>();
							if (billingResult.getResponseCode() != BillingResponseCode.OK) {
								Log.e(TAG, "Problem getting purchases: " + billingResult.getDebugMessage());
							} else if (purchasesList != null) {
								for (Purchase purchase : purchasesList) {
									for(String upgradeSku :upgradeSkusVarargs){
										for(String hasSku : purchase.getSkus()) {
											if (hasSku.equals(upgradeSku) && !compatPurchases.contains(purchase)) {
												compatPurchases.add(purchase);
											}
										}
									}
								}
							}

							BillingFlowParams.Builder billingParamsBuilder = BillingFlowParams.newBuilder();
							billingParamsBuilder.setSkuDetails(skuDetails);

							// Exactly one matching subscription starts the flow as a replacement,
							// using its token. With zero matches nothing is launched, and with
							// several it is only logged.
							switch (compatPurchases.size()) {
								case 1:
									Purchase upgradePurchase = compatPurchases.get(0);
									BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
											.setOldSkuPurchaseToken(upgradePurchase.getPurchaseToken())
											.build();
									billingParamsBuilder.setSubscriptionUpdateParams(subscriptionUpdateParams);

									BillingResult launchBillingFlowResult =
											billingClient.launchBillingFlow(instance, billingParamsBuilder.build());
									if (launchBillingFlowResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
										billingFlowInProcess.postValue(true);
									} else {
										Log.e(TAG, "Billing failed: + " + launchBillingFlowResult.getDebugMessage());
									}
									break;
								case 0:
									break;
								default:
									Log.e(TAG, compatPurchases.size() +
											" subscriptions subscribed to. Upgrade not possible.");
							}
						});
			} else {

				// The plain purchase path. A non-OK launch result is only logged, and the actual
				// purchase outcome arrives later in onPurchasesUpdated.
				BillingFlowParams.Builder billingParamsBuilder = BillingFlowParams.newBuilder();
				billingParamsBuilder.setSkuDetails(skuDetails);
				BillingResult launchBillingFlowResult =
						billingClient.launchBillingFlow(this, billingParamsBuilder.build());
				if (launchBillingFlowResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					billingFlowInProcess.postValue(true);
				} else {
					Log.e(TAG, "Billing failed: + " + launchBillingFlowResult.getDebugMessage());
				}
			}
		} else {
			Log.e(TAG, "SkuDetails not found for: " + sku);
		}
	}

	/**
	 * paySuccess runs before the consume is sent, so the server is notified even if consumption
	 * fails. A failed consume leaves the purchase owned, so the next refreshPurchasesAsync
	 * consumes it again and calls paySuccess again.
	 */
	private void consumePurchase(Purchase purchase) {
		if (purchaseConsumptionInProcess.contains(purchase)) {
			return;
		}
		paySuccess();
		purchaseConsumptionInProcess.add(purchase);

		billingClient.consumeAsync(
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build(),
				(billingResult, purchaseToken) -> {
					// The purchase is removed from the guard set before the result is checked, so
					// a retry is possible after both success and failure.
					purchaseConsumptionInProcess.remove(purchase);
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						Log.d(TAG, "Consumption successful. Delivering entitlement.");
						for (String sku : purchase.getSkus()) {
							// Returning the SKUs to unpurchased shows the consumable can be bought
							// again.
							setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
						}
					} else {
						Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
					}
					Log.d(TAG, "End consumption flow.");
				});
	}
	/**
	 * Does the same as the inline branch in processPurchaseList and marks the SKUs acknowledged
	 * only on an OK response.
	 */
	public void acknowledgePurchase(Purchase purchase) {
		billingClient.acknowledgePurchase(
				AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				billingResult -> {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						for (String sku : purchase.getSkus()) {
							setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
						}
					}
				});
	}
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getGLSurfaceView() != null)
        {
        	getGLSurfaceView().setMultipleTouchEnabled(false);
        }
        // Set before any initialization so static helpers and callbacks can use the activity.
        instance = this;
        FunctionUtil.getInstance().getkey(this);

		try {
			// All SDK, login and billing setup waits for both permissions. If either is missing,
			// permissions are requested with code 1 and setup continues in
			// onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)// 检测是否有权限
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)// 检测是否有权限
					== PackageManager.PERMISSION_GRANTED){
				initGoogleSdk();
				initQkNotifiers();
				initGoogleIAP(BASE64_PUBLIC_KEY,PRODCUT_IDS);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}catch (Exception e){
			// Any failure during setup is treated like a missing permission and requests again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
        // Runs on every path, even when SDK setup has been deferred to the permission callback.
        nativeInit(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
    protected void onResume() {
        super.onResume();
        TalkingDataGA.onResume(this);
		// Returning to the activity while a payment is still unconfirmed is reported to the game
		// as a cancellation. The flag is cleared first so the report is sent only once.
		if (isPayBegan)
		{
			isPayBegan = false;
			JSONObject payCanceld = new JSONObject();
			try {
				payCanceld.put("name", "payCanceld");
			} catch (JSONException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			final String payCanceldJsoString = payCanceld.toString();
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeJavaCallCppBridge(payCanceldJsoString);
				}
			});
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalkingDataGA.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared so static callers such as getDeviceParams fall back to their defaults once the
        // activity is gone.
        instance = null;
        super.onDestroy();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// callbackManager is created only in initQkNotifiers, so this relies on setup having run.
		// Every result is handed to Facebook first, whatever its request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// Google sign-in results are matched by GOOGLESIGN_IN, the code loginGameGoogle starts
			// the sign-in with.
			case GOOGLESIGN_IN:
				super.onActivityResult(requestCode, resultCode, data);
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleGoogleSignInResult(task);
				break;
		}
	}

	public void initGoogleIAP(String key, String getproduct_ids)//google iap
	{
		// Maps the game's charge ids to Play SKUs, so quickPayBegan with chargid "trssgshz04" buys
		// com.elbt.ssgshby.gp001.
		iapMap .clear();
		iapMap.put("trssgshz04","com.elbt.ssgshby.gp001");
		iapMap.put("trssgshz05","com.elbt.ssgshby.gp002");
		iapMap.put("trssgshz06","com.elbt.ssgshby.gp003");
		iapMap.put("trssgshz07","com.elbt.ssgshby.gp004");
		iapMap.put("trssgshz08","com.elbt.ssgshby.gp005");
		iapMap.put("trssgshz09","com.elbt.ssgshby.gp006");
		iapMap.put("trssgshz10","com.elbt.ssgshby.gp007");
		iapMap.put("trssgshz11","com.elbt.ssgshby.gp008");
		iapMap.put("trssgshz12","com.elbt.ssgshby.gp009");
		iapMap.put("trssgshz13","com.elbt.ssgshby.gp010");
		iapMap.put("trssgshz14","com.elbt.ssgshby.gp011");
		iapMap.put("trssgshz15","com.elbt.ssgshby.gp012");
		iapMap.put("trssgshz16","com.elbt.ssgshby.gp013");
		iapMap.put("trssgshz17","com.elbt.ssgshby.gp014");
		iapMap.put("trssgshz18","com.elbt.ssgshby.gp015");
        Log.i(TAG, "IAB=== initIAB called.");
		AllProductIds = new ArrayList<String>();
        // String.split never returns null. With PRODCUT_IDS it returns fifteen entries, so the
        // error branch runs only for other input.
        String[] arr = getproduct_ids.split("#");
        if (null == arr || arr.length == 0) {
            complain("arr is null or empty");
        }
        else{
            for (int i = 0; i < arr.length; i++) {
                AllProductIds.add(arr[i]);
            }
        }

        // Set even when the id list is empty, so purchases are allowed after any call.
        iap_is_ok = true;
	}

	private void handleFBSignInResult(String uid, String token)
	{
		// Builds the same loginSuccess message as Google sign-in, with uuid and userName both
		// "FB_" plus the Facebook user id, and the access token as utoken.
		JSONObject loginSuccess = new JSONObject();
		try {
			usrId = "FB_" + uid;
			Log.d(TAG,"facebook loginSuccess usrId = " + usrId);
			loginSuccess.put("name", "loginSuccess");
			loginSuccess.put("uuid", usrId);
			loginSuccess.put("userName", usrId);
			loginSuccess.put("utoken", token);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		final String loginSuccessJsoString = loginSuccess.toString();
		// The engine is called only on its GL thread, so the string is built here and posted
		// there.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeJavaCallCppBridge(loginSuccessJsoString);
			}
		});
	}

	private  void  handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask)
	{
		try {
			// Throws ApiException when sign-in failed or was cancelled. That case is only logged,
			// and the game receives no message.
			GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
			Log.e(TAG,acct.getId()+"-");
			JSONObject loginSuccess = new JSONObject();
			try {
				usrId = "GP_" + acct.getId();
				Log.d(TAG,"google loginSuccess usrId = " + usrId);
				loginSuccess.put("name", "loginSuccess");
				loginSuccess.put("uuid", usrId);
				loginSuccess.put("userName", usrId);
				// The ID token exists because initGoogleSdk asked for one with requestIdToken.
				loginSuccess.put("utoken", acct.getIdToken());
			} catch (JSONException e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			final String loginSuccessJsoString = loginSuccess.toString();
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeJavaCallCppBridge(loginSuccessJsoString);
				}
			});
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	/**
	 * 申请权限结果的回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults  获取的权限集合：0，允许    -1，拒绝
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result, READ_PHONE_STATE, is checked. If granted, the same setup as in
		// onCreate runs; if denied, the process exits.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //用户允许权限
			initGoogleSdk();
			initQkNotifiers();
			initGoogleIAP(BASE64_PUBLIC_KEY,PRODCUT_IDS);
		} else {
			//用户拒绝权限
			System.exit(0);
			finish();
		}
	}

	/**
	 * Type codes: 0 builds a query string, 1 gives the platform, 2 the package name, 3 the
	 * installed versionName ("1.0" when unavailable), 4 an empty string, and 5 "1" when telephony
	 * is present and "000000" otherwise. Unknown codes return "".
	 */
	public static String getDeviceParams(int type) {
		switch (type) {
			case 0: // build_info
				StringBuilder builder = new StringBuilder();
				if(TRGame.instance != null)
				{
					builder.append("platform=android");
					builder.append("&package_name=").append(TRGame.instance.getPackageName());
					builder.append("&system_version=").append(Build.VERSION.RELEASE);
					try {
						// The model is URL-encoded so spaces become "+". A model "Pixel 5" is sent
						// as "Pixel+5", which keeps the '&'-separated pairs intact.
						builder.append("&device_model=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
						builder.append("&manufacturer=").append(Build.MANUFACTURER);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							builder.append("&serial=").append(Build.SERIAL);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				String result = builder.toString();
				Log.d("getDeviceParams", "result=" + result);
				return result;
			case 1: // platform
				return "android";
			case 2: // pkg_name
			{
				if(TRGame.instance != null)
				{
					Log.d("getDeviceParams", "packageName is " + TRGame.instance.getPackageName());
					return TRGame.instance.getPackageName();
				}
				else
				{
					return "";
				}
			}
			case 3: // version_code
			{
				String versionName = "1.0";
				if(TRGame.instance != null)
				{
					try {
						PackageManager manager = TRGame.instance.getPackageManager();
						PackageInfo info = manager.getPackageInfo(TRGame.instance.getPackageName(), 0);
						versionName = info.versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				return versionName;
			}
			case 4: //version_name
				return "";
			case 5: //ifPhone
			{
				if (TRGame.instance == null) {
					return "000000";
				}
				PackageManager packageManager = TRGame.instance.getPackageManager();
				boolean isPhone = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
				if(isPhone)
				{
					return "1";
				}
				return "000000";
			}
		}

		return "";
    }

	public static int getQuickChanelTypes()	{
		// Returns 1 while the activity exists and 0 otherwise.
		if(instance != null) {
			return 1;
		}

		return 0;
	}

	public static void  GetHeaderImg() {
		Log.d("GetHeaderImg","");
	}

    private void initGoogleSdk()
    {
		// The Facebook app id must be set before sdkInitialize.
		FacebookSdk.setApplicationId(FBAPPID);
		FacebookSdk.sdkInitialize(this);
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.server_client_id))
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		// Builds the SKU lists and the auto-consume set before the billing client starts, because
		// its callbacks read them.
		knownInappSKUs = Arrays.asList(INAPP_SKUS);
		knownSubscriptionSKUs =
				new ArrayList<String>();
		knownAutoConsumeSKUs = new HashSet<String>();
		knownAutoConsumeSKUs.addAll(Arrays.asList(autoConsumeSKUs));

		// Pending purchases are enabled and this activity receives purchase updates.
		// startConnection returns at once, and the result arrives in onBillingSetupFinished.
		billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
		billingClient.startConnection(this);

		// Fills the SKU state maps that processPurchaseList and onSkuDetailsResponse look up.
		initializeLiveData();
    }

	public void loginGameGoogle() {
		// mGoogleSignInClient exists only after initGoogleSdk. The result returns to
		// onActivityResult under GOOGLESIGN_IN.
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, GOOGLESIGN_IN);
		Log.d(TAG,"doGoogleSDKLogin");
	}

	public void loginGameFacebook() {
		// The result goes through callbackManager in onActivityResult to the callback registered
		// in initQkNotifiers.
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
	}

	public void gooleIAPBuyProduct(String buyProductCode)//google iap
	{
		// Until initGoogleIAP has run, purchase requests are ignored without any message to the
		// game.
		if(!iap_is_ok) {
			return;
		}
		if (iap_is_ok) {
			Log.d(TAG, "iap begin product code :" + buyProductCode);
			launchBillingFlow(buyProductCode);
		} else {
			Log.d(TAG,
					"GooglePlay init fail,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");

		}
	}

	/**
	 * Expects the keys cpOrderID, utoken and chargid. isPayBegan is set before the flow starts so
	 * that onResume can report an interrupted payment.
	 */
	public void quickPayBegan(JSONObject kwargs) throws JSONException{
		Log.d(TAG,"doPay");
		Log.d(TAG,kwargs.toString());
		try {
			mOrderId = kwargs.getString("cpOrderID");// CP自行生成的订单号
			usrToken = kwargs.getString("utoken");
			chargdid = kwargs.getString("chargid");
			isPayBegan = true;
			gooleIAPBuyProduct(iapMap.get(chargdid));
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG,"doPay e");
		}
	}

    public void quickquitGame() {
	}

    public void setUsersDataToQuick(JSONObject kwargs) throws JSONException{
    }

	private void complain(String message) {
		Log.e(TAG, message + " error has occurred");
	}

    private void initQkNotifiers() {
        // Must run before any activity result arrives, because onActivityResult calls
        // callbackManager directly.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
						Log.e(TAG,"登录成功");
                        String userId = loginResult.getAccessToken()
                                .getUserId();
						handleFBSignInResult(userId,loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {
						Log.e(TAG,"登录取消");
					}

                    @Override
                    public void onError(FacebookException error) {
						Log.e(TAG,"登录错误");
                    }
                });
    }

    /**
     * Sends the order id, package name and game token to the server, with validateCode set to the
     * MD5 hex of the concatenated sign string. The request runs on a new thread so the network
     * call stays off the UI thread.
     */
    private void paySuccess() {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("payid", mOrderId);
		String packageName = FunctionUtil.getInstance().PackageName;
		dataMap.put("gamePackage", packageName);
		dataMap.put("gameToken", usrToken);
		String signRaw = "payid=" + mOrderId + "&gamePackage=" + packageName + "YOUR_SIGN_SUFFIX";
		signRaw = "YOUR_SIGN_PREFIX" + signRaw;
		String signString = go_nmd5(signRaw);
		dataMap.put("validateCode", signString);
		final Map<String, String> finalMap = dataMap;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = HttpUtils.sendPostMessage(finalMap, "utf-8");
				Log.d(TAG, "paySuccess is :" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					// Only code 1 is treated as confirmed. It clears isPayBegan and tells the game
					// "paySuccess" with the order id as cpordigs. Any other code, or a response
					// that cannot be parsed, is only logged.
					if (code == 1) {
						isPayBegan = false;
						//验证成功
						JSONObject paySuccessJson = new JSONObject();
						try {
							paySuccessJson.put("name", "paySuccess");
							paySuccessJson.put("cpordigs", mOrderId);
						} catch (JSONException e) {
							e.printStackTrace();
							throw new RuntimeException(e);
						}
						final String payGoodsJsoString = paySuccessJson.toString();
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								nativeJavaCallCppBridge(payGoodsJsoString);
							}
						});
					}
				} catch (Exception err) {
					Log.d(TAG, err.getLocalizedMessage());
					err.printStackTrace();
				}
			}
		}).start();
	}

	private static String getPayLoad(String orderID)
	{
		// Appends a fixed suffix to the order id to form the expected developer payload.
		return orderID + "PayLoad!@#$%";
	}

	/**
	 * Returns true only when the purchase's developer payload exactly equals getPayLoad(orderID);
	 * a null payload gives false.
	 */
	boolean verifyDeveloperPayload(String orderID, Purchase purchase) {
		String orderIDPayLoad = purchase.getDeveloperPayload();
		String simOrderIDPayLoad = getPayLoad(orderID);
		if(simOrderIDPayLoad.equals(orderIDPayLoad))
			return true;
		return false;
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and returns 32 lowercase hex characters, two per byte.
	 */
	public static String go_nmd5(String inStr) {
		MessageDigest md5 = null;
		byte[] digest = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			digest = md5.digest(inStr.getBytes("UTF-8"));

		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("NoSuchAlgorithmException", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UnsupportedEncodingException", e);
		}

		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking with 0xFF turns signed bytes into 0–255; for example -1 becomes 255, which
			// gives "ff".
			int i = b & 0xFF;
			// toHexString drops leading zeros, so values below 0x10 get a '0' prefix. Byte 0x0A
			// gives "0a" rather than "a".
			if (i < 0x10) {
				sb.append(0);
			}
			sb.append(Integer.toHexString(i));
		}
		return sb.toString();
	}
}
