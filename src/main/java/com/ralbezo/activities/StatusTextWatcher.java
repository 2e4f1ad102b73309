package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

class StatusTextWatcher implements TextWatcher
{
    final StatusUpdateServiceActivity activity;
    
    StatusTextWatcher(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
    
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }
    
    /**
     * Runs after every edit, programmatic setText included, and passes the whole current text to
     * updateCharCounter. The other two callbacks are no-ops.
     */
    public void afterTextChanged(Editable editable)
    {
        activity.updateCharCounter(editable.toString());
    }
}
