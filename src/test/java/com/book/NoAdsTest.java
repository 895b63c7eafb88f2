/*
 * Robolectric tests that start MainActivity through TestSupport and check how ads respond to the
 * no-ads purchase and to the rewarded-ad offer. Each test clears shared start-up state first,
 * starts the launcher, clicks views, then checks view visibility and the SettingsManager ad flags.
 * Every click is followed by idling the main looper, because the activity posts its UI changes
 * there. The rewarded tests write the ad mode into the "settings" preferences before the activity
 * is started.
 */
package com.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.book.activity.MainActivity;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.ad.AdMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying the no-ads product, or watching a rewarded ad for a time without ads. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {
    /**
     * The assertions read the ad flags through this object, both those the activity wrote and
     * those the test sets.
     */
    private final SettingsManager settings = SettingsManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // Clears the held BookmarkAnalyzer and turns off the first-load and ad-dialog flags, so no
        // start dialog sits over the views these tests click.
        TestSupport.reset();
    }

    /**
     * The banner container and the no-ads button are expected to share one visibility: both shown
     * while ads run, both gone once they are off.
     */
    private static void assertAds(MainActivity activity, int visibility) {
        assertEquals(visibility, activity.findViewById(R.id.adContainer).getVisibility());
        assertEquals(visibility, activity.findViewById(R.id.tv_no_ad).getVisibility());
    }

    /**
     * commit() writes synchronously, so the ad mode is stored before TestSupport.start builds the
     * activity that reads it.
     */
    private static void rewardedMode() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt(SettingsManager.AD_MODE, AdMode.MODE4.ordinal()).commit();
    }

    /** Clicks the no-ads button and then "Watch" in the dialog it shows. */
    private static void watch(MainActivity activity) {
        activity.findViewById(R.id.tv_no_ad).performClick();
        TestSupport.idle();
        // Checking the message first makes sure the button clicked below belongs to the reward
        // offer and not to some other dialog.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reward_ads_message), shadowOf(offer).getMessage().toString());
        // The positive button is the dialog's "Watch" choice.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void buyingHidesTheAdsAndTheNoAdsButtonForGood() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.start();
        MainActivity activity = controller.get();
        // The sleep alone does not run what billing posts; the idle after it does.
        Thread.sleep(300); // billing gets ready off the main thread
        TestSupport.idle();
        // With no store connection, this click must not change the ad state.
        activity.findViewById(R.id.tv_no_ad).performClick();
        TestSupport.idle();
        // no store: unpaid, the ads stay
        assertTrue(settings.isShowAdvertising());
        assertAds(activity, View.VISIBLE);
        // Error code 1 is expected to leave the ads in place, unlike code 7 below.
        activity.onBillingError(1, null);
        assertAds(activity, View.VISIBLE);
        // 7: already owned
        activity.onBillingError(7, null);
        TestSupport.idle();
        assertAds(activity, View.GONE);
        // Turns ads back on so the purchase callback has something to turn off; without this, the
        // check below would pass on the error-7 path alone.
        settings.setShowAdvertising(true);

        activity.onProductPurchased("no_ads", null);
        TestSupport.idle();
        assertFalse(settings.isShowAdvertising());
        assertAds(activity, View.GONE);
        View nativeAd = activity.findViewById(R.id.fl_adplaceholder);
        // Polls at most 110 times at 100 ms, about 11 seconds, until the native ad placeholder is
        // gone, and stops early once it is.
        for (int i = 0; i < 110 && nativeAd.getVisibility() != View.GONE; i++) {
            Thread.sleep(100); // the native ad's timer hides it
            TestSupport.idle();
        }
        assertEquals(View.GONE, nativeAd.getVisibility());

        // A fresh activity after a full teardown must still start with ads hidden, so the purchase
        // has to be stored and not only held in this activity.
        controller.pause().stop().destroy();
        assertAds(TestSupport.start().get(), View.GONE);
    }

    @Test
    public void aRewardedAdHidesTheAdsForThePeriod() throws Exception {
        rewardedMode();
        MainActivity activity = TestSupport.start().get();
        assertAds(activity, View.VISIBLE);
        watch(activity);
        assertTrue(settings.isNoAdvertising());
        assertAds(activity, View.GONE);

        // Backdating the disable time by the period plus 1 ms makes the rewarded period count as
        // already over.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putLong("advertising_disable_time",
                        System.currentTimeMillis() - SettingsManager.ADVERTISING_DISABLE_PERIOD - 1).commit();
        // the next refresh of the page (here by the day/night button) brings them back
        activity.findViewById(R.id.tv_day_night).performClick();
        TestSupport.idle();
        assertAds(activity, View.VISIBLE);
        // The container's first child must hold exactly one view, so showing the ads again does
        // not stack a second banner.
        assertEquals(1, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildAt(0)).getChildCount());
    }

    @Test
    public void offlineNoRewardedAdIsToBeHad() throws Exception {
        rewardedMode();
        MainActivity activity = TestSupport.start().get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the activity.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        watch(activity);
        // Offline, the dialog after "Watch" reports that no ad is available instead of playing
        // one.
        assertEquals(activity.getString(R.string.reward_ads_empty),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isNoAdvertising());
        // No reward was granted, so the no-ads button stays on offer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_ad).getVisibility());
    }
}
