/*
 * Shows one of several settings menus as a list and routes each tap to another screen, to the
 * ServicesUpdater service or to a credit request. The intent extra "scrType" picks the menu in
 * onCreate, and onItemClick switches on the same value, so the two switches must stay in step.
 * Some entries reopen this activity with a different "scrType", which gives nested menus. Results
 * from those menus and from login travel back through onActivityResult. A credit request goes
 * through RequestSender and comes back in onResponse, and progress and info dialogs are driven by
 * posting numbered messages to the handler.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.adapters.SettingItemAdapter;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.Account;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.services.ServicesUpdater;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.pair.ValuePair;

import java.util.ArrayList;
import java.util.Hashtable;

public class RalbezoSettingsActivity extends GenericActivity implements
		DialogInterface.OnCancelListener, AdapterView.OnItemClickListener, ResponseListener
{

	/**
	 * Stays -1 when the intent has no extras, and onItemClick then falls to its default case and
	 * ignores every tap.
	 */
	private int							screenType	= -1;

	/**
	 * Written by showProgress before message 1 is posted, so it already holds the new text when
	 * the handler gets that message.
	 */
	String								statusText;

	static final private String			TAG		= RalbezoSettingsActivity.class
															.getCanonicalName ();

	ProgressDialog						progressDialog;

	private ArrayList					settingItems;

	/**
	 * Null until the first credit request, then kept for the life of the activity; onCancel
	 * forwards only while it is non-null.
	 */
	private RequestListener				requestTask;

	private Handler						handler	= new RalbezoSettingsHandler (
															this);

	public RalbezoSettingsActivity ()
	{
		// GenericActivity receives the layout and title resource for this screen.
		super (R.layout.settings, R.string.settings);
	}



	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		
		Bundle extras = getIntent ().getExtras ();
		if (extras != null)
		{
			// Bundle.getInt returns 0 when the key is missing, so extras without "scrType" open
			// the setup menu; values with no case (3, 4, 6, ...) leave no content or list set up.
			screenType = extras.getInt ("scrType");
			
			switch (screenType)
			{
				case 0:
					setContentView (R.layout.settings);
					setTitleText (getString (R.string.setup));
					// Only the setup menu has subtitles, and the subtitle array needs at least as
					// many entries as setup_items or setupList goes out of bounds.
					loadItems (R.array.setup_items, getResources ().getStringArray (
							R.array.setup_settings_subtitles));
					break;
	
				case 7:
					setContentView (R.layout.settings);
					setTitleText (getResources ().getString (R.string.account));
					loadItems (R.array.setup_account_items, null);
					break;
					
				case 1:
					setContentView (R.layout.settings);
					setTitleText (getString (R.string.credit));
					loadItems (R.array.setup_credit_items, null);
					break;
					
				case 2:
					setContentView (R.layout.settings);
					setTitleText (getString (R.string.setup_services));
					loadItems (R.array.setup_services_items, null);
					break;
				
					
				case 5:
					setContentView (R.layout.settings);
					// Uses entry index 4 of setup_items as the title, the same position that case
					// 4 of the setup click handler opens with scrType 5.
					setTitleText (getResources ().getStringArray (R.array.setup_items)[4]);
					loadItems (R.array.setup_configure_numbers_items, null);
					break;
					
			}
		}
		
		
	}

	
	private void loadItems (int stringArray, String s[])
	{
		setupList (getResources ().getStringArray (stringArray), s);
	}

	/**
	 * Pairs each title s[i] with s2[i], or with "" when s2 is null; s must not be null, but an
	 * empty array gives an empty list.
	 */
	private void setupList (String s[], String s2[])
	{
		settingItems = new ArrayList ();

		int res = 0;
		String subTitle = "";
		int length = s.length;

		for (int i = 0; i < length; i++)
		{
			if (s2 != null)
			{
				subTitle = s2[i];
			}
			else
			{
				subTitle = "";
			}

			settingItems.add (new ValuePair (s[i], subTitle));
		}

		// The list view comes from R.layout.settings, so setContentView must run before this
		// method.
		ListView listView = (ListView) findViewById (R.id.mainSettingList);


		// the layout is chosen by the subtitle of the last item
		if (subTitle.equals (""))
		{
			// With an empty title array, subTitle keeps its initial "", so this layout is used.
			res = R.layout.setting_item_nosubtitle;
		}
		else
		{
			res = R.layout.setting_item;
		}
		SettingItemAdapter adapter = new SettingItemAdapter (this, res,
				settingItems);
		listView.setAdapter (adapter);
		listView.setOnItemClickListener (this);

	}

	@Override
	protected void onPause ()
	{
		super.onPause ();
	}

	@Override
	protected void onResume ()
	{
		super.onResume ();
	}

	/**
	 * Filled from the "t" parameter of a successful credit response and shown by dialog 1.
	 */
	private String infoMessage;








	/**
	 * Shows progress and starts ServicesUpdater without waiting, and nothing in this method
	 * dismisses that progress.
	 */
	private void updateServices ()
	{
		showProgress (getString (R.string.update_services_update));
		Intent updater = new Intent (this, ServicesUpdater.class);
		updater.putExtra ("isFirststart", false);
		updater.putExtra ("updateType", 0);
		updater.putExtra ("wantPurchaseData", true);
		startService (updater);

	}

	/**
	 * Builds a cancelable progress dialog, and a cancel reaches onCancel through this activity as
	 * the listener.
	 */
	void putString (String s, String s2)
	{
		progressDialog = ProgressDialog.show (this, s, s2);
		progressDialog.setCancelable (true);
		progressDialog.setOnCancelListener (this);
	}

	@Override
	public void dismissProgress ()
	{
		// Posts message 0 instead of touching the dialog directly, so the work runs on the thread
		// of the looper the handler was built on.
		Message msg = handler.obtainMessage (0);
		handler.sendMessage (msg);

	}

	@Override
	public void showProgress (String s)
	{
		statusText = s;
		Message msg = handler.obtainMessage (1);
		handler.sendMessage (msg);
	}

	@Override
	public void onCancel (DialogInterface dialog)
	{

		// Only a cancel of the progress dialog counts. Because requestTask is never cleared, any
		// later cancel after the first credit request also calls onError.
		if ((dialog == progressDialog) && (requestTask != null))
		{
			requestTask.onError ();
		}

	}


	/* (non-Javadoc)
	 * @see com.ralbezo.activities.GenericActivity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog;
		// Id 0 is the error alert and id 1 the info alert; any other id goes to GenericActivity.
		switch (id)
		{
			case 0:
				AlertDialog.Builder builder2 = new AlertDialog.Builder (this);
				builder2.setTitle (R.string.error);
				builder2.setMessage (errorMessage);

				dialog = createDialog (builder2);
				break;
			case 1:
				AlertDialog.Builder builder3 = new AlertDialog.Builder (this);
				builder3.setTitle (R.string.info);
				builder3.setMessage (infoMessage);

				dialog = createDialog (builder3);

				break;
			default:
				dialog = super.onCreateDialog (id);
			break;
		}
		return dialog;
	}
	

	/* (non-Javadoc)
	 * @see com.ralbezo.activities.GenericActivity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog (id, dialog);
		// Activity caches managed dialogs after the first onCreateDialog, so the current message
		// is set again here before each show.
		switch (id)
		{
			case 0:
				((AlertDialog) dialog).setMessage (errorMessage);
				break;
			case 1:
				((AlertDialog) dialog).setMessage (infoMessage);
				break;
			default:
			break;
		}
	}

	private void openLogin ()
	{
		Intent i = new Intent (this, LoginActivity.class);
		// Request code 2 marks the login, and onActivityResult case 2 handles its result.
		i.putExtra ("scrType", 1);
		startActivityForResult (i, 2);
	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode,
			Intent data)
	{
		// Code 1 is the services submenu from openSettingsSub. If login there returns 13, that
		// submenu sets result 1 and finishes, and this menu then sees code 1 with result 1 and
		// finishes as well; result 2 is passed one level up before finishing.
		switch (requestCode)
		{
			case 1:
			{
				switch (resultCode)
				{
					case 1:
						finish ();
						break;
					
					case 2:
						setResult (2);
						finish ();
						break;
				}
			}
				break;
				
			case 2:
			{
				switch (resultCode)
				{
					case 13:
						setResult (1);
						finish ();
						break;
	
				}
			}
				break;
			
		}
		
		
		// Runs after the local handling, so GenericActivity still sees every result.
		super.onActivityResult (requestCode, resultCode, data);
	}

	private void openServiceList ()
	{
		RalbezoDatabase db = RalbezoDatabase.getInstance (this);
		// With no accounts returned, the list opens with scrType 1 and addFirst true; otherwise it
		// opens with scrType 2 and addFirst false.
		Account accs[] = db.getActiveAccounts (1,
				false, true);
		if (accs == null || accs.length == 0)
		{
			Intent i = new Intent (this, ServiceOrAccountListActivity.class);
			i.putExtra ("scrType", 1);
			i.putExtra ("addFirst", true);
			startActivity (i);
		}
		else
		{
			Intent i = new Intent (this, ServiceOrAccountListActivity.class);
			i.putExtra ("scrType", 2);
			i.putExtra ("addFirst", false);
			startActivity (i);
		}

	}

	private void openAccountList ()
	{
		Intent i = new Intent (this, ServiceOrAccountListActivity.class);
		i.putExtra ("scrType", 3);
		i.putExtra ("addFirst", false);
		startActivity (i);

	}


	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick (AdapterView parent, View view, int index, long itemid)
	{
		// The item id is narrowed to int. The configure-numbers menu (5) has no case, so taps
		// there do nothing.
		switch (screenType)
		{
			default:
				break;
			
			// Setup
			case 0:
			{
				// Setup item ids 2 and 3 have no case and are ignored.
				switch ((int) itemid)
				{
					// Credit
					case 0:
					{
						Intent i = new Intent (this, RalbezoSettingsActivity.class);
						i.putExtra ("scrType", 1);
						startActivity (i);
					}
						break;
		
					// Service settings
					case 1:
						// Opened for a result so that a login inside the services submenu can
						// close this menu too.
						openSettingsSub ();
						break;
					
					// Configure your cellulars
					case 4:
					{
						Intent j = new Intent (this, RalbezoSettingsActivity.class);
						j.putExtra ("scrType", 5);
						startActivity (j);
					}
						break;
				}
			}
				break;
			
			// Account settings
			case 7:
			{
				switch ((int) itemid)
				{
					case 0:
						openLogin ();
						break;
		
					case 1:
						openStatusUpdateServices ();
						break;
		
					case 2:
						openServiceList ();
						break;
		
					case 3:
						openAccountList ();
						break;
				}
			}
				break;
				
			// Credit
			case 1:
				switch ((int) itemid)
				{
					// Request credit
					case 0:
						requestCredit ();
						break;
					
					// Move credit
					case 1:
						Intent i = new Intent (this, MoveCreditActivity.class);
						startActivity(i);
						break;
				}
				break;
				
			// Services
			case 2:
				switch ((int) itemid)
				{
					// Service list
					case 0:
						openServiceList ();
						break;
		
					// Login
					case 1:
						openLogin ();
						break;
						
					// Update services
					case 2:
						updateServices ();
						break;
						
					// Update status
					case 3:
						openStatusUpdateServices ();
						break;
				}
				break;
				
				
		}

	}

	private void openStatusUpdateServices ()
	{
		Intent uss = new Intent (this, StatusUpdateServicesListActivity.class);
		startActivity (uss);
	}

	private void openSettingsSub ()
	{
		Intent i = new Intent (this, RalbezoSettingsActivity.class);
		i.putExtra ("scrType", 2);
		startActivityForResult (i, 1);
	}

	private void requestCredit ()
	{

		Payload payload;
		payload = PacketFactory.createDefaultPacket ();

		// Cleared so that an error from an earlier request is not shown again.
		errorMessage = null ;
		if(this.requestTask == null){
			this.requestTask = RequestSender.getInstance ();
		}
		
		showProgress (getString (R.string.credit_request_waiting));
		// This activity is the response listener, so the reply arrives in onResponse.
		this.requestTask.send (payload, this, false, false);

	}

	
	/* (non-Javadoc)
	 * @see com.ralbezo.callback.ResponseListener#onResponse(com.ralbezo.net.ServerResponse, java.lang.String)
	 */
	@Override
	public void onResponse (ServerResponse response, String requestType)
	{
		// Only type "j" is handled. Code 20 is success; any other code shows dialog 0 with the
		// server's error text.
		if(requestType.equalsIgnoreCase ("j")){
			dismissProgress ();
    		
    		if (response.getCode () != 20)
    		{
    			errorMessage = response.getErrorMessage ( (String[])null);
    			showErrorDialog ();
    		}
    		else
    		{
    			Hashtable ht = response.getParams ();
    			// Without params, the progress is dismissed and nothing more is shown; with them,
    			// message 4 is posted for the info text.
    			if (ht != null)
    			{
    				infoMessage = (String) ht.get ("t");
    				Message msg = handler.obtainMessage (4);
    				handler.sendMessage  (msg);
    			}
    		}
            
		}
		
	}



}
