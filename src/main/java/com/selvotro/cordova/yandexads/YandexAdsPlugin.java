/*
 * Connects JavaScript calls from a Cordova app to the Yandex Mobile Ads SDK for a bottom banner,
 * interstitial ads and rewarded ads. execute routes each action name to a handler, and most
 * handlers run on the UI thread and acknowledge the call before any ad arrives. Ad outcomes come
 * later as window events, which emitWindowEvent fires inside the web view. The block ids set by
 * init, the single banner view, the two loaders and the last loaded full-screen ads are shared
 * across calls. Ids are read when the banner is created or a load starts, so init should run
 * first, and a show action needs a finished load.
 */
package com.selvotro.cordova.yandexads;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YandexAdsPlugin extends CordovaPlugin {

    /**
     * Names of the window events fired into the web view, which JavaScript receives through
     * window.addEventListener. No event carries details such as error codes or reward amounts.
     */
    private static final String EVENT_BANNER_DID_CLICK = "bannerDidClick";
    private static final String EVENT_BANNER_DID_LOAD = "bannerDidLoad";
    private static final String EVENT_BANNER_FAILED_TO_LOAD = "bannerFailedToLoad";
    private static final String EVENT_INTERSTITIAL_CLOSED = "interstitialClosed";
    private static final String EVENT_INTERSTITIAL_LOADED = "interstitialLoaded";
    private static final String EVENT_INTERSTITIAL_FAILED_TO_LOAD = "interstitialFailedToLoad";
    private static final String EVENT_INTERSTITIAL_SHOWN = "interstitialShown";
    private static final String EVENT_INTERSTITIAL_FAILED_TO_SHOWN = "interstitialFailedToShown";
    private static final String EVENT_REWARDED_VIDEO_CLOSED = "rewardedVideoClosed";
    private static final String EVENT_REWARDED_VIDEO_FAILED = "rewardedVideoFailed";
    private static final String EVENT_REWARDED_VIDEO_FAILED_TO_STARTED = "rewardedVideoFailedToStarted";
    private static final String EVENT_REWARDED_VIDEO_LOADED = "rewardedVideoLoaded";
    private static final String EVENT_REWARDED_VIDEO_REWARDED = "rewardedVideoRewardReceived";
    private static final String EVENT_REWARDED_VIDEO_STARTED = "rewardedVideoStarted";
    /**
     * Keys looked up in the options object given to init, each one replacing the matching block id
     * below.
     */
    public static final String OPT_BANNER_BLOCK_ID = "bannerBlockId";
    public static final String OPT_INTERSTITIAL_BLOCK_ID = "interstitialBlockId";
    public static final String OPT_REWARDED_BLOCK_ID = "rewardedBlockId";

    /**
     * These start as the demo values and only init changes them. They are read when the banner is
     * created and each time an interstitial or rewarded load starts.
     */
    protected String bannerBlockId = "demo-banner-yandex";
    protected String interstitialBlockId = "demo-interstitial-yandex";
    protected String rewardedBlockId = "demo-rewarded-yandex";

    /**
     * initBanner creates this once and keeps it for the life of the plugin; load, show and hide do
     * nothing while it is still null.
     */
    private BannerAdView mBannerAd = null;

    /**
     * Holds the last interstitial the loader delivered. It is cleared before each new load and
     * after the ad is dismissed, so show finds null unless a load has finished since the last
     * dismissal.
     */
    private InterstitialAd mInterstitialAd = null;
    /**
     * Created on the first interstitial load and reused after that, so its load listener is
     * attached only once.
     */
    private InterstitialAdLoader mInterstitialAdLoader = null;

    /**
     * Follows the same lifecycle as the interstitial pair: the ad is cleared before each load and
     * on dismissal, and the loader is created once.
     */
    private RewardedAd mRewardedAd = null;
    private RewardedAdLoader mRewardedAdLoader = null;


    /**
     * Dispatches on the JavaScript action name. Each known action returns true, even though its
     * result arrives later through the callback or window events, and an unknown name reports an
     * error and returns false. For the two consent actions, args.getBoolean(0) throws
     * JSONException out of execute when the first argument is missing or cannot be read as a
     * boolean.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("init")) {
            initAction(args, callbackContext);
            return true;
        } else if (action.equals("initBanner")) {
            initBannerAction(callbackContext);
            return true;
        } else if (action.equals("loadBanner")) {
            loadBannerAction(callbackContext);
            return true;
        } else if (action.equals("showBanner")) {
            showBannerAction(callbackContext);
            return true;
        } else if (action.equals("hideBanner")) {
            hideBannerAction(callbackContext);
            return true;
        } else if (action.equals("loadInterstitial")) {
            loadInterstitialAction(callbackContext);
            return true;
        } else if (action.equals("showInterstitial")) {
            showInterstitialAction(callbackContext);
            return true;
        } else if (action.equals("loadRewardedVideo")) {
            loadRewardedAction(callbackContext);
            return true;
        } else if (action.equals("showRewardedVideo")) {
            showRewardedVideoAction(callbackContext);
            return true;
        } else if (action.equals("setUserConsent")) {
            setUserConsentAction(args.getBoolean(0), callbackContext);
            return true;
        } else if (action.equals("setAgeRestrictedUser")) {
            setAgeRestrictedUserAction(args.getBoolean(0), callbackContext);
            return true;
        } else {
            callbackContext.error("action not recognised");
            return false;
        }

    }


    /**
     * Stores any block ids given in the first argument and initializes the SDK. The callback
     * succeeds only once the SDK reports that initialization is complete.
     */
    private void initAction(JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // A missing or non-object first argument gives null here rather than an exception.
        JSONObject opts = args.optJSONObject(0);
        if (opts == null) {
            opts = new JSONObject();
        }

        // Keys absent from the options, or no options object at all, keep the demo ids the fields start with.
        if (opts.has(OPT_BANNER_BLOCK_ID)) {
            // has() is checked first because optString would otherwise turn an absent key into an
            // empty string.
            this.bannerBlockId = opts.optString(OPT_BANNER_BLOCK_ID);
        }

        if (opts.has(OPT_INTERSTITIAL_BLOCK_ID)) {
            this.interstitialBlockId = opts.optString(OPT_INTERSTITIAL_BLOCK_ID);
        }

        if (opts.has(OPT_REWARDED_BLOCK_ID)) {
            this.rewardedBlockId = opts.optString(OPT_REWARDED_BLOCK_ID);
        }

        // The activity is the context for SDK setup. Success is sent from the listener, so the
        // JavaScript callback waits until the SDK has finished setup.
        MobileAds.initialize(this.cordova.getActivity(), new InitializationListener() {
            @Override
            public void onInitializationCompleted() {
                callbackContext.success();
            }
        });
    }

    /**
     * Builds the banner once, on the UI thread. It reparents the web view into a vertical
     * LinearLayout, appends a sticky banner sized to the screen width, wires banner events to
     * window events and starts the first load. Later calls skip all of this and only report
     * success, so ids that init sets afterwards do not reach the banner.
     */
    private void initBannerAction(final CallbackContext callbackContext) {

        final YandexAdsPlugin plugin = this;
        final CordovaWebView cordovaWebView = this.webView;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mBannerAd == null) {

                    // The web view's current parent. A view must be detached from its parent
                    // before another layout adds it, or addView throws.
                    ViewGroup cordovaLayout = (ViewGroup)cordovaWebView.getView().getParent();


                    LinearLayout childLayout = new LinearLayout(cordovaWebView.getContext());

                    // Wrap the web view in a vertical layout so the banner can sit below it
                    if(cordovaLayout != null && cordovaLayout != childLayout) {
                        cordovaLayout.removeView(cordovaWebView.getView());

                        childLayout.setOrientation(LinearLayout.VERTICAL);
                        // The wrapper gets weight 0 and the web view gets weight 1, so in this
                        // vertical column the web view is the child that stretches and the banner
                        // added below it keeps its own height.
                        childLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));

                        cordovaWebView.getView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));

                        childLayout.addView(cordovaWebView.getView());
                        cordovaLayout.addView(childLayout);
                    }

                    // Getting the width of the device
                    DisplayMetrics metrics = cordovaWebView.getContext().getResources().getDisplayMetrics();
                    float density = metrics.density;
                    // Converts the screen width from pixels to dp and truncates the result: 1080
                    // px at density 3.0 gives 360, and 1440 px at 3.5 gives 411 (411.4 cut down).
                    int adWidth =(int)(metrics.widthPixels / density);

                    // Creating a banner
                    mBannerAd = new BannerAdView(cordovaWebView.getContext());
                    mBannerAd.setAdUnitId(plugin.bannerBlockId);

                    // Setting the ad size for the current screen width
                    mBannerAd.setAdSize(BannerAdSize.stickySize(cordovaWebView.getContext(), adWidth));

                    // Banner results reach JavaScript only as window events. Leaving, returning
                    // and impressions are ignored, and the error detail is dropped.
                    mBannerAd.setBannerAdEventListener(new BannerAdEventListener() {
                        @Override public void onAdLoaded() {
                            plugin.emitWindowEvent(EVENT_BANNER_DID_LOAD);

                        }
                        @Override public void onAdFailedToLoad(final AdRequestError error) {
                            plugin.emitWindowEvent(EVENT_BANNER_FAILED_TO_LOAD);
                        }
                        @Override public void onAdClicked() {
                            plugin.emitWindowEvent(EVENT_BANNER_DID_CLICK);
                        }
                        @Override public void onLeftApplication() {
                        }
                        @Override public void onReturnedToApplication() {
                        }
                        @Override public void onImpression(ImpressionData impressionData) {
                        }
                    });
                    // The banner is added after the web view, so it is the lower child of the
                    // vertical layout.
                    childLayout.addView(mBannerAd);
                    // The first load starts here; loadBanner can later request a fresh ad into the
                    // same view.
                    mBannerAd.loadAd(new AdRequest.Builder().build());
                }

                // Success is reported once the view exists, before the ad has loaded;
                // bannerDidLoad or bannerFailedToLoad follows.
                callbackContext.success();
            }
        });


    }

    private void loadBannerAction(final CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Before initBanner has built the view, this does nothing but still reports
                // success.
                if(mBannerAd != null)
                     mBannerAd.loadAd(new AdRequest.Builder().build());
                callbackContext.success();
            }
        });
    }

    private void showBannerAction(final CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // VISIBLE and INVISIBLE only toggle drawing. An INVISIBLE banner keeps its space
                // in the layout, so the web view does not grow while the banner is hidden.
                if(mBannerAd != null)
                    mBannerAd.setVisibility(View.VISIBLE);
                callbackContext.success();
            }
        });
    }

    /**
     * Hiding keeps the loaded banner, so showBanner makes the same view visible again without a
     * new request.
     */
    private void hideBannerAction(final CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mBannerAd != null)
                    mBannerAd.setVisibility(View.INVISIBLE);
                callbackContext.success();
            }
        });
    }
    /**
     * Starts an interstitial load on the UI thread and reports success right away. The outcome
     * comes later as interstitialLoaded or interstitialFailedToLoad.
     */
    private void loadInterstitialAction(final CallbackContext callbackContext) {
        final YandexAdsPlugin plugin = this;
        final CordovaWebView cordovaWebView = this.webView;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Drops any previous ad and its listener first, so showInterstitial finds nothing
                // until the new load finishes.
                if (mInterstitialAd != null) {
                    mInterstitialAd.setAdEventListener(null);
                    mInterstitialAd = null;
                }

                // The loader and its listener are made once and reused by every later load.
                if(mInterstitialAdLoader == null){
                    mInterstitialAdLoader = new InterstitialAdLoader(cordovaWebView.getContext());

                    mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {

                            // Stored for showInterstitial, which reads this field.
                            YandexAdsPlugin.this.mInterstitialAd = interstitialAd;
                            plugin.emitWindowEvent(EVENT_INTERSTITIAL_LOADED);
                        }
                        @Override
                        public void onAdFailedToLoad(AdRequestError error) {
                            plugin.emitWindowEvent(EVENT_INTERSTITIAL_FAILED_TO_LOAD);


                        }
                    });
                }

                // Each load builds a new configuration, so it uses the block id that is current at
                // load time.
                final AdRequestConfiguration adRequestConfiguration =
                        new AdRequestConfiguration.Builder(YandexAdsPlugin.this.interstitialBlockId).build();
                mInterstitialAdLoader.loadAd(adRequestConfiguration);
                 callbackContext.success();
            }
        });
    }

    /**
     * Attaches event listeners to the stored ad and shows it over the activity. With no loaded ad,
     * nothing happens and no event is fired.
     */
    private void showInterstitialAction(final CallbackContext callbackContext) {

        final YandexAdsPlugin plugin = this;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd != null) {

                    // The listener is set just before show, so this display reports shown,
                    // failed-to-show and closed for this ad.
                    mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                        @Override
                        public void onAdShown() {
                            plugin.emitWindowEvent(EVENT_INTERSTITIAL_SHOWN);
                        }
                        @Override
                        public void onAdFailedToShow(AdError adError) {
                            plugin.emitWindowEvent(EVENT_INTERSTITIAL_FAILED_TO_SHOWN);
                        }
                        @Override
                        public void onAdDismissed() {
                            // Dismissal clears the ad, so the next show needs a new load. The null
                            // check covers a field that another load has already cleared.
                            if (mInterstitialAd != null) {
                                mInterstitialAd.setAdEventListener(null);
                                mInterstitialAd = null;
                            }

                            plugin.emitWindowEvent(EVENT_INTERSTITIAL_CLOSED);
                        }
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad
                        }
                        @Override
                        public void onAdImpression(ImpressionData impressionData) {
                            // Called when an impression is recorded for an ad.
                        }
                    });

                    // The full-screen ad is shown with the activity as its host.
                    mInterstitialAd.show(YandexAdsPlugin.this.cordova.getActivity());
                }
            }
        });
    }

    /**
     * Follows the same flow as loadInterstitialAction for rewarded ads, reporting
     * rewardedVideoLoaded or rewardedVideoFailed.
     */
    private void loadRewardedAction(final CallbackContext callbackContext) {
        final YandexAdsPlugin plugin = this;
        final CordovaWebView cordovaWebView = this.webView;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (mRewardedAd != null) {
                    mRewardedAd.setAdEventListener(null);
                    mRewardedAd = null;
                }

                if(mRewardedAdLoader == null) {

                    mRewardedAdLoader = new RewardedAdLoader(cordovaWebView.getContext());
                    mRewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            // Stored for showRewardedVideoAction, which reads this field.
                            YandexAdsPlugin.this.mRewardedAd = rewardedAd;
                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_LOADED);

                        }
                        @Override
                        public void onAdFailedToLoad(AdRequestError error) {
                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_FAILED);
                        }
                    });
                }
                final AdRequestConfiguration adRequestConfiguration =
                        new AdRequestConfiguration.Builder(YandexAdsPlugin.this.rewardedBlockId).build();
                mRewardedAdLoader.loadAd(adRequestConfiguration);
                callbackContext.success();
            }
        });
    }

    /**
     * Mirrors showInterstitialAction and adds onRewarded, which fires rewardedVideoRewardReceived
     * as an event separate from rewardedVideoClosed.
     */
    private void showRewardedVideoAction(final CallbackContext callbackContext) {

        final YandexAdsPlugin plugin = this;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedAd != null) {

                    mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
                        @Override
                        public void onAdShown() {
                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_STARTED);
                        }


                        @Override
                        public void onAdFailedToShow(AdError adError) {
                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_FAILED_TO_STARTED);
                        }

                        @Override
                        public void onAdDismissed() {
                            // Cleared on dismissal, as with the interstitial, so a new load is
                            // needed after the ad closes.
                            if (mRewardedAd != null) {
                                mRewardedAd.setAdEventListener(null);
                                mRewardedAd = null;
                            }

                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_CLOSED);

                        }

                        @Override
                        public void onRewarded(Reward reward) {
                            // Called when the user can be rewarded
                            plugin.emitWindowEvent(EVENT_REWARDED_VIDEO_REWARDED);


                        }

                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                        }

                        @Override
                        public void onAdImpression(ImpressionData impressionData) {
                            // Called when an impression is recorded for an ad.
                        }
                    });


                    mRewardedAd.show(YandexAdsPlugin.this.cordova.getActivity());

                }
            }
        });
    }

    /**
     * Passes the consent flag to the SDK on the UI thread, then reports success.
     */
    private void setUserConsentAction(final boolean value, final CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.setUserConsent(value);
                callbackContext.success();
            }
        });
    }

    /**
     * Passes the age-restriction flag to the SDK on the UI thread, then reports success.
     */
    private void setAgeRestrictedUserAction(final boolean value, final CallbackContext callbackContext) {
        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.setAgeRestrictedUser(value);
                callbackContext.success();
            }
        });
    }

    /**
     * Fires a named window event in the page by loading a javascript: URL that calls
     * cordova.fireWindowEvent. The call is posted to the UI thread because the web view may only
     * be used there, and posting makes this method callable from any thread. Event names are fixed
     * constants, so wrapping them in single quotes needs no escaping.
     */
    private void emitWindowEvent(final String event) {
        final CordovaWebView view = this.webView;

        this.cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, bannerDidLoad becomes
                // javascript:cordova.fireWindowEvent('bannerDidLoad');
                view.loadUrl(String.format("javascript:cordova.fireWindowEvent('%s');", event));
            }
        });

    }

}
