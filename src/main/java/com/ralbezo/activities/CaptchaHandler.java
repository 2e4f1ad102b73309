package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class CaptchaHandler extends Handler {

	private final CaptchaActivity activity;

	CaptchaHandler(CaptchaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		// Only what code 0 is handled; the image is shown before input is re-enabled.
		switch (msg.what) {
		/** update UI during image retrieval **/
		case 0:
			activity.showCaptchaImage();
			// rewind and enable text
			activity.enableCodeInput();

			break;
		}
	}

}
