/*
 * Wraps the old Contacts provider (People and Phones) behind ContactsApi. It creates and deletes
 * people, reads phone rows into PIMContact or RalbezoContact lists, looks up names by number and
 * collects the numbers stored under the buzz name. The reading methods each query the phones
 * table, walk the cursor once and close it in a finally block. findFromNameOrNumber instead hands
 * its cursor back open, so formatCursor and formatView can read columns 3 and 5 from the current
 * row. Numbers pass through Util cleaning and address-book checks, and rows that fail them are
 * dropped.
 */
package com.ralbezo.util.contactsapi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.util.Log;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactsLessThanFiveApi implements ContactsApi
{
    private final static String LOG_TAG = ContactsLessThanFiveApi.class.getCanonicalName();
    
    /**
     * Creates the person in the My Contacts group, then inserts each phone as a row under that
     * person's phones directory. With an empty array the person is created with no phones. If a
     * later phone insert fails, the person and the phones already inserted stay in the provider.
     */
    public void insert(Context c, String name, String[] phones) throws Exception
    {
        ContentValues cv = new ContentValues();
        cv.put(People.NAME, name);
        Uri newContact = People.createPersonInMyContactsGroup(c.getContentResolver(), cv);
        if (newContact == null)
        {
            throw new Exception("Unable to add contact");
        } else
        {
            // add phones
            cv = new ContentValues();
            
            for (String phone : phones)
            {
                // The same ContentValues is reused, so it is cleared each pass and every row gets
                // only the number and type set below.
                cv.clear();
                Uri newPhoneUri = Uri.withAppendedPath(newContact, People.Phones.CONTENT_DIRECTORY);
                cv.put(People.NUMBER, phone);
                cv.put(People.Phones.TYPE, Integer.valueOf(7));
                Uri newPhoneUpdatedUri = c.getContentResolver().insert(newPhoneUri, cv);
                if (newPhoneUpdatedUri == null)
                {
                    Log.e(LOG_TAG, "Error during contact creation");
                    throw new Exception("Failed to insert contact" + name);
                }
            }
        }
    }
    
    /**
     * Each phones row yields its own PIMContact, so a person with two valid numbers appears twice
     * in the result, in ascending name order.
     */
    public Vector<PIMContact> getAllContacts(Context c, boolean includeRalbezoNumbers, int sortBy)
    {
        Cursor cur = null;
        try
        {
            cur = c.getContentResolver()
                    .query(Phones.CONTENT_URI, new String[] { Phones._ID, Phones.NAME, Phones.NUMBER, Phones.TYPE }, null, null,
                            Phones.NAME + " asc");
            Vector<PIMContact> contactsVector = new Vector<PIMContact>();
            
            Log.d(LOG_TAG, "cursor size:" + (cur == null ? 0 : cur.getCount()));
            
            // A null or empty cursor gives an empty vector, and the finally block still closes any
            // cursor that was returned.
            if (cur == null || cur.getCount() <= 0) { return new Vector<PIMContact>(0); }
            cur.moveToFirst();
            
            String buzz_msg = c.getString(R.string.ralbezo_buzz_msg);
            
            int columnNumber = cur.getColumnIndex(Phones.NUMBER);
            int colmunType = cur.getColumnIndex(Phones.TYPE);
            do
            {
                // Column 1 is NAME by its position in the projection above. A null name becomes
                // empty so the case-insensitive comparison with the buzz text cannot throw.
                String name = cur.getString(1);
                int numberType = cur.getInt(colmunType);
                if (name == null) name = "";
                if (!includeRalbezoNumbers && name.equalsIgnoreCase(buzz_msg) == true)
                {
                    // In a do-while, continue jumps to the moveToNext test, so a skipped row still
                    // advances the cursor.
                    continue;
                }
                
                String number = cur.getString(columnNumber);
                // A number rejected by cleanNumber or by addPhoneNumber throws RalbezoException
                // and is dropped without logging. Numbers that fail checkForAddrressBook are
                // dropped the same way.
                try
                {
                    number = Util.cleanNumber(number);
                    if (Util.checkForAddrressBook(number) == true)
                    {
                        PIMContact skc = new PIMContact(name.replace(",", ""), "", numberType);
                        try
                        {
                            skc.addPhoneNumber(number);
                            contactsVector.add(skc);
                        } catch (RalbezoException sEx)
                        {
                            // non esegue niente, il numero non e' valido
                        }
                    }
                } catch (RalbezoException e)
                {
                }
            } while (cur.moveToNext());
            
            return contactsVector;
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
    }
    
    /**
     * Same filtering as getAllContacts, but the number is also normalised with the default prefix.
     * A stored RalbezoContact for that number is reused, and its name and type are overwritten from
     * the address book. An empty cursor returns before the database is opened.
     */
    public Vector<RalbezoContact> getAllContactsAsRalbezoContact(Context c, boolean includeRalbezoNumbers, int sortBy)
    {
        Cursor cur = null;
        try
        {
            cur = c.getContentResolver()
                    .query(Phones.CONTENT_URI, new String[] { Phones._ID, Phones.NAME, Phones.NUMBER, Phones.TYPE }, null, null,
                            Phones.NAME + " asc");
            Vector<RalbezoContact> contactsList = new Vector<RalbezoContact>();
            if (cur == null || cur.getCount() <= 0) { return new Vector<RalbezoContact>(0); }
            DBAdapter dbadapter = DBAdapter.getDBAdapter(c);
            dbadapter.open();
            
            int columnNumber = cur.getColumnIndex(Phones.NUMBER);
            int colmunType = cur.getColumnIndex(Phones.TYPE);
            String buzz_msg = c.getString(R.string.ralbezo_buzz_msg);
            cur.moveToFirst();
            do
            {
                String name = cur.getString(1);
                int numberType = cur.getInt(colmunType);
                if (name == null) name = "";
                if (!includeRalbezoNumbers && name.equalsIgnoreCase(buzz_msg) == true)
                {
                    continue;
                }
                
                String number = cur.getString(columnNumber);
                try
                {
                    number = Util.cleanNumber(number);
                    if (Util.checkForAddrressBook(number) == true)
                    {
                        // Unlike getAllContacts, the number is kept in its default-prefix form,
                        // and that form is the key looked up in the database.
                        number = Util.transformPhoneUsingDefaultPrefix(number);
                        RalbezoContact skc = dbadapter.getRalbezoContact(number);
                        if (skc == null)
                        {
                            skc = new RalbezoContact(number);
                        }
                        skc.name = name.replace(",", "");
                        skc.numberType = numberType;
                        contactsList.add(skc);
                    }
                } catch (RalbezoException e)
                {
                    // An invalid number is logged here and its row is skipped.
                    Log.e(LOG_TAG, "Number <" + number + "> not valid", e);
                }
            } while (cur.moveToNext());
            
            return contactsList;
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
    }
    
    /**
     * LIKE with a leading % matches stored numbers that end with the given one, e.g. "1234"
     * matches "991234". A single hit is returned without further checks. With several hits, each
     * stored number and the input are normalised by getPhoneNumberToSendMessage and the first
     * equal pair wins. Returns null on a null cursor, no hits, or no equal pair.
     */
    public String getNameOfContact(Context ctx, String number, int sortBy)
    {
        Cursor cur = null;
        try
        {
        cur = ctx.getContentResolver().query(Phones.CONTENT_URI, new String[] { Phones.NAME, Phones.NUMBER }, Phones.NUMBER + " LIKE ?",
                new String[] { "%" + number },
                null);
        if (cur == null)
        {
            return null;
        }
        
        int cursorSize = cur.getCount();
        
        switch (cursorSize)
        {
            case 0:
                return null;
            case 1:
                cur.moveToFirst();
                return cur.getString(0);
            default:
                break;
        }
        cur.moveToFirst();
        do
        {
            // The normalised stored number is compared both with the normalised input and with the
            // raw input, so either form of the argument can match.
            String numberFromCursor = Util.getPhoneNumberToSendMessage(cur.getString(1));
            String currentNumber = Util.getPhoneNumberToSendMessage(number);
            if (numberFromCursor.equals(currentNumber) || numberFromCursor.equals(number)) { return cur.getString(0); }
        } while (cur.moveToNext());
        return null;
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
    }
    
    /**
     * Returns the number of every phones row whose name equals the buzz string. The match uses SQL
     * equality, not the Java equalsIgnoreCase used by the listing methods.
     */
    public List<String> getBuzzNumbers(Context c)
    {
        Cursor cur = null;
        try
        {
            String buzzName = c.getString(R.string.ralbezo_buzz_msg);
            cur = c.getContentResolver().query(Contacts.Phones.CONTENT_URI, new String[] { Contacts.Phones.NUMBER }, Phones.NAME + " = ?",
                    new String[] { buzzName }, null);
            ArrayList<String> contactsList = new ArrayList<String>();
            if (cur == null || cur.getCount() <= 0)
            {
                ArrayList<String> tmp = new ArrayList<String>(0);
                return tmp;
            }
            
            cur.moveToFirst();
            
            do
            {
                String mobileNumber = cur.getString(0);
                contactsList.add(mobileNumber);
            } while (cur.moveToNext());
            
            return contactsList;
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
        }
        
    }
    
    /**
     * With a null constraint no selection is passed and every phones row comes back. Otherwise
     * stringToSearch is upper-cased and wrapped in * wildcards, e.g. "ann" becomes "*ANN*",
     * matching upper-cased names or numbers that contain it. The caller owns the returned cursor
     * and must close it.
     */
    @SuppressWarnings("deprecation")
    public Cursor findFromNameOrNumber(Context c, CharSequence constraint, String stringToSearch)
    {
        
        // Index 3 is NUMBER and index 5 is NAME. formatCursor and formatView read those positions,
        // so reordering this projection changes what they show.
        String[] _projection = new String[] { People._ID, People.PRIMARY_PHONE_ID, People.Phones.TYPE, People.NUMBER, People.LABEL, People.NAME };
        
        StringBuilder selection = null;
        
        String[] searchKeyAraay = null;
        
        if (constraint != null)
        {
            selection = new StringBuilder();
            selection.append("UPPER(");
            selection.append(People.NAME);
            
            selection.append(") GLOB ?");
            selection.append("OR ");
            
            selection.append(People.NUMBER);
            selection.append(" GLOB ?");
            searchKeyAraay = new String[] { "*" + stringToSearch.toUpperCase() + "*", "*" + stringToSearch.toUpperCase() + "*" };
        }
        
        Cursor cursor = c.getContentResolver().query(Phones.CONTENT_URI, _projection, selection == null ? null : selection.toString(), searchKeyAraay,
                People.NAME + " ASC");
        return cursor;
    }
    
    /**
     * Inserts the current row as "Name <number>," between constraint and restOfConstraint, with
     * the NUMBER column cleaned first. For example, constraint "Bob <1>," and row Ann gives "Bob
     * <1>,Ann <n>," followed by the rest. The cursor must be on a row of findFromNameOrNumber's
     * projection.
     */
    public String formatCursor(Context c, Cursor cursor, String constraint, String restOfConstraint)
    {
        StringBuffer sContactDetail = new StringBuffer();
        sContactDetail.append(constraint);
        sContactDetail.append(cursor.getString(5) + " <" + Util.cleanNumber(cursor.getString(3)) + ">" + ",");
        sContactDetail.append(restOfConstraint);
        return sContactDetail.toString();
    }
    
    /**
     * Reads the same projection positions as formatCursor and shows the cleaned number in
     * parentheses.
     */
    public void formatView(Context c, TextView toName, TextView toNumber, Cursor cursor)
    {
        toName.setText(cursor.getString(5));
        toNumber.setText("(" + Util.cleanNumber(cursor.getString(3)) + ")");
    }
    
    /**
     * Deletes every person whose name equals the argument exactly, so all entries sharing that
     * name are removed.
     */
    public void deleteContact(Context c, String name)
    {
        c.getContentResolver().delete(People.CONTENT_URI, "name=?",
                new String[] { name });
    }
    
}
