/*
 * Drives the ads plugin through Page.exec as the page's cordova.exec would, then checks the
 * callback's answer, the window events fired and the ad unit ids the loaders log. answer() and
 * events() run the main looper's posted tasks first, so callbacks from a load or show have fired
 * before anything is read. events() also clears what it read, so each check sees only events fired
 * since the previous one.
 */
package com.selvotro.cordova.yandexads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.selvotro.fillwordssimple.app.Page;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YandexAdsPluginTest {
    private static final String ADS = "YandexAds";

    /**
     * Matches a whole message among Robolectric's captured log lines for one tag; the ad loaders
     * log each requested ad unit id this way.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void initAnswersOnceTheSdkIsReadyAndHandsTheIdsToLaterLoads() throws Exception {
        Page page = new Page();
        // Empty arguments still answer OK; the rewarded load below logs demo-rewarded-yandex, so
        // an id left out of init keeps its default.
        assertEquals("OK", page.exec(ADS, "init", "[]").answer()); // no options: the demo ids stay
        Page.Callback init = page.exec(ADS, "init", "[{\"interstitialBlockId\":\"int-1\"}]");
        assertEquals("OK", init.answer());

        page.exec(ADS, "loadInterstitial", "[]");
        page.exec(ADS, "loadRewardedVideo", "[]");
        assertEquals(List.of("interstitialLoaded", "rewardedVideoLoaded"), page.events());
        assertTrue(logged("InterstitialAdLoader", "loadAd int-1"));
        assertTrue(logged("RewardedAdLoader", "loadAd demo-rewarded-yandex"));

        // A later init replaces ids already set: int-1 becomes int-2, and the rewarded id leaves
        // its default for rew-2.
        page.exec(ADS, "init", "[{\"bannerBlockId\":\"b\",\"interstitialBlockId\":\"int-2\",\"rewardedBlockId\":\"rew-2\"}]").answer();
        page.exec(ADS, "loadInterstitial", "[]");
        page.exec(ADS, "loadRewardedVideo", "[]");
        // Called only to run the posted loads and clear the events before the log checks.
        page.events();
        assertTrue(logged("InterstitialAdLoader", "loadAd int-2"));
        assertTrue(logged("RewardedAdLoader", "loadAd rew-2"));
    }

    @Test
    @Config(qualifiers = "xhdpi") // density 2: the banner's width is asked in dp
    public void bannerSitsBelowTheWebViewAndLoadsShowsHidesAndReportsClicks() throws Exception {
        Page page = new Page();
        // Before initBanner, load, show and hide each still answer OK yet fire no event.
        for (String action : new String[] {"loadBanner", "showBanner", "hideBanner"}) {
            assertEquals("OK", page.exec(ADS, action, "[]").answer());
        }
        assertEquals(List.of(), page.events());

        assertEquals("OK", page.exec(ADS, "initBanner", "[]").answer());
        assertEquals(List.of("bannerDidLoad"), page.events());
        View webView = page.appView.getView();
        // initBanner wraps the web view in a vertical LinearLayout, web view first and banner
        // second, so the banner sits below the page.
        LinearLayout layout = (LinearLayout) webView.getParent();
        assertEquals(LinearLayout.VERTICAL, layout.getOrientation());
        assertSame(webView, layout.getChildAt(0));
        BannerAdView banner = (BannerAdView) layout.getChildAt(1);
        // The banner measures to its whole-dp ad size times density; at density 2 a 641 px screen
        // could give 320 dp, so 640 px, hence the delta of 2.
        banner.measure(0, 0);
        assertEquals(page.activity.getResources().getDisplayMetrics().widthPixels, banner.getMeasuredWidth(), 2);

        banner.performClick();
        assertEquals(List.of("bannerDidClick"), page.events());
        // A repeated initBanner leaves the layout at two children, not adding a second banner.
        page.exec(ADS, "initBanner", "[]").answer();
        assertEquals(2, layout.getChildCount());
        page.exec(ADS, "hideBanner", "[]").answer();
        // INVISIBLE rather than GONE, so the hidden banner keeps its space below the web view.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        page.exec(ADS, "showBanner", "[]").answer();
        assertEquals(View.VISIBLE, banner.getVisibility());
        page.exec(ADS, "loadBanner", "[]");
        assertEquals(List.of("bannerDidLoad"), page.events());

        page = new Page();
        page.exec(ADS, "init", "[{\"bannerBlockId\":\"\"}]").answer();
        page.exec(ADS, "initBanner", "[]");
        assertEquals(List.of("bannerFailedToLoad"), page.events());
    }

    @Test
    public void interstitialLoadsShowsOnceAndCloses() throws Exception {
        Page page = new Page();
        assertEquals("OK", page.exec(ADS, "loadInterstitial", "[]").answer());
        assertEquals(List.of("interstitialLoaded"), page.events());
        page.exec(ADS, "showInterstitial", "[]");
        page.exec(ADS, "showInterstitial", "[]");
        // The first show posts shown, whose task then posts closed; the second show meanwhile
        // posts its failure, so it lands between the two.
        assertEquals(List.of("interstitialShown", "interstitialFailedToShown", "interstitialClosed"), page.events());
        page.exec(ADS, "showInterstitial", "[]");
        assertEquals(List.of(), page.events());

        page.exec(ADS, "init", "[{\"interstitialBlockId\":\"\"}]").answer();
        page.exec(ADS, "loadInterstitial", "[]");
        assertEquals(List.of("interstitialFailedToLoad"), page.events());
    }

    @Test
    public void rewardedVideoLoadsShowsRewardsAndCloses() throws Exception {
        Page page = new Page();
        assertEquals("OK", page.exec(ADS, "loadRewardedVideo", "[]").answer());
        assertEquals(List.of("rewardedVideoLoaded"), page.events());
        page.exec(ADS, "showRewardedVideo", "[]");
        page.exec(ADS, "showRewardedVideo", "[]");
        // Same interleaving as the interstitial, with reward and close arriving together in one
        // later task.
        assertEquals(List.of("rewardedVideoStarted", "rewardedVideoFailedToStarted", "rewardedVideoRewardReceived",
                "rewardedVideoClosed"), page.events());

        page.exec(ADS, "init", "[{\"rewardedBlockId\":\"\"}]").answer();
        page.exec(ADS, "loadRewardedVideo", "[]");
        assertEquals(List.of("rewardedVideoFailed"), page.events());
    }

    @Test
    public void consentAndAgeRestrictionReachTheSdkAndNeedABoolean() throws Exception {
        Page page = new Page();
        assertEquals("OK", page.exec(ADS, "setUserConsent", "[true]").answer());
        assertEquals("OK", page.exec(ADS, "setAgeRestrictedUser", "[false]").answer());
        assertTrue(logged("MobileAds", "userConsent=true"));
        assertTrue(logged("MobileAds", "ageRestrictedUser=false"));
        // A missing boolean is not answered as an error: the JSONException escapes execute and
        // exec.
        assertThrows(JSONException.class, () -> page.exec(ADS, "setUserConsent", "[]"));
        assertThrows(JSONException.class, () -> page.exec(ADS, "setAgeRestrictedUser", "[]"));
    }

    @Test
    public void unknownActionIsAnErrorAndNotHandled() throws Exception {
        Page.Callback callback = new Page().exec(ADS, "fly", "[]");
        // execute returns false for an action it does not know, and the callback still gets this
        // error text.
        assertFalse(callback.handled);
        assertEquals("action not recognised", callback.answer());
    }
}
