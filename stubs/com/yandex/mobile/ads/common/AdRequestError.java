// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: only what YandexAdsPlugin calls.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
