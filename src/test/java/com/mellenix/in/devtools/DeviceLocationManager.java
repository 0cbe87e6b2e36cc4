package com.mellenix.in.devtools;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's location manager for an app that targets SDK 30 (as this one does): GpsStatus
 * listeners are still taken. Robolectric refuses them from API 31 whatever the target.
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }
}
