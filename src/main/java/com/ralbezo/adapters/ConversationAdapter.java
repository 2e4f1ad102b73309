/*
 * Shows one list row per Conversation: the sender name with a received-message count and an
 * optional draft label, the last message text with smileys replaced, its date, and a contact
 * badge. Rows are recycled through a MessageViewHolder kept in each row's tag, and filtering goes
 * to a ConversationFilter that reads conversations and the allConversations snapshot held here.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.util.SmileyParser;
import com.ralbezo.util.Util;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter
{

  public ConversationAdapter(Context context, int layoutResId, List list)
  {
    super(context, layoutResId, list);
    conversations = list;
    this.context = context;
    this.layoutResId = layoutResId;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    greenColor = context.getResources().getColor(R.color.green_for_welcome);
    redColor = context.getResources().getColor(R.color.red);
    whiteColor = context.getResources().getColor(R.color.white);
    // SmileyParser.init runs before getInstance so the shared parser has a context when it is
    // fetched.
    SmileyParser.init(context);
    smileyParser = SmileyParser.getInstance();
  }

  public View getView(int position, View convertView, ViewGroup parent)
  {
    View row;
    MessageViewHolder holder;
    // A new row gets its holder stored as tag; a recycled row returns that same holder, so every
    // row passed back in must come from this method.
    if(convertView == null)
    {
      row = inflater.inflate(layoutResId, null);
      holder = new MessageViewHolder(row);
      row.setTag(holder);
    } else
    {
      row = convertView;
      holder = (MessageViewHolder)row.getTag();
    }
    // Positions at or past getCount return the row unfilled, as inflated or as last bound.
    if(position < getCount())
    {
      Conversation conversation = (Conversation)getItem(position);
      String name = conversation.getDisplayName(context).trim();
      int receivedCount = conversation.getReceivedCount();
      int boldEnd = "".length();
      String title = name;
      // Counts above one follow the name, so a conversation with 3 received messages reads "Name
      // (3)" and one with a single message shows the name alone.
      if(receivedCount > 1)
        title = name + String.format(" (%s)", receivedCount);
      TextView senderView = holder.getSenderView();
      SpannableStringBuilder text = new SpannableStringBuilder(title);
      // The draft label is styled small and red from its own start offset, so the name keeps its
      // style.
      if(conversation.hasDraft == 1)
      {
        int draftStart = text.length();
        text.append(" ");
        text.append(context.getResources().getString(R.string.draft));
        text.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small), draftStart, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(redColor), draftStart, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      }
      if(conversation.getStillToReadCount() > 0)
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, boldEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      senderView.setText(text, TextView.BufferType.SPANNABLE);
      holder.getMessageView().setText(smileyParser.replaceSmileys(conversation.lastMessageText));
      TextView dateView = holder.getDateView();
      // -1 marks a conversation with no last message date; clearing the text keeps a recycled row
      // from showing its old date.
      if(conversation.lastMessageDate != -1L)
        Util.setDateText(conversation.lastMessageDate, dateView);
      else
        dateView.setText("");
      QuickContactBadge badge = holder.getBadgeView();
      // The row at position 0 never shows a badge; other rows link it to the photo URI, else to
      // the formatted recipientPhone, else to the display name, and always get the photo bitmap.
      if(position != 0)
      {
        Uri uri = conversation.getPhotoUri(context);
        if(uri != null)
          badge.assignContactUri(uri);
        else
        if(conversation.recipientPhone != -1L)
          badge.assignContactFromPhone(Util.formatPhoneNumber(String.valueOf(conversation.recipientPhone)), true);
        else
          badge.assignContactFromPhone(name, true);
        badge.setImageBitmap(conversation.getPhoto(context));
        badge.setVisibility(View.VISIBLE);
      } else
      {
        badge.setVisibility(View.GONE);
      }
    }
    return row;
  }

  public Filter getFilter()
  {
    if(filter == null)
      filter = new ConversationFilter(this);
    return filter;
  }

  private SmileyParser smileyParser;
  private Filter filter;
  private int greenColor;
  List conversations;
  Context context;
  /**
   * Set by ConversationFilter to the first conversation when it first filters; that conversation
   * heads every filtered result.
   */
  public Conversation firstItem;
  /**
   * Null until the first filtering, then a copy of the full list that clearing the adapter does
   * not empty.
   */
  List allConversations;
  private int layoutResId;
  private LayoutInflater inflater;
  private int redColor;
  private int whiteColor;
}
