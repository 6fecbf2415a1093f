/*
 * Checks what a launch does about the main expansion file. With the file in place, the game view
 * shows and the engine initialises on the first frame. Without it, a progress dialog covers an
 * invisible view and the download service starts. The service's licence check refuses under the
 * test, so each download test ends at an error dialog. Robolectric records started services
 * without running them, so the tests deliver the start and the binding by hand.
 */
package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderClient;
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
		GooglePlayObbDownloaderService service = setupDownloadService();
		ComponentName name = new ComponentName(app, GooglePlayObbDownloaderService.class);
		Launcher.grantStorage();
		launch();
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(progress.isShowing());
		assertEquals("Downloading assets...", shadowOf(progress).getMessage());
		assertFalse(shadowOf(progress).isCancelable());
		assertEquals(View.INVISIBLE, activity.mView.getVisibility());

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(name, started.getComponent());
		// The start is delivered by hand to the service made in setupDownloadService, since
		// Robolectric only records the started intent.
		service.onStartCommand(started, 0, 1);
		// Idling the main looper lets the service's posted replies reach the client and show the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing() && error != progress);
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				shadowOf(error).getMessage());
		assertEquals("close", error.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		// Even with a surface and a drawn frame, the engine is not initialised after the download
		// has failed.
		Launcher.createSurface(activity.mView.m_GameViewRender);
		drawFrames(1);
		assertEquals(Collections.emptyList(), engineCalls("init"));
		controller.pause().stop();
		// Stopping the activity unbinds the client from the download service, which leaves one
		// unbound connection.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void downloadPausedForWantOfWifiGoesOnOverMobileDataWhenThePlayerSaysSo() throws Exception
	{
		setupDownloadService();
		Launcher.grantStorage();
		launch();
		shadowOf(Looper.getMainLooper()).idle();
		// The state change is fed to the downloader client directly, as the service would report
		// it.
		activity.mObbDownloader.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		AlertDialog paused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(paused.isShowing() && !(paused instanceof ProgressDialog));

		// The service goes on, and its licence check refuses.
		paused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing() && error != paused);
		assertEquals(app.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				shadowOf(error).getMessage());
	}

	/** Android's part: the service runs, and binding to it gives its binder. */
	private GooglePlayObbDownloaderService setupDownloadService()
	{
		// setupService creates the service and runs its onCreate.
		GooglePlayObbDownloaderService service = Robolectric.setupService(GooglePlayObbDownloaderService.class);
		// A bindService to this component then hands the client this binder, so the client talks
		// to the service object made here.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, GooglePlayObbDownloaderService.class), service.onBind(null));
		return service;
	}
}
