package com.ralbezo.activities;

import android.content.DialogInterface;

class TmpPasswordNoOpClickListener implements DialogInterface.OnClickListener {
    
    final TmpPasswordNewRequestActivity activity;
    TmpPasswordNoOpClickListener( TmpPasswordNewRequestActivity owner ) 
    {
        activity = owner;
    }
    
    /**
     * Clicking performs no action here; any dismissal comes from the dialog's own handling.
     */
    @Override
    public void onClick( DialogInterface dialog, int which ){
        
    }
}
