/*
 * Starts MainActivity through Page and checks the launch URL, the web view's settings and layer,
 * and that each plugin's service name maps to its class.
 */
package com.selvotro.fillwordssimple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvotro.cordova.settings.SettingsPlugin;
import com.selvotro.cordova.yandexads.YandexAdsPlugin;
import com.selvotro.cordova.yandexmetrica.YandexMetricaPlugin;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsThePageWithThePluginsRegisteredAndTheWebViewSetUp() throws Exception {
        Page page = new Page();
        WebView webView = (WebView) page.appView.getView();
        // Only one URL is loaded at start, the launch page, since Page clears its record before
        // building the activity.
        assertEquals(List.of("https://localhost/index.html"), page.urls());

        WebSettings settings = webView.getSettings();
        // Text zoom of 100 percent, so text is drawn at the page's own size.
        assertEquals(100, settings.getTextZoom());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());

        // Plugins are looked up by the service names that cordova.exec uses.
        PluginManager plugins = page.appView.getPluginManager();
        assertTrue(plugins.getPlugin("Settings") instanceof SettingsPlugin);
        assertTrue(plugins.getPlugin("YandexAds") instanceof YandexAdsPlugin);
        assertTrue(plugins.getPlugin("YandexMetrica") instanceof YandexMetricaPlugin);
    }
}
