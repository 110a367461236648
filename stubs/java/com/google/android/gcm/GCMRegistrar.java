/*
 * Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (gcm.jar, not on Maven Central),
 * written from the app's calls only. The push service is a host that is not rebuilt: register() hands out a
 * registration id at once, keeps it where getRegistrationId() reads it, and delivers it to <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stand-in needs no Google services on the device, so every device will do. */
    public static void checkDevice(Context context) {
    }

    /** Nothing the stand-in does depends on manifest entries beyond the service it starts. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    /** Registers at once: the id is stored before this returns, then handed to the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(serviceIntent(context, intent));
    }

    /** Nothing marks the device as registered on the app's server, so this is always false. */
    public static boolean isRegisteredOnServer(Context context) {
        return false;
    }

    static Intent serviceIntent(Context context, Intent intent) {
        return new Intent(intent).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
