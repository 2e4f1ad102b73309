/*
 * Caches the child views of one message row: sender-and-text, date, image, image box and download
 * button. Each is found by id below the base view on first request and reused afterwards.
 */
package com.ralbezo.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;

public class MessageViewCache {
  private View m_baseView;
  private TextView m_senderAndMsgTextView;
  private TextView m_msgDateTextView;
  private ImageView m_imageView;
  private LinearLayout m_ImgBox;
  private Button m_DowloadNewVersionButton;

  public MessageViewCache(View baseView) {
    // Lookups assume this view's layout defines all five ids; an id it lacks makes that getter
    // return null.
    m_baseView = baseView;
  }

  public TextView getSenderAndMessageView() {
    // The null check doubles as the cache marker, so a missing id is searched again on every call.
    if (m_senderAndMsgTextView == null) {
      m_senderAndMsgTextView = (TextView) m_baseView.findViewById(R.id.senderNameOrNumberOfMessage);
    }
    return m_senderAndMsgTextView;
  }

  public TextView getDateView() {
    if (m_msgDateTextView == null) {
      m_msgDateTextView = (TextView) m_baseView.findViewById(R.id.dateOfMessage);
    }
    return m_msgDateTextView;
  }

  public ImageView getImageView() {
    if (m_imageView == null) {
      m_imageView = (ImageView) m_baseView.findViewById(R.id.messageImage);
    }
    return m_imageView;
  }

  public LinearLayout getImgBox() {
    if (m_ImgBox == null) {
      m_ImgBox = (LinearLayout) m_baseView.findViewById(R.id.imgBox);
    }
    return m_ImgBox;
  }
  
  public Button getDownloadNewVersionButton() {
    if (m_DowloadNewVersionButton == null) {
      // The cast throws ClassCastException if the downloadNewVersion id belongs to a widget that
      // is not a Button.
      m_DowloadNewVersionButton = (Button) m_baseView.findViewById(R.id.downloadNewVersion);
    }
    return m_DowloadNewVersionButton;
  }
  
}
