package com.mellenix.in.SpotMoney;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** The Credit Pay account, kept in the preferences file "MainDataSp" (cleared on its logout). */
public class SessionManagerSpotMoneyC {
    private static final String PREF_NAME = "MainDataSp";
    private static final String KEY_EMAIL = "email", KEY_NAME = "emp_name", KEY_MOBILE = "mob", KEY_EID = "eid";
    private final SharedPreferences pref;

    public SessionManagerSpotMoneyC(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String email, String name, String mobile, String uid) {
        pref.edit().putString(KEY_EMAIL, email).putString(KEY_NAME, name)
                .putString(KEY_MOBILE, mobile).putString(KEY_EID, uid).commit();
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
