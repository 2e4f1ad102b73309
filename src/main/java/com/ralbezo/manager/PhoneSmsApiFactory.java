/*
 * Chooses one PhoneSmsApi subclass from the SDK level and product name and caches it, so
 * getInstance returns the same object after its first call.
 */
package com.ralbezo.manager;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PhoneSmsApiFactory {
	
	private static PhoneSmsApi instance = null;
	
	public static PhoneSmsApi getInstance(Context context) {
		// The context of the first call is kept by the cached object; later context arguments are
		// ignored.
		if (instance == null) {
			instance = createApi(context);
		}
		return instance;
	}
	
	private static PhoneSmsApi createApi(Context context) {
		PhoneSmsApi api;
		int version = Integer.parseInt(Build.VERSION.SDK);
		if (version >= 8 && version <= 10) {
			api = new MmsSmsApi(context);
		} else {
			// Level 3 on an htc_hero product gets HtcHeroSmsApi; level 7, for example, is neither
			// 3 nor below 5, so it gets SmsConversationApi.
			if (version == 3 && "htc_hero".equals(Build.PRODUCT)) {
	            // supporto particolare per il telefono hero
				Log.d("PhoneSmsApiFactory", Build.PRODUCT);
				api = new HtcHeroSmsApi(context);
	        } else if (version < 5) {
	            // versioni precedenti alla 5
	        	api = new SmsApi(context);
	        } else {
	        	api = new SmsConversationApi(context);	
	        }
		}
		return api;
	}

}
