package com.ralbezo.adapters;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ralbezo.RalbezoActivity;

/**
 * Applies image updates posted from ImageLoadRunnable on the handler's thread: what 1 sets the
 * first view's drawable from message.obj, 2 sets the second view's, and 3 resets both to the
 * shared error and warning icons.
 */
class ImageHandler extends Handler
{

  ImageHandler(ContactAdapter contactadapter, ImageView imageview, ImageView imageview1)
  {
    adapter = contactadapter;
    imageView = imageview;
    secondImageView = imageview1;
  }

  public void handleMessage(Message message)
  {
    switch(message.what)
    {
      case 1:
        imageView.setImageDrawable((Drawable)message.obj);
        break;
      case 2:
        secondImageView.setImageDrawable((Drawable)message.obj);
        break;
      case 3:
        secondImageView.setImageDrawable(RalbezoActivity.warningIcon);
        imageView.setImageDrawable(RalbezoActivity.errorIcon);
        break;
      // Other codes leave both views unchanged.
      default:
        break;
    }
  }

  final ContactAdapter adapter;
  private final ImageView imageView;
  private final ImageView secondImageView;
}
