/*
 * Binds a list of StatusUpdateService items to rows, each showing the service's name and image
 * resource in a layout inflated from the resource id passed to the constructor.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.structure.StatusUpdateService;

import java.util.List;

public class StatusUpdateServicesListAdapter extends ArrayAdapter<StatusUpdateService>{

	private Context m_context;
	private int m_resource;
	private LayoutInflater vi;
	
	public StatusUpdateServicesListAdapter(Context context, int textViewResourceId, List<StatusUpdateService> objects) {
		super(context, textViewResourceId, objects);

		m_context = context;
		m_resource = textViewResourceId;
		vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		StatusUpdateService sss = getItem(position);
		RelativeLayout view;
		
		// A new row is a bare RelativeLayout with the layout inflated into it (attach true). Every
		// row this adapter returns is therefore such a wrapper, which is why the recycled
		// convertView can be cast back below.
		if(v==null){
			view = new RelativeLayout(m_context);
			vi.inflate(m_resource, view, true);
		}
		else {
			view = (RelativeLayout)convertView;
		}
		
		// The inflated layout must contain serviceName and serviceImage. Both are looked up and
		// filled on every call, new or recycled, so a reused row never keeps the previous item's
		// text or icon.
		TextView serviceName = (TextView) view.findViewById(R.id.serviceName);
		serviceName.setText(sss.getName());
		ImageView serviceImage = (ImageView) view.findViewById(R.id.serviceImage);
		serviceImage.setImageResource(sss.getImage());
		
		return view;
	}
}
