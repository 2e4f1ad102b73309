/*
 * Lets the user choose which status update services to post to. populateServices reads every
 * service from the database, gives each an icon id found by its lower-cased name, and marks those
 * checked in checkedStates as user selected. It lists only services with valid credentials or
 * flagged to show even unconfigured, and selectedIndices maps each list row to its index in
 * allServices. Back sets result 2, which StatusUpdateServiceActivity reads as leaving without a
 * choice.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.adapters.ServiceAdapter;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class StatusUpdateServicesSelectActivity extends GenericActivity {


    public static ListView servicesListView;
    private ArrayList serviceItems = new ArrayList();
	
	/**
	 * Keyed by index in allServices, not by list row; populateServices only turns userSelected on
	 * for true entries.
	 */
	SparseBooleanArray checkedStates = new SparseBooleanArray();
	public static ServiceInfo[] allServices;
	/**
	 * Example: with four services where only 0 and 2 qualify, this is {0, 2}, so row 1 stands for
	 * allServices[2].
	 */
	public static int[] selectedIndices;


	public StatusUpdateServicesSelectActivity() {
		super(R.layout.status_update_select_services, R.string.social_network);		
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		servicesListView = (ListView) findViewById(R.id.servicesList);
		servicesListView.setAdapter(new ServiceAdapter(this, R.layout.status_update_service_select_list_item, serviceItems));
        servicesListView.setOnItemClickListener(new ServiceItemClickListener(this));
        servicesListView.setOnItemLongClickListener(new ServiceItemLongClickListener(this));
	    ((Button) findViewById(R.id.services_selected)).setOnClickListener(new ServiceSaveClickListener(this));	    
	    populateServices();
	}

	private void populateServices(){
		loadAllServices();
		((ArrayAdapter) servicesListView.getAdapter()).clear();
		int numServices=allServices.length;
		Vector indices= new Vector(); 
		for(int i=0; i<numServices;i++) {
			//set social networking service icon
			int id = getResources().getIdentifier(allServices[i].getServiceName().toLowerCase().trim(), "drawable", "com.ralbezo");
			allServices[i].setPendingCount(id);
			//check items selected in the list
			if(checkedStates.get(i)){
				allServices[i].setUserSelected(true);
			}
			//add items to list
            if(allServices[i].hasValidCredentials() || allServices[i].isShowEvenNotConfigured()) {
                indices.add(i);
            }
		}
		//values in selectedIndices are indices of allServices
		selectedIndices= Util.toIntArray(indices);
		int sel=selectedIndices.length;
		for(int j=0;j<sel;j++){
			serviceItems.add(allServices[selectedIndices[j]]);	
		}
		((ArrayAdapter) servicesListView.getAdapter()).notifyDataSetChanged();
	}

	void openServiceConfig(ServiceInfo service) {
		Intent im = new Intent(this, StatusUpdateServicesConfigActivity.class);
		im.putExtra("service", service);
		startActivityForResult(im, 1);

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		//back with no save, means default result code
    		setResult(2);
    		this.finish();
    	}
        return super.onKeyDown(keyCode, event);
    }


	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
		switch(id) {                
			case 1:
				((AlertDialog) d).setMessage(getString(R.string.no_service_selected));          
				break;
			default:
				break;
		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id) {
			case 1:
				AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
				errorBuilder.setTitle(R.string.error);
				errorBuilder.setMessage(getString(R.string.no_service_selected));
				errorBuilder.setPositiveButton(getString(R.string.ok), new DismissServicesClickListener(this));
				d = errorBuilder.create();
				break;
			default:
				d = super.onCreateDialog(id);
		}
		return d;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Result 1 means credentials were saved, which can make a service eligible for the
				// list, so it is rebuilt.
				if (resultCode == 1) {
					populateServices();
				}
				break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}	

	private void loadAllServices() {
		RalbezoDatabase db = RalbezoDatabase.getInstance(this);
		allServices = db.getStatusUpdateServices();
	}


}
