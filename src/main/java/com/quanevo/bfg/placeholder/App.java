/*
 * Application subclass that exposes itself through a static accessor and starts the analytics
 * facade and Flurry when created. It also holds the current GameActivity, which GameActivity
 * registers in its own onCreate.
 */
package com.quanevo.bfg.placeholder;

import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.quanevo.analytics.AnalyticsWrapper;
import com.flurry.android.FlurryAgent;

public class App extends MultiDexApplication {

	/**
	 * Set in onCreate, so getApp returns null before the application is created.
	 */
	protected static     	App					app;
        
	protected GameActivity	gameActivity = null;
	
	public static App getApp(){
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;

		Log.w("App", "onCreate");
		AnalyticsWrapper.init(this);
        {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10000)
                    .withLogLevel(Log.VERBOSE)
                    .build(this, "YOUR_FLURRY_API_KEY");
        }
	}
	
	public	GameActivity	getGameActivity(){
		return gameActivity;
	}
	
	public	void			setGameActivity(GameActivity game){
		gameActivity = game;
	}
}
