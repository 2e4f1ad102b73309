/*
 * Base for preference screens with a custom title and an ad banner. onCreate creates an empty
 * PreferenceScreen, binds it to the list in the preferences_with_ad layout and sets it as the
 * activity's screen, then getUpdateTime sets up the AdWhirl banner when "cb" is 0 and hides it
 * otherwise. Subclasses fill the protected screen field and can set the title with setTitleText.
 */
package com.ralbezo.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

/**
 * Base class for the custom preference activities.
 */
public abstract class CustomPreferenceActivity extends PreferenceActivity {
  
  public static final String TAG = CustomPreferenceActivity.class.getCanonicalName();
  
  protected PreferenceScreen screen = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The custom title must be requested before super.onCreate and content setup; the title layout
    // is set just after.
    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    super.onCreate(savedInstanceState);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    
    // Created empty here; subclasses add their preferences to it.
    screen = getPreferenceManager().createPreferenceScreen(this);
    
    //show ad
    setContentView(R.layout.preferences_with_ad);
    ListView list = (ListView) findViewById(android.R.id.list);

    // binds the screen to the list
    screen.bind(list);
    // sets the root adapter on the list
    list.setAdapter(screen.getRootAdapter());
    
    setPreferenceScreen(screen);
    
    getUpdateTime();
  }
  
  private void getUpdateTime() {
    AdWhirlLayout adWhirlLayout = (AdWhirlLayout) findViewById(R.id.ad);
    // "cb" defaults to 0, so the banner is shown unless a nonzero value was stored.
    int cb = PreferenceStore.getInt(this, "cb", 0);
    if (cb == 0) {
      // 300000 ms is five minutes before the ad configuration expires.
      AdWhirlManager.setConfigExpireTimeout(300000L);
      AdWhirlTargeting.setTestMode(false); 

      RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
               LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      
      CustomPreferenceAdListener adWhirlInterface = new CustomPreferenceAdListener(this, adWhirlLayout);
      Resources r = getResources();
      float adDensity = r.getDisplayMetrics().density;
      
      adWhirlLayout.setAdWhirlInterface(adWhirlInterface);
      // Limits are 320 by 52 density-independent pixels converted to pixels, e.g. density 1.5
      // gives 480 by 78.
      adWhirlLayout.setMaxWidth((int) (320 * adDensity));
      adWhirlLayout.setMaxHeight((int) (52 * adDensity));
      layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
      RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.layout_linear_main);
      
      mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      mainLayout.invalidate();
      
    } else {
      adWhirlLayout.setEnabled(false);
      // GONE as well as disabled, so the banner takes no space in the layout.
      adWhirlLayout.setVisibility(View.GONE);
    }
  }

  protected void setTitleText(int resourceId) {
    // The R.id.title view comes from the custom_title layout set in onCreate, so this works only
    // after that.
    TextView titleText = (TextView) findViewById(R.id.title);
    titleText.setText(getString(resourceId));
  }
  
}
