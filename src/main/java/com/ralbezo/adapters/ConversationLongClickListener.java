package com.ralbezo.adapters;

import android.view.View;

import com.ralbezo.model.messages.ChatMessage;

class ConversationLongClickListener
  implements android.view.View.OnLongClickListener
{

  ConversationLongClickListener(MessageAdapter messageadapter, ChatMessage chatmessage)
  {
    adapter = messageadapter;
    message = chatmessage;
  }

  public boolean onLongClick(View view)
  {
    adapter.activity.onMessageLongClick(message);
    // Returning true consumes the long press, so no regular click follows it.
    return true;
  }

  final MessageAdapter adapter;
  private final ChatMessage message;
}
