/*
 * Callback reporting progress of a code-sending operation: code sent, finished, messages and
 * warnings.
 */
package com.ralbezo.callback;

public interface ProgressListener {
	 public void onCodeSent();
	 public void onFinish();
	 public void onMessage(String message);
	 public void onWarning(String message);
}
