package com.quanevo.bfg.placeholder;

import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Launches GameActivity as Android does, with the launcher's host steps, and reads what reached
 * the engine stand-in. Clears the static state that outlives a test.
 */
abstract class GameHarness
{
	protected App app;
	protected ActivityController<GameActivity> controller;
	protected GameActivity activity;

	@Before
	public void clearStaticState()
	{
		app = App.getApp();
		ShadowGameCoreLib.reset();
		JProxy.m_srDocumentsPath = "";
		JProxy.m_srExternalResourcesPath = "";
		// Null, so the type is read from the string resource again.
		ObbProvider.m_Type = null;
		InputUtils.mTextEdit = null;
	}

	protected GameActivity launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	protected GameActivity launch(Intent intent)
	{
		// setup runs create, start, postCreate and resume, and makes the activity visible.
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** Storage granted, expansion file in place, launched, and the GL surface made. */
	protected GameActivity startGame() throws Exception
	{
		// Storage and the expansion file must be in place before launch, or the launch starts a
		// download instead.
		Launcher.grantStorage();
		Launcher.placeObb();
		launch();
		Launcher.createSurface(activity.mView.m_GameViewRender);
		return activity;
	}

	protected void drawFrames(int count)
	{
		Launcher.drawFrames(activity.mView.m_GameViewRender, count);
	}

	/** The engine calls of that name, in order. */
	protected static List<String> engineCalls(String name)
	{
		List<String> found = new ArrayList<>();
		// Read under the list's lock, in case calls are added from another thread during the loop.
		synchronized (ShadowGameCoreLib.calls) {
			for (String call : ShadowGameCoreLib.calls) {
				// The "(" keeps "onInputEvent" from also matching onInputEventForce and
				// onInputMultitouchEvent.
				if (call.startsWith(name + "(")) {
					found.add(call);
				}
			}
		}
		return found;
	}
}
