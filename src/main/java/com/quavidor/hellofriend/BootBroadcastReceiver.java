/*
 * Starts MyIntentService through startWakefulService for every broadcast it receives, without
 * checking the intent's action, so the device stays awake while the service starts.
 */
package com.quavidor.hellofriend;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BootBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, MyIntentService.class);
        startWakefulService(context, i);
    }
}
