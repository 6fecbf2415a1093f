package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quanevo.bfg.placeholder.downloader.GooglePlayObbDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest extends GameHarness
{
	@Test
	public void presentFileLetsTheGameGoOnAtOnce() throws Exception
	{
		startGame();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.VISIBLE, activity.mView.getVisibility());
		drawFrames(1);
		assertEquals(1, engineCalls("init").size());
	}

	@Test
	public void absentFileStartsTheDownloadWhichTheLicenceCheckRefuses() throws Exception
	{
		// Android's part: the service runs, and binding to it gives its binder.
		GooglePlayObbDownloaderService service = Robolectric.setupService(GooglePlayObbDownloaderService.class);
		ComponentName name = new ComponentName(app, GooglePlayObbDownloaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(null));

		Launcher.grantStorage();
		launch();
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		assertEquals("Downloading assets...", shadowOf(progress).getMessage());
		assertFalse(shadowOf(progress).isCancelable());
		assertEquals(View.INVISIBLE, activity.mView.getVisibility());

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(name, started.getComponent());
		service.onStartCommand(started, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing() && error != progress);
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				shadowOf(error).getMessage());
		assertEquals("close", error.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		Launcher.createSurface(activity.mView.m_GameViewRender);
		drawFrames(1);
		assertEquals(Collections.emptyList(), engineCalls("init"));
		controller.pause().stop();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
