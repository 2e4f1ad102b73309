package com.ralbezo.adapters;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.model.Contact;

/**
 * Works out which icons a contact row needs and posts them to a handler as messages, leaving the
 * view changes to ImageHandler. The image view's tag holds the phone number of the contact it last
 * showed.
 */
class ImageLoadRunnable implements Runnable
{

  ImageLoadRunnable(ContactAdapter contactadapter, ImageView imageview, Contact contact1, Handler handler1)
  {
    adapter = contactadapter;
    imageView = imageview;
    contact = contact1;
    handler = handler1;
  }

  public void run()
  {
    // the view was recycled for another contact: reset its images
    if(imageView.getTag() != null && !imageView.getTag().toString().equals(contact.getPhone()))
    {
      Message message1 = handler.obtainMessage(3);
      handler.sendMessage(message1);
    }
    imageView.setTag(contact.getPhone());
    if(contact.isRalbezo)
    {
      // Messages are queued in the order sent, so a reset (3) reaches the handler before these
      // icons.
      Message message = handler.obtainMessage(1, RalbezoActivity.icon);
      handler.sendMessage(message);
    }
    // carrierId 3 uses operatorIcons[2]; 1, values below it and values above the array length get
    // no operator icon.
    if(contact.carrierId >= 2 && contact.carrierId <= ContactAdapter.operatorIcons.length)
    {
      Message message2 = handler.obtainMessage(2, adapter.context.getResources().getDrawable(ContactAdapter.operatorIcons[contact.carrierId - 1]));
      handler.sendMessage(message2);
    }
  }

  final ContactAdapter adapter;
  private final ImageView imageView;
  private final Contact contact;
  private final Handler handler;
}
