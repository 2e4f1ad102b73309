/*
 * Builds setting rows from SettingItem objects, each showing a main label. When the layout has a
 * subtitle view, the row also shows a subtitle and the main label is made bold.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.data.SettingItem;

import java.util.List;

public class SettingAdapter extends ArrayAdapter<SettingItem> {
  private int m_resource;

  public SettingAdapter(Context context, int textViewResourceId, List<SettingItem> objects) {
    super(context, textViewResourceId, objects);
    m_resource = textViewResourceId;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final SettingItem setting = getItem(position);
    
    RelativeLayout settingView;
    if (convertView == null) {
      // Inflates into a new RelativeLayout so a recycled convertView can be cast back to that
      // type.
      settingView = new RelativeLayout(getContext());
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater vi;
      vi = (LayoutInflater) getContext().getSystemService(inflater);
      vi.inflate(m_resource, settingView, true);
    } else {
      settingView = (RelativeLayout) convertView;
    }
    
    final String mainLabel = setting.main_label;
    final TextView mainLabelView = (TextView) settingView.findViewById(R.id.settingItemMain);
    // The SPANNABLE buffer lets the text be cast to Spannable below; setText also drops earlier
    // spans when a row is reused.
    mainLabelView.setText(mainLabel, TextView.BufferType.SPANNABLE);
    final TextView subTitleView = (TextView) settingView.findViewById(R.id.settingItemSubtitle);
    // Layouts without a subtitle id skip both the subtitle and the bold span.
    if (subTitleView != null) {
      subTitleView.setText(setting.subtitle_label);
      final Spannable spannable = (Spannable) mainLabelView.getText();
      // The span covers the whole label, from 0 to its length.
      spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mainLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return settingView;
  }
}
