/*
 * Shows a read-only list of strings, placing each in the abBackupContactItem TextView of a layout
 * inflated into a LinearLayout wrapper.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String>{
	private Context m_context;
	private int m_resource;
	
	public StringArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		
		m_context = context;
		m_resource = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String contact = getItem(position);
		LinearLayout contactView;
		
		// Only new rows are inflated. Recycled rows are cast back to LinearLayout, which holds
		// because this adapter creates every row it returns.
		if(convertView==null){
			contactView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(m_resource, contactView, true);
		}
		else {
			contactView = (LinearLayout)convertView;
		}
		
		TextView contactName = (TextView)contactView.findViewById(R.id.abBackupContactItem);
		contactName.setText(contact);
		
		return contactView;
	}
	
	/**
	 * Every position reports disabled, so the list treats all rows as non-selectable and does not
	 * deliver clicks for them.
	 */
	@Override
	public boolean isEnabled(int position) { return false; }
}
