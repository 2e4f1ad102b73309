/*
 * Handles a long press on a message row by asking the adapter's activity to show image options for
 * the message given at construction, returning true so the press counts as consumed.
 */
package com.ralbezo.adapters;

import android.view.View;

import com.ralbezo.contacts.messages.RalbezoMessage;

class ConversationLongClickListener
  implements android.view.View.OnLongClickListener
{

  ConversationLongClickListener(MessageAdapter messageadapter, RalbezoMessage chatmessage)
  {
    adapter = messageadapter;
    message = chatmessage;
  }

  public boolean onLongClick(View view)
  {
    adapter.activity.showImageOptions(message);
    return true;
  }

  final MessageAdapter adapter;
  private final RalbezoMessage message;
}
