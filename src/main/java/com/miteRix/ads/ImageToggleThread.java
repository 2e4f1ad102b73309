/*
 * Switches an AdButton to its busy look by hiding the icon and showing the progress bar;
 * ImageResetThread undoes this.
 */
package com.miteRix.ads;

import android.view.View;

class ImageToggleThread extends Thread {
	final AdButton rotator;

	ImageToggleThread(AdButton rotator) {
		super();
		this.rotator = rotator;
	}

	@Override
	public void run() {
		if (rotator.iconView != null) {
			rotator.iconView.setVisibility(View.INVISIBLE);
		}
		if (rotator.progressBar != null) {
			rotator.progressBar.setVisibility(View.VISIBLE);
		}
	}
}
