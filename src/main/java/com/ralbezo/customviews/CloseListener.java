/*
 * Callback that SmsTypeSpinner runs each time its dialog click handler fires.
 */
package com.ralbezo.customviews;

public interface CloseListener {
    public void onClose();
}
