package com.ralbezo.broadcastrcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.RalbezoSMSReceiver;
import com.ralbezo.util.Util;

/**
 * Declared in the manifest for android.intent.action.PHONE_STATE, disabled by default and enabled
 * (through Util.setComponentEnabled) while the continuous connection "cc" is off. The gateway then
 * announces new messages with a ring from one of its numbers, the special services that
 * ServicesUpdater stores. Such a ring starts a poll download. With "ir" (intercept ring, on by
 * default) the ring is intercepted: the ringer stays silent until the phone is idle again.
 */
public class PhoneStateChangedReceiver extends BroadcastReceiver {

	/**
	 * Ringer mode to give back when the intercepted ring is over, -1 while none is intercepted.
	 */
	private static int savedRingerMode = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
			if (isGatewayNumber(context, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))) {
				if (PreferenceStore.getBoolean(context, "ir", true) && savedRingerMode == -1) {
					AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					savedRingerMode = audio.getRingerMode();
					audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				Intent download = new Intent(context, RalbezoSMSReceiver.class);
				download.putExtra("isPolling", true);
				download.putExtra("type", 3);
				download.putExtra("ralbezoContacts", RalbezoDatabase.getInstance(context).getAllContacts());
				context.startService(download);
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
			stopListening(context);
		}
	}

	/**
	 * Ends an interception in progress: the ringer gets its mode back.
	 */
	public static void stopListening(Context context) {
		if (savedRingerMode != -1) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audio.setRingerMode(savedRingerMode);
			savedRingerMode = -1;
		}
	}

	/**
	 * The gateway's numbers are stored in the international form that normalizeNumber gives.
	 */
	private static boolean isGatewayNumber(Context context, String number) {
		if (Util.isEmpty(number)) {
			return false;
		}
		RalbezoDatabase database = RalbezoDatabase.getInstance(context);
		database.open();
		return database.getSpecialServiceType(Util.normalizeNumber(number)) != -1;
	}
}
