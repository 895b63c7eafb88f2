/*
 * A single static method. It asks AppAdStorage whether the dialog is due and, if so, shows a
 * dialog whose open button starts a VIEW intent for the link in R.string.app_ad_store_url. The
 * close button only dismisses it.
 */
package com.book.appad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.book.R;

/**
 * The app's own dialog promoting the maker's other apps, shown when AppAdStorage says it is due.
 */
public class AppAdService {

    private AppAdService() {
    }

    public static void showDialog(final Activity activity) {
        // Shown only when the stored start count is a positive multiple of DIALOG_START_PERIOD.
        if (!AppAdStorage.getInstance().isShowDialog()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_ad_title)
                .setMessage(R.string.app_ad_message)
                .setPositiveButton(R.string.app_ad_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(activity.getString(R.string.app_ad_store_url))));
                    }
                })
                .setNegativeButton(R.string.app_ad_close, null)
                .show();
    }
}
