/*
 * Fills a help screen with one labelled section per SMS type, using the display names of accounts
 * 4, 3, 2 and 1 from RalbezoDatabase. The classic and basic sections also format the costForSms of
 * the service for each account's type. The free section reuses the titles of the setup menus.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.prefs.RalbezoDatabase;

public class SmsTypeHelpActivity extends GenericActivity {
	
	public SmsTypeHelpActivity(){
		super(R.layout.sms_type_help, R.string.help);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		RalbezoDatabase db = RalbezoDatabase.getInstance (this);
        
		//ralbezo in
        Account acc = db.getAccountSafely(4);
        // Each of the fixed ids 4, 3, 2 and 1 must yield a non-null account, because the result is
        // used directly.
        String accname = acc.getDisplayName (false, this);
        
        ((TextView) findViewById(R.id.helpRalbezoInLabel)).setText (accname);
        ((TextView) findViewById(R.id.helpRalbezoInText)).setText (getString(R.string.help_ralbezo_in, Operator.ralbezoCost));
        
        //classic
        acc = db.getAccountSafely(3);
        // Classic and basic prices come from the service for the account's type. Ralbezo in uses
        // the static Operator.ralbezoCost, and the SIM entry shows no price.
        Operator op = db.getService (acc.accountType);
        accname = acc.getDisplayName (false, this);
        
        ((TextView) findViewById(R.id.helpClassicLabel)).setText (accname);
        ((TextView) findViewById(R.id.helpClassicText)).setText (getString(R.string.help_classic, op.costForSms));
        
        //basic
        acc = db.getAccountSafely(2);
        // The service for the account type must exist, because costForSms is read without a check.
        op = db.getService (acc.accountType);
        accname = acc.getDisplayName (false, this);
        
        ((TextView) findViewById(R.id.helpBasicLabel)).setText (accname);
        ((TextView) findViewById(R.id.helpBasicText)).setText (getString(R.string.help_basic, op.costForSms));
        
        //sim sms
        acc = db.getAccountSafely(1);
        accname = acc.getDisplayName (false, this);
        
        ((TextView) findViewById(R.id.helpSimLabel)).setText (accname);
        ((TextView) findViewById(R.id.helpSimText)).setText (getString(R.string.help_sim));
        
        //free
        ((TextView) findViewById(R.id.helpFreeLabel)).setText (getString(R.string.help_free_title));
        // These are the same strings used as menu titles in the settings screens, so the help text
        // names the menus the user actually sees.
        String setupStr = getString(R.string.setup);
        String setupServicesStr = getString(R.string.setup_services);
        String setupOpSiteStr = getString(R.string.setup_operators_site);
        ((TextView) findViewById(R.id.helpFreeText)).setText (getString(R.string.help_free,setupStr ,setupServicesStr, setupOpSiteStr));
	}
	
	 
	
	

}
