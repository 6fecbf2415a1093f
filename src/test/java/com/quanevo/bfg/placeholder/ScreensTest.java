/*
 * Screen tests cover the rate dialog, the store link and the more-games page, each started through
 * JProxy on a running game. Store links and the page are started on the application, so they are
 * read from shadowOf(app). The page opens on the first frame only when a network is connected.
 */
package com.quanevo.bfg.placeholder;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import com.quanevo.bfg.placeholder.UI.MoreGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends GameHarness
{
	@Test
	public void rateDialogLaterAsksAgainNeverAndRateDoNot() throws Exception
	{
		startGame();
		assertFalse(JProxy.isAppRated());
		answerRateDialog(AlertDialog.BUTTON_NEUTRAL, "Later");
		assertFalse(JProxy.isAppRated());
		answerRateDialog(AlertDialog.BUTTON_NEGATIVE, "Never");
		assertTrue(JProxy.isAppRated());

		// Clearing the preferences undoes Never, so the rated flag checked next comes from the
		// Rate button alone.
		GameActivity.m_SharedPreferences.edit().clear().commit();
		answerRateDialog(AlertDialog.BUTTON_POSITIVE, "Rate");
		assertTrue(JProxy.isAppRated());
		assertEquals("market://details?id=com.quanevo.cc5", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateGameOpensTheStoreAppElseTheStorePageInTheBrowser() throws Exception
	{
		startGame();
		// With activity checks on, starting an intent that no handler resolves throws. Since only
		// the https handler is registered, rateGame must end on the browser page.
		shadowOf(app).checkActivities(true);
		String browserPage = "https://play.google.com/store/apps/details?id=com.quanevo.cc5";
		handle(browserPage);
		JProxy.rateGame();
		assertEquals(browserPage, shadowOf(app).getNextStartedActivity().getDataString());

		// Once the market scheme resolves as well, rateGame opens the store app's link instead.
		handle("market://details?id=com.quanevo.cc5");
		JProxy.rateGame();
		assertEquals("market://details?id=com.quanevo.cc5", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void moreGamesOpensAtTheEnginesInitWhenConnected() throws Exception
	{
		startGame();
		drawFrames(1);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(app, MoreGames.class), page.getComponent());
		drawFrames(2);
		assertNull("only once, before the engine's init", shadowOf(app).getNextStartedActivity());

		// The captured intent starts MoreGames the way the game would; its WebView is the first
		// child of the content view.
		MoreGames moreGames = Robolectric.buildActivity(MoreGames.class, page).setup().get();
		WebView view = (WebView) ((ViewGroup) moreGames.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(JProxy.MORE_GAMES_URL, shadowOf(view).getLastLoadedUrl());
		moreGames.onBackPressed();
		assertTrue(moreGames.isFinishing());
	}

	@Test
	public void moreGamesStaysClosedOffline() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no networks and no active network, hasConnection reports false; the engine still
		// inits, but no page is started.
		shadowOf(connectivity).clearAllNetworks();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		startGame();
		drawFrames(1);
		assertFalse(JProxy.hasConnection());
		assertEquals(1, engineCalls("init").size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Opens the rate dialog and clicks one button, checking its label first so that a wrong button
	 * constant fails here. The looper is idled after rateDialog so the fragment tagged missiles is
	 * added, and again after the click so the click's work runs.
	 */
	private void answerRateDialog(int button, String label)
	{
		JProxy.rateDialog();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("missiles");
		AlertDialog dialog = (AlertDialog) rate.getDialog();
		assertEquals(label, dialog.getButton(button).getText().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void handle(String url)
	{
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "handler." + Uri.parse(url).getScheme();
		handler.activityInfo.name = "Handler";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), handler);
	}
}
