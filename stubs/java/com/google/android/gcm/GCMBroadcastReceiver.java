/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMBroadcastReceiver (gcm.jar, not on Maven Central),
 * written from the app's manifest: it hands the c2dm RECEIVE/REGISTRATION intent on to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(GCMRegistrar.serviceIntent(context, intent));
    }
}
