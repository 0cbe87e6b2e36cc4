package com.mellenix.in.SpotMoney;

import android.content.Context;

/** The login flag Login stores after a Credit Pay login (preferences file "FlagDataSp"). */
public class SessionManagerFlag {
    private final Context context;

    public SessionManagerFlag(Context context) {
        this.context = context;
    }

    public void createLoginSession(String flag) {
        context.getSharedPreferences("FlagDataSp", Context.MODE_PRIVATE).edit().putString("flag", flag).commit();
    }
}
