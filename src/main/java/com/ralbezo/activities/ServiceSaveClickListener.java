/*
 * Saves the service selection when at least one position is checked. Each listed service takes its
 * user-selected flag from checkedStates and is written to the database. Then "sp" is set to 1 and
 * the screen finishes with result 1.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.prefs.PreferenceStore;

class ServiceSaveClickListener implements View.OnClickListener {

    final StatusUpdateServicesSelectActivity activity;

    ServiceSaveClickListener(StatusUpdateServicesSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {

        if(activity.checkedStates.indexOfValue(true)>=0) {

            RalbezoDatabase db = RalbezoDatabase.getInstance(activity);

            for(int i=0;i<StatusUpdateServicesSelectActivity.selectedIndices.length;i++) {
                StatusUpdateServicesSelectActivity.allServices[StatusUpdateServicesSelectActivity.selectedIndices[i]].setUserSelected(activity.checkedStates.get(i));
                db.updateStatusUpdateService(StatusUpdateServicesSelectActivity.allServices[StatusUpdateServicesSelectActivity.selectedIndices[i]]);
            }

            PreferenceStore.putInt(activity, "sp", 1);
            activity.setResult(1);
            activity.finish();
        }
        else {
            // With nothing checked, dialog 1 is shown, no service or preference changes, and the
            // screen stays open.
            activity.showDialog(1);
        }
    }
}
