/*
 * Shows RalbezoContact rows with name, phone type, number without the default prefix, a checkbox
 * reflecting membership in a shared selection list, and two status icons set from a background
 * thread. getFilter's ContactFilter snapshots the full list on first use, matches names
 * case-insensitively, replaces the adapter's contents and rebuilds the alphabet index. getSections
 * and getPositionForSection answer from that index, so initializeObjectsForAlphabetIndexer must
 * run before any section query, because both index fields start out null. Rows are recycled, so
 * each bind resets icon visibility and uses the operator image tag to drop stale icon messages.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.structure.Contact;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Adapter that shows contacts with alphabet indexing, filtering and selection.
 * 
 */
public class ContactAdpater extends ArrayAdapter<RalbezoContact> implements
		SectionIndexer {
	/**
	 * Maps a first letter to the lowest position whose name starts with it.
	 */
	private HashMap<String, Integer> m_alphaIndexer;

	/**
	 * Sorted letters; a section index picks a letter here, and the letter picks a position from
	 * m_alphaIndexer.
	 */
	private String[] m_section;

	private List<RalbezoContact> m_ralbezoContacts;

	private Context m_context;

	private int m_resource;
	
	/**
	 * Message codes handled by the per-row Handler in loadImageInBackground.
	 */
	private final static int MSG_RALBEZO_IMAGE_LOADED = 1;
	private final static int MSG_OP_IMAGE_LOADED = 2;
	private final static int MSG_RESET_IMAGE = 3;

	private Filter m_filter;
	/**
	 * Full list copied on the first filter pass and reused by every later pass.
	 */
	private List<RalbezoContact> m_originalRalbezoContacts;
	private List<RalbezoContact> m_ralbezoContactsFiltered;

	private boolean hideRalbezoIcon;

	private boolean hideOperatorIcon;
	
	/**
	 * Indexed by carrierId - 1, and only ids 2 to 17 are used, so carrierId 5 reads index 4,
	 * op_icon_5.
	 */
	private final static int[] OPERATOR_IMAGES_ID = {
			R.drawable.op_icon_unknown,
			R.drawable.op_icon_2,
			R.drawable.op_icon_3,
			R.drawable.op_icon_4,
			R.drawable.op_icon_5,
			R.drawable.op_icon_6,
			R.drawable.op_icon_7,
			R.drawable.op_icon_8,
			R.drawable.op_icon_9,
			R.drawable.op_icon_10,
			R.drawable.op_icon_11,
			R.drawable.op_icon_12,
			R.drawable.op_icon_13,
			R.drawable.op_icon_14,
			R.drawable.op_icon_15,
			R.drawable.op_icon_16,
			R.drawable.op_icon_17
	};

	/**
	 * Membership is decided by indexOf, so the Contact equals method determines which checkboxes
	 * appear ticked.
	 */
	private List<Contact> m_selectedContacts;

	public ContactAdpater(Context context, int textViewResourceId,
			List<RalbezoContact> objects, List<Contact> selectedContacts) {
		this(context, textViewResourceId, objects, false, false, selectedContacts);
	}

	public ContactAdpater(Context context, int textViewResourceId,
			List<RalbezoContact> objects, boolean hideRalbezoIcon,
			boolean hideOperatorIcon, List<Contact> selectedContacts) {
		super(context, textViewResourceId, objects);

		m_context = context;
		m_resource = textViewResourceId;
		// ArrayAdapter works on this same list, so clear() and add() in the filter change
		// m_ralbezoContacts as well.
		m_ralbezoContacts = objects;
		this.hideRalbezoIcon = hideRalbezoIcon;
		this.hideOperatorIcon = hideOperatorIcon;
		m_selectedContacts = selectedContacts;
	}

	/**
	 * Builds the map from first letter of the name to the first position
	 * with that letter, and the sorted list of sections.
	 * 
	 * @param ralbezoContacts
	 */
	public void initializeObjectsForAlphabetIndexer(
			List<RalbezoContact> ralbezoContacts) {
		m_alphaIndexer = new HashMap<String, Integer>();
		// i is the position of the element, for each element, build a map that
		// contains the its name in the map
		int size = ralbezoContacts.size();
		// Walking backwards lets a lower position overwrite a higher one for the same letter: with
		// "Anna" at 0 and "Alex" at 3, "A" maps to 0. Letters are case-sensitive, so "a" and "A"
		// become separate sections, and null or empty names are skipped.
		for (int i = size - 1; i >= 0; i--) {
			RalbezoContact element = ralbezoContacts.get(i);
			String contactName = element.name;
			if (!Util.isNullOrEmpty(contactName)) {
				m_alphaIndexer.put(contactName.substring(0, 1), i);
			}
		}
		Set<String> keys = m_alphaIndexer.keySet();

		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();

		while (it.hasNext()) {
			String key = (String) it.next();
			keyList.add(key);
		}
		// Natural String order, so uppercase letters sort before lowercase ones.
		Collections.sort(keyList);

		m_section = new String[keyList.size()];
		keyList.toArray(m_section);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final RalbezoContact contact = getItem(position);
		String contactName = contact.name;

		RelativeLayout conversationView;
		if (convertView == null) {
			conversationView = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi;
			vi = (LayoutInflater) getContext().getSystemService(inflater);
			vi.inflate(m_resource, conversationView, true);
		} else {
			conversationView = (RelativeLayout) convertView;
		}

		ImageView ralbezoImage = (ImageView) conversationView
				.findViewById(R.id.imgRalbezo);
		// Visibility is set on every bind because a recycled row may carry the previous row's
		// setting.
		if (hideRalbezoIcon)
			ralbezoImage.setVisibility(View.GONE);
		else
			ralbezoImage.setVisibility(View.VISIBLE);
		final ImageView operatorImage = (ImageView) conversationView
				.findViewById(R.id.imgOperator);
		if (hideOperatorIcon)
			operatorImage.setVisibility(View.GONE);
		else
			operatorImage.setVisibility(View.VISIBLE);

		loadImageInBackground(ralbezoImage, operatorImage, contact, position);

		TextView contactNameTextView = (TextView) conversationView
				.findViewById(R.id.contactName);
		contactNameTextView.setText(contactName);
		TextView messageView = (TextView) conversationView
				.findViewById(R.id.contactNumber);

		// Set number type
		String phoneType = Util.getLabelForPhoneType(m_context, contact.numberType);
		// The prefix removed from the number comes from the "dp" preference, with "0039" used when
		// none is stored.
		messageView.setText(phoneType
				+ " "
				+ Util.removeDefaultPrefixIfPresent(
						contact.getPhone(),
						RalbezoPreferences.getStringPreference(m_context,
								"dp", "0039")));

		CheckBox checkbox = (CheckBox) conversationView
				.findViewById(R.id.contactSelect);
		// The row's contact is converted to a Contact so it can be compared against entries of the
		// selection list.
		Contact contact2 = Contact.fromRalbezoContact(contact);
		int pos = m_selectedContacts.indexOf(contact2);
		if (pos != -1) {
			checkbox.setChecked(true);
		} else {
			checkbox.setChecked(false);
		}

		return conversationView;
	}
	
	public void loadImageInBackground(
			final ImageView ralbezoImage, final ImageView operatorImage,
			final RalbezoContact contact, int position) {

		// The handler is created on the thread that calls getView, so its messages run there and
		// may touch the views.
		Handler uiThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Drops messages from an earlier bind once the row shows another number.
				Object tag = operatorImage.getTag();
				// The tag holds the phone number of the current bind; a message whose contact's
				// number differs is ignored.
				if (tag == null ? contact.getPhone() != null : !tag.equals(contact.getPhone()))
					return;
				switch (msg.what){
				case MSG_RALBEZO_IMAGE_LOADED:
					ralbezoImage.setImageDrawable((Drawable)msg.obj);
					break;
				case MSG_OP_IMAGE_LOADED:
					operatorImage.setImageDrawable((Drawable)msg.obj);
					break;
				case MSG_RESET_IMAGE:
					operatorImage.setImageDrawable(RalbezoActivity.imgUnknownOp);
					ralbezoImage.setImageDrawable(RalbezoActivity.imgRalbezoNo);
					break;
				}
			}
		};
		
		// A recycled row that showed another number gets a reset to the unknown icons. The reset
		// is queued before setTag but checked when handled, after the tag has changed, so it
		// applies to the new contact.
		if (operatorImage.getTag() != null
				&& !operatorImage.getTag().toString().equals(contact.getPhone())) {
			Message message = uiThreadHandler.obtainMessage(MSG_RESET_IMAGE);
			uiThreadHandler.sendMessage(message);
		}
		operatorImage.setTag(contact.getPhone());

		// Messages are sent only for contacts marked isRalbezoIn and for carrier ids 2 to 17; any
		// other contact gets no icon update from this thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (contact.isRalbezoIn) {
					Message message = uiThreadHandler.obtainMessage(MSG_RALBEZO_IMAGE_LOADED, RalbezoActivity.imgRalbezoYes);
					uiThreadHandler.sendMessage(message);
				}

				if (contact.carrierId >= 2 && contact.carrierId <= OPERATOR_IMAGES_ID.length) {
					Message message = uiThreadHandler.obtainMessage(MSG_OP_IMAGE_LOADED, m_context.getResources().getDrawable(OPERATOR_IMAGES_ID[contact.carrierId - 1]));
					uiThreadHandler.sendMessage(message);
				}
			}
		};

		thread.start();
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (m_ralbezoContacts != null)
			m_ralbezoContacts.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getPositionForSection(int)
	 */
	public int getPositionForSection(int section) {
		// Turns the section index into its letter, then into that letter's first position in the
		// indexed list.
		String letter = m_section[section];
		return m_alphaIndexer.get(letter);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSectionForPosition(int)
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SectionIndexer#getSections()
	 */
	public Object[] getSections() {
		return m_section;
	}

	public Filter getFilter() {
		// A single filter instance is created on first request and reused afterwards.
		if (m_filter == null)
			m_filter = new ContactFilter();

		return m_filter;
	}

	private class ContactFilter extends Filter {

		private final String LOG_TAG = ContactFilter.class.getCanonicalName();

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();

			// The snapshot is a separate list, so clearing the adapter in publishResults does not
			// empty it.
			if (m_originalRalbezoContacts == null) {
				m_originalRalbezoContacts = new ArrayList<RalbezoContact>();
				m_originalRalbezoContacts.addAll(m_ralbezoContacts);
			}

			// A null or empty constraint restores the full snapshot.
			if (constraint != null && constraint.toString().length() > 0) {
				List<RalbezoContact> filtered = new ArrayList<RalbezoContact>();
				String lowerConstraint = constraint.toString().toLowerCase();

				for (RalbezoContact contact : m_originalRalbezoContacts) {
					// Case-insensitive substring match, so "an" matches "Joanna".
					if (contact.name.toLowerCase().contains(lowerConstraint))
						filtered.add(contact);
				}

				synchronized (filtered) {
					result.values = filtered;
					result.count = filtered.size();
				}
			} else {
				result.values = m_originalRalbezoContacts;
				result.count = m_originalRalbezoContacts.size();
			}

			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			m_ralbezoContactsFiltered = (List<RalbezoContact>) results.values;
			// Runs on the UI thread after performFiltering; the adapter list is emptied and
			// refilled from the results, either the filtered list or the full snapshot.
			ContactAdpater.this.clear();

			for (RalbezoContact contact : m_ralbezoContactsFiltered) {
				ContactAdpater.this.add(contact);
			}
			ContactAdpater.this.notifyDataSetChanged();

			// Rebuild the alphabet index for the filtered list
			initializeObjectsForAlphabetIndexer(m_ralbezoContactsFiltered);
		}

	}
}
