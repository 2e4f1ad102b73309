/*
 * Loads status-update services from RalbezoDatabase on a background thread and adds each one that
 * needs credentials to the on-screen list on the UI thread. Results go into static fields of
 * StatusUpdateServicesListActivity: services receives the full list, while serviceList's
 * ArrayAdapter only gets the filtered ones, one per publishProgress call.
 */
package com.ralbezo.activities;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.RalbezoDatabase;

class StatusUpdateServicesTask extends AsyncTask
{

  StatusUpdateServicesTask(StatusUpdateServicesListActivity statusupdateserviceslistactivity)
  {
    activity = statusupdateserviceslistactivity;
  }

  protected Object doInBackground(Object aobj[])
  {
    return loadServices(null);
  }

  protected void onProgressUpdate(Object aobj[])
  {
    addServiceToList((ServiceInfo[])aobj);
  }

  protected Void loadServices(Void avoid[])
  {
    StatusUpdateServicesListActivity.services = RalbezoDatabase.getInstance(activity).getStatusUpdateServices();
    for(ServiceInfo serviceinfo : StatusUpdateServicesListActivity.services)
    {
      if(serviceinfo.getCredentialsRequired() == 1)
      {
        // The value stored through setPendingCount is the drawable id named after the lower-cased,
        // trimmed service name; getIdentifier gives 0 when no such drawable exists, and
        // ServiceListAdapter shows this id as the row image.
        serviceinfo.setPendingCount(activity.getResources().getIdentifier(serviceinfo.getServiceName().toLowerCase().trim(), "drawable", "com.ralbezo"));
        publishProgress(new ServiceInfo[] {
            serviceinfo
        });
      }
    }
    return null;
  }

  protected void addServiceToList(ServiceInfo aserviceinfo[])
  {
    ((ArrayAdapter)StatusUpdateServicesListActivity.serviceList.getAdapter()).add(aserviceinfo[0]);
    super.onProgressUpdate(aserviceinfo);
  }

  final StatusUpdateServicesListActivity activity;
}
