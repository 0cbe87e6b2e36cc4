/*
 * Holds one bank's IIN, name and numeric id. The NonNull mark on bankIIN is only a lint hint;
 * nothing here enforces it at runtime.
 */
package com.pelbevik.aepslib.model;

import androidx.annotation.NonNull;

public class BankData {

    @NonNull
    public String bankIIN;

    public String bankName;

    public int id;

    public String getBankIIN() {
        return bankIIN;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankIIN(String bankIIN) {
        this.bankIIN = bankIIN;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
