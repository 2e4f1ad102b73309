/*
 * A long press checks the row, records true for its position and opens the service configuration
 * whatever the credentials state, unlike a plain tap.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.model.ServiceInfo;

class ServiceItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final StatusUpdateServicesSelectActivity activity;

    ServiceItemLongClickListener(StatusUpdateServicesSelectActivity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView diag, View v, int arg2, long arg3) {
        CheckBox accChecked = (CheckBox) v.findViewById(R.id.serviceSelected);
        ServiceInfo selService = StatusUpdateServicesSelectActivity.allServices[StatusUpdateServicesSelectActivity.selectedIndices[arg2]];
        accChecked.setChecked(true);
        activity.checkedStates.put(arg2, true);

        // The service is looked up through selectedIndices into allServices; for example, position
        // 0 with selectedIndices[0] of 3 opens allServices[3].
        activity.openServiceConfig(StatusUpdateServicesSelectActivity.allServices[StatusUpdateServicesSelectActivity.selectedIndices[arg2]]);

        // Returning false tells the list the long press was not consumed.
        return false;
    }
}
