/*
 * Toggles a status-update service row. Unchecking only records false. Checking records true and
 * opens the service's configuration when its credentials are not valid. Positions map to services
 * through the shared static selectedIndices and allServices arrays.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.model.ServiceInfo;

class ServiceItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final StatusUpdateServicesSelectActivity activity;

    ServiceItemClickListener(StatusUpdateServicesSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * arg2 is the list position. It keys checkedStates and indexes selectedIndices to find the
     * service.
     */
    public void onItemClick(AdapterView arg0, View v, int arg2, long arg3) {
        CheckBox accChecked = (CheckBox) v.findViewById(R.id.serviceSelected);
        if (accChecked.isChecked()) {
            accChecked.setChecked(false);
            activity.checkedStates.put(arg2,false);
        }
        else {
            // The service is found in two steps; for example, position 2 with selectedIndices[2]
            // equal to 5 picks allServices[5].
            ServiceInfo selService = StatusUpdateServicesSelectActivity.allServices[StatusUpdateServicesSelectActivity.selectedIndices[arg2]];
            accChecked.setChecked(true);
            activity.checkedStates.put(arg2,true);

            if(!selService.hasValidCredentials()) {
                activity.openServiceConfig(selService);
            }

        }
    }
}
