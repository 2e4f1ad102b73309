/*
 * Lists send results as read-only rows, each showing the sender string and the result text. The
 * result is coloured green when it equals the ok string and red otherwise.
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
import com.ralbezo.data.SendResult;

import java.util.List;

public class SendResultAdapter extends ArrayAdapter<SendResult> {
  private int m_resource;
  private Context m_context;

  public SendResultAdapter(Context context, int textViewResourceId, List<SendResult> objects) {
    super(context, textViewResourceId, objects);
    m_context = context;
    m_resource = textViewResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final SendResult sendResult = getItem(position);

    RelativeLayout sendResultView;
    if (convertView == null) {
      // New rows are a RelativeLayout holding the inflated layout; recycled rows are cast back to
      // RelativeLayout, matching what this branch creates.
      sendResultView = new RelativeLayout(getContext());
      String inflater = Context.LAYOUT_INFLATER_SERVICE;
      LayoutInflater vi;
      vi = (LayoutInflater) getContext().getSystemService(inflater);
      vi.inflate(m_resource, sendResultView, true);
    } else {
      sendResultView = (RelativeLayout) convertView;
    }
    final TextView resultSender = (TextView) sendResultView.findViewById(R.id.resultSender);
    resultSender.setText(sendResult.senderString);
    final TextView resultText = (TextView) sendResultView.findViewById(R.id.resultText);
    // A case-insensitive match against the localized ok string; any other text shows red.
    if (sendResult.result.equalsIgnoreCase(m_context.getString(R.string.ok))) {
      resultText.setTextColor(Color.GREEN);
    } else {
      resultText.setTextColor(Color.RED);
    }
    resultText.setText(sendResult.result);
    return sendResultView;
  }

  @Override
  public boolean isEnabled(int pos) {
    // Rows are never enabled, so the list does not make them clickable or selectable.
    return false;
  }

  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }
}
