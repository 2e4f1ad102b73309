package com.ralbezo.adapters;

import android.view.View;

class ConversationClickListener
  implements android.view.View.OnClickListener
{

  ConversationClickListener(MessageAdapter messageadapter)
  {
    adapter = messageadapter;
  }

  public void onClick(View view)
  {
    // Any click opens the market entry for the new version, without the message or the view.
    adapter.activity.applyMaxLength();
  }

  final MessageAdapter adapter;
}
