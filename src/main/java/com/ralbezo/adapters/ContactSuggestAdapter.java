package com.ralbezo.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.util.contacts.ContactsAccessorFactory;

import java.util.StringTokenizer;

public class ContactSuggestAdapter extends CursorAdapter
  implements Filterable
{

  public ContactSuggestAdapter(Context context, Cursor cursor, Activity activity1, String as[])
  {
    super(context, cursor);
    lastQuery = "";
    prefixPart = "";
    suffixPart = "";
    resolver = context.getContentResolver();
    activity = activity1;
    columns = as;
  }

  public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
  {
    View view = LayoutInflater.from(context).inflate(R.layout.auto_complete_send_msg, viewgroup, false);
    bindView(view, context, cursor);
    return view;
  }

  public void bindView(View view, Context context, Cursor cursor)
  {
    TextView textview = (TextView)view.findViewById(R.id.toName);
    TextView textview1 = (TextView)view.findViewById(R.id.toNumber);
    ContactsAccessorFactory.create().bindView(activity, textview, textview1, cursor);
  }

  public String convertToString(Cursor cursor)
  {
    return ContactsAccessorFactory.create().formatContact(activity, cursor, prefixPart, suffixPart);
  }

  /**
   * Comma-separated input is searched by its first token not in the previous query. Other previous
   * entries go to prefixPart and suffixPart for convertToString. E.g. previous "a,b" and now
   * "a,b,c": search "c", prefixPart "a,b,".
   */
  public Cursor runQueryOnBackgroundThread(CharSequence charsequence)
  {
    int k1 = -1;
    int i2 = 0;
    prefixPart = "";
    suffixPart = "";
    String s = "";
    if(charsequence != null)
    {
      if(charsequence.toString().indexOf(",") > -1)
      {
        StringTokenizer stringtokenizer = new StringTokenizer(charsequence.toString(), ",");
        String as[] = lastQuery.split(",");
        stringtokenizer.countTokens();
        int l = as.length;
        int i1 = 0;
        int j1 = 0;
        // find the first token that was not part of the previous query
        while(stringtokenizer.hasMoreTokens() && j1 == 0)
        {
          String s1 = stringtokenizer.nextToken();
          j1 = 1;
          for(int l1 = 0; l1 < l; l1++)
            if(s1.equalsIgnoreCase(as[l1]))
              j1 = 0;

          if(j1 != 0)
            k1 = i1;
          else
            s1 = s;
          i1++;
          s = s1;
        }
        // If no token is new, k1 stays -1 and the query stays empty, so null is returned below.
        if(k1 > 0)
        {
          for(; i2 < k1; i2++)
            prefixPart = (new StringBuilder(String.valueOf(prefixPart))).append(as[i2]).append(",").toString();

        }
        if(k1 + 1 < l)
        {
          for(int j2 = k1 + 1; j2 < l; j2++)
            suffixPart = (new StringBuilder(String.valueOf(suffixPart))).append(as[j2]).append(",").toString();

        }
      } else
      {
        s = charsequence.toString();
      }
      // Remembered so the next call can tell which token is new.
      lastQuery = charsequence.toString();
    }
    String s2 = s.trim();
    // Fewer than two characters after trimming gives no cursor, so no suggestions.
    if(s2.length() < 2)
      return null;
    // A FilterQueryProvider, when set, takes precedence over the default contacts query.
    if(getFilterQueryProvider() != null)
      return getFilterQueryProvider().runQuery(s2);
    else
      return ContactsAccessorFactory.create().queryContacts(activity, charsequence, s2);
  }

  private static final String TAG = ContactSuggestAdapter.class.getCanonicalName();
  private Activity activity;
  private String columns[];
  private String lastQuery;
  private String prefixPart;
  private ContentResolver resolver;
  private String suffixPart;

}
