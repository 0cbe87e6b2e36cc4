/*
 * Stand-in for Google Play services' part in Firebase Instance ID on the device: once the app is
 * registered, its registration token waits in the app's instance-ID store, where getToken() reads it.
 */
package com.mellenix.stub;

import android.content.Context;

import org.json.JSONObject;

public class PlayServices {

    /** Delivers a registration token for the app's default sender, as Play services would. */
    public static String deliverToken(Context context) throws Exception {
        int sender = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        String token = "fcm-" + java.util.UUID.randomUUID();
        String version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        JSONObject stored = StubServer.obj("token", token, "appVersion", version, "timestamp", System.currentTimeMillis());
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + context.getString(sender) + "|*", stored.toString()).commit();
        return token;
    }
}
