package com.mellenix.in.SpotMoney.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** GPS service of Credit Pay home; home only stops it. */
public class GpsServices extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
