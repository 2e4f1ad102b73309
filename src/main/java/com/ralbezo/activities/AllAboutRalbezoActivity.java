package com.ralbezo.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

public class AllAboutRalbezoActivity extends GenericActivity {
	public AllAboutRalbezoActivity() {
		super(R.layout.all_about_ralbezo, R.string.all_about_ralbezo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = (TextView)findViewById(R.id.AllAboutRalbezoText);

		// Falls back to 3 when "gf" has never been stored.
		int maxParts =  PreferenceStore.getInt(this, "gf", 3); // rate da impostazioni
		
		// Argument order must match the placeholders in all_about_ralbezo_text: help text first,
		// then maxParts.
		String htmlMessage = getString(R.string.all_about_ralbezo_text, buildHelpText(), maxParts);
		text.setText(Html.fromHtml(htmlMessage), TextView.BufferType.SPANNABLE);
		Linkify.addLinks(text, Linkify.ALL);
	}
		
	/**
	 * Builds one bold heading per account, for ids 4, 3 and 2 in that order. The first uses the
	 * fixed Operator.ralbezoCost; the others look up the service by accountType.
	 */
	private String buildHelpText() {
		StringBuffer helpText = new StringBuffer();
		
		RalbezoDatabase db = RalbezoDatabase.getInstance(this);
		
		Account account = db.getAccountSafely(4);
		String text = account.getDisplayName(false, this);
		helpText.append("<b>").append(text).append("</b><br>")
				.append(getString(R.string.help_ralbezo_in, Operator.ralbezoCost))
				.append("<br><br>");
		
		account = db.getAccountSafely(3);
		text = account.getDisplayName(false, this);
		Operator operator = db.getService(account.accountType);
		helpText.append("<b>").append(text).append("</b><br>")
				.append(getString(R.string.help_classic, operator.costForSms))
				.append("<br><br>");
		
		account = db.getAccountSafely(2);
		text = account.getDisplayName(false, this);
		operator = db.getService(account.accountType);
		helpText.append("<b>").append(text).append("</b><br>")
				.append(getString(R.string.help_basic, operator.costForSms))
				.append("<br><br>");
				
		return helpText.toString();
	}
}
