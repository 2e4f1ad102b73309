package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralbezo.util.Util;

class BasicCountWatcher implements TextWatcher
{
    final SendMessageActivity activity;
    
    BasicCountWatcher(final SendMessageActivity activity)
    {
        this.activity = activity;
    }
    
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
        // Sets spinnerChanged once the text turns non-blank. It is never reset here, so clearing
        // the text later leaves it true.
        if(!((SendMessageActivity)activity).spinnerChanged && sequence != null && !Util.isBlank(sequence.toString()))
            ((SendMessageActivity)activity).spinnerChanged = true;
    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }

    public void afterTextChanged(Editable editable)
    {
    }
}
