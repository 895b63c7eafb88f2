/*
 * A dialog fragment whose three buttons each record an answer through SettingsManager, which
 * resets the start count. Rate and never also mark the request as done. Rate then opens the store
 * with a market URI built from the app's package name.
 */
package com.book.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyrinix.book.SettingsManager;
import com.book.R;

/**
 * Asks the reader to rate the app: "rate" opens the app's store page, "later" asks again after
 * some starts, "never" stops the request.
 */
public class EvaluationDialog extends DialogFragment {

    private static final String TAG = "EvaluationDialog";

    public static void showEvaluationDialog(FragmentManager fragmentManager) {
        // Each call adds a new fragment, and no earlier one is dismissed first.
        new EvaluationDialog().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.evaluation_title)
                .setMessage(R.string.evaluation_message)
                .setPositiveButton(R.string.evaluation_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored before the store is opened.
                        SettingsManager.getInstance().setEvaluationAnswer(true);
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNeutralButton(R.string.evaluation_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // false only resets the start count, so the request comes back once the
                        // app has been started EVALUATION_START_COUNT more times.
                        SettingsManager.getInstance().setEvaluationAnswer(false);
                    }
                })
                .setNegativeButton(R.string.evaluation_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the same answer as rating, so the request stops, but no store
                        // page is opened.
                        SettingsManager.getInstance().setEvaluationAnswer(true);
                    }
                })
                .create();
    }
}
