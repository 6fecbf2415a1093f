/*
 * Checks the analytics path: event parameters turned into a Bundle, a dynamic link in the launch
 * intent becoming a deeplinkReceived event, and screens and events reaching the wrapper only while
 * the game runs. Every test but the first swaps the Firebase wrapper for a Recorder through
 * reflection, so its checks read what would have gone to Firebase.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.quanevo.analytics.AnalyticsWrapper;
import com.quanevo.analytics.FirebaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends GameHarness
{
	/** Firebase's wrapper, but what it would hand Firebase is recorded. */
	static class Recorder extends FirebaseWrapper
	{
		final List<String> events = new ArrayList<>();

		@Override
		public void sendEvent(Activity activity, String name, HashMap<String, Object> params)
		{
			// A TreeMap sorts the parameters by key, so the recorded text is the same whatever
			// order the HashMap keeps.
			events.add(name + " " + new TreeMap<>(params));
		}

		@Override
		public void setCurrentScreen(Activity activity, String screenName)
		{
			events.add("screen " + screenName);
		}
	}

	@Test
	public void sendEventGivesFirebaseABundleOfItsStringsIntsAndFloats()
	{
		HashMap<String, Object> params = new HashMap<>();
		params.put("name", "forest");
		params.put("count", 3);
		params.put("score", 1.5f);
		params.put("ratio", 0.5);
		params.put("time", 4L);
		Bundle bundle = AnalyticsWrapper.hashMapToBundle(params);
		// The double under ratio and the long under time get no key, while the string, int and
		// float do.
		assertEquals(new HashSet<>(Arrays.asList("name", "count", "score")), bundle.keySet());
		assertEquals("forest", bundle.getString("name"));
		assertEquals(3, bundle.getInt("count"));
		assertEquals(1.5f, bundle.getFloat("score"), 0f);
	}

	@Test
	public void aLaunchWithADynamicLinkSendsDeeplinkReceivedWithItsParametersButId() throws Exception
	{
		Recorder recorder = record();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String link = "https://studio.example/open?id=7&campaign=spring&level=3";
		// The link data is serialized into the extra under the key Dynamic Links reads, as a real
		// link launch would carry it.
		SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(link, link, 0, 0L, null, null),
				intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
		launch(intent);
		// Runs the main looper until idle, so work the launch posted has finished before the
		// events are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The id parameter is dropped from the event, and campaign and level keep their string
		// values.
		assertEquals(Collections.singletonList("deeplinkReceived {campaign=spring, level=3}"), recorder.events);
	}

	@Test
	public void screensAndEventsReachTheWrapperUntilShutdown() throws Exception
	{
		Recorder recorder = record();
		launch();
		AnalyticsWrapper.setCurrentScreen(activity, "menu");
		// Sent with a null activity, this event is not recorded.
		AnalyticsWrapper.sendEvent(null, "ignored", new HashMap<>());
		controller.pause().stop().destroy();
		AnalyticsWrapper.sendEvent(activity, "after_shutdown", new HashMap<>());
		assertEquals(Collections.singletonList("screen menu"), recorder.events);
	}

	/** Puts a Recorder in place of the wrapper that App.onCreate made. */
	private static Recorder record() throws Exception
	{
		Field instance = AnalyticsWrapper.class.getDeclaredField("mInstance");
		Field wrapper = AnalyticsWrapper.class.getDeclaredField("mWrapper");
		instance.setAccessible(true);
		wrapper.setAccessible(true);
		Recorder recorder = new Recorder();
		// get(null) works because mInstance is static; setAccessible lets the test write the
		// fields whatever their access.
		wrapper.set(instance.get(null), recorder);
		return recorder;
	}
}
