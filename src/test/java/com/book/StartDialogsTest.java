/*
 * Tests the two dialogs the launcher can show when a run starts: the rating request and the app-ad
 * dialog. start() imitates a new run by destroying the previous activity, setting the static
 * first-load and ad-dialog flags that reset() cleared, and starting again. It detects a new dialog
 * by comparing the latest AlertDialog before and after the start. Start counts add up within one
 * test: the rating request appears on the third start, and declining it leads to the app-ad dialog
 * on the fourth.
 */
package com.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.book.activity.AdsActivity;
import com.book.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rating request and the app-ad dialog on the first load of a run. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {
    /**
     * The current run; it is destroyed before the next start so that only one MainActivity is
     * alive.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Starts the app as a new run would; returns the dialog the start showed, or null. */
    private AlertDialog start() throws Exception {
        if (controller != null)
            controller.pause().stop().destroy();
        // Both flags are static, and reset() sets them false, so they must be set again for each
        // imitated run.
        AdsActivity.firstLoad = true;
        AdsActivity.showAdDialog = true;
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        controller = TestSupport.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An identical object means the start showed nothing new; when neither start showed a
        // dialog, both are null and null is returned.
        return dialog == before ? null : dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks the button and returns the address the app opened. */
    private String click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
        // The click must have launched a VIEW intent; its data string is the address returned to
        // the test.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void theRatingRequestShowsOnTheThirdStartAndRatingOpensTheStorePage() throws Exception {
        // The first two starts show no dialog.
        assertNull(start());
        assertNull(start());
        AlertDialog rating = start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.evaluation_message), message(rating));
        // Rating opens the store page of the app's own package.
        assertEquals("market://details?id=com.book", click(rating, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void afterNeverTheAppAdDialogShowsWhenDueAndOpensTheStorePage() throws Exception {
        start();
        start();
        // The negative button of the third start's rating request.
        start().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // the fourth start: no rating request any more, and the app-ad dialog is due
        AlertDialog appAd = start();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_ad_message), message(appAd));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_ad_store_url),
                click(appAd, DialogInterface.BUTTON_POSITIVE));
    }
}
