/*
 * Starts the continue service through the activity and then hides the clicked button.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.Button;

class ContinueSettingsClickListener implements android.view.View.OnClickListener
{

  ContinueSettingsClickListener(ContinueConnectionSettingsActivity continueconnectionsettingsactivity, Button button)
  {
    activity = continueconnectionsettingsactivity;
    button1 = button;
  }

  public void onClick(View view)
  {
    activity.startContinueService();
    // 8 is View.GONE, so the button also gives up its layout space and cannot be pressed again.
    button1.setVisibility(8);
  }

  final ContinueConnectionSettingsActivity activity;
  private final Button button1;
}
