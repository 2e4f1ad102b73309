/*
 * Decides whether to ask the user for a rating and shows the dialog. Both dialog buttons store
 * "rp" as 1, after which shouldPrompt returns false.
 */
package com.ralbezo.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.ralbezo.R;
import com.ralbezo.activities.GenericActivity;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

public class RatingPrompt {
    /**
     * Static, so every instance uses the activity from the most recent constructor call.
     */
    public static GenericActivity activity;
    public static final String[] ratingNumbers = new String[]{"39555000555"};

    public RatingPrompt(GenericActivity activity) {
        RatingPrompt.activity = activity;
    }

    public boolean shouldPrompt() {
        // Prompts only while "rp" is not 1 and at least 2 stored messages fall outside
        // ratingNumbers.
        return PreferenceStore.getInt(activity, "rp", 0) != 1
                && RalbezoDatabase.getInstance(activity).countMessagesNotIn(ratingNumbers) >= 2;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the dialog only closes through one of its two buttons.
        builder.setMessage(R.string.rating_label)
                .setCancelable(false)
                .setPositiveButton(R.string.rate_label, new RateClickListener(this))
                .setNegativeButton(R.string.dont_rate_label, new DontRateListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    final void markRated() {
        PreferenceStore.putInt(activity, "rp", 1);
    }

    final void openMarketAndMarkRated() {
        // The flag is stored before the activity starts, so it stays set even if the launch fails.
        markRated();
        Uri uri = Uri.parse("market://details?id=com.example.messenger");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

}
