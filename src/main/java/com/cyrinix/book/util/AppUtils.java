package com.cyrinix.book.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cyrinix.book.R;

public class AppUtils {

    /**
     * Opens the privacy policy's web address in the browser.
     */
    public static void openPrivatePolicyLink(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url)));
        // With no app able to view the address, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
