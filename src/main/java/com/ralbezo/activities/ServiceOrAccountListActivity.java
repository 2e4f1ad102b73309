/*
 * Lists either the available SMS services or the user's SMS accounts, as chosen by the "scrType"
 * extra. In mode 1 the user picks a service to create an account. Mode 2 manages accounts through
 * a context menu and an add item. Mode 3 lists accounts for sending. Account creation and editing
 * go through AccountActivity under request 1, and mode 2 opens a nested copy of this screen in
 * mode 1. Result codes 1, 2 and 3 add, delete or update entries in the accounts list, and an
 * emptied list closes the screen.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.adapters.AccountAdapter;
import com.ralbezo.adapters.OperatorAdapter;
import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.util.ArrayList;

public class ServiceOrAccountListActivity extends GenericActivity{
	private static final String TAG = ServiceOrAccountListActivity.class.getCanonicalName();
	/**
	 * 1 = services, 2 = accounts (configuration), 3 = accounts (sending). It defaults to 1 when no
	 * extras are given.
	 */
	int scrType = 1;
	/**
	 * When true, the first account created replaces this screen with the mode 2 account list.
	 */
	boolean addFirst = false;
	ArrayList services;
	ArrayList accounts;
	/**
	 * Row used by the request 2 result, when a signature configuration returns an updated account.
	 * It must hold a valid index by then, because -1 would make accounts.set throw.
	 */
	long selectedPosition = -1;
	
	public ServiceOrAccountListActivity(){
		super(R.layout.account_or_service_list, R.string.setup_operators_site);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.getIntent()!=null){
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null){
				scrType = bundle.getInt("scrType");
				addFirst = bundle.getBoolean("addFirst");
			}
		}
		ListView lv = (ListView) this.findViewById(R.id.serviceOrAccountList);
		switch(scrType){
			case 1://the list of services has been selected
				services = new ArrayList();
				// Services come back as Operator objects and accounts as Account objects. Each
				// mode fills only its own list, so accounts stays null in mode 1.
				Operator[] srvcs = RalbezoDatabase.getInstance(this).getServicesByType(1, true);
				if(srvcs!=null){
					for(int i=0, len=srvcs.length; i<len; i++){
						services.add(srvcs[i]);
					}
				}
				lv.setAdapter(new AccountAdapter(this, R.layout.account_service_item, services));
				lv.setOnItemClickListener(itemClickListener);
				break;
			case 2://the list of sms accounts has been selected (configuration scenario)
				accounts = new ArrayList();
				Account[] accs = RalbezoDatabase.getInstance(this).getActiveAccounts(1, false, true);
				if(accs!=null){
					for(int i=0, len=accs.length; i<len; i++){
						accounts.add(accs[i]);
					}
				}
				lv.setAdapter(new OperatorAdapter(this, R.layout.account_service_item, accounts));
		        lv.setOnItemClickListener(itemClickListener);
		        lv.setOnCreateContextMenuListener(new ServiceListContextMenuListener(this));
				break;
			case 3://the list of sms accounts has been selected (send scenario)
				accounts = new ArrayList();
				Account[] sendAccounts = RalbezoDatabase.getInstance(this).getActiveAccounts(1, false, false);
				if(sendAccounts!=null){
					for(int i=0, len=sendAccounts.length; i<len; i++){
						String name = sendAccounts[i].name;
						// For example, a name of "SMS Home" becomes Util.sanitize("Home"). The
						// prefix is removed only at the start, and the result is written back into
						// the Account object itself.
						if(name.startsWith("SMS ")){
							sendAccounts[i].name = Util.sanitize(name.replaceFirst("SMS ", ""));
						}
						accounts.add(sendAccounts[i]);
					}
				}
				lv.setAdapter(new OperatorAdapter(this, R.layout.account_service_item, accounts));
				lv.setOnItemClickListener(itemClickListener);
				String[] items = getResources().getStringArray(R.array.setup_account_items);
		        // The title is the fourth entry of setup_account_items, so that array needs at
		        // least four items.
		        setTitleText(items[3]);
				break;
		}
	}
	
	/**
	 * The field initializer runs when the instance is built, which is before onCreate, so the
	 * listener already exists when the adapters are wired.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ServiceListItemClickListener(this);
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = true;
		switch(item.getItemId()){
			case 0:
				//delete account
				Account acc = (Account)accounts.get((int) acmi.id);
				RalbezoDatabase.getInstance(this).deleteAccountById((int) acc.accountId);
				accounts.remove((int) acmi.id);
				refreshAccounts();
				break;
			case 1:
				editAccount(acmi.id);
				break;
			default:
				result = super.onContextItemSelected(item);
				break;	
		}
		return result;
	}
	
	private void refreshAccounts(){
		// Once the last account is gone there is nothing to show, so the screen closes instead of
		// showing an empty list.
		if(accounts.size()==0){
			this.finish();
		}else{
			ListView lv = (ListView) this.findViewById(R.id.serviceOrAccountList);
			((OperatorAdapter) lv.getAdapter()).notifyDataSetChanged();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
	    switch(scrType){
			// Only the configuration mode offers Add. Every other mode uses the inherited menu.
			case 2:
				menu.add(Menu.NONE, 1, Menu.NONE, R.string.add).setIcon(R.drawable.ic_menu_add);
				break;
			default:
				result = super.onCreateOptionsMenu(menu);
		}
	    return result;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;
		switch(scrType){
			case 2://configuration mode: add a new sms account
				switch (item.getItemId()) {
					case 1:
						// Add opens this same activity in services mode. Its setResult(1, intent
						// with "acc") comes back under request 1, where mode 2 appends the new
						// account.
						Intent intent = new Intent(ServiceOrAccountListActivity.this, ServiceOrAccountListActivity.class);
				        intent.putExtra("scrType", 1);
				        intent.putExtra("addFirst", false);
				        startActivityForResult(intent, 1);
						break;
					default:
						result = false;
				}
				
				break;
			default:
				result = false;
				break;
		}
		return result;
	}
	
	final void addAccount(final Operator service, boolean firstAdded){
		//ask for account user,pass and phone
		Intent intent = new Intent(ServiceOrAccountListActivity.this, AccountActivity.class);
		// The AccountActivity result arrives under request 1. Result code 1 means the account was
		// created, and its extras carry "acc".
		intent.putExtra("scrType", 1);//1->new account
		intent.putExtra("svc", service);
		intent.putExtra("firstAdded", firstAdded);
		startActivityForResult(intent, 1);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch ( requestCode ) {
			case 1: {
				switch (resultCode) {
					case 1:
						// Right after the first account is created, the screen is replaced by a
						// fresh mode 2 list, which reloads accounts from the database, and then
						// closes itself.
						if(addFirst){
							Intent intent1 = new Intent(ServiceOrAccountListActivity.this, ServiceOrAccountListActivity.class);
					        intent1.putExtra("scrType", 2);
					        intent1.putExtra("addFirst", false);
					        startActivity(intent1);
					        this.finish();
						}else{
							switch(scrType){
								// A nested services screen passes the new account up to the screen
								// that opened it, using the same result code 1.
								case 1://once selected the service we returns to the caller activity
									if(intent != null){
										Bundle extras = intent.getExtras();
										if(extras != null){
											Account newAcc = (Account) extras.get("acc");
											Intent intent1 = new Intent();
											intent1.putExtra("acc", newAcc);
											this.setResult(1, intent1);
											this.finish();
										}
									}
									break;
								case 2:
									if(intent != null){
										Bundle extras = intent.getExtras();
										if(extras != null){
											Account newAcc = (Account) extras.get("acc");
											accounts.add(newAcc);
											ListView lv = (ListView) this.findViewById(R.id.serviceOrAccountList);
											((OperatorAdapter) lv.getAdapter()).notifyDataSetChanged();
										}
									}
									break;
							}
						}
						break;
					case 2://delete
						if(intent != null){
							Bundle extras = intent.getExtras();
							if(extras != null){
								Account acc = (Account) extras.get("acc");
								// Removes the entry by Account.equals, then closes the screen if
								// the list is now empty.
								accounts.remove(acc);
								refreshAccounts();
							}
						}
						break;
					case 3://update
						if(intent != null){
							Bundle extras = intent.getExtras();
							if(extras != null){
								Account acc = (Account) extras.get("acc");
								// The updated account takes the place of the last equal entry. If
								// lastIndexOf returns -1, set throws.
								int index = accounts.lastIndexOf(acc);
								accounts.set(index, acc);
								refreshAccounts();
							}
						}
						break;
				}
				break;
			}
			// Request 2 comes from configureSignature. Result 1 puts the updated account back at
			// selectedPosition but does not refresh the adapter.
			case 2: {
				switch (resultCode) {
					//the account has been updated
					case 1:
						if(intent != null){
							Bundle extras = intent.getExtras();
							if(extras != null){
								Account acc = (Account) extras.get("acc");
								accounts.set((int)selectedPosition, acc);
							}
						}
						break;
				}
				break;
			}
		}
	}
	
	/**
	 * Opens AccountActivity in edit mode with the account's service found by accountType. Under
	 * request 1, a delete returns code 2 and an update returns code 3.
	 */
	void editAccount(long acmi_position){
		Account account = (Account)accounts.get((int) acmi_position);
		Operator service = RalbezoDatabase.getInstance(this).getService(account.accountType);
		//ask for account user,pass and phone
		Intent intent = new Intent(ServiceOrAccountListActivity.this, AccountActivity.class);
		intent.putExtra("scrType", 2);//2-> edit account
		intent.putExtra("svc", service);
		intent.putExtra("account", account);
		intent.putExtra("firstAdded", false);
		startActivityForResult(intent, 1);
	}
	
	final void configureSignature(long acmi_position){
		Account selectedAccount = (Account)accounts.get((int) acmi_position);
		RalbezoDatabase.getInstance(this).getService(selectedAccount.accountType);
		Intent intent = new Intent(ServiceOrAccountListActivity.this, ConfigureSignatureSMS.class);
		intent.putExtra("account", selectedAccount);
		startActivityForResult(intent, 2);
	}
}
