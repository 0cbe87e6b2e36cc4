package com.mellenix.in.SpotMoney;

import android.content.Context;

import com.mellenix.in.SessionManager;

/** The Credit Pay account, kept in the preferences file "MainDataSp" (cleared on its logout). */
public class SessionManagerSpotMoneyC extends SessionManager {

    public SessionManagerSpotMoneyC(Context context) {
        super(context, "MainDataSp");
    }
}
