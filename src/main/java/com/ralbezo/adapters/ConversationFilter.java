/*
 * Filters a ConversationAdapter's rows by display name. On the first call it copies the adapter's
 * list into allConversations and records the first conversation; every later search runs over that
 * copy, and publishResults clears the adapter and refills it with the matches.
 */
package com.ralbezo.adapters;

import android.util.Log;
import android.widget.Filter;

import com.ralbezo.contacts.messages.Conversation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConversationFilter extends Filter
{

  ConversationFilter(ConversationAdapter conversationadapter)
  {
    adapter = conversationadapter;
  }

  protected android.widget.Filter.FilterResults performFiltering(CharSequence charsequence)
  {
    // The copy is taken once because adapter.clear() in publishResults empties the list the
    // adapter shows; the first call also reads get(0), so the list must not be empty then.
    if(adapter.allConversations == null)
    {
      adapter.allConversations = new ArrayList();
      adapter.allConversations.addAll(adapter.conversations);
      adapter.firstItem = (Conversation)adapter.conversations.get(0);
    }
    android.widget.Filter.FilterResults filterresults = new android.widget.Filter.FilterResults();
    // A null or empty constraint returns the full copy.
    if(charsequence == null || charsequence.toString().length() <= 0)
    {
      filterresults.values = adapter.allConversations;
      filterresults.count = adapter.allConversations.size();
      return filterresults;
    }
    ArrayList arraylist = new ArrayList();
    Iterator iterator = adapter.allConversations.iterator();
    do
    {
      if(!iterator.hasNext())
        break;
      Conversation conversation = (Conversation)iterator.next();
      // Matching is a case-insensitive substring test, so "man" matches a display name "Office
      // Manager".
      if(conversation.getDisplayName(adapter.context).toLowerCase().contains(charsequence.toString().toLowerCase()))
        arraylist.add(conversation);
      // the first item always stays on top
      if(!arraylist.contains(adapter.firstItem))
        arraylist.add(0, adapter.firstItem);
    } while(true);
    synchronized(arraylist)
    {
      filterresults.values = arraylist;
      filterresults.count = arraylist.size();
      return filterresults;
    }
  }

  protected void publishResults(CharSequence charsequence, android.widget.Filter.FilterResults filterresults)
  {
    List list = (List)filterresults.values;
    // Items are re-added one by one after clearing, and the change is announced only when a list
    // arrived.
    adapter.clear();
    if(list != null)
    {
      Conversation conversation;
      for(Iterator iterator = list.iterator(); iterator.hasNext(); adapter.add(conversation))
        conversation = (Conversation)iterator.next();

      adapter.notifyDataSetChanged();
      return;
    } else
    {
      Log.e(tag, "something went wrong... m_conversationsFiltered is null stopping for preventing crash ");
      return;
    }
  }

  final ConversationAdapter adapter;
  private final String tag = ConversationFilter.class.getCanonicalName();
}
