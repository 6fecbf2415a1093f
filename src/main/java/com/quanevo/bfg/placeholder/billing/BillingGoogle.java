/*
 * Connects the game to Google Play billing. onCreate builds the client and starts connecting, and
 * purchase looks up the product's details before opening the purchase screen. Both a purchase
 * result and a query of owned products end in handlePurchases, which acknowledges new purchases
 * and hands the purchased ids to unlock. The client is ended on DESTROY, and setup and
 * disconnection are only logged, with no retry.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play's store, through the Play Billing Library: connected while the activity lives.
 */
public class BillingGoogle extends Billing implements PurchasesUpdatedListener, BillingClientStateListener
{
	/**
	 * Made in onCreate, so the other methods need CREATE to have arrived first.
	 */
	private BillingClient m_Client;

	@Override
	protected void onCreate()
	{
		// enablePendingPurchases lets the store report purchases still awaiting payment;
		// handlePurchases skips them until they are PURCHASED.
		m_Client = BillingClient.newBuilder(m_Activity).setListener(this).enablePendingPurchases().build();
		m_Client.startConnection(this);
	}

	@Override
	protected void onDestroy()
	{
		m_Client.endConnection();
	}

	@Override
	public void onBillingSetupFinished(BillingResult result)
	{
		Log.v(TAG, "setup: " + result.getResponseCode() + " " + result.getDebugMessage());
	}

	@Override
	public void onBillingServiceDisconnected()
	{
		Log.v(TAG, "disconnected");
	}

	@Override
	public void getPurchases()
	{
		QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP).build();
		// The reply arrives later through this callback, after getPurchases has returned; a failed
		// query is only logged.
		m_Client.queryPurchasesAsync(params, (result, purchases) -> {
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				handlePurchases(purchases);
			} else {
				Log.v(TAG, "queryPurchases: " + result.getResponseCode());
			}
		});
	}

	@Override
	public void purchase(String sku, String payload)
	{
		QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
				.setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build();
		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
				.setProductList(Collections.singletonList(product)).build();
		m_Client.queryProductDetailsAsync(params, (result, details) -> {
			// An empty list means the store knows no such product. Either way nothing is shown and
			// the caller is not told.
			if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
				Log.v(TAG, "product " + sku + ": " + result.getResponseCode());
				return;
			}
			BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
					.setProductDetails(details.get(0)).build();
			// Only the first details entry is used, since the request named a single product.
			m_Client.launchBillingFlow(m_Activity, BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(Collections.singletonList(productParams)).build());
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
	{
		// OK with a null list is treated like a failure, and a cancelled purchase arrives here as
		// a non-OK code that is only logged.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			handlePurchases(purchases);
		} else {
			Log.v(TAG, "purchase: " + result.getResponseCode());
		}
	}

	/** Acknowledges what is not yet acknowledged, and unlocks with the products bought. */
	private void handlePurchases(List<Purchase> purchases)
	{
		List<String> skus = new ArrayList<>();
		for (Purchase purchase : purchases) {
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				continue;
			}
			// The acknowledgement runs asynchronously and its result is only logged, so the unlock
			// below does not wait for it.
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken()).build();
				m_Client.acknowledgePurchase(params,
						result -> Log.v(TAG, "acknowledge: " + result.getResponseCode()));
			}
			// One purchase can hold several product ids, so all of them are added.
			skus.addAll(purchase.getProducts());
		}
		unlock(skus);
	}
}
