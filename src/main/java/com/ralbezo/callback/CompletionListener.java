/*
 * Callback signalling that an action has ended, with or without a message id.
 */
package com.ralbezo.callback;

public interface CompletionListener {
	public void finishAction();
	public void finishActionWithMessage(String messageId);
}
