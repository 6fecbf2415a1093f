package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A store, observing the game activity's lifecycle. The stores' purchases, bought or restored,
 * reach GameActivity.UnlockMessage.
 */
public abstract class Billing implements Observer
{
	protected final String TAG = getClass().getSimpleName();
	protected Activity m_Activity;

	/** Starts buying the product; the payload is not sent by either store. */
	public abstract void purchase(String sku, String payload);

	/** Asks the store for the products already owned, and unlocks with them. */
	public abstract void getPurchases();

	protected abstract void onCreate();

	protected void onDestroy() {}

	/**
	 * Only valid for an ActivityObservable passing an ActivityObservable.Event. Anything else
	 * throws ClassCastException.
	 */
	@Override
	public void update(Observable observable, Object event)
	{
		// Set on every step, before dispatch, so onCreate already sees the activity.
		m_Activity = ((ActivityObservable) observable).getActivity();
		switch (((ActivityObservable.Event) event).step) {
			case CREATE:
				onCreate();
				break;
			case DESTROY:
				onDestroy();
				break;
			default:
				break;
		}
	}

	protected void unlock(List<String> skus)
	{
		Log.v(TAG, "purchases: " + skus);
		// An empty list sends no message. Duplicate skus are passed on unchanged.
		if (!skus.isEmpty()) {
			App.getApp().getGameActivity().UnlockMessage(skus.toArray(new String[0]));
		}
	}
}
