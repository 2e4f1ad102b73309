// Plain stand-in for the AdWhirl SDK's com.adwhirl.AdWhirlLayout (ads are not rebuilt): only the
// members the project calls. It does AdWhirl's part and no more: it has no configuration server,
// and hands the project's adapters their layout in turn, MiteRixAdapter first; rollover() moves on
// to SmaatoAdapter, then AdMarvelAdapter; after the last one this round shows no ad. A shown ad
// resets the order, and rotateThreadedDelayed() runs the next round after a while.
package com.adwhirl;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;
import com.ralbezo.adapters.AdMarvelAdapter;
import com.ralbezo.adapters.MiteRixAdapter;
import com.ralbezo.adapters.SmaatoAdapter;

import java.lang.ref.WeakReference;

public class AdWhirlLayout extends RelativeLayout {
	/** How long a shown ad stays before the next round. */
	static final long ROTATE_DELAY_MS = 60000L;

	public final WeakReference<Activity> activityReference;
	public final Handler handler = new Handler();
	public final Extra extra = new Extra();
	public final AdWhirlManager adWhirlManager = new AdWhirlManager();

	private AdWhirlListener adWhirlInterface;
	private int maxWidth;
	private int maxHeight;

	/** Hands the adapter at the manager's position its layout; runs on the UI thread. */
	private final Runnable rotate = new Runnable() {
		public void run() {
			AdWhirlAdapter adapter = adapter(adWhirlManager.next);
			if (adapter != null) {
				adapter.handle();
			}
		}
	};

	public AdWhirlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activityReference = new WeakReference<Activity>((Activity) context);
		handler.post(rotate);
	}

	private AdWhirlAdapter adapter(int index) {
		switch (index) {
		case 0:
			return new MiteRixAdapter(this, new Ration());
		case 1:
			// no Smaato account: the publisher and ad ids are placeholders
			return new SmaatoAdapter(this, new Ration(), "0", "0");
		case 2:
			return new AdMarvelAdapter(this, new Ration());
		default:
			return null;
		}
	}

	public void setAdWhirlInterface(AdWhirlListener adWhirlInterface) {
		this.adWhirlInterface = adWhirlInterface;
	}

	public void setMaxWidth(int width) {
		maxWidth = width;
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}

	/** The current adapter had no ad: the next one gets the layout. */
	public void rollover() {
		adWhirlManager.next++;
		handler.post(rotate);
	}

	/** Schedules the next round; callable from any thread. */
	public void rotateThreadedDelayed() {
		handler.postDelayed(rotate, ROTATE_DELAY_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(rotate);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
		}
		if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Replaces the shown ad with the adapter's view; posted to handler by the adapters. */
	public static class ViewAdRunnable implements Runnable {
		private final AdWhirlLayout layout;
		private final ViewGroup nextView;

		public ViewAdRunnable(AdWhirlLayout layout, ViewGroup nextView) {
			this.layout = layout;
			this.nextView = nextView;
		}

		public void run() {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			layout.removeAllViews();
			layout.addView(nextView, params);
		}
	}
}
