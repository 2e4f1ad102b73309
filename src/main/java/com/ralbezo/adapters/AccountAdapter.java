/*
 * Renders list rows whose items are Operator objects, showing only each item's name in the
 * accountOrServiceName text view. getView reuses the recycled row when the list supplies one;
 * otherwise it inflates the constructor's layout resource into a new RelativeLayout wrapper.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.Operator;

import java.util.List;

public class AccountAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;
	

	public AccountAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Operator item = (Operator) getItem(position);
		RelativeLayout layout;
		// A recycled row is cast straight to RelativeLayout. This works only while every
		// convertView handed back to this adapter is a wrapper built in this branch.
		if (convertView == null) {
			layout = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutResId, layout, true);
		} else {
			layout = (RelativeLayout) convertView;
		}
		
		TextView accName = (TextView) layout.findViewById(R.id.accountOrServiceName);
		accName.setText(item.name);
		
		return layout;
	}

}
