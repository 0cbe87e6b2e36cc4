package com.mellenix.in.SpotMoney.Service;

/** The GPS data holder of Credit Pay home: who asked ("main") and the listener for updates. */
public class Data {
    public interface onGpsServiceUpdate {
    }

    private onGpsServiceUpdate onGpsServiceUpdate;
    public String from;

    public Data(onGpsServiceUpdate onGpsServiceUpdate, String from) {
        this.onGpsServiceUpdate = onGpsServiceUpdate;
        this.from = from;
    }

    public void setOnGpsServiceUpdate(onGpsServiceUpdate onGpsServiceUpdate) {
        this.onGpsServiceUpdate = onGpsServiceUpdate;
    }
}
