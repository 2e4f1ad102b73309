package com.ralbezo.callback;

public interface ProgressListener {
	 public void onStart();
	 public void onFinish();
	 public void onMessage(String message);
	 public void onWarning(String message);
}
