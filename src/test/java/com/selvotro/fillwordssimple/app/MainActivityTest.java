package com.selvotro.fillwordssimple.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvotro.cordova.settings.SettingsPlugin;
import com.selvotro.cordova.yandexads.YandexAdsPlugin;
import com.selvotro.cordova.yandexmetrica.YandexMetricaPlugin;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The activity's Cordova web view, which CordovaActivity keeps protected. */
    public static CordovaWebView appView(CordovaActivity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return (CordovaWebView) field.get(activity);
    }

    @Test
    public void startLoadsThePageWithThePluginsRegisteredAndTheWebViewSetUp() throws Exception {
        CordovaWebView appView = appView(Robolectric.buildActivity(MainActivity.class).setup().get());
        WebView webView = (WebView) appView.getView();
        assertEquals("https://localhost/index.html", shadowOf(webView).getLastLoadedUrl());

        WebSettings settings = webView.getSettings();
        assertEquals(100, settings.getTextZoom());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());

        PluginManager plugins = appView.getPluginManager();
        assertTrue(plugins.getPlugin("Settings") instanceof SettingsPlugin);
        assertTrue(plugins.getPlugin("YandexAds") instanceof YandexAdsPlugin);
        assertTrue(plugins.getPlugin("YandexMetrica") instanceof YandexMetricaPlugin);
    }
}
