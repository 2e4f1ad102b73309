/*
 * Offers to place a home-screen shortcut to the splash screen. The two buttons are handed to
 * ShortcutConfirmClickListener and ShortcutCloseClickListener.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Button;

import com.ralbezo.R;

public class ShortcutActivity extends GenericActivity{

	Button installButton;
	Button  dontInstallButton;
	   
	public ShortcutActivity() {
		super(R.layout.shortcut_activity, R.string.shortcut_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindButtons();
	}
	
	private void bindButtons() {
		this.installButton =(Button) this.findViewById(R.id.install_shortcut);
		this.dontInstallButton = (Button) this.findViewById(R.id.dont_install_shortcut);
		this.installButton.setOnClickListener(new ShortcutConfirmClickListener(this));
		this.dontInstallButton.setOnClickListener(new ShortcutCloseClickListener(this));
	}
	protected void addShortcut(){
		//Adding shortcut for SplashScreen on Home screen
		Intent shortcutIntent = new Intent(this, SplashScreen.class);
		// FLAG_ACTIVITY_CLEAR_TOP makes the shortcut bring SplashScreen to the top of an existing
		// task by clearing the activities above it, rather than stacking a second copy.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

	    // The launcher receives this broadcast and builds the shortcut from the name, icon and
	    // launch intent in the extras. No reply comes back to this activity.
	    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
	    sendBroadcast(intent);
	}
}
