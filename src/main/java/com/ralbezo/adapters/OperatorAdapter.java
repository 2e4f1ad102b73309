/*
 * Renders list rows whose items are Account objects, showing each item's name in the
 * accountOrServiceName text view. A new RelativeLayout wrapper is inflated only when no recycled
 * row is supplied.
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
import com.ralbezo.model.Account;

import java.util.List;

public class OperatorAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;
	

	public OperatorAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Account item = (Account) getItem(position);
		RelativeLayout layout;
		if (convertView == null) {
			layout = new RelativeLayout(getContext());
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater li;
			li = (LayoutInflater) getContext().getSystemService(inflater);
			li.inflate(layoutResId, layout, true);
		} else {
			// A recycled row is cast to RelativeLayout, matching the wrapper created in the other
			// branch.
			layout = (RelativeLayout) convertView;
		}
		
		TextView accName = (TextView) layout.findViewById(R.id.accountOrServiceName);
		accName.setText(item.name);
		
		return layout;
	}

}
