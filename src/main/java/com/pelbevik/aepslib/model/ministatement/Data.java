/*
 * Gson target for a mini-statement result: transaction details plus the list of entries that
 * MiniStatementAdapter displays. Every scalar field is a String, unlike the same keys in
 * model.Data, where bankrefrenceNo and stanNo are Object. A numeric JSON value here therefore
 * arrives as its text. The getters and setters only read and write the fields.
 */
package com.pelbevik.aepslib.model.ministatement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {

    @SerializedName("authCode")
    @Expose
    public String authCode;
    /**
     * Kept as text, so it must be converted before any arithmetic.
     */
    @SerializedName("balance")
    @Expose
    public String balance;
    @SerializedName("bankName")
    @Expose
    public String bankName;
    @SerializedName("bankrefrenceNo")
    @Expose
    public String bankrefrenceNo;
    /**
     * Free-form text; no date format is parsed or checked here.
     */
    @SerializedName("dateOfTransaction")
    @Expose
    public String dateOfTransaction;
    @SerializedName("deviceNo")
    @Expose
    public String deviceNo;
    /**
     * Stays null when the key is absent or JSON null. MiniStatementAdapter calls size() on the
     * list it is given, so check for null before passing this in.
     */
    @SerializedName("ministatement")
    @Expose
    public List<Ministatement> ministatement = null;
    @SerializedName("service")
    @Expose
    public String service;
    @SerializedName("stanNo")
    @Expose
    public String stanNo;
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

    public String getAuthCode() {
        return authCode;
    }

    public String getBalance() {
        return balance;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankrefrenceNo() {
        return bankrefrenceNo;
    }

    public String getDateOfTransaction() {
        return dateOfTransaction;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    /**
     * Returns the list itself, so changes made through it are seen by any adapter holding the same
     * list.
     */
    public List<Ministatement> getMinistatement() {
        return ministatement;
    }

    public String getService() {
        return service;
    }

    public String getStanNo() {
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

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankrefrenceNo(String bankrefrenceNo) {
        this.bankrefrenceNo = bankrefrenceNo;
    }

    public void setDateOfTransaction(String dateOfTransaction) {
        this.dateOfTransaction = dateOfTransaction;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setMinistatement(List<Ministatement> ministatement) {
        this.ministatement = ministatement;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setStanNo(String stanNo) {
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
