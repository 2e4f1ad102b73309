/*
 * Decides whether to ask the user to rate the app and shows that prompt. needToShow reads a stored
 * "rp" flag and a database message count, and showPopup offers two buttons. Both buttons store the
 * flag, so once either is pressed, needToShow returns false from then on.
 */
package com.ralbezo.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralbezo.R;
import com.ralbezo.activities.GenericActivity;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.db.RalbezoPreferences;

public class RatingPopUp
{
	/**
	 * Static, so every RatingPopUp shares it: constructing a new one replaces the activity that
	 * the others use for preferences, the database and the dialog.
	 */
	public static GenericActivity m_instance;
	
	//numbers to ignore when counting the messages
	public static final String[] numberToIgnoreFromCouting = new String[]{"39800800800"};
	
	public RatingPopUp(GenericActivity instance)
	{
		m_instance = instance;
	}
	
	public boolean needToShow()
	{
		int rpValue = RalbezoPreferences.getIntPreference(m_instance, "rp", 0);
		// Only the exact value 1 counts as shown; the default 0 means the prompt has never been
		// answered.
		boolean alreadyShown = (rpValue == 1);		
		boolean needToShow = false;
		
		//not to be shown again and again if already displayed!
		if(alreadyShown)
			needToShow=false; 
		else
		{
			DBAdapter adapter = DBAdapter.getDBAdapter(m_instance);
			// The numbers in numberToIgnoreFromCouting are passed to the count. Example: with 1
			// counted message the prompt stays hidden, and from 2 on it shows.
			int countMessage = adapter.countMessagesToShowRatingPopup(numberToIgnoreFromCouting);
			if(countMessage>=2)
				needToShow=true;
		}
		
		return needToShow;
	}

	public void showPopup()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(m_instance);
		
		// Not cancelable, so Back does not close it; the user must pick a button, and either one
		// stores the flag.
		builder.setMessage(R.string.rating_label)
		   .setCancelable(false)
		   .setPositiveButton(R.string.rate_label, new DialogInterface.OnClickListener()
		   {
			   public void onClick(final DialogInterface dialog, final int id)
			   {
				   startMarketActivity();
				   dialog.dismiss();
			   }
		   })
		   .setNegativeButton(R.string.dont_rate_label, new DialogInterface.OnClickListener()
		   {
			   public void onClick(final DialogInterface dialog, final int id)
			   {
				   setAsShown();
				   dialog.dismiss();
			   }
		   });
		
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void setAsShown()
	{
		RalbezoPreferences.saveIntPreference(m_instance, "rp", 1);
	}
	
	private void startMarketActivity()
	{
		// The flag is saved before the store is opened, so it stays set even if starting that
		// activity throws.
		setAsShown();
		Uri marketUri = Uri.parse("market://details?id=com.ralbezo");
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
		m_instance.startActivity(marketIntent);
	}
}
