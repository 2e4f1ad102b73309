/*
 * Backs a contact list with fast-scroll sections and text filtering. getView fills each row with
 * the contact's name, phone type, and number. Its checkbox is ticked when the contact is already
 * in the caller's selection list, and icon loading runs asynchronously on TaskExecutor. getFilter
 * hands out a single ContactFilter, which rebuilds the adapter's contents and then calls
 * indexSections. indexSections recomputes the section letters and their first positions. The
 * section methods rely on indexSections having run at least once, because sectionNames and
 * sectionIndex stay null until then.
 */
package com.ralbezo.adapters;

import android.content.Context;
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
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for contacts, with section index and filtering
 * 
 */
public class ContactAdapter extends ArrayAdapter implements SectionIndexer {

	final static int[] operatorIcons = { R.drawable.op_icon_unknown, R.drawable.op_icon_2,
			R.drawable.op_icon_3, R.drawable.op_icon_4, R.drawable.op_icon_5, R.drawable.op_icon_6,
			R.drawable.op_icon_7, R.drawable.op_icon_8, R.drawable.op_icon_9, R.drawable.op_icon_10,
			R.drawable.op_icon_11, R.drawable.op_icon_12, R.drawable.op_icon_13, R.drawable.op_icon_14,
			R.drawable.op_icon_15, R.drawable.op_icon_16, R.drawable.op_icon_17 };

	private int layoutResId;

	private boolean hideRalbezoIcon;
	
	private boolean hideOperatorIcon;

	private Filter filter;

	/**
	 * Maps a section label (the first character of a name) to the position of the first contact
	 * that starts with it.
	 */
	private HashMap sectionIndex;

	/**
	 * Section labels in sorted order. The array index is the section number used by
	 * getPositionForSection.
	 */
	private String[] sectionNames;

	/**
	 * Contacts the caller has marked as selected, compared through NameNumber equality. The list
	 * is shared with the caller, not copied.
	 */
	private List selectedItems;

	List items;
	Context context;

	public ContactAdapter(Context context, int layoutResourceId, List data, boolean hideRalbezoIcon, boolean hideOperatorIcon,
			List selectedItems) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
		items = data;
		this.hideRalbezoIcon = hideRalbezoIcon;
		this.hideOperatorIcon = hideOperatorIcon;

		this.selectedItems = selectedItems;
	}

	/**
	 * Rebuilds the section map from the given list, which should be the list currently shown so
	 * that positions line up with rows.
	 */
	public void indexSections(List contacts) {
		Contact contact;
		String label;
		sectionIndex = new HashMap<String, Integer>();
		// The loop walks backwards so that the lowest position wins for each label. For names
		// Anna, Alex, Bob, the map gets B->2, then A->1, then A->0, so A ends up at 0.
		for (int i = contacts.size() - 1; i >= 0; i--) {
			contact = (Contact) contacts.get(i);
			label = contact.name;
			if (Util.isEmpty(label))
				continue;
			// The label is the first character exactly as stored, so "a" and "A" become separate
			// sections. Contacts with empty names get no section.
			sectionIndex.put(label.substring(0, 1), i);
		}
		Iterator it = sectionIndex.keySet().iterator();
		ArrayList aux = new ArrayList();
		while (it.hasNext()) {
			aux.add((String) it.next());
		}
		// Natural String ordering is used, so uppercase letters sort before lowercase ones. For
		// example, sections B and a sort as B, a.
		Collections.sort(aux);
		sectionNames = new String[aux.size()];
		aux.toArray(sectionNames);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact item = (Contact) getItem(position);
		String username = item.name;

		RelativeLayout layout;
		if (convertView == null) {
			layout = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutResId, layout, true);
		} else {
			layout = (RelativeLayout) convertView;
		}

		ImageView imgRalbezo = (ImageView) layout.findViewById(R.id.imgRalbezo);
		if (hideRalbezoIcon) {
			imgRalbezo.setVisibility(View.GONE);
		} else {
			imgRalbezo.setVisibility(View.VISIBLE);
		}

		ImageView imgOperator = (ImageView) layout.findViewById(R.id.imgOperator);
		if (hideOperatorIcon) {
			imgOperator.setVisibility(View.GONE);
		} else {
			imgOperator.setVisibility(View.VISIBLE);
		}
		loadImages(imgRalbezo, imgOperator, item, position);

		TextView tv_username = (TextView) layout.findViewById(R.id.contactName);
		tv_username.setText(username);

		TextView desc = (TextView) layout.findViewById(R.id.contactNumber);
		// The second line reads as the phone type label, a space, then the number. The number is
		// formatted with the "dp" preference, which defaults to "0039" when unset.
		desc.setText(new StringBuilder(String.valueOf(Util.getPhoneTypeLabel(context, item.type))).append(" ").append(Util.formatNumber(item.getPhone(), PreferenceStore.getString(context, "dp", "0039"))).toString());

		CheckBox select = (CheckBox) layout.findViewById(R.id.contactSelect);
		NameNumber temp = NameNumber.fromContact(item);
		// The box is checked by building a NameNumber from the contact and searching selectedItems
		// with equals. Every row is set explicitly, so a recycled row never keeps a stale tick.
		if (selectedItems.indexOf(temp) != -1) {
			select.setChecked(true);
		} else {
			select.setChecked(false);
		}

		return layout;
	}

	/**
	 * Builds a handler bound to both icon views and queues a runnable for the operator icon on the
	 * shared TaskExecutor. The images therefore arrive after getView has already returned the row.
	 */
	public void loadImages(ImageView imgRalbezo, ImageView imgOperator, Contact contact, int position) {

		ImageHandler imgHandler = new ImageHandler(this, imgRalbezo, imgOperator);

		ImageLoadRunnable task = new ImageLoadRunnable(this, imgOperator, contact, imgHandler);
		TaskExecutor.getInstance().execute(task);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (items != null) {
			int la = items.size();
		}
	}

	@Override
	public int getPositionForSection(int section) {
		// Looks up the label for the section number, then that label's first position. With
		// sections A, B from the Anna/Alex/Bob example, section 1 gives B and returns position 2.
		String sec = sectionNames[section];
		int position = (Integer) sectionIndex.get(sec);
		return position;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sectionNames;
	}

	/**
	 * The contacts currently shown, as set by ContactFilter.publishResults.
	 */
	List filteredItems;

	/**
	 * A full copy of the contacts, taken by ContactFilter on its first filtering pass. Later
	 * filters always search this copy.
	 */
	List allItems;

	/**
	 * The filter is created lazily and then reused, so the allItems snapshot it relies on persists
	 * across queries.
	 */
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ContactFilter(this);
		}
		return filter;
	}

}
