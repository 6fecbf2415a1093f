/*
 * Static facade that forwards analytics calls from activities to one backend object created by
 * init. The private constructor picks the backend (isGooglePlay returns true, so Firebase) and
 * initializes it with the Application. Each forwarding method drops the call when the activity is
 * null or isInited is false. shutdown forwards to the backend and then clears the instance, so
 * calls are ignored until init runs again.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Set;

public class AnalyticsWrapper {

    private static String TAG = AnalyticsWrapper.class.getSimpleName();
    private static AnalyticsWrapper mInstance;
    private BaseAnalyticsWrapper mWrapper = null;
    /**
     * isInited also requires a non-null mInstance, so clearing mInstance in shutdown disables
     * forwarding even though this flag stays true.
     */
    private static boolean	mInitialized 	= false;




    private	AnalyticsWrapper(Application app){
		mWrapper = isGooglePlay() ? new FirebaseWrapper() : new AppMetricaWrapper();

        if(mWrapper != null) mWrapper.init(app);
    }

    public static void init(Application app){
        // A second call replaces the earlier instance and constructs and initializes a new
        // backend.
        mInstance = new AnalyticsWrapper(app);
        mInitialized = (mInstance.mWrapper != null);
    }

    public static boolean isInited(){
        return ((mInstance != null) && mInitialized && (mInstance.mWrapper != null));
    }

    public static void onPause(Activity activity) {
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.onPause(activity);
    }

    public static void onResume(Activity activity) {
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.onResume(activity);
    }

    public static void sendEvent(Activity activity, String name, HashMap<String, Object> params) {
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.sendEvent(activity, name, params);
    }
    public static void setCurrentScreen(Activity activity, String screenName){
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.setCurrentScreen(activity, screenName);
    }
    public static void shutdown(Activity activity){
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.shutdown(activity);
        // Only the facade's reference is dropped; BaseAnalyticsWrapper.getInstance still returns
        // the backend.
        mInstance = null;
    }

    public static void requestDeepLink(Activity activity) {
        if (activity == null) return;
        if (isInited() == false) return;
        mInstance.mWrapper.requestDeepLink(activity);
    }

    /**
     * Copies only String, Integer and Float values; other types and null values are logged and
     * left out, and a null map fails at keySet. Example: {level=3, mode="hard", score=2.5} gives a
     * Bundle with level and mode, because 2.5 is boxed as a Double.
     */
    public static Bundle hashMapToBundle(HashMap<String, Object> data){
        Bundle bundle = new Bundle();
        Set<String> keys = data.keySet();
        for (String key: keys) {
            Object set = data.get(key);
            if(set instanceof String){
                bundle.putString(key, (String)set);
            } else if(set instanceof Integer){
                bundle.putInt(key, (int)set);
            } else if(set instanceof Float){
                bundle.putFloat(key, (float)set);
            } else {
                Log.d(TAG, "Unable to parse object!");
            }
        }
        return bundle;
    }

    private static Boolean isGooglePlay () {
        // Firebase is always used
        return true;
    }
}
