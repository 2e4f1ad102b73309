package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;

import java.util.ArrayList;

class AddressBookItemLongClickListener implements AdapterView.OnItemLongClickListener{

	final AddressBookActivity activity;
	private final ArrayList contacts;
	
	public AddressBookItemLongClickListener(AddressBookActivity activity, ArrayList contactsList) {
		this.activity=activity;
		this.contacts=contactsList;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> contactList, View v, int position, long id) {
		// Long-pressing an unchecked row picks only that contact and leaves the screen. A checked
		// row does nothing, but the press is still consumed.
		if(!((CheckBox) v.findViewById(R.id.contactSelect)).isChecked()){
			// Indexed by the row id, not the position, so the adapter's ids must match list
			// indices.
			Contact contact=(Contact)contacts.get((int)id);
			activity.selectedContacts.add(NameNumber.fromContact(contact));
			// dipende dal tipo di schermata chiamante
			if(activity.screenType==0){//genericSendMessage
				activity.openSendMessage();
			}else{
				activity.returnSelectedContacts();
			}
			activity.finish();
		}		
		return true;
	}
	
	
}
