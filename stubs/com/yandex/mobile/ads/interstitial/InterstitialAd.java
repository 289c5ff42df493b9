// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what YandexAdsPlugin calls.
// It shows nothing: a show reports shown, then dismissed, each posted to the main thread as the user
// would close the ad; an ad already shown reports that it failed to show. The listener is the one
// set when a callback runs.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener listener;
    private boolean shown;

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            main.post(() -> { if (listener != null) listener.onAdFailedToShow(new AdError()); });
            return;
        }
        shown = true;
        main.post(() -> {
            if (listener != null) listener.onAdShown();
            main.post(() -> { if (listener != null) listener.onAdDismissed(); });
        });
    }
}
