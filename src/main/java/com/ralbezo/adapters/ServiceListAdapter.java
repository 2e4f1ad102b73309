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

public class ServiceListAdapter extends ArrayAdapter
{
  public ServiceListAdapter(Context context1, int i, List list)
  {
    super(context1, i, list);
    context = context1;
    layoutResId = i;
    inflater = (LayoutInflater)context.getSystemService("layout_inflater");
  }

  /**
   * New rows wrap the inflated layout in a RelativeLayout; a recycled view must be such a wrapper
   * or the cast fails.
   */
  public View getView(int i, View view, ViewGroup viewgroup)
  {
    ServiceInfo serviceinfo = (ServiceInfo)getItem(i);
    RelativeLayout relativelayout;
    if(view == null)
    {
      relativelayout = new RelativeLayout(context);
      // With attachToRoot true, the layout goes inside the wrapper, so findViewById on the wrapper
      // reaches its children.
      inflater.inflate(layoutResId, relativelayout, true);
    } else
    {
      relativelayout = (RelativeLayout)view;
    }
    ((TextView)relativelayout.findViewById(R.id.serviceName)).setText(serviceinfo.getServiceName());
    ((ImageView)relativelayout.findViewById(R.id.serviceImage)).setImageResource(serviceinfo.getPendingCount());
    return relativelayout;
  }

  private Context context;
  private int layoutResId;
  private LayoutInflater inflater;
}
