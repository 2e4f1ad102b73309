package com.ralbezo.activities;

import android.content.Intent;
import android.preference.Preference;

import com.ralbezo.R;
import com.ralbezo.services.ServicesUpdater;

/**
 * Preference click that shows an update status and starts the ServicesUpdater service with three
 * extras: not a first start, update type 0, and purchase data wanted.
 */
class PreferencesServicesUpdateClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesServicesUpdateClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        this.activity.showStatus(this.activity.getString(R.string.update_services_update));
        final Intent intent = new Intent(this.activity, ServicesUpdater.class);
        intent.putExtra("isFirststart", false);
        intent.putExtra("updateType", 0);
        intent.putExtra("wantPurchaseData", true);
        // startService returns at once, so the status shown above stays until other code replaces
        // it.
        this.activity.startService(intent);
        return true;
    }
}
