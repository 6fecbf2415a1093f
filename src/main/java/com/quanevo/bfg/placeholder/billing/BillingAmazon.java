/*
 * Connects the game to Amazon's Appstore. onCreate registers this object as the SDK's listener.
 * purchase and getPurchases only send requests, and their answers come back later through the
 * listener methods, which hand owned product ids to unlock. Only successful answers unlock
 * anything, and a failed one is only logged.
 */
package com.quanevo.bfg.placeholder.billing;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Amazon's Appstore, through its in-app purchasing SDK.
 */
public class BillingAmazon extends Billing implements PurchasingListener
{
	@Override
	protected void onCreate()
	{
		// Runs on the activity's CREATE step and registers the application context rather than the
		// activity.
		PurchasingService.registerListener(m_Activity.getApplicationContext(), this);
	}

	@Override
	public void getPurchases()
	{
		// Passing true asks for the whole purchase history rather than changes since the last
		// call, so every owned receipt comes back each time.
		PurchasingService.getPurchaseUpdates(true);
	}

	@Override
	public void purchase(String sku, String payload)
	{
		PurchasingService.purchase(sku);
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {}

	@Override
	public void onPurchaseResponse(PurchaseResponse response)
	{
		Log.v(TAG, "purchase: " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			Receipt receipt = response.getReceipt();
			// Fulfilment is reported to the store as soon as the purchase succeeds, before the
			// game unlocks.
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			unlock(Collections.singletonList(receipt.getSku()));
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
	{
		Log.v(TAG, "purchase updates: " + response.getRequestStatus());
		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			List<String> skus = new ArrayList<>();
			for (Receipt receipt : response.getReceipts()) {
				// Cancelled receipts are left out, so a cancelled unlock is not restored; if every
				// receipt is cancelled, unlock gets an empty list and does nothing.
				if (!receipt.isCanceled()) {
					skus.add(receipt.getSku());
				}
			}
			unlock(skus);
		}
	}
}
