/*
 * Write access to stored settings: string and int values, a flag, and the last update time.
 */
package com.ralbezo.callback;

public interface PreferenceWriter {
	  public void putString(String key, String val);

      public void putInt(String key, int val);

      public void setFlag(boolean isSystemService, int valueToWrite);

	  public long getUpdateTime();
}
