/*
 * Applies the first ring setting to the screen: priority 0 checks the ring toggle and sets the
 * retry box, 4 checks push alerts, and any other value switches to 4 and resends. ringSettings
 * must not be empty.
 */
package com.ralbezo.activities;

class RingsSettingsUpdater implements Runnable {
	final RingsSettingActivity activity;
	RingsSettingsUpdater(RingsSettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		int currentSendingMode = activity.ringSettings.get(0).getPriority();
		boolean sendWithValidation = activity.ringSettings.get(0).isRalbezoEnabled();
		if (currentSendingMode == 0) {
			activity.ringToggle.setChecked(true);
			activity.retryRingCheck.setChecked(sendWithValidation);
			activity.dismissProgress();
		} else if (currentSendingMode == 4) {
			activity.pushAlertToggle.setChecked(true);
			activity.dismissProgress();
		} else {
			activity.setRingsCount(4);
			activity.sendRingSettingsRequest();
		}
	}
}
