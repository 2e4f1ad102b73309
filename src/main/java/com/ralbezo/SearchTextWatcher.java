/*
 * Filters the activity's adapter by the field's text after every edit, passing null when the field
 * is empty; the other two TextWatcher callbacks are empty.
 */
package com.ralbezo;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher{
		        	final RalbezoActivity activity;
		        
		            SearchTextWatcher(RalbezoActivity activity){
		        	  	 this.activity = activity;
		        	}	        
		        
		            @Override
		            public void onTextChanged(CharSequence s, int start, int before, int count) {
		            }

		            @Override
		            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		            }

		            @Override
		            public void afterTextChanged(Editable s) {
		            	String searchString = s.toString();
		            	if (searchString.length()>0) {
		            		// A String snapshot is passed rather than the live Editable, which
		            		// keeps changing as the user types.
		            		activity.adapter.getFilter().filter(s.toString());
		            	} else
		            		activity.adapter.getFilter().filter(null);
		            }
}
