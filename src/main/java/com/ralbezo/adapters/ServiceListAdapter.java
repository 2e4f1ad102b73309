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
import com.ralbezo.model.ServiceInfo;

import java.util.List;

/**
 * Shows each ServiceInfo as a row with its name and an image from the resource id held in
 * getPendingCount. New rows are a RelativeLayout built in code with the layout inflated into it;
 * recycled rows are cast back to RelativeLayout, so every convertView must be a row made here.
 */
public class ServiceListAdapter extends ArrayAdapter
{
  public ServiceListAdapter(Context context, int layoutResId, List list)
  {
    super(context, layoutResId, list);
    this.context = context;
    this.layoutResId = layoutResId;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    ServiceInfo service = (ServiceInfo)getItem(position);
    RelativeLayout row;
    if(convertView == null)
    {
      row = new RelativeLayout(context);
      inflater.inflate(layoutResId, row, true);
    } else
    {
      row = (RelativeLayout)convertView;
    }
    ((TextView)row.findViewById(R.id.serviceName)).setText(service.getServiceName());
    ((ImageView)row.findViewById(R.id.serviceImage)).setImageResource(service.getPendingCount());
    return row;
  }

  private Context context;
  private int layoutResId;
  private LayoutInflater inflater;
}
