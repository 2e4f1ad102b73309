package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import com.ralbezo.model.Recipient;

import java.util.Vector;

/**
 * Once typed text resolves to a known contact, rewrites it as "name <number>" and selects that
 * contact's type.
 */
class DestinationWatcher implements TextWatcher {
	private final SendMessageActivity activity;
	private final AutoCompleteTextView recipientView;
  
	DestinationWatcher(SendMessageActivity activity, AutoCompleteTextView recipientView) {
		this.activity = activity;
		this.recipientView = recipientView;
	}
    
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//	Do nothing.
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		//	Do nothing.
	}

	public void afterTextChanged(Editable s) {
		// Nothing happens when the trimmed text parses to no recipients.
		Vector parsed = activity.parseRecipients(s.toString().trim());
		if (parsed.size() > 0) {
			activity.selectDefaultService(parsed);
			Recipient serviceType = activity.findServiceByName(parsed);
			
			if (serviceType != null) {
				// Detached first, because clear() and append() would otherwise call
				// afterTextChanged again for this same edit.
				recipientView.removeTextChangedListener(this);
				s.clear();
				String number = serviceType.getNumber();
				String name = serviceType.getName();
				StringBuilder sb = new StringBuilder();
				// Example: name N and number 123 give "N <123>"; an empty name gives "<123>".
				if (!name.equals("")) {
					sb.append(name);
					sb.append(" ");
				}
				sb.append("<");
				sb.append(number);
				sb.append(">");
				s.append(sb.toString());
				recipientView.addTextChangedListener(this);
				activity.selectType(serviceType.getType());
			}
		}
	}
}
