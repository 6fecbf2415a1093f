/*
 * Firebase backend for the analytics facade. init initializes FirebaseApp, then fetches the
 * instance ID token asynchronously only to log it. Events are logged to FirebaseAnalytics after
 * AnalyticsWrapper.hashMapToBundle filters their parameters. requestDeepLink reads any dynamic
 * link from the activity's intent and reports its query parameters, except id, as a
 * deeplinkReceived event through the facade. Pause, resume and shutdown do nothing.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

public class FirebaseWrapper extends BaseAnalyticsWrapper {

    private static final String TAG = FirebaseWrapper.class.getSimpleName();

    @Override
    public	void	init(Application app){
        // FirebaseApp is initialized before setFirebaseServices asks FirebaseInstanceId for a
        // token.
        FirebaseApp.initializeApp(app.getApplicationContext());
        setFirebaseServices();
    }
    @Override
    public	void	onPause(Activity activity){
    }
    @Override
    public	void	onResume(Activity activity){
    }
    @Override
    public	void	sendEvent(Activity activity, String name, HashMap<String, Object> params){
        // Parameter values other than String, Integer or Float are dropped by the Bundle
        // conversion.
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent(name, AnalyticsWrapper.hashMapToBundle(params));
    }
    @Override
    public	void	setCurrentScreen(Activity activity, String screenName){
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).setCurrentScreen(activity,screenName,null);
    }
    @Override
    public	void	shutdown(Activity activity){
    }

    private void setFirebaseServices() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the exception is logged and no token is read.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        Log.d(TAG, token);
                    }
                });
    }

    @Override
    public void requestDeepLink(Activity activity) {
        if (activity == null) return;
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Null means the intent carried no dynamic link, and then no event is
                        // sent.
                        if (pendingDynamicLinkData != null) {
                            // The link is URL-decoded before parsing, so an encoded %3Fsrc%3Dmail
                            // becomes ?src=mail and getQueryParameterNames then sees src.
                            Uri deepLink = Uri.parse(Uri.decode(pendingDynamicLinkData.getLink().toString()));
                            HashMap<String, Object> params = new HashMap<>();
                            for(String key :deepLink.getQueryParameterNames()) {
                                if(key.equals("id")) continue;//skip the "id" parameter
                                params.put(key, deepLink.getQueryParameter(key));
                            }
                            // Sent even when every parameter was skipped, giving an event with an
                            // empty Bundle.
                            AnalyticsWrapper.sendEvent(activity,"deeplinkReceived",params);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

}
