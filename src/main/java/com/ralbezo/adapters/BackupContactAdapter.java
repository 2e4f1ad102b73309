/*
 * Displays backup contacts, each held as a plain String, in rows wrapped in a LinearLayout. The
 * text goes into the abBackupContactItem view. Rows are for display only, because isEnabled
 * rejects every position.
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

/**
 * Contact adapter to show the lists of backup contacts
 * 
 */
public class BackupContactAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;

	public BackupContactAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
	}

	/**
	 * Returning false for every position makes rows non-clickable and non-selectable, so tapping
	 * an entry triggers nothing.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = (String) getItem(position);
		LinearLayout layout;
		if (convertView == null) {
			layout = new LinearLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutResId, layout, true);
		} else {
			// A recycled row must be the LinearLayout wrapper built in the other branch, or this
			// cast fails.
			layout = (LinearLayout) convertView;
		}

		TextView accName = (TextView) layout
				.findViewById(R.id.abBackupContactItem);
		accName.setText(item);
		return layout;
	}
}
