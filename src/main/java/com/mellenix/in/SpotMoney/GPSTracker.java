package com.mellenix.in.SpotMoney;

import android.content.Context;

import com.pelbevik.aepslib.utils.GetLocation;

/** The device's last known fix (GPS, else network); 0 when there is none or no permission. */
public class GPSTracker extends GetLocation {

    public GPSTracker(Context context) {
        super(context);
    }
}
