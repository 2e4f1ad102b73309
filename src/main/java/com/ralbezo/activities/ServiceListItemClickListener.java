/*
 * Routes a row tap in ServiceOrAccountListActivity by scrType. 1 adds an account for the tapped
 * operator, 2 edits the account, and 3 records the selection and opens signature setup; other
 * types ignore taps.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;

import com.ralbezo.model.Operator;

class ServiceListItemClickListener implements AdapterView.OnItemClickListener
{
	final ServiceOrAccountListActivity activity;
	ServiceListItemClickListener(ServiceOrAccountListActivity activity)
	{
		this.activity = activity;
	}
	public void onItemClick(AdapterView parent, View view, int position, long id) 
    {
        switch (activity.scrType)
        {
            case 1:
            	// As in the context menu, the row id is used as the index into services.
            	Operator service = (Operator) activity.services.get((int) id);
                activity.addAccount(service, activity.addFirst);
                break;
            case 2:
                activity.editAccount(id);
                break;
            case 3:
                activity.selectedPosition = id;
                activity.configureSignature(id);
                break;
            default:
        }
    }
}
