package com.ralbezo.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.structure.SpecialServiceNumber;
import com.ralbezo.util.contactsapi.ContactsApi;
import com.ralbezo.util.contactsapi.ContactsApiFactory;

import java.util.List;
import java.util.Vector;

/**
 * This class allow the interaction with the address book.
 * It has methods for example to obtain all the contacts inside the address book.
 */
public class AddressBookUtility {
	
	private static final String LOG_TAG = AddressBookUtility.class.getCanonicalName();

	/**
	 * Created on first use and shared by the lookup and delete methods below; the insert methods
	 * and getBuzzNumbers ask the factory for a new instance on every call.
	 */
	private static ContactsApi contactsApiInstance = null;
	
	/**
	 * This method return a vector of objects which contain data about a determined contact.
	 * @return a vector of contacts inside the phone address book.
	 */
	public static Vector<PIMContact> getAllContacts(Context context, boolean takeAllVersions){
		if(contactsApiInstance == null){
			contactsApiInstance = ContactsApiFactory.getContactsApiForCurrentPlatform();
		}
		// The sort order is read on every call, so a change to the "contacts_sort_order"
		// preference applies to the next lookup; 2 is used when the preference is unset.
		int sortOrder = RalbezoPreferences.getIntPreference(context, "contacts_sort_order", 2);
		return contactsApiInstance.getAllContacts(context, takeAllVersions, sortOrder);	
	}
	
	/**
	 * This method return a vector of {@link RalbezoContact}, one object for each contact with a valid mobile phone number inside the phone address book, which contain data about a determined contact.
	 * @return a vector of contacts inside the phone address book.
	 */
	public static Vector<RalbezoContact> getAllContactsAsRalbezoContact(Context context, boolean takeAllVersions){
		if(contactsApiInstance == null){
			contactsApiInstance = ContactsApiFactory.getContactsApiForCurrentPlatform();
		}
		int sortOrder = RalbezoPreferences.getIntPreference(context, "contacts_sort_order", 2);
		return contactsApiInstance.getAllContactsAsRalbezoContact(context, takeAllVersions, sortOrder);
	}
	
	/**
	 * This method add a new contact inside the phone address book
	 * @param contactName a string rappresented the name of the new contact
	 * @param phoneNumber a string rappresented the phone number of the new contact
	 * @throws Exception 
	 */
    public static void insertContact(Context context, String contactName, String phoneNumber) throws Exception{
    	ContactsApi contactsApi = ContactsApiFactory.getContactsApiForCurrentPlatform();
    	// A single number is wrapped in a one-element array so both overloads go through the same
    	// insert.
    	contactsApi.insert(context, contactName, new String[] {phoneNumber});
	}

    /**
     * This method add a new contact inside the phone address book
     * @param contactName a string rappresented the name of the new contact
     * @param phoneNumbers the phone numbers of the new contact
     * @throws Exception 
     */
    public static void insertContact(Context context, String contactName, String[] phoneNumbers) throws Exception{
    	ContactsApi contactsApi = ContactsApiFactory.getContactsApiForCurrentPlatform();
    	contactsApi.insert(context, contactName, phoneNumbers);
	}
    
    /**
	 * This method adds the special service numbers marked to be saved inside the phone address book.
	 * 
	 * @param ssn the special service numbers to check.
	 * @throws Exception 
	 */
	public static void insertSpecialPhoneNumbers(Context context, Vector<SpecialServiceNumber> ssn) throws Exception {
		// Only entries flagged isSaveInAb are inserted. An exception from one insert stops the
		// loop, and the entries inserted before it stay in the address book.
		for(SpecialServiceNumber specialServiceNumber : ssn){
			if(specialServiceNumber.isSaveInAb())
				insertContact(context, specialServiceNumber.getName(), specialServiceNumber.getNumber());
		}
	}    

	/**
	 * Uses the same isSaveInAb filter as insertSpecialPhoneNumbers but matches contacts by name
	 * only, so it can remove what that method added.
	 */
	public static void deleteAllSpecialPhoneNumbers(Context context, SpecialServiceNumber[] ssn) {
		for(SpecialServiceNumber specialServiceNumber : ssn){
			if(specialServiceNumber.isSaveInAb())
				deleteContact(context, specialServiceNumber.getName());
		}
	}
	
	/**
	 * This method deletes the contact from the address book.
	 * The operation is delegated to the contacts API of the current platform.
	 *  
	 * @param contactName name of the contact that have to be deleted.
	 */
	public static void deleteContact(Context context, String contactName){
		if(contactsApiInstance == null){
			contactsApiInstance = ContactsApiFactory.getContactsApiForCurrentPlatform();
		}
		contactsApiInstance.deleteContact(context, contactName);
	}
		
	/**
	 * This method search for a contact inside the contacts address book trying to find contact
	 * which have the phone number equals to the one passed to this method.
	 * 
	 * @param phoneNumberToFind a phone number of the contact to find
	 * @return the name of the contact
	 */
	public static String getNameOfContact(Context context, String phoneNumberToFind){
		if(contactsApiInstance == null){
			contactsApiInstance = ContactsApiFactory.getContactsApiForCurrentPlatform();
		}
		int sortOrder = RalbezoPreferences.getIntPreference(context, "contacts_sort_order", 2);
		return contactsApiInstance.getNameOfContact(context, phoneNumberToFind, sortOrder);
	}
	
	/**
	 * This method search the mobile phone number inside the contacts address book.
	 * If the number not exist in the phone it returned the same number, 
	 * otherwise it returned the name of the contact and the phone number associated.
	 * 
	 * @param phoneNumbers an array of all mobile phone numbers of the message for determinate the name of contacts
	 * @param addNumberToName whether the number has to be shown next to the name of the contact.
	 * @return the array of names for each contact inside the address book with correspond number or the number if the contact is not present.
	 */
	public static String[] getContactNamesFromNumbersArray(Context context, String[] phoneNumbers, boolean addNumberToName){
		Vector<String> contactNames = new Vector<String>();
		
		for(String number1 : phoneNumbers) {
			// The 0039 prefix is removed and the result trimmed. That form is both the number
			// looked up and the number shown to the user.
			String number = Util.removeDefaultPrefixIfPresent(number1, "0039").trim();
			
			String name = getNameOfContact(context,number);
			
			if(name != null){
				if(addNumberToName){
					// For example, a found name with number 3331234567 gives "name <3331234567>".
					String nameWithNumber = String.format("%s <%s>", name,number);
					
					contactNames.add(nameWithNumber);
				}else{
					contactNames.add(name);
				}
			}else{
				// An unknown number is returned unchanged, so the result always has the same
				// length and order as phoneNumbers.
				contactNames.add(number);
			}
		}
		
		return Util.getStringArrayFrom(contactNames);
	}
	
	/**
	 * Returns the number exactly as it is stored in the address book. It returns null when no row
	 * matches, or when more than one row matches.
	 */
	public static String getContactNumberAsSaved(Context context, String recipientPhone){
		String phoneNumber = Util.getPhoneNumberToShow(recipientPhone);
		
		// Get all mobile associated with number
		final String[] projection = new String[] {
			Contacts.Phones.NUMBER,					
	    };
		
		// The leading "%" makes this a suffix match, so a stored number with an international
		// prefix still matches the bare form from getPhoneNumberToShow.
		Cursor result = context.getContentResolver().query(Contacts.Phones.CONTENT_URI, projection, Contacts.PhonesColumns.NUMBER + " LIKE ?", new String[] {"%" + phoneNumber}, null);
		String nrInternational = null;
		
		if (result != null && result.getCount() == 1) {
			result.moveToFirst();
			nrInternational = result.getString(0);
		}
		
		if (result != null) {
			result.close();
		}
		
		return nrInternational;
	}

	public static List<String> getBuzzNumbers(Context context) {
		return ContactsApiFactory.getContactsApiForCurrentPlatform().getBuzzNumbers(context);
		
	}
}
