/*
 * Adjusts the Cordova web view once, when the plugin initializes: hardware layer rendering, no
 * forced dark mode on Android 10 and later, wide viewport with overview mode, high render priority
 * and a fixed 100 percent text zoom.
 */
package com.selvotro.cordova.settings;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

public class SettingsPlugin extends CordovaPlugin {
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {

        WebView coreWebView = (WebView) webView.getView();

        WebSettings settings = coreWebView.getSettings();

        coreWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // setForceDarkAllowed exists only from API 29, so this check keeps older devices from
        // calling it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            coreWebView.setForceDarkAllowed(false);
        }

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setTextZoom(100);
        super.initialize(cordova, webView);
    }
}
