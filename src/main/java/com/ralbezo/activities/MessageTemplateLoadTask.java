/*
 * Loads message templates from the database and streams their texts into the template list's
 * adapter. onPreExecute clears the adapter on the UI thread. doInBackground reads every template
 * and publishes them one at a time. onProgressUpdate appends each text on the UI thread.
 */
package com.ralbezo.activities;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.prefs.RalbezoDatabase;

class MessageTemplateLoadTask extends AsyncTask<Void, TextCountRecord, Void>
{
    final MessageTemplateActivity activity;
    
    MessageTemplateLoadTask(final MessageTemplateActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    protected void onPreExecute()
    {
        ((ArrayAdapter)this.activity.templateList.getAdapter()).clear();
        super.onPreExecute();
    }
    
    protected Void doInBackground(final Void... params)
    {
        final RalbezoDatabase db = RalbezoDatabase.getInstance(this.activity);
        // The full list is also kept in the activity's templates field. That field is assigned
        // from the background thread.
        this.activity.templates = db.getMessageTemplates();
        for(TextCountRecord r : this.activity.templates)
        {
            publishProgress(r);
        }
        return null;
    }
    
    /**
     * Only values[0] is read because each publishProgress call passes exactly one record. For
     * three templates the adapter gets three adds, in database order.
     */
    protected void onProgressUpdate(final TextCountRecord... values)
    {
        ((ArrayAdapter)this.activity.templateList.getAdapter()).add(values[0].getText());
        super.onProgressUpdate(values);
    }
}
