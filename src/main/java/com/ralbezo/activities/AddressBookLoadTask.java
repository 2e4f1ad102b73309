/*
 * Loads the phone's contacts off the UI thread and feeds them into AddressBookActivity's contact
 * lists, filling only the lists its screenType uses. onPreExecute clears those lists. loadContacts
 * walks the contacts on a background thread, marks each one selected or not against
 * selectedContacts, and publishes it. addProgressItems adds each published contact to the matching
 * adapters on the UI thread. applyResults indexes the lists' sections once loading ends.
 */
package com.ralbezo.activities;

import android.os.AsyncTask;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.adapters.ContactAdapter;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;

import java.util.Vector;

class AddressBookLoadTask extends AsyncTask<Void, Contact, Void>
{
	final AddressBookActivity activity;
	AddressBookLoadTask(AddressBookActivity activity)
	{
		this.activity = activity;
	}
	/**
	 * Runs from onPostExecute, after the last contact has been published, so sections are indexed
	 * over the filled lists.
	 */
	protected void applyResults(Void unused)
	{
		// screenType 0 uses all three lists, 1 only non-Ralbezo contacts, and 2 only all contacts.
		// Only those lists are indexed.
		if (activity.screenType == 0 || activity.screenType == 2)
			activity.allContactsAdapter.indexSections(activity.allContacts);
		if (activity.screenType == 0)
            activity.ralbezoContactsAdapter.indexSections(activity.ralbezoContacts);
		if (activity.screenType == 0 || activity.screenType == 1)
            activity.notRalbezoContactsAdapter.indexSections(activity.notRalbezoContacts);
		super.onPostExecute(unused);
	}
	@Override
	protected Void doInBackground(Void... params)
	{
		return this.loadContacts(params);
	}
	@Override
	protected void onPostExecute(Void result)
	{
		this.applyResults(result);
	}
	@Override
	protected void onPreExecute()
	{
		// Clears only the lists the current screenType fills, the same checks applyResults uses,
		// so reloading does not leave stale entries.
		if (activity.screenType == 0 || activity.screenType == 2)
			activity.allContacts.clear();
		if (activity.screenType == 0)
			activity.ralbezoContacts.clear();
		if (activity.screenType == 0 || activity.screenType == 1)
			activity.notRalbezoContacts.clear();
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Contact... values)
	{
		this.addProgressItems(values);
	}
	protected void addProgressItems(Contact... values)
	{
		super.onProgressUpdate(values);
		// Only the first value is handled, because loadContacts publishes one contact per call.
		Contact c = values[0];
		// In screenType 0 each contact goes to either the Ralbezo or the non-Ralbezo list, and
		// always to the all-contacts list.
		if (activity.screenType == 0)
        {
            if (c.isRalbezo)
            	((ContactAdapter)activity.ralbezoContactsListView.getAdapter()).add(c);
            else
            	((ContactAdapter)activity.notRalbezoContactsListView.getAdapter()).add(c);
            ((ContactAdapter)activity.allContactsListView.getAdapter()).add(c);
        }
        else if (activity.screenType == 1)
        {
            // The invite list shows only the contacts not in Ralbezo, as its tab does.
            if (!c.isRalbezo)
            	((ContactAdapter)activity.notRalbezoContactsListView.getAdapter()).add(c);
        }
        else if (activity.screenType == 2)
        	((ContactAdapter)activity.allContactsListView.getAdapter()).add(c);
	}
	/**
	 * Runs on the background thread and returns null, since contacts travel through
	 * publishProgress; a null vector leaves the lists empty.
	 */
	protected Void loadContacts(Void... params)
	{
		Vector<Contact> contacts = RalbezoActivity.getContacts();
		if (contacts != null)
        {
            int len = contacts.size();
            for (int i = 0; i < len; i++)
            {
            	Contact contact = contacts.get(i);
            	// Selection flags are only set when the activity has a selectedContacts list;
            	// otherwise each contact keeps its current isSelected.
            	if (activity.selectedContacts != null)
            	{
            		// The match relies on NameNumber equality through indexOf, so a contact counts
            		// as selected only if its NameNumber equals a stored one.
            		NameNumber temp = NameNumber.fromContact(contact);
            		int pos = activity.selectedContacts.indexOf(temp);
            		if (pos != -1)
            		{
            			contact.isSelected = true;
            			//update the name in case it has changed
            			((NameNumber) activity.selectedContacts.get(pos)).name = contact.name;
            		}
            		else
                		contact.isSelected = false;
            	}
            	this.publishProgress(contact);
            }
        }
		return null;
	}
}
