/*
 * Shows result pairs as non-interactive rows. The sender comes from the first value, and the
 * result text from the second. The result text is green when it equals the app's "ok" string
 * ignoring case, and red otherwise.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.pair.Pair;

import java.util.List;

public class ResultAdapter extends ArrayAdapter {

	private Context context;
	
	private int layoutResId;

	public ResultAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
	}

	/**
	 * Together with isEnabled returning false, this tells the list that no row can be clicked or
	 * selected.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int index) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Pair item = (Pair) getItem(position);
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
		
		TextView sender = (TextView) layout.findViewById(R.id.resultSender);
		sender.setText(item.first);
		
		TextView text = (TextView) layout.findViewById(R.id.resultText);
		// The comparison uses the localized "ok" resource and ignores case, so "OK" and "ok" both
		// count as success. Any other text, including an empty string, is shown in red.
		if (item.second.equalsIgnoreCase(context.getString(R.string.ok))) {
			text.setTextColor(Color.GREEN);
		} else {
			text.setTextColor(Color.RED);
		}
		text.setText(item.second);
		return layout;
	}

}
