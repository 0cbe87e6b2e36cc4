/*
 * Holds one transfer record as twelve strings. The activity fills it from JSON, and the adapter
 * reads it for display and search.
 */
package com.mellenix.in.MoneyTransferHistory;

public class MoneyTransferHistoryModel {
    /**
     * Stored as `datetimes` but read and written through `getDatetime` and `setDatetime`.
     */
    public String datetimes;
    public String username;
    public String orderid;
    public String bankrefno;
    public String sendermob;
    public String acno;
    public String ifscno;
    public String txnstatus;
    public String name;
    public String mode;
    public String ipayid;
    public String amount;


    /**
     * Every field starts as "", so getters return an empty string rather than null until set; the
     * adapter then shows such fields as "NA".
     */
    public MoneyTransferHistoryModel() {
        datetimes = "";
        username = "";
        orderid = "";
        bankrefno = "";
        sendermob = "";
        acno = "";
        ifscno = "";
        txnstatus = "";
        name = "";
        mode = "";
        ipayid = "";
        amount = "";


    }



    public void setDatetime(String datetime) {
        this.datetimes = datetime;
    }

    public String getDatetime() {
        return datetimes;
    }

    /**
     * Writes `username`, which the adapter searches. The holder name shown in each row comes from
     * the separate `name` field.
     */
    public void setUsername(String Name) {
        this.username = Name;
    }

    public String getUsername() {
        return username;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid() {
        return orderid;
    }


    public void setBankrefno(String bankrefno) {
        this.bankrefno = bankrefno;
    }

    public String getBankrefno() {
        return bankrefno;
    }

    public void setSendermob(String sendermob) {
        this.sendermob = sendermob;
    }

    public String getSendermob() {
        return sendermob;
    }

    public void setAcno(String acno) {
        this.acno = acno;
    }

    public String getAcno() {
        return acno;
    }

    public void setIfscno(String ifscno) {
        this.ifscno = ifscno;
    }

    public String getIfscno() {
        return ifscno;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setTxnstatus(String txnstatus) {
        this.txnstatus = txnstatus;
    }

    public String getTxnstatus() {
        return txnstatus;
    }

    public void setIpayid(String ipayid) {
        this.ipayid = ipayid;
    }

    public String getIpayid() {
        return ipayid;
    }
}
