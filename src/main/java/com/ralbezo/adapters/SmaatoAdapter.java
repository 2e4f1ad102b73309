/*
 * Serves one AdWhirl ration with a Smaato SOMA banner. handle builds the banner from the publisher
 * and ad ids and wraps it in a 50 dp FrameLayout. It then applies the layout's colours and
 * targeting and starts an asynchronous load with this adapter as listener. onReceiveAd shows the
 * stored container and schedules the next rotation; onFailedToReceiveAd rolls the layout over.
 */
package com.ralbezo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.smaato.SOMA.AdDownloader;
import com.smaato.SOMA.AdListener;
import com.smaato.SOMA.ErrorCode;
import com.smaato.SOMA.SOMABanner;
import com.smaato.SOMA.SOMAReceivedBanner;

public class SmaatoAdapter extends AdWhirlAdapter implements AdListener {
  /**
   * pubId must hold a decimal integer; otherwise Integer.valueOf in handle throws
   * NumberFormatException.
   */
  String pubId, adId;
  private SOMABanner adView;
  /**
   * Kept so onReceiveAd can post the same container that handle built.
   */
  ViewGroup adViewContainer;

  public SmaatoAdapter(AdWhirlLayout adWhirlLayout, Ration ration, String pubId, String adId) {
    super(adWhirlLayout, ration);
    this.pubId = pubId;
    this.adId = adId;
  }

  @Override
  public void handle() {
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }

    Activity activity = adWhirlLayout.activityReference.get();
    if (activity == null) {
      return;
    }

    adView = new SOMABanner(activity);
    adView.setPublisherId(Integer.valueOf(pubId));
    adView.setAdID(adId);
    // With auto refresh off, this banner loads only when asyncLoadNewBanner is called below.
    adView.setAutoRefresh(false);
    
    adViewContainer = new FrameLayout(adView.getContext());
    DisplayMetrics dm = adView.getContext().getResources().getDisplayMetrics();
    float scale = dm.density;
    // The height is 50 dp in pixels; for example, density 2.0 gives 100 px.
    adViewContainer.addView(adView, new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * scale)));
    // The listener is attached before the load starts so the result callback reaches this adapter.
    adView.addAdListener(this);

    Extra extra = adWhirlLayout.extra;
    int color_bg = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
    int color_fg = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);

    adView.setSOMABackgroundColor(color_bg);
    adView.setFontColor(color_fg);

    // Only female and male are passed on; any other gender leaves the banner's gender unset.
    AdWhirlTargeting.Gender gender = AdWhirlTargeting.getGender();
    if (gender == AdWhirlTargeting.Gender.FEMALE) {
      adView.setGender("female");
    } else if (gender == AdWhirlTargeting.Gender.MALE) {
      adView.setGender("male");
    }
    String keywordsStr = AdWhirlTargeting.getKeywords();
    // Null or empty keyword strings are skipped.
    if (!TextUtils.isEmpty(keywordsStr)) {
      adView.setKeywordList(keywordsStr);
    }
    adView.asyncLoadNewBanner();
  }

  @Override
  public synchronized void onFailedToReceiveAd(AdDownloader downloader, ErrorCode errorCode) {
    Log.d("AdWhirl SDK", "Smaato failure");    
    adView.addAdListener(null);
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    adWhirlLayout.rollover();
  }

  @Override
  public void onReceiveAd(AdDownloader downloader, SOMAReceivedBanner receivedBanner) {
    Log.d("AdWhirl SDK", "Smaato success");    
    AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    adWhirlLayout.adWhirlManager.resetRollover();
    // Posting through the layout's handler adds the view on that handler's thread rather than
    // inside the SDK callback.
    adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, adViewContainer));
    adWhirlLayout.rotateThreadedDelayed();
  }
}
