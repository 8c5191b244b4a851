/*
 * Wraps the Play Billing client in static state so callers can connect, load in-app product
 * details, launch purchases, reconcile owned purchases and finish them, with every outcome
 * reported through one WalletCallback. init must reach onReady before querySKU is called, and
 * querySKU must fill the cached product list before purchaseSKU can find a product by id.
 * Purchases from the purchase listener and from queryPurchases both go through handlePurchases,
 * which either only reports them or, with auto-acknowledge on, acknowledges or consumes them
 * depending on the product id prefix. A shared counter tracks how many queried purchases are
 * unfinished, so onQueryPurchaseFinish fires once after the last one.
 */
package org.sellelin;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GoogleWallet
{
    /**
     * Every method has an empty default body, so callers override only the events they need;
     * onError receives one of the STATE_ values as the failing stage, then a response code and
     * debug text.
     */
    public static class WalletCallback
    {
        public void onReady() {}
        public void onSKUDetail(ArrayList<ProductDetails> detail) {}
        public void onPurchaseSuccessed(Purchase purchase, String obfuscatedAccountId, String obfuscatedProfileId) {}
        public void onPurchasePending(Purchase purchase, String obfuscatedAccountId, String obfuscatedProfileId) {}
        public void onPurchaseCanceled() {}
        public void onQueryPurchaseFinish() {}
        public void onAcknowledgeSuccessed(Purchase purchase, String obfuscatedAccountId, String obfuscatedProfileId) {}
        public void onAcknowledgeManual(int code, Purchase purchase, String obfuscatedAccountId, String obfuscatedProfileId) {}
        public void onError(int state, int code, String debug) {}
    }

	public static int STATE_INIT = 1;
	public static int STATE_QUERY = 2;
	public static int STATE_PURCHASE = 3;
	public static int STATE_ACKNOWLEDGE = 4;

	/**
	 * The client and callback are static, so there is one billing session per process; release and
	 * a service disconnect both clear them.
	 */
	private static BillingClient m_BillingClient;
	private static WalletCallback mCallback;

	/**
	 * Filled only by a successful querySKU; purchaseSKU searches this list, so a product must be
	 * queried before it can be bought.
	 */
	private static final ArrayList<ProductDetails> m_arySKUDetails = new ArrayList<ProductDetails>();

	/**
	 * When false, handlePurchases reports purchases but leaves acknowledging or consuming them to
	 * the caller, for example through acknowledgeManual.
	 */
	private static boolean m_isAutoAcknowledge = false;

	/**
	 * Purchases from the last queryPurchases result not yet handled; handlePurchaseDone counts it
	 * down. It stays zero for purchases arriving from a live purchase flow, so those never raise
	 * onQueryPurchaseFinish.
	 */
	private static int m_iPurchaseInQuery = 0;

	public static void init(Activity activity, WalletCallback callback)
	{
		// A connected client is reused: cached details and the counter are reset and onReady is
		// raised at once without reconnecting; a client in any other state is ended and rebuilt.
		if (m_BillingClient != null)
		{
			if (m_BillingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED)
			{
				m_arySKUDetails.clear();
				m_iPurchaseInQuery = 0;
				if (mCallback != null) mCallback.onReady();

				return;
			}
			else
			{
				m_BillingClient.endConnection();
				m_BillingClient = null;
			}
		}

		mCallback = callback;

		// Pending one-time purchases are enabled, so PENDING purchases reach handlePurchases and
		// are reported through onPurchasePending.
		m_BillingClient = BillingClient.newBuilder(activity)
			.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
			.setListener((billingResult, purchases) -> 
			{
				// Results of launchBillingFlow arrive here: OK with a list goes to
				// handlePurchases, USER_CANCELED becomes onPurchaseCanceled, and every other code,
				// including ITEM_ALREADY_OWNED which is also logged, becomes a STATE_PURCHASE
				// error.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
				{
					handlePurchases(purchases);
				} 
				else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
				{
					if (mCallback != null) mCallback.onPurchaseCanceled();
				} 
				else
				{
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
						Log.i("GoogleWallet", "ITEM_ALREADY_OWNED");
					}
					// Handle any other error codes.
					if (mCallback != null) mCallback.onError(STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			})
			.build();

		m_BillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
				{
					// Reset so that a count left from an earlier query cannot hold back
					// onQueryPurchaseFinish.
					m_iPurchaseInQuery = 0;
					if (mCallback != null) mCallback.onReady();
				}
				else
				{
					if (mCallback != null) mCallback.onError(STATE_INIT, billingResult.getResponseCode(), billingResult.getDebugMessage());
				}
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				// The error is reported before the callback is dropped; afterwards the client is
				// null, so every later call fails with "no init" until init runs again.
				if (mCallback != null) mCallback.onError(STATE_INIT, 0, "Billing Service Disconnected");

				m_arySKUDetails.clear();
				m_BillingClient = null;
				mCallback = null;
			}
		});
	}

	public static void release()
	{
		m_arySKUDetails.clear();
		mCallback = null;

		if (m_BillingClient != null)
		{
			m_BillingClient.endConnection();
			m_BillingClient = null;
		}
	}

	private static void handlePurchases(List<Purchase> purchases)
	{
		if (m_BillingClient == null) 
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
			return;
		}

		if (purchases == null) return;

		for (Purchase purchase : purchases) 
		{
			AccountIdentifiers identifiers = purchase.getAccountIdentifiers();

			// When the purchase carries no account identifiers, both ids are passed on as empty
			// strings.
			String accountid = identifiers != null ? identifiers.getObfuscatedAccountId() : "";

			String profileid = identifiers != null ? identifiers.getObfuscatedProfileId() : "";

			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
			{
				Log.i("GoogleWallet", "---------------------------------------------------------------------------");
				Log.i("GoogleWallet", purchase.getOriginalJson());
				Log.i("GoogleWallet", purchase.getSignature());
				Log.i("GoogleWallet", "---------------------------------------------------------------------------");

				if (mCallback != null)
				{
					mCallback.onPurchaseSuccessed(purchase, accountid, profileid);
                    // Without auto-acknowledge the purchase counts as finished as soon as it is
                    // reported.
                    if (!m_isAutoAcknowledge) handlePurchaseDone();
				}

				if (m_isAutoAcknowledge)
				{
					if (!purchase.isAcknowledged()) 
					{
						// Products prefixed with "sku_nc_" are acknowledged, all others are consumed
						boolean isSubSKU = false;
						// Only the first product id decides: ids starting with "sku_nc_" are
						// acknowledged and stay owned, all others are consumed so they can be
						// bought again.
						if (purchase.getProducts().get(0).startsWith("sku_nc_")) { isSubSKU = true; }

						if (isSubSKU)
						{
							AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();

							// Acknowledge and consume are asynchronous, so handlePurchaseDone runs
							// in their callbacks; onQueryPurchaseFinish therefore waits for the
							// last completion, whether it succeeded or failed.
							m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> 
							{
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
								{
									if (mCallback != null) mCallback.onAcknowledgeSuccessed(purchase, accountid, profileid);
								} 
								else
								{
									if (mCallback != null) mCallback.onError(STATE_ACKNOWLEDGE, billingResult.getResponseCode(), billingResult.getDebugMessage());
								}
								handlePurchaseDone();
							});
						}
						else
						{
							ConsumeParams consumeParams = ConsumeParams.newBuilder()
								.setPurchaseToken(purchase.getPurchaseToken())
								.build();

							m_BillingClient.consumeAsync(consumeParams, (billingResult, s) -> 
							{
								if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
								{
									if (mCallback != null) mCallback.onAcknowledgeSuccessed(purchase, accountid, profileid);
								} 
								else
								{
									if (mCallback != null) mCallback.onError(STATE_ACKNOWLEDGE, billingResult.getResponseCode(), billingResult.getDebugMessage());
								}
								handlePurchaseDone();
							});
						}
					} 
					else
					{
						// An already acknowledged purchase is reported as acknowledged without
						// another request.
						if (mCallback != null) mCallback.onAcknowledgeSuccessed(purchase, accountid, profileid);
						handlePurchaseDone();
					}
				}
			}
			else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
			{
				if (mCallback != null) mCallback.onPurchasePending(purchase, accountid, profileid);
				handlePurchaseDone();
			}
			else
			{
				// Purchase state unspecified
				handlePurchaseDone();
			}
		}
	}

	private static void handlePurchaseDone()
	{
		// The guard keeps the counter from going negative outside a query. Example: a query
		// returns 3 purchases, the count goes 3 to 2 to 1 to 0, and only the third call raises
		// onQueryPurchaseFinish.
		if (m_iPurchaseInQuery > 0)
		{
			m_iPurchaseInQuery--;
			if (m_iPurchaseInQuery == 0)
			{
				if (mCallback != null) mCallback.onQueryPurchaseFinish();
			}
		}
	}

	public static void setAutoAcknowledge(boolean enable)
	{
		m_isAutoAcknowledge = enable;
	}

	public static void queryPurchases()
	{
		if (m_BillingClient == null) 
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
			return;
		}

		QueryPurchasesParams.Builder params = QueryPurchasesParams.newBuilder();
		// Only INAPP purchases are queried, so subscriptions are not reconciled here.
		params.setProductType(BillingClient.ProductType.INAPP);
		QueryPurchasesParams queryPurchasesParams = params.build();

		m_BillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> 
		{
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) 
			{
				// The count must be set before handlePurchases because that call can count down
				// synchronously (pending, unspecified or non-auto purchases); an empty list
				// reports the finish at once.
				m_iPurchaseInQuery = list.size();

				if (m_iPurchaseInQuery != 0)
				{
					handlePurchases(list);
				}
				else
				{
					if (mCallback != null) mCallback.onQueryPurchaseFinish();
				}
			}
			else
			{
				if (mCallback != null) mCallback.onError(STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
			}
		});
	}

	public static void querySKU(ArrayList<String> listSKU)
	{
		if (m_BillingClient == null)
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no init");
			return;
		}

		// Unlike queryPurchases, this method and purchaseSKU also check isReady, so a client that
		// exists but has not finished setup reports "no ready".
		if (!m_BillingClient.isReady())
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_QUERY, "GoogleWallet no ready");
			return;
		}

		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String sku : listSKU)
		{
			products.add(QueryProductDetailsParams.Product.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.setProductId(sku)
				.build());
		}

		QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder();
		params.setProductList(products);
		QueryProductDetailsParams queryProductDetailsParams = params.build();

		m_BillingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsResult) ->
		{
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{
				// A successful result replaces the whole cache, so ids the store does not return
				// are absent and purchaseSKU reports "SKU not found" for them; the callback gets
				// the cached list object itself.
				m_arySKUDetails.clear();
				m_arySKUDetails.addAll(productDetailsResult.getProductDetailsList());
				if (mCallback != null) mCallback.onSKUDetail(m_arySKUDetails);
			}
			else
			{
				if (mCallback != null) mCallback.onError(STATE_QUERY, billingResult.getResponseCode(), billingResult.getDebugMessage());
			}
		});
	}

	public static void purchaseSKU(Activity activity, String sku, String accountid, String profileid)
	{
		if (m_BillingClient == null) 
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_PURCHASE, "GoogleWallet no init");
			return;
		}

		if (!m_BillingClient.isReady())
		{
			if (mCallback != null) mCallback.onError(STATE_INIT, STATE_PURCHASE, "GoogleWallet no ready");
			return;
		}

		ProductDetails product = null;

		// Linear search; the first detail whose product id equals sku is used.
		for (ProductDetails detail : m_arySKUDetails)
		{
			if (detail.getProductId().equals(sku)) 
			{
				product = detail;
				break;
			}
		}

		if (product == null)
		{
			if (mCallback != null) mCallback.onError(STATE_PURCHASE, 0, "SKU not found");
			return;
		}

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		BillingFlowParams.ProductDetailsParams.Builder param = BillingFlowParams.ProductDetailsParams.newBuilder();
		param.setProductDetails(product);
		productDetailsParamsList.add(param.build());

		BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();
		// These ids come back in the purchase's account identifiers, which handlePurchases passes
		// to every purchase callback.
		billingFlowParams.setObfuscatedAccountId(accountid);
		billingFlowParams.setObfuscatedProfileId(profileid);
		billingFlowParams.setProductDetailsParamsList(productDetailsParamsList);

		// The returned result only tells whether the flow could start; the purchase outcome
		// arrives later in the listener set in init.
		BillingResult billingResult = m_BillingClient.launchBillingFlow(activity, billingFlowParams.build());
		if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
		{
			if (mCallback != null) mCallback.onError(STATE_PURCHASE, billingResult.getResponseCode(), billingResult.getDebugMessage());
		}
	}

	public static void acknowledgeManual(boolean forceConsume, String data, String signature)
	{
		if (m_BillingClient == null)
		{
			if (mCallback != null) mCallback.onError(STATE_ACKNOWLEDGE, 0, "GoogleWallet no init");
			return;
		}

		if (!m_BillingClient.isReady())
		{
			if (mCallback != null) mCallback.onError(STATE_ACKNOWLEDGE, 0, "GoogleWallet no ready");
			return;
		}

		try
		{
			// Rebuilds a purchase from its original JSON and signature, such as the values logged
			// in handlePurchases; malformed data throws here and ends in the catch below.
			Purchase purchase = new Purchase(data, signature);
			AccountIdentifiers identifiers = purchase.getAccountIdentifiers();

			String accountid = identifiers != null ? identifiers.getObfuscatedAccountId() : "";

			String profileid = identifiers != null ? identifiers.getObfuscatedProfileId() : "";

			// forceConsume always consumes, even an acknowledged purchase and regardless of
			// prefix; otherwise the same prefix rule as the auto path applies.
			if (forceConsume || !purchase.isAcknowledged()) 
			{
				if (!forceConsume && purchase.getProducts().get(0).startsWith("sku_nc_")) 
				{
					AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

					m_BillingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> 
					{
						if (mCallback != null) 
						{
							// Result code for the caller: 0 on OK, 1 on DEVELOPER_ERROR or
							// ITEM_NOT_OWNED, 2 for any other response.
							int state = 2;
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) state = 1;
							else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) state = 1;
							else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) state = 0;

							mCallback.onAcknowledgeManual(state, purchase, accountid, profileid);
						}
					});
				} 
				else
				{
					ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

					m_BillingClient.consumeAsync(consumeParams, (billingResult, s) -> 
					{
						if (mCallback != null) 
						{
							// For consume only ITEM_NOT_OWNED maps to 1; OK is 0 and anything else
							// 2.
							int state = 2;
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) state = 1;
							else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) state = 0;

							mCallback.onAcknowledgeManual(state, purchase, accountid, profileid);
						}
					});
				}
			}
			else
			{
				// An unforced, already acknowledged purchase needs no request and is reported as
				// code 0 directly.
				if (mCallback != null) mCallback.onAcknowledgeManual(0, purchase, accountid, profileid);
			}
		}
		catch (Exception ex)
		{
			// Parsing or request failures are only printed; no callback is raised, so the caller
			// gets no onAcknowledgeManual for this call.
			ex.printStackTrace();
		}
	}
}
