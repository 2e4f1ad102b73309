/*
 * Lists all status update services and lets the user open the credentials screen for one. The
 * adapter starts empty; loadServices clears it and runs StatusUpdateServicesTask to refill it. A
 * tap starts StatusUpdateServicesConfigActivity with request code 1, and result 1, meaning
 * credentials were saved, reloads the list.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.adapters.ServiceListAdapter;
import com.ralbezo.model.ServiceInfo;

import java.util.ArrayList;

/**
 * Shows the list of status update services.
 */
public class StatusUpdateServicesListActivity extends GenericActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static, so the list view and services are reachable without an instance of this activity.
	 */
	public static ListView serviceList;
	public static ServiceInfo services[];

	public StatusUpdateServicesListActivity() {
		super(R.layout.account_or_service_list, R.string.social_network);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//initialize list view
		serviceList = (ListView) findViewById(R.id.serviceOrAccountList);
		serviceList.setAdapter(new ServiceListAdapter(this, R.layout.status_update_service_list_item, new ArrayList<ServiceInfo>()));
		serviceList.setOnItemClickListener(this);
		loadServices();
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
		Intent i = new Intent(this, StatusUpdateServicesConfigActivity.class);
		i.putExtra("service", (ServiceInfo) arg0.getItemAtPosition(position));
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				if (resultCode == 1) {
					//result is ok
					//reload list
					loadServices();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadServices() {
		((ArrayAdapter) serviceList.getAdapter()).clear();
		(new StatusUpdateServicesTask(this)).execute();

	}
}
