package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelRequestClickListener implements DialogInterface.OnClickListener {
    
    final TmpPasswordNewRequestActivity activity;
    CancelRequestClickListener( TmpPasswordNewRequestActivity owner ) 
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
