/*
 * AppMetrica backend for the analytics facade. init reads the API key from resources, then
 * activates the SDK with a session timeout and turns on activity auto-tracking. The other methods
 * map facade calls onto YandexMetrica session and event calls, with screen changes reported as a
 * CurrentScreen event. Deferred deeplink parameters arrive later in a listener and are sent back
 * through AnalyticsWrapper as a deeplinkReceived event.
 */
package com.quanevo.analytics;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.quanevo.cc5.R;
import com.yandex.metrica.DeferredDeeplinkParametersListener;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.HashMap;
import java.util.Map;

public class AppMetricaWrapper extends BaseAnalyticsWrapper {

    /**
     * Session timeout in seconds: 5*60 = 300, five minutes.
     */
    private static int mMaxUserSessionTimeSec = 5*60;

    @Override
    public void init(Application app){
        String AppMetrica_api_key = app.getString(R.string.app_metrika_api_key);
        // An empty key resource throws here, before the SDK is activated.
        if(AppMetrica_api_key.isEmpty()){	throw new RuntimeException("AppMetrica api key not defined"); }
        // Создание конфигурации внешнего AppMetrica-аккаунта
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(AppMetrica_api_key).withSessionTimeout(mMaxUserSessionTimeSec).build();
        // Инициализация AppMetrica SDK
        YandexMetrica.activate(app.getApplicationContext(), config);
        // Отслеживание активности пользователей
        YandexMetrica.enableActivityAutoTracking(app);


    }

    @Override
    public void onPause(Activity activity){
        YandexMetrica.pauseSession(activity );
    }

    @Override
    public void onResume(Activity activity){
        YandexMetrica.resumeSession (activity);
    }

    @Override
    public void sendEvent(Activity activity, String name, HashMap<String, Object> params){
        YandexMetrica.reportEvent(name, params);
    }
    @Override
    public void setCurrentScreen(Activity activity, String screenName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", screenName);
        // The screen name goes out as the event parameter "name".
        sendEvent(activity, "CurrentScreen", params);
    }

    @Override
    public void shutdown(Activity activity){
        // Shutdown only pauses the session; the SDK stays activated.
        YandexMetrica.pauseSession (activity );
    }

    @Override
    public void requestDeepLink(final Activity activity) {

        YandexMetrica.requestDeferredDeeplinkParameters(new DeferredDeeplinkParametersListener() {
            public void onParametersLoaded(Map<String, String> parameters) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                for(String key : parameters.keySet()) {
                    String value = parameters.get(key);
                    Log.i("Deeplink params", "key: " + key + " value: " + value);
                    params.put(key, parameters.get(key));
                }
                // Sent through the facade, so the event is dropped if the facade was shut down
                // before this callback ran; an empty parameter map sends nothing.
                if(params.isEmpty() == false)
                    AnalyticsWrapper.sendEvent(activity,"deeplinkReceived",params);
            }

            public void onError(DeferredDeeplinkParametersListener.Error error,
                                String errorMessage) {
                //Обработка ошибок
                Log.e("Error!", error.getDescription());
            }
        });

    }

}
