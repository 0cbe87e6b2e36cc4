/*
 * One mini-statement entry (amount, date, narration and type text), filled by Gson from the
 * matching JSON keys.
 */
package com.pelbevik.aepslib.model.ministatement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ministatement {

    /**
     * Trimmed before display, so surrounding spaces are dropped, and it must be non-null.
     */
    @SerializedName("amount")
    @Expose
    public String amount;
    @SerializedName("date")
    @Expose
    public String date;
    @SerializedName("narration")
    @Expose
    public String narration;
    /**
     * Compared with Cr ignoring case; any other value is shown as Dr, and null throws.
     */
    @SerializedName("txnType")
    @Expose
    public String txnType;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getNarration() {
        return narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public void setTxnType(String txnType) {
        this.txnType = txnType;
    }
}
