// Plain stand-in for the AdWhirl SDK's com.adwhirl.adapters.AdWhirlAdapter (ads are not rebuilt):
// only the members the project's adapters use.
package com.adwhirl.adapters;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;

/** Base of an ad network's plug-in: AdWhirlLayout calls handle() to have it request an ad. */
public abstract class AdWhirlAdapter {
	protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;
	protected final Ration ration;

	public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
		this.ration = ration;
	}

	public abstract void handle();
}
