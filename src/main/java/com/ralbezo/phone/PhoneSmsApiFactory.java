/*
 * Creates one PhoneSmsApi lazily and reuses it, so later calls ignore the context they pass. The
 * variant depends on the SDK level: 8 to 10 gives Gingerbread, 3 on an htc_hero gives HtcHero,
 * below 5 gives Donut and anything else gives Eclaire.
 */
package com.ralbezo.phone;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class PhoneSmsApiFactory {

	private static PhoneSmsApi phoneSmsApi = null;
	
	public static PhoneSmsApi getInstance(Context context) {
		
		if ( phoneSmsApi == null ) {
			phoneSmsApi = getConcreteInstance( context );
		}
				
		return phoneSmsApi;
	}

	private static PhoneSmsApi getConcreteInstance(Context context) {
		PhoneSmsApi instance 	= null;

		// Build.VERSION.SDK is a string; for example, "7" parses to 7 and selects EclairePhoneApi,
		// and "11" also falls through to EclairePhoneApi.
		final int sdkVersion 	= Integer.parseInt(Build.VERSION.SDK); 
		
		if ( sdkVersion >= 8 && sdkVersion <= 10 ) {
			instance = new GingerbreadPhoneApi(context);
		}
		else if (sdkVersion == 3 && "htc_hero".equals(Build.PRODUCT)) {
			Log.d("PhoneSmsApiFactory", "htc_hero");
			instance = new HtcHeroPhoneApi(context);
		}
		else {
			if ( sdkVersion < 5 ) {
					instance = new DonutPhoneApi(context);
			}
			else {
				instance = new EclairePhoneApi(context);
			}
		}
		return instance;
	}
}
