/*
 * Abstract contract for analytics backends, plus a static reference to the most recently
 * constructed backend. The protected constructor records each new instance, so getInstance returns
 * it.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;

public abstract class BaseAnalyticsWrapper {

    private static BaseAnalyticsWrapper	mInstance;

    public static BaseAnalyticsWrapper getInstance () { return mInstance; }

    /**
     * Runs for every subclass construction, so a newer backend replaces the stored one.
     */
    protected	BaseAnalyticsWrapper(){
        mInstance = this;
    }
    abstract public void	init(Application app);
    abstract public void	onPause(Activity activity);
    abstract public void	onResume(Activity activity);
    abstract public void	sendEvent(Activity activity, String name, HashMap<String, Object> params);
    abstract public void	setCurrentScreen(Activity activity, String screenName);
    abstract public void	shutdown(Activity activity);
    abstract public void	requestDeepLink(Activity activity);
}
