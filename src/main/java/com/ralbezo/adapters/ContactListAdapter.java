/*
 * Suggests contacts for a comma-separated recipient field. runQueryOnBackgroundThread compares the
 * input with the previous input. It isolates the recipient token being edited, queries for it, and
 * stores the recipients before and after it in firstPart and lastPart. convertToString passes
 * those to formatCursor so a chosen suggestion is rebuilt among the other recipients. formatView
 * draws each row.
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
import com.ralbezo.util.contactsapi.ContactsApiFactory;

import java.util.StringTokenizer;

public class ContactListAdapter extends CursorAdapter implements Filterable {
  private ContentResolver mContent;
  private static final String LOG_TAG = ContactListAdapter.class.getCanonicalName();
  private Activity m_activity;
  private String m_previousString = "";
  /**
   * Set by each query and read by convertToString, so they reflect the latest query; each old
   * token keeps its trailing comma.
   */
  private String firstPart = "";
  private String lastPart = "";
  private String[] m_projection;

  @SuppressWarnings("deprecation")
  public ContactListAdapter(Context context, Cursor c, Activity activity, String[] projection) {
    super(context, c);
    mContent = context.getContentResolver();
    m_activity = activity;
    m_projection = projection;
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    final LayoutInflater inflater = LayoutInflater.from(context);
    final View view = inflater.inflate(R.layout.auto_complete_send_msg, parent, false);
    // Binds at once so a freshly inflated row already shows the cursor's current contact.
    bindView(view, context, cursor);
    return view;
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    final TextView toName = (TextView) view.findViewById(R.id.toName);
    final TextView toNumber = (TextView) view.findViewById(R.id.toNumber);

    ContactsApiFactory.getContactsApiForCurrentPlatform().formatView(m_activity, toName, toNumber, cursor);
  }

  @Override
  public String convertToString(Cursor cursor) {
    return ContactsApiFactory.getContactsApiForCurrentPlatform().formatCursor(m_activity, cursor, firstPart, lastPart);
  }

  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    firstPart = "";
    lastPart = "";
    String stringToSearch = "";
    if (constraint != null) {
      boolean moreThanOneRecipient = constraint.toString().indexOf(",") > -1 ? true : false;
      if (moreThanOneRecipient) {
        StringTokenizer newTokens = new StringTokenizer(constraint.toString(), ",");
        String[] oldTokens = m_previousString.split(",");
        newTokens.countTokens();
        int oldLenght = oldTokens.length;

        // find the first token that differs from the previous input
        boolean notFound = false;
        int index = 0, indexOfTokenChanging = -1;
        String newToken = "";
        // Stops at the first token that matches no previous token, compared case-insensitively at
        // any position. Example: previous "Ann,Bob,C" and now "Ann,Bob,Ca" give stringToSearch
        // "Ca" and indexOfTokenChanging 2.
        while (newTokens.hasMoreTokens() && !notFound) {
          notFound = true;
          newToken = newTokens.nextToken();
          for (int k = 0; k < oldLenght; k++) {
            if (newToken.equalsIgnoreCase(oldTokens[k])) notFound = false;
          }
          if (notFound) {
            stringToSearch = newToken;
            indexOfTokenChanging = index;
          }
          index++;
        }
        // For the example, firstPart becomes "Ann,Bob,".
        if (indexOfTokenChanging > 0) {
          for (int k = 0; k < indexOfTokenChanging; k++) {
            firstPart += oldTokens[k] + ",";
          }
        }
        // In the example 2 + 1 is not below 3, so lastPart stays empty.
        if (indexOfTokenChanging + 1 < oldLenght) {
          for (int k = indexOfTokenChanging + 1; k < oldLenght; k++) {
            lastPart += oldTokens[k] + ",";
          }
        }
      } else {
        stringToSearch = constraint.toString();
      }
      m_previousString = constraint.toString();
    }

    stringToSearch = stringToSearch.trim();
    // Also returns null when every token matched the previous input, since stringToSearch then
    // stays empty.
    if (stringToSearch.length() < 2) { // don't start if the user wrote only one char
      return null;
    } else {
      // A FilterQueryProvider, if set, sees only the isolated token; otherwise the contacts API
      // gets both the full constraint and the token.
      return getFilterQueryProvider() != null ? getFilterQueryProvider().runQuery(stringToSearch) : ContactsApiFactory
          .getContactsApiForCurrentPlatform().findFromNameOrNumber(m_activity, constraint, stringToSearch);
    }
  }
}
