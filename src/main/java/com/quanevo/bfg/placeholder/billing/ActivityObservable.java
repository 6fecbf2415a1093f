/*
 * Turns the activity's lifecycle calls into events for observers such as the stores. The activity
 * calls the matching on... method, which builds an Event and notifies each observer on the calling
 * thread before it returns. Observers reach the activity through getActivity, since the observable
 * is what they are handed.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Observable;

/**
 * Hands each lifecycle step of the activity on to the observers added with addObserver; each
 * receives this observable and an {@link Event}.
 */
public class ActivityObservable extends Observable
{
	public enum Step
	{
		CREATE, START, RESUME, PAUSE, STOP, DESTROY, NEW_INTENT, BACK_PRESSED, ACTIVITY_RESULT
	}

	public static class Event
	{
		public final Step   step;
		public final Intent intent;
		public final int    requestCode;
		public final int    resultCode;

		/**
		 * Steps that carry no intent or result pass null and zeros; only ACTIVITY_RESULT fills in
		 * both codes.
		 */
		Event(Step step, Intent intent, int requestCode, int resultCode)
		{
			this.step = step;
			this.intent = intent;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
		}
	}

	private final Activity m_Activity;

	public ActivityObservable(Activity activity)
	{
		m_Activity = activity;
	}

	public Activity getActivity()
	{
		return m_Activity;
	}

	public void onCreate()      { pass(Step.CREATE, null, 0, 0); }
	public void onStart()       { pass(Step.START, null, 0, 0); }
	public void onResume()      { pass(Step.RESUME, null, 0, 0); }
	public void onPause()       { pass(Step.PAUSE, null, 0, 0); }
	public void onStop()        { pass(Step.STOP, null, 0, 0); }
	public void onDestroy()     { pass(Step.DESTROY, null, 0, 0); }
	public void onBackPressed() { pass(Step.BACK_PRESSED, null, 0, 0); }

	public void onNewIntent(Intent intent)
	{
		pass(Step.NEW_INTENT, intent, 0, 0);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		pass(Step.ACTIVITY_RESULT, data, requestCode, resultCode);
	}

	private void pass(Step step, Intent intent, int requestCode, int resultCode)
	{
		// Observable.notifyObservers does nothing unless setChanged was called first, so every
		// event sets the flag; notifying clears it again.
		setChanged();
		notifyObservers(new Event(step, intent, requestCode, resultCode));
	}
}
