package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.quanevo.bfg.placeholder.JProxy;

/**
 * The studio's more-games page; the back key closes it and returns to the game.
 */
public class MoreGames extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A plain WebView fills the activity. With no client set, links the page opens go to the
		// system.
		WebView page = new WebView(this);
		setContentView(page);
		page.loadUrl(JProxy.MORE_GAMES_URL);
	}
}
