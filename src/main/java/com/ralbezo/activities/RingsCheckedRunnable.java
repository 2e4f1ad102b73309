/*
 * Reflects a confirmed notification type on the settings screen: 0 checks the ring toggle, 4 the
 * push-alert toggle, each then dismissing progress; other types change nothing.
 */
package com.ralbezo.activities;

class RingsCheckedRunnable implements Runnable {
	final RingsSettingActivity activity;
	private final int notificationType;
	RingsCheckedRunnable(RingsSettingActivity activity, int notificationType) {
		this.activity = activity;
		this.notificationType = notificationType;
	}

	@Override
	public void run() {
		if (notificationType == 0) {
			activity.ringToggle.setChecked(true);
			activity.dismissProgress();
		} else if (notificationType == 4) {
			activity.pushAlertToggle.setChecked(true);
			activity.dismissProgress();
    	}
	}
}
