/*
 * Suggests contacts for a recipient field that may hold several comma-separated entries.
 * runQueryOnBackgroundThread finds the entry being typed by comparing the text with the previous
 * query, saves the entries before and after it in prefixPart and suffixPart, and queries contacts
 * for that entry alone; convertToString hands those parts to the contacts accessor so the chosen
 * contact is written back between them.
 */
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

  public ContactSuggestAdapter(Context context, Cursor cursor, Activity activity, String columns[])
  {
    super(context, cursor);
    lastQuery = "";
    prefixPart = "";
    suffixPart = "";
    resolver = context.getContentResolver();
    this.activity = activity;
    this.columns = columns;
  }

  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    View view = LayoutInflater.from(context).inflate(R.layout.auto_complete_send_msg, parent, false);
    // Binding right after inflating means a new row already shows the cursor's contact.
    bindView(view, context, cursor);
    return view;
  }

  public void bindView(View view, Context context, Cursor cursor)
  {
    TextView nameView = (TextView)view.findViewById(R.id.toName);
    TextView numberView = (TextView)view.findViewById(R.id.toNumber);
    ContactsAccessorFactory.create().bindView(activity, nameView, numberView, cursor);
  }

  public String convertToString(Cursor cursor)
  {
    // prefixPart and suffixPart come from the latest runQueryOnBackgroundThread call, so they
    // match the cursor that call produced.
    return ContactsAccessorFactory.create().formatContact(activity, cursor, prefixPart, suffixPart);
  }

  public Cursor runQueryOnBackgroundThread(CharSequence constraint)
  {
    int newTokenIndex = -1;
    int prefixIndex = 0;
    // Both parts are reset on every query, so text without commas carries no entries left from an
    // earlier query.
    prefixPart = "";
    suffixPart = "";
    String query = "";
    if(constraint != null)
    {
      if(constraint.toString().indexOf(",") > -1)
      {
        StringTokenizer tokens = new StringTokenizer(constraint.toString(), ",");
        // Example: previous text "Ann,Bob" and new text "Ann,Bob,Ca" give previous ["Ann","Bob"];
        // "Ann" and "Bob" match case-insensitively, "Ca" is new at index 2, so query becomes "Ca",
        // prefixPart "Ann,Bob," and suffixPart stays empty.
        String previous[] = lastQuery.split(",");
        int previousCount = previous.length;
        int tokenIndex = 0;
        int isNew = 0;
        // find the first token that was not part of the previous query
        while(tokens.hasMoreTokens() && isNew == 0)
        {
          String token = tokens.nextToken();
          isNew = 1;
          for(int p = 0; p < previousCount; p++)
            if(token.equalsIgnoreCase(previous[p]))
              isNew = 0;

          if(isNew != 0)
            newTokenIndex = tokenIndex;
          else
            token = query;
          tokenIndex++;
          query = token;
        }
        // If no token is new, newTokenIndex stays -1 and the query stays empty, so null is returned
        // below.
        if(newTokenIndex > 0)
        {
          for(; prefixIndex < newTokenIndex; prefixIndex++)
            prefixPart = prefixPart + previous[prefixIndex] + ",";

        }
        if(newTokenIndex + 1 < previousCount)
        {
          for(int suffixIndex = newTokenIndex + 1; suffixIndex < previousCount; suffixIndex++)
            suffixPart = suffixPart + previous[suffixIndex] + ",";

        }
      } else
      {
        query = constraint.toString();
      }
      // lastQuery changes only for non-null text and is the baseline for the next comparison.
      lastQuery = constraint.toString();
    }
    String search = query.trim();
    // Fewer than two characters after trimming return null, so no lookup runs for a single letter.
    if(search.length() < 2)
      return null;
    // A FilterQueryProvider, when set, takes precedence over the contacts accessor.
    if(getFilterQueryProvider() != null)
      return getFilterQueryProvider().runQuery(search);
    else
      return ContactsAccessorFactory.create().queryContacts(activity, constraint, search);
  }

  private static final String TAG = ContactSuggestAdapter.class.getCanonicalName();
  private Activity activity;
  private String columns[];
  private String lastQuery;
  private String prefixPart;
  private ContentResolver resolver;
  private String suffixPart;

}
