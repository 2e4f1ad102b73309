/*
 * Declares the contacts operations the rest of the program uses on any platform level. They cover
 * listing phone entries as PIMContact or RalbezoContact objects, turning a number into a name,
 * finding the numbers stored under the ralbezo_buzz_msg name, searching and formatting cursor
 * rows, and adding or deleting contacts.
 */
package com.ralbezo.util.contactsapi;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.RalbezoContact;

import java.util.List;
import java.util.Vector;

public interface ContactsApi 
{
	public Vector<PIMContact> getAllContacts(Context context, boolean includeRalbezoBuzzNumber, int sort_pref);
	Vector<RalbezoContact> getAllContactsAsRalbezoContact(Context context, boolean includeRalbezoBuzzNumber, int sort_pref);

	public String getNameOfContact(Context context, String phoneNumber, int sort_pref);

	// to check here if buzz contact exists
	public List<String> getBuzzNumbers(Context context);
	/**
	 * Both shown implementations return the cursor open and unread, so the caller must position
	 * and close it.
	 */
	public Cursor findFromNameOrNumber(Context context, CharSequence name, String number);
	public String formatCursor(Context context, Cursor c, String to, String separator);

	public void formatView(Context context, TextView toName, TextView toNumber, Cursor c);
	
	public void deleteContact(Context c, String name);
	
	public void insert(Context c, String name, String[] numbers) throws Exception;
}
