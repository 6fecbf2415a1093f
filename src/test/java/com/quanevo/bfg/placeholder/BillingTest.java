/*
 * Checks the stores from the game's side. It covers which store a build makes, that
 * JProxy.unlockGame asks that store for the unlock product, and that only a purchased Google
 * purchase or an uncancelled Amazon receipt unlocks. A delivered unlock reaches the engine as
 * onMessage(1000) once frames are drawn, and is found again after a relaunch. Purchases are built
 * by hand and fed straight to the store's listener methods.
 */
package com.quanevo.bfg.placeholder;

import android.view.View;

import com.amazon.device.iap.internal.model.PurchaseUpdatesResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.quanevo.bfg.placeholder.billing.Billing;
import com.quanevo.bfg.placeholder.billing.BillingAmazon;
import com.quanevo.bfg.placeholder.billing.BillingGoogle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends GameHarness
{
	/**
	 * The result the Play library passes along with a delivered purchase.
	 */
	private static final BillingResult OK = BillingResult.newBuilder()
			.setResponseCode(BillingClient.BillingResponseCode.OK).build();

	@Test
	public void unlockGameBuysTheUnlockInThisBuildsStore() throws Exception
	{
		startGame();
		// m_Type is cleared before each test, so the resource decides, and here it gives the
		// Google store.
		assertTrue(activity.m_BillingService instanceof BillingGoogle);
		List<String> bought = new ArrayList<>();
		// An anonymous Billing records the id it is asked to buy, with no store behind it.
		activity.m_BillingService = new Billing() {
			@Override public void purchase(String sku, String payload) { bought.add(sku); }
			@Override public void getPurchases() {}
			@Override protected void onCreate() {}
		};
		JProxy.unlockGame();
		assertEquals(Collections.singletonList("com.quanevo.cc5.unlock"), bought);
	}

	@Test
	public void aDeliveredPurchaseUnlocksAndIsSavedForTheNextLaunch() throws Exception
	{
		startGame();
		drawFrames(1);
		BillingGoogle store = (BillingGoogle) activity.m_BillingService;
		// purchase(4) builds a purchase whose state is not PURCHASED, and handlePurchases skips
		// it.
		store.onPurchasesUpdated(OK, Collections.singletonList(purchase(4)));
		assertFalse("a pending purchase does not unlock", JProxy.isUnlocked());

		store.onPurchasesUpdated(OK, Collections.singletonList(purchase(0)));
		assertTrue(JProxy.isUnlocked());
		drawFrames(2);
		assertEquals(Collections.singletonList("onMessage(1000)"), engineCalls("onMessage"));

		controller.pause().stop().destroy();
		// Clearing the recorded engine calls lets the relaunch's onMessage be counted on its own.
		ShadowGameCoreLib.reset();
		launch();
		// No purchase is fed this time, so the unlock must come from what the first launch saved.
		assertTrue(JProxy.isUnlocked());
		Launcher.createSurface(activity.mView.m_GameViewRender);
		drawFrames(1);
		assertEquals(Collections.singletonList("onMessage(1000)"), engineCalls("onMessage"));
	}

	@Test
	public void withNoStoreTheRestoreAndAPurchaseLeaveTheGameLocked() throws Exception
	{
		startGame();
		drawFrames(1);
		JProxy.unlockGame();
		// The sleep leaves the client time to answer its asynchronous requests, which fail here,
		// before frames are drawn.
		Thread.sleep(300);
		drawFrames(2);
		assertFalse(JProxy.isUnlocked());
		assertEquals(Collections.emptyList(), engineCalls("onMessage"));
		// Nothing is saved under the product id either, so a later launch would also start locked.
		assertEquals(0, GameActivity.m_SharedPreferences.getInt("com.quanevo.cc5.unlock", 0));
	}

	@Test
	public void theAmazonBuildStartsWithoutDownloadAndRestoresTheReceiptsNotCancelled() throws Exception
	{
		// Set before launch so that the Amazon store is made; no expansion file is placed, yet the
		// game view shows.
		ObbProvider.m_Type = ObbProvider.ObbProviderType.EXTERNAL;
		Launcher.grantStorage();
		launch();
		assertEquals(View.VISIBLE, activity.mView.getVisibility());
		BillingAmazon store = (BillingAmazon) activity.m_BillingService;
		// A non-null cancel date makes the receipt cancelled, and onPurchaseUpdatesResponse leaves
		// it out.
		store.onPurchaseUpdatesResponse(amazonPurchases(new Date()));
		assertFalse("a cancelled receipt does not unlock", JProxy.isUnlocked());
		store.onPurchaseUpdatesResponse(amazonPurchases(null));
		assertTrue(JProxy.isUnlocked());
	}

	private static PurchaseUpdatesResponse amazonPurchases(Date cancelled)
	{
		Receipt receipt = new ReceiptBuilder().setReceiptId("receipt").setSku("com.quanevo.cc5.unlock")
				.setProductType(ProductType.ENTITLED).setPurchaseDate(new Date()).setCancelDate(cancelled).build();
		return new PurchaseUpdatesResponseBuilder().setRequestId(new RequestId())
				.setRequestStatus(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL)
				.setUserData(new UserDataBuilder().setUserId("player").setMarketplace("US").build())
				.setReceipts(Collections.singletonList(receipt)).build();
	}

	private static Purchase purchase(int state) throws Exception
	{
		// Only productIds, purchaseState and purchaseToken are set; nothing on this path checks
		// the signature.
		return new Purchase("{\"productIds\":[\"com.quanevo.cc5.unlock\"],\"purchaseState\":" + state
				+ ",\"purchaseToken\":\"token\"}", "signature");
	}
}
