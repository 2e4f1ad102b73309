/*
 * Serves one AdWhirl ration with a MiteRix banner. handle builds the view inside a 50 dp
 * FrameLayout and registers this adapter as listener. On load the frame is posted to the AdWhirl
 * layout and the next rotation is scheduled; on failure the layout rolls over.
 */
package com.ralbezo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.miteRix.ads.MiteRixAdListener;
import com.miteRix.ads.MiteRixAdView;

/**
 * AdWhirl adapter that shows an MiteRix banner and reports success or failure back to the
 * layout.
 */
public class MiteRixAdapter extends AdWhirlAdapter implements MiteRixAdListener {

  public MiteRixAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
    super(adWhirlLayout, ration);
  }

  @Override
  public void handle() {
    // The layout and activity are held weakly; if either is gone, the request is dropped.
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }

    Activity activity = adWhirlLayout.activityReference.get();
    if (activity == null) {
      return;
    }

    MiteRixAdView adView = new MiteRixAdView(activity);

    Extra extra = adWhirlLayout.extra;
    // The background is fixed black; only the text colour follows the layout's extra settings.
    int color_bg = Color.rgb(0, 0, 0);
    int color_fg = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);

    adView.setBackgroundColor(color_bg);
    adView.setTxtColor(color_fg);

    FrameLayout fl = new FrameLayout(adView.getContext());
    DisplayMetrics dm = adView.getContext().getResources().getDisplayMetrics();
    float scale = dm.density;

    // The height is 50 dp converted to pixels; for example, density 1.5 gives 75 px.
    fl.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * scale)));

    adView.setListener(this);
  }

  @Override
  public void onAdFailed(MiteRixAdView adView) {
    Log.d("AdWhirl SDK", "Miterix failure");
    // Detaches the listener before rolling over so this view reports no more.
    adView.setListener(null);
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    adWhirlLayout.rollover();
  }

  @Override
  public void onAdLoaded(MiteRixAdView adView) {
    Log.d("AdWhirl SDK", "Miterix success");
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    adWhirlLayout.adWhirlManager.resetRollover();
    // The frame from handle is recovered through getParent, so this cast relies on the view still
    // sitting in that FrameLayout.
    adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, (FrameLayout)adView.getParent()));
    adWhirlLayout.rotateThreadedDelayed();
  }
}
