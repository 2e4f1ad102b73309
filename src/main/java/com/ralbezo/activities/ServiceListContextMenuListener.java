/*
 * Builds the long-press menu for an account row in ServiceOrAccountListActivity, titled with the
 * account name, with delete as item id 0 and edit as item id 1.
 */
package com.ralbezo.activities;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ralbezo.R;
import com.ralbezo.model.Account;

class ServiceListContextMenuListener implements View.OnCreateContextMenuListener
{
	final ServiceOrAccountListActivity activity;
	ServiceListContextMenuListener(ServiceOrAccountListActivity activity)
	{
		this.activity = activity;	
	}
	public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo menuInfo) 
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The row id, not its position, indexes the accounts list, so the adapter's ids must match
        // list indexes.
        Account account = (Account) activity.accounts.get((int)info.id);
        menu.setHeaderTitle(account.name);

        // Add menu items to delete or edit the account
        menu.add(0, 0, 0, activity.getString(R.string.delete));
        menu.add(0, 1, 1, activity.getString(R.string.edit));
    }

}
