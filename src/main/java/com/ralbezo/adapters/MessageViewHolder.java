/*
 * Holds a message row's root view and looks up its badge, message, sender, and date views lazily.
 * Each lookup happens once, and the result is cached for later calls on a recycled row.
 */
package com.ralbezo.adapters;

import android.view.View;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.ralbezo.R;

public class MessageViewHolder {
	
	private View rootView;
	
	private QuickContactBadge badgeView;
	
	private TextView messageView;
	
	private TextView senderView;
	
	private TextView dateView;

	public MessageViewHolder(View rootView) {
		super();
		this.rootView = rootView;
	}
	
	/**
	 * findViewById runs only on the first call. After that the cached view is returned, and a null
	 * result is looked up again on the next call.
	 */
	public TextView getMessageView() {
		if(messageView == null){
			messageView = (TextView) rootView.findViewById(R.id.message);
		}
		return messageView;
	}
	
	public TextView getSenderView() {
		if(senderView == null){
			senderView = (TextView) rootView.findViewById(R.id.sender);
		}
		return senderView;
	}
	
	
	public TextView getDateView() {
		if(dateView == null){
			dateView = (TextView) rootView.findViewById(R.id.messageDate);
		}
		return dateView;
	}
	
	public QuickContactBadge getBadgeView() {
		if(badgeView == null){
			badgeView = (QuickContactBadge) rootView.findViewById(R.id.badge_small);
		}
		return badgeView;
	}
	
	
}
