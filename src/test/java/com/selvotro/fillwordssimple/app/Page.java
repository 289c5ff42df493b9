package com.selvotro.fillwordssimple.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The page's side in tests: MainActivity started by Robolectric, cordova.exec's call of a plugin, and what comes back. */
public class Page {
    private static final String EVENT_URL = "javascript:cordova.fireWindowEvent('";

    /** Keeps every URL that a web view loads, in order (robolectric.properties names it). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /** A callback that keeps the plugin's answer. */
    public static class Callback extends CallbackContext {
        public boolean handled;
        private PluginResult result;

        Callback(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        /** Once the main thread has run what was posted: "OK", an error's text, or null for no answer. */
        public String answer() {
            idle();
            if (result == null) return null;
            return result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK" : result.getStrMessage();
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final CordovaWebView appView;

    public Page() throws ReflectiveOperationException {
        RecordingWebView.urls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        java.lang.reflect.Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public CordovaPlugin plugin(String service) {
        return appView.getPluginManager().getPlugin(service);
    }

    /** What the page's cordova.exec(ok, fail, service, action, args) does. */
    public Callback exec(String service, String action, String args) throws JSONException {
        Callback callback = new Callback(appView);
        callback.handled = plugin(service).execute(action, new JSONArray(args), callback);
        return callback;
    }

    /** The URLs loaded so far. */
    public List<String> urls() {
        return RecordingWebView.urls;
    }

    /** The window events fired since the last call, once the main thread has run what was posted. */
    public List<String> events() {
        idle();
        List<String> events = new ArrayList<>();
        for (String url : RecordingWebView.urls) {
            if (url.startsWith(EVENT_URL)) events.add(url.substring(EVENT_URL.length(), url.indexOf('\'', EVENT_URL.length())));
        }
        RecordingWebView.urls.clear();
        return events;
    }
}
