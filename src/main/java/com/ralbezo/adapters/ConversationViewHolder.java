/*
 * Caches the child views of one conversation row: each getter looks up its view by id on first
 * call and returns the stored reference afterwards, so rebinding a recycled row skips
 * findViewById.
 */
package com.ralbezo.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;

public class ConversationViewHolder
{
  public ConversationViewHolder(View view)
  {
    // The view passed in must contain the ids looked up below; for a missing id findViewById gives
    // null, and the getter retries the lookup on its next call.
    itemView = view;
  }

  public TextView getSenderView()
  {
    if(senderView == null)
      senderView = (TextView)itemView.findViewById(R.id.senderNameOrNumberOfMessage);
    return senderView;
  }

  public TextView getDateView()
  {
    if(dateView == null)
      dateView = (TextView)itemView.findViewById(R.id.dateOfMessage);
    return dateView;
  }

  public ImageView getMessageImageView()
  {
    if(messageImageView == null)
      messageImageView = (ImageView)itemView.findViewById(R.id.messageImage);
    return messageImageView;
  }

  public ImageView getErrorImageView()
  {
    if(errorImageView == null)
      errorImageView = (ImageView)itemView.findViewById(R.id.errorImage);
    return errorImageView;
  }

  public LinearLayout getImgBox()
  {
    if(imgBox == null)
      imgBox = (LinearLayout)itemView.findViewById(R.id.imgBox);
    return imgBox;
  }

  public Button getDownloadButton()
  {
    if(downloadButton == null)
      downloadButton = (Button)itemView.findViewById(R.id.downloadNewVersion);
    return downloadButton;
  }

  private View itemView;
  private TextView senderView;
  private TextView dateView;
  private ImageView messageImageView;
  private LinearLayout imgBox;
  private ImageView errorImageView;
  private Button downloadButton;
}
