package com.mellenix.in;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** The logged-in retailer, kept in the preferences file "MainData" (cleared on logout). */
public class SessionManager {
    private static final String KEY_EMAIL = "email", KEY_NAME = "emp_name", KEY_MOBILE = "mob", KEY_EID = "eid";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this(context, "MainData");
    }

    protected SessionManager(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String email, String name, String mobile, String eid) {
        pref.edit().putString(KEY_EMAIL, email).putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile).putString(KEY_EID, eid).commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
        user.put(KEY_EID, pref.getString(KEY_EID, null));
        return user;
    }
}
