/*
 * Bridges Cordova JavaScript calls to the Yandex Metrica analytics library. execute posts each
 * action to the UI thread and returns at once, so results arrive later through the callback. init
 * must run before reportEvent, and the flag it sets also gates the session pause and resume in the
 * lifecycle hooks.
 */
package com.selvotro.cordova.yandexmetrica;

import android.app.Activity;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class YandexMetricaPlugin extends CordovaPlugin {

    private boolean mActivityPaused = true;
    private boolean mAppMetricaActivated = false;

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (action.equals("init")) {
                        init(args, callbackContext);
                    } else if(action.equals("reportEvent")) {
                        reportEvent(args, callbackContext);
                    } else {
                        callbackContext.error("YandexMetrica: unknown action - "+action);
                    }
                } catch(JSONException e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });

        // Returning true accepts every action here, including unknown ones, whose error is then
        // sent through the callback.
        return true;
    }

    private void init(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A repeated init does not activate again; it reports success, as the library is active.
        if(!mAppMetricaActivated) {

            // A first argument that is not a JSON object throws JSONException, which execute
            // reports as an error callback.
            YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(
                    args.getJSONObject(0).optString("apiKey"))
                    .build();

            YandexMetrica.activate(getActivity().getApplicationContext(), config);
            // onResume resumes only once activated, so without this call the current session would
            // wait for the next resume.
            YandexMetrica.resumeSession(getActivity());

            mAppMetricaActivated = true;
        }
        callbackContext.success();
    }

    private void reportEvent(JSONArray args, CallbackContext callbackContext) throws JSONException {
        if(mAppMetricaActivated) {

            String event = args.getString(0);
            String param = null;
            // The second argument is optional: if it is absent or not an object, the event is sent
            // bare. For example, ["tap"] reports just "tap", while ["tap", {"x":1}] also sends the
            // text {"x":1}.
            try{
                param = args.getJSONObject(1).toString();
            } catch(JSONException e) {
                //
                //  Normal situation! Do nothing.
                //
            }

            if(param != null) {
                YandexMetrica.reportEvent(event, param);
            } else {
                YandexMetrica.reportEvent(event);
            }
            callbackContext.success();

        } else {
            callbackContext.error("YandexMetrica: not initialized");
        }
    }

    @Override
    public void onPause(boolean multitasking) {
        mActivityPaused = true;
        if(mAppMetricaActivated) {
            YandexMetrica.pauseSession(getActivity());
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        mActivityPaused = false;
        if(mAppMetricaActivated) {
            YandexMetrica.resumeSession(getActivity());
        }
    }

    private Activity getActivity() {
        return this.cordova.getActivity();
    }
}
