/*
 * Spinner that tells an optional CloseListener about a dialog click before Spinner's own click
 * handling runs.
 */
package com.ralbezo.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SmsTypeSpinner extends Spinner {


    /**
     * Null until setCloseListener is called; while it is null, clicks go to Spinner alone.
     */
    private CloseListener closeListener;

    public SmsTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmsTypeSpinner(Context context, AttributeSet attrs, int mode) {
        super(context, attrs, mode);
    }

    public SmsTypeSpinner(Context context) {
        super(context);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (closeListener != null) {
            closeListener.onClose();
        }
        super.onClick(dialog, which);
    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
