// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what YandexAdsPlugin calls.
// Initialisation completes at once, posted to the main thread; the consent flags are only logged.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MobileAds {
    private static final String TAG = "MobileAds";

    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean value) {
        Log.i(TAG, "userConsent=" + value);
    }

    public static void setAgeRestrictedUser(boolean value) {
        Log.i(TAG, "ageRestrictedUser=" + value);
    }
}
