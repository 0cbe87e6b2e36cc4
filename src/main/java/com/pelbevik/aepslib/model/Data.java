/*
 * Gson fills these public fields from a transaction result's JSON keys, matched by their
 * SerializedName strings, and the getters and setters only read and write them. bankrefrenceNo and
 * stanNo are typed Object, so whatever JSON value arrives is kept in its parsed form: a number
 * becomes a Double, a string a String, an object a map.
 */
package com.pelbevik.aepslib.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * The annotation string, not the field name, must match the JSON key exactly, so fields can be
     * renamed but these strings cannot. Expose only matters when Gson is built to exclude
     * unexposed fields, which the plain GsonConverterFactory.create() in APIClient does not do.
     */
    @SerializedName("bankName")
    @Expose
    public String bankName;
    @SerializedName("bankrefrenceNo")
    @Expose
    public Object bankrefrenceNo;
    @SerializedName("service")
    @Expose
    public String service;
    @SerializedName("stanNo")
    @Expose
    public Object stanNo;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("transactionAmount")
    @Expose
    public String transactionAmount;
    @SerializedName("transactionId")
    @Expose
    public String transactionId;
    @SerializedName("transactionNO")
    @Expose
    public String transactionNO;
    @SerializedName("uidNo")
    @Expose
    public String uidNo;

    public String getBankName() {
        return bankName;
    }

    /**
     * The runtime type depends on the JSON received, so check it before casting.
     */
    public Object getBankrefrenceNo() {
        return bankrefrenceNo;
    }

    public String getService() {
        return service;
    }

    public Object getStanNo() {
        return stanNo;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionAmount() {
        return transactionAmount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionNO() {
        return transactionNO;
    }

    public String getUidNo() {
        return uidNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankrefrenceNo(Object bankrefrenceNo) {
        this.bankrefrenceNo = bankrefrenceNo;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStanNo(Object stanNo) {
        this.stanNo = stanNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionNO(String transactionNO) {
        this.transactionNO = transactionNO;
    }

    public void setUidNo(String uidNo) {
        this.uidNo = uidNo;
    }
}
