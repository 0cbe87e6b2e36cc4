package com.pelbevik.aepslib.model.ministatement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Gson model of a transaction's reply: status "0" is success; closeScreen false ends the screen on failure. */
public class MiniStatementModel {

    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("closeScreen")
    @Expose
    public boolean closeScreen;
    @SerializedName("data")
    @Expose
    public Data data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean getCloseScreen() {
        return closeScreen;
    }

    public Data getData() {
        return data;
    }
}
