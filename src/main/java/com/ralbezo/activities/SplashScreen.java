package com.ralbezo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralbezo.R;

/**
 * The launcher and the home-shortcut target. It shows the application icon while
 * ConversationLoaderTask loads the conversations, which then opens RalbezoActivity with them and
 * finishes this screen.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.icon);
		setContentView(logo);
		new ConversationLoaderTask(this).execute();
	}
}
