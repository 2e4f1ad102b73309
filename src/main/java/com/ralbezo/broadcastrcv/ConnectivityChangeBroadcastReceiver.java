package com.ralbezo.broadcastrcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.util.Util;

/**
 * Declared in the manifest for android.net.conn.CONNECTIVITY_CHANGE, and enabled (through
 * Util.setComponentEnabled) only while the continuous connection "cc" is on. When the network
 * is back, the continuous connection is restarted.
 */
public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Util.isNetworkAvailable(context)) {
			Intent service = new Intent(context, ContinueConnectionManagerService.class);
			service.putExtra("action", "restart");
			context.startService(service);
		}
	}
}
