/*
 * Binds a list of Account objects to rows built from one layout resource, writing each account's
 * name into the accountOrServiceName text view.
 */
package com.ralbezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.structure.Account;

import java.util.List;

/**
 * Adapter that shows the name of each account in a list.
 * 
 */
public class AccountListAdapter extends ArrayAdapter<Account> {
   
	private Context m_context;
	/**
	 * Used both as the ArrayAdapter resource and as the layout inflated for each new row.
	 */
	private int m_resource;
	
    public AccountListAdapter(Context context, int textViewResourceId, List<Account> objects) {
        super(context, textViewResourceId, objects);

        m_context = context;
        m_resource = textViewResourceId;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        Account account = getItem(position);
        RelativeLayout conversationView;
        // A new row is a RelativeLayout wrapper with the layout inflated into it, which is why a
        // recycled convertView can be cast back to RelativeLayout below.
        if (convertView == null) {
        	conversationView = new RelativeLayout(getContext());
        	String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(inflater);
            vi.inflate(m_resource, conversationView, true);
        } else {
        	conversationView = (RelativeLayout) convertView;
        }
                
        // The lookup runs on every bind, so a recycled row is updated with the current position's
        // account.
        TextView serviceOrAccountName = (TextView) conversationView.findViewById(R.id.accountOrServiceName);
        serviceOrAccountName.setText(account.name);
        
        return conversationView;
    }

}
