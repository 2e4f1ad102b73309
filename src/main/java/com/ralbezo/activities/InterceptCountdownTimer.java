/*
 * Counts down while a confirmation SMS is awaited, rewriting the waiting text on each tick, and
 * reports to the activity that no SMS arrived when time runs out.
 */
package com.ralbezo.activities;

import android.os.CountDownTimer;

class InterceptCountdownTimer extends CountDownTimer {

	final InterceptConfirmationSmsDialogActivity activity;

	InterceptCountdownTimer(InterceptConfirmationSmsDialogActivity activity,
			long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Whole seconds are split into minutes and seconds; for example, 125000 ms gives m = 2 and
		// n = 5.
		int n = (int) ((millisUntilFinished / 1000) % 60);
		int m = (int) ((millisUntilFinished / 1000) / 60);

		((InterceptConfirmationSmsDialogActivity) activity).waitingText
				.setText(String.format(activity.waitMessage, m, n));
	}

	@Override
	public void onFinish() {
		activity.showSmsNotReceived();
	}
}
