/*
 * Renders ServiceInfo items as rows with a name, an image, and a checkbox. The LayoutInflater is
 * fetched once in the constructor and reused for every new row.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.ServiceInfo;

import java.util.List;

public class ServiceAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;
	private LayoutInflater inflater;

	public ServiceAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		this.context = context;
		layoutResId = layoutResourceId;
		// Getting the inflater once avoids a system service lookup each time a new row is created.
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceInfo item = (ServiceInfo) getItem(position);
		RelativeLayout layout;
		if (convertView == null) {
			layout = new RelativeLayout(context);
			inflater.inflate(layoutResId, layout, true);
		} else {
			layout = (RelativeLayout) convertView;
		}

		TextView serviceName = (TextView) layout.findViewById(R.id.serviceName);
		serviceName.setText(item.getServiceName());

		ImageView image = (ImageView) layout.findViewById(R.id.serviceImage);
		// The int from getPendingCount is passed directly to setImageResource, so it must be a
		// valid drawable resource id.
		int res = item.getPendingCount();
		image.setImageResource(res);

		CheckBox selected = (CheckBox) layout.findViewById(R.id.serviceSelected);
		// The checkbox mirrors isUserSelected on every bind. It displays state only and writes
		// nothing back to the item.
		selected.setChecked(item.isUserSelected());

		return layout;
	}

}
