// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what YandexAdsPlugin calls.
// It shows no ad: it measures to its ad size, reports a load (a failed one without an ad unit id)
// and reports a click on it, each posted to the main thread.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends View {
    private String adUnitId = "";
    private BannerAdSize adSize = BannerAdSize.stickySize(null, 0);
    private BannerAdEventListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(v -> main.post(() -> listener.onAdClicked()));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (adUnitId.isEmpty()) {
                listener.onAdFailedToLoad(new AdRequestError());
            } else {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(Math.round(adSize.widthDp * density), Math.round(adSize.heightDp * density));
    }
}
