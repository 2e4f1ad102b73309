/*
 * Wraps one conversation row view and finds six children on first request: message, sender, date,
 * two received-message markers and the draft label. It keeps each result so later calls skip the
 * findViewById search.
 */
package com.ralbezo.adapters;

import android.view.View;
import android.widget.TextView;

import com.ralbezo.R;

/**
 * Holds no state beyond the base view and its cached children, so each instance belongs with
 * exactly one row view.
 */
public class ConversationViewCache {
  private View m_baseView;
  private TextView m_messageTextView;
  private TextView m_senderTextView;
  private TextView m_dateTextView;
  private View m_firstReceivedMarkerView;
  private View m_secondReceivedMarkerView;
  private View m_draftLabelView;

  //@formatter:off
  public ConversationViewCache(View baseView) {
    // All lookups search below this view, so it must be the inflated row that contains the six
    // ids.
    m_baseView = baseView;
  }
  public TextView getTextViewMessage() {
    // A lookup that finds nothing leaves the field null, so the search repeats on the next call.
    if (m_messageTextView == null) {
      m_messageTextView = (TextView) m_baseView.findViewById(R.id.message);  
    }
    return m_messageTextView;
  }
  public TextView getTextViewSender() {
    if (m_senderTextView == null) {
      m_senderTextView = (TextView) m_baseView.findViewById(R.id.sender);  
    }
    return m_senderTextView;
  }
  public TextView getTextViewDate() {
    if (m_dateTextView == null) {
      m_dateTextView = (TextView) m_baseView.findViewById(R.id.messageDate);  
    }
    return m_dateTextView;
  }
  public View getFirstReceivedMarker() {
    if (m_firstReceivedMarkerView == null) {
      m_firstReceivedMarkerView = (View) m_baseView.findViewById(R.id.firstReceivedMsgMarker);  
    }
    return m_firstReceivedMarkerView;
  }
  public View getSecondReceivedMarker() {
    if (m_secondReceivedMarkerView == null) {
      m_secondReceivedMarkerView = (View) m_baseView.findViewById(R.id.secondReceivedMsgMarker);  
    }
    return m_secondReceivedMarkerView;
  }
  public View getDraftLabel()
  {
    if (m_draftLabelView == null) {
      m_draftLabelView = (View) m_baseView.findViewById(R.id.draftLabel);  
    }
    return m_draftLabelView;
  }
  //@formatter:on
}
