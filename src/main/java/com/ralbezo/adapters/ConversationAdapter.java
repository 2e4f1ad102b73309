package com.ralbezo.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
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

/**
 * Rows reuse a MessageViewHolder kept in each view's tag. allConversations and firstItem are
 * filled in by ConversationFilter.
 */
public class ConversationAdapter extends ArrayAdapter
{

  public ConversationAdapter(Context context1, int i, List list)
  {
    super(context1, i, list);
    conversations = list;
    context = context1;
    layoutResId = i;
    inflater = (LayoutInflater)context1.getSystemService("layout_inflater");
    greenColor = context.getResources().getColor(R.color.green_for_welcome);
    redColor = context.getResources().getColor(R.color.red);
    whiteColor = context.getResources().getColor(R.color.white);
    SmileyParser.init(context);
    smileyParser = SmileyParser.getInstance();
  }

  public View getView(int i, View view, ViewGroup viewgroup)
  {
    View view1;
    MessageViewHolder holder;
    // A recycled row already carries its holder in the tag; only new rows are inflated.
    if(view == null)
    {
      view1 = inflater.inflate(layoutResId, null);
      holder = new MessageViewHolder(view1);
      view1.setTag(holder);
    } else
    {
      view1 = view;
      holder = (MessageViewHolder)view1.getTag();
    }
    // Positions past the current count keep the recycled row's contents unchanged.
    if(i < getCount())
    {
      Conversation conversation = (Conversation)getItem(i);
      String s = conversation.getDisplayName(context).trim();
      int j = conversation.getReceivedCount();
      int k = "".length();
      String s1 = s;
      // The received count is appended only when above one, e.g. a name followed by " (3)".
      if(j > 1)
        s1 = (new StringBuilder(String.valueOf(s))).append(String.format(" (%s)", new Object[] {
            Integer.valueOf(j)
        })).toString();
      TextView textview = holder.getSenderView();
      SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(s1);
      // The draft label is styled small and red from its own start offset, so the name keeps its
      // style. Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
      if(conversation.hasDraft == 1)
      {
        int l = spannablestringbuilder.length();
        spannablestringbuilder.append(" ");
        spannablestringbuilder.append(context.getResources().getString(R.string.draft));
        spannablestringbuilder.setSpan(new TextAppearanceSpan(context, android.R.style.TextAppearance_Small), l, spannablestringbuilder.length(), 17);
        spannablestringbuilder.setSpan(new ForegroundColorSpan(redColor), l, spannablestringbuilder.length(), 17);
      }
      if(conversation.getStillToReadCount() > 0)
        spannablestringbuilder.setSpan(new StyleSpan(1), 0, k, 33);
      textview.setText(spannablestringbuilder, android.widget.TextView.BufferType.SPANNABLE);
      holder.getMessageView().setText(smileyParser.replaceSmileys(conversation.lastMessageText));
      TextView textview1 = holder.getDateView();
      // -1 marks a conversation with no date; the text is cleared so a recycled row shows no stale
      // date.
      if(conversation.lastMessageDate != -1L)
        Util.setDateText(conversation.lastMessageDate, textview1);
      else
        textview1.setText("");
      QuickContactBadge quickcontactbadge = holder.getBadgeView();
      // Row 0 never shows a badge.
      if(i != 0)
      {
        // Badge source in order: the contact photo URI, then the stored recipient number, then the
        // display name as a phone lookup.
        Uri uri = conversation.getPhotoUri(context);
        if(uri != null)
          quickcontactbadge.assignContactUri(uri);
        else
        if(conversation.recipientPhone != -1L)
          quickcontactbadge.assignContactFromPhone(Util.formatPhoneNumber(String.valueOf(conversation.recipientPhone)), true);
        else
          quickcontactbadge.assignContactFromPhone(s, true);
        quickcontactbadge.setImageBitmap(conversation.getPhoto(context));
        quickcontactbadge.setVisibility(0);
      } else
      {
        quickcontactbadge.setVisibility(8);
      }
    }
    return view1;
  }

  public Filter getFilter()
  {
    // Created on first use and reused after that.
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
   * Kept on top of every filtered result; set on the first filtering.
   */
  public Conversation firstItem;
  /**
   * Unfiltered snapshot taken on the first filtering; null until then.
   */
  List allConversations;
  private int layoutResId;
  private LayoutInflater inflater;
  private int redColor;
  private int whiteColor;
}
