/*
 * Renders ValuePair settings rows with the first value as the main text. When the layout has a
 * subtitle view, the second value goes there and the main text is made bold. Layouts without the
 * settingItemSubtitle view show the main text in regular weight.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.ralbezo.R;
import com.ralbezo.pair.ValuePair;

import java.util.List;

public class SettingItemAdapter extends ArrayAdapter {

	private int layoutResId;
	

	public SettingItemAdapter(Context context, int layoutResourceId, List data) {
		super(context, layoutResourceId, data);
		layoutResId = layoutResourceId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ValuePair item = (ValuePair) getItem(position);
		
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
		
		String main_text = item.first;
		TextView tv_first = (TextView) layout.findViewById(R.id.settingItemMain);
		// SPANNABLE makes getText return a Spannable, which the cast below needs in order to add
		// the bold span.
		tv_first.setText(main_text, BufferType.SPANNABLE);
		
		TextView tv_second = (TextView) layout.findViewById(R.id.settingItemSubtitle);
		// The subtitle view is optional, so the same adapter works with one-line and two-line row
		// layouts.
		if (tv_second != null) {
			tv_second.setText(item.second);
			// The span is applied to the text the TextView already holds, covering the whole main
			// string. Because setText runs on every bind, a recycled row never keeps an old span.
			Spannable text_sp = (Spannable) tv_first.getText();
			text_sp.setSpan(new StyleSpan(Typeface.BOLD), 0, main_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return layout;
	}

}
