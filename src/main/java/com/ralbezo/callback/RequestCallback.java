/*
 * Callback for a server request: its result, a failure message, completion, or cancellation.
 */
package com.ralbezo.callback;

import com.ralbezo.net.ServerResponse;

public interface RequestCallback {
    public void onResult(final ServerResponse serverResponse);
    public void onFailure(String errorMessage);
    public void onComplete();
    public void onCancelled();
}
