package com.quanevo.bfg.placeholder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.quanevo.analytics.BaseAnalyticsWrapper;
import com.quanevo.analytics.FirebaseWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameHarness
{
	@Test
	public void launchInitsTheEngineOnceItsConditionsHoldThenRendersEachFrame() throws Exception
	{
		assertTrue(BaseAnalyticsWrapper.getInstance() instanceof FirebaseWrapper);
		// Both launch conditions hold before launch, so neither a permission prompt nor a settings
		// page appears.
		Launcher.grantStorage();
		Launcher.placeObb();
		launch();
		assertSame(activity, App.getApp().getGameActivity());
		assertEquals(View.VISIBLE, activity.mView.getVisibility());

		drawFrames(1);
		// No surface has been created yet, so this frame reaches the engine without an init.
		assertEquals(Collections.emptyList(), engineCalls("init"));

		Launcher.createSurface(activity.mView.m_GameViewRender);
		drawFrames(3);
		// createSurface passes 0 x 0 to onSurfaceChanged, yet the engine must receive the display
		// size, for example 480, 800 on a 480 x 800 screen.
		String size = activity.getResources().getDisplayMetrics().widthPixels + ", "
				+ activity.getResources().getDisplayMetrics().heightPixels;
		assertEquals(Arrays.asList("onSurfaceCreated()", "onSurfaceChanged(" + size + ")",
				"init(com/quanevo/bfg/placeholder, " + size + ")"),
				ShadowGameCoreLib.calls.subList(ShadowGameCoreLib.calls.size() - 3, ShadowGameCoreLib.calls.size()));
		// render runs on every drawn frame, including the one before the surface existed: 1 + 3 =
		// 4.
		assertEquals(4, ShadowGameCoreLib.frames.get());
	}

	@Test
	public void storageDeniedAtLaunchAsksAgainAndAGrantLetsTheGameGoOn() throws Exception
	{
		launch();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// When storage is denied at first launch, the activity requests it with code 200 and keeps
		// the view hidden until a result arrives.
		assertEquals(200, request.requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals("You must enable this permission to play the game.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.mView.getVisibility());

		Launcher.grantStorage();
		Launcher.placeObb();
		// Two grant codes are passed, one for each permission that Launcher.grantStorage grants.
		activity.onRequestPermissionsResult(200, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(View.VISIBLE, activity.mView.getVisibility());
		Launcher.createSurface(activity.mView.m_GameViewRender);
		drawFrames(1);
		assertEquals(1, engineCalls("init").size());
	}

	@Test
	public void storageDeniedForGoodOpensTheAppSettingsAndAGrantThereLetsTheGameGoOn() throws Exception
	{
		// With firstrun false in activity_pref, the launch opens the app details settings instead
		// of asking for the permission.
		app.getSharedPreferences("activity_pref", 0).edit().putBoolean("firstrun", false).commit();
		launch();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:com.quanevo.cc5", settings.intent.getDataString());

		Launcher.grantStorage();
		Launcher.placeObb();
		// Result code 0 with no data grants nothing, so only the permission granted above can make
		// the view show.
		shadowOf(activity).receiveResult(settings.intent, 0, null);
		assertEquals(View.VISIBLE, activity.mView.getVisibility());
	}
}
