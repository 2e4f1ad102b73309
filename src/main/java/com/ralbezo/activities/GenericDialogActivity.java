package com.ralbezo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;

/**
 * Shows the "message" extra in a dialog window (the manifest gives it a dialog theme), and
 * finishes when its button is pressed. Opened from ConnectionThread's disconnect notification.
 */
public class GenericDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_name);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);

		TextView messageView = new TextView(this);
		messageView.setText(getIntent().getStringExtra("message"));
		layout.addView(messageView);

		Button okButton = new Button(this);
		okButton.setText(android.R.string.ok);
		okButton.setOnClickListener(this);
		layout.addView(okButton);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
