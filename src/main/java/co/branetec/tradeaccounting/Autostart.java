/*
 * On any broadcast it is registered for, starts the GPS tracking service when the tracking
 * preference is on, passing the stored agent id under the "AgentId" extra.
 */
package co.branetec.tradeaccounting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.branetec.tradeaccounting.export.GpsTracker;
import co.branetec.tradeaccounting.utils.TAPreferences;

public class Autostart extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TAPreferences.getAllowGPSTracking(context)){
			Intent gpsTracker = new Intent(context, GpsTracker.class);
			Bundle bundle = new Bundle();
			bundle.putInt("AgentId", TAPreferences.getAgentId(context));
			gpsTracker.putExtras(bundle);
			context.startService(gpsTracker);
		}
	}
}
