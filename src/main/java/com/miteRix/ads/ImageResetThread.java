/*
 * Restores an AdButton's idle look: hides its progress bar, resets its icon's image matrix and
 * shows the icon, then clears the animating flag.
 */
package com.miteRix.ads;

import android.graphics.Matrix;
import android.view.View;

class ImageResetThread extends Thread {
	final AdButton rotator;

	ImageResetThread(AdButton rotator) {
		super();
		this.rotator = rotator;
	}

	@Override
	public void run() {
		if (rotator.progressBar != null) {
			rotator.progressBar.setVisibility(View.INVISIBLE);
		}
		if (rotator.iconView != null) {
			rotator.iconView.setImageMatrix(new Matrix());
			rotator.iconView.setVisibility(View.VISIBLE);
		}
		rotator.animating = false;
	}
}
