/*
 * These Robolectric tests start MainActivity through TestSupport and check the banner container,
 * the native ad placeholder and the "npa" extra of the banner request. setUp resets TestSupport
 * and keeps the ConnectivityManager, so a test can clear the active network through its shadow
 * before the activity is created. npa() reads the holder's private request by reflection. The last
 * test drives the native ad's reload rules with a click, real sleeps and a change of
 * SettingsManager's night flag.
 */
package com.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.book.activity.MainActivity;
import com.book.ad.AdHolderCreator;
import com.book.ad.AdHolderImpl;
import com.cyrinix.book.SettingsManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** The banner below the page, the native ad in the menu and the consent check. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        // Resetting runs first so each test starts from TestSupport's initial state before the
        // service is fetched.
        TestSupport.reset();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The "npa" extra of the banner's current request. */
    private static String npa() throws Exception {
        // The field is private, so reflection reads it; if the field is renamed, getDeclaredField
        // throws and the test fails.
        Field field = AdHolderImpl.class.getDeclaredField("adRequest");
        field.setAccessible(true);
        AdRequest request = (AdRequest) field.get(AdHolderCreator.getAdHolder(null));
        // The tests expect "1" after consent and "0" when offline.
        return request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void bannerAndNativeAdShowAndConsentMakesTheRequestNonPersonalised() throws Exception {
        MainActivity activity = TestSupport.start().get();
        ViewGroup container = activity.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container's first child holds exactly one view only after a banner has loaded.
        assertEquals(1, ((ViewGroup) container.getChildAt(0)).getChildCount());
        // The container's top equals the widget's bottom, so the banner sits directly below the
        // page.
        assertEquals(TestSupport.widget().getBottom(), container.getTop());
        // the consent stand-in answers "in the EEA or unknown"
        assertEquals(1, SettingsManager.getInstance().getNonPersonalizedAds());
        assertEquals("1", npa());

        ViewGroup placeholder = activity.findViewById(R.id.fl_adplaceholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        UnifiedNativeAdView nativeAd = (UnifiedNativeAdView) placeholder.getChildAt(0);
        assertEquals("Sample ad", ((TextView) nativeAd.getHeadlineView()).getText().toString());
        assertEquals("Install", ((TextView) nativeAd.getCallToActionView()).getText().toString());
    }

    @Test
    public void offlineBothAdsHideAndConsentIsNotAsked() throws Exception {
        // With no active network info, the app sees no connection from the start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = TestSupport.start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_adplaceholder).getVisibility());
        assertEquals("0", npa());
    }

    @Test
    public void aFailedBannerLoadIsTriedAgainLater() throws Exception {
        // The network info is kept here so it can be restored after creation.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Only create() runs while offline, so the first banner load starts without a network.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // the network is back by the time the failure is reported
        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.start().postCreate(null).resume().visible();
        TestSupport.waitReady();
        ViewGroup container = controller.get().findViewById(R.id.adContainer);
        ViewGroup adView = (ViewGroup) container.getChildAt(0);
        // The empty ad view shows that the first load failed.
        assertEquals(0, adView.getChildCount());

        // Advancing the main looper by 50 seconds must reach the delayed retry, which then loads
        // the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertEquals(1, adView.getChildCount());
    }

    @Test
    public void nativeAdReloadsAtOnceOnDayNightAndOnTheTimerAtMostOnceAMinute() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.start();
        MainActivity activity = controller.get();
        ViewGroup placeholder = activity.findViewById(R.id.fl_adplaceholder);
        View first = placeholder.getChildAt(0);
        // Toggling day and night must replace the native ad view at once, without waiting for the
        // timer.
        activity.findViewById(R.id.tv_day_night).performClick();
        TestSupport.idle();
        View second = placeholder.getChildAt(0);
        assertNotSame(first, second);

        // a timer tick within the minute keeps the ad
        Thread.sleep(10500);
        TestSupport.idle();
        assertSame(second, placeholder.getChildAt(0));

        // the mode changed elsewhere: the next tick reloads
        SettingsManager.getInstance().setNight(false);
        // This polls for up to 110 steps of 100 ms, idling the looper each time, and stops as soon
        // as the view changes.
        for (int i = 0; i < 110 && placeholder.getChildAt(0) == second; i++) {
            Thread.sleep(100);
            TestSupport.idle();
        }
        UnifiedNativeAdView third = (UnifiedNativeAdView) placeholder.getChildAt(0);
        assertNotSame(second, third);
        assertEquals(View.VISIBLE, placeholder.getVisibility());

        // back in the app after the mode changed: the ad on screen is restyled
        SettingsManager.getInstance().setNight(true);
        // Pause and resume keep the same ad view but restyle its call-to-action text for night
        // mode.
        controller.pause().resume();
        assertSame(third, placeholder.getChildAt(0));
        assertEquals(activity.getColor(R.color.ad_install_night_call_to_action_text),
                ((TextView) third.getCallToActionView()).getCurrentTextColor());
    }
}
