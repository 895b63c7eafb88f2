/*
 * A dialog fragment kept as one static instance, so showing a new dialog first dismisses the old
 * one. A boolean argument picks the variant: the offer with watch and cancel buttons, or a plain
 * notice with only an OK button. The buttons report to RewardAdsListenerObservable, not to whoever
 * showed the dialog.
 */
package com.book.ad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.book.R;

/**
 * Offers to watch a rewarded ad in exchange for a time without ads, or says that no rewarded ad
 * is to be had now. The choice goes to the listeners of RewardAdsListenerObservable.
 */
public class RewardAdsDialog extends DialogFragment {

    public interface RewardAdsListener {
        void selectShowRewardAds();

        void selectCancelRewardAdsDialog();
    }

    private static final String TAG = "RewardAdsDialog";
    private static final String EMPTY_REWARD = "empty_reward";

    /**
     * The dialog shown last through this class, so hideDialog can dismiss it; set to null once it
     * is hidden.
     */
    private static RewardAdsDialog dialog;

    /**
     * The caller decides whether back or a touch outside may close the offer.
     */
    public static void show(FragmentManager fragmentManager, boolean cancelable) {
        showDialog(fragmentManager, cancelable, false);
    }

    public static void showEmptyReward(FragmentManager fragmentManager) {
        // The notice that no rewarded ad is available can always be closed.
        showDialog(fragmentManager, true, true);
    }

    public static void hideDialog() {
        if (dialog != null) {
            // dismissAllowingStateLoss does not throw when the activity has already saved its
            // state, so this can be called at any point in its life.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    private static void showDialog(FragmentManager fragmentManager, boolean cancelable, boolean emptyReward) {
        // Closes any earlier dialog first, so at most one is open through this class.
        hideDialog();
        RewardAdsDialog rewardAdsDialog = new RewardAdsDialog();
        Bundle args = new Bundle();
        // The flag is kept in the arguments so onCreateDialog still sees it when the system
        // recreates the fragment.
        args.putBoolean(EMPTY_REWARD, emptyReward);
        rewardAdsDialog.setArguments(args);
        rewardAdsDialog.setCancelable(cancelable);
        rewardAdsDialog.show(fragmentManager, TAG);
        dialog = rewardAdsDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.reward_ads_title);
        // Notice variant: the OK button has no listener, so nothing reaches the subscribed
        // listeners.
        if (getArguments().getBoolean(EMPTY_REWARD)) {
            return builder.setMessage(R.string.reward_ads_empty)
                    .setPositiveButton(R.string.button_ok, null)
                    .create();
        }
        return builder.setMessage(R.string.reward_ads_message)
                .setPositiveButton(R.string.reward_ads_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RewardAdsListenerObservable.getInstance().selectShowRewardAds();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RewardAdsListenerObservable.getInstance().selectCancelRewardAdsDialog();
                    }
                })
                .create();
    }
}
