// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what YandexAdsPlugin calls.
// It shows nothing: a show reports shown, then rewarded and dismissed, each posted to the main thread
// as the user would watch and close the ad; an ad already shown reports that it failed to show. The
// listener is the one set when a callback runs.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardedAdEventListener listener;
    private boolean shown;

    public void setAdEventListener(RewardedAdEventListener listener) {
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
            main.post(() -> {
                if (listener != null) listener.onRewarded(new Reward());
                if (listener != null) listener.onAdDismissed();
            });
        });
    }
}
