/*
 * Shows the changelog resource as HTML-styled text in the shared about layout at text size 14.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.ralbezo.R;

public class ChangelogActivity extends GenericActivity {

	public ChangelogActivity() {
		super(R.layout.all_about_ralbezo, R.string.changelog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView about = (TextView) findViewById(R.id.AllAboutRalbezoText);
		about.setTextSize(14);
		// The HTML markup becomes styled spans, and the SPANNABLE buffer lets the text view keep
		// that styling.
		about.setText(Html.fromHtml(this.getString(R.string.changelog_2300)), TextView.BufferType.SPANNABLE);
	}

}
