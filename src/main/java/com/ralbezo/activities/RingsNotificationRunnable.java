/*
 * Saves the ring settings and sends them to NotificationsSettingsService, choosing type 0 when the
 * ring toggle is checked and 4 otherwise. Type 0 also saves the intercept and retry settings
 * first.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ralbezo.model.SenderNumber;
import com.ralbezo.services.NotificationsSettingsService;

import java.util.ArrayList;

class RingsNotificationRunnable implements Runnable {
	final RingsSettingActivity activity;
	RingsNotificationRunnable(RingsSettingActivity activity) {
		this.activity = activity;
	}
    @Override
	public void run() {
    	// Prepares a Looper if the thread has none, so the calls below can create Handlers.
    	if (Looper.myLooper() == null) {
    		Looper.prepare();
    	}
    	activity.saveSettings();
    	int notificationType;
    	if (activity.ringToggle.isChecked()) {
    		notificationType = 0;
    	} else {
    		notificationType = 4;
    	}
    	if (notificationType==0) {
    		activity.saveInterceptRingSetting();
    		activity.applyRetryRingSetting();
    	}
    	activity.setRingsCount(notificationType);
		Intent intent = new Intent(activity, NotificationsSettingsService.class);
		intent.putExtra("configuredSmsClassic", activity.notificationSound);
		intent.putExtra("configuredSmsRalbezo", activity.outgoingSound);
		intent.putExtra("numbers", new ArrayList<SenderNumber>(activity.ringSettings));
		intent.putExtra("notification_type", notificationType);
		activity.startService(intent);
		// The quit is posted after everything queued so far, so Looper.loop drains those messages
		// and then returns.
		final Looper looper = Looper.myLooper();
		new Handler(looper).post(new Runnable() {
			@Override
			public void run() {
				looper.quit();
			}
		});
		Looper.loop();
	}
}
