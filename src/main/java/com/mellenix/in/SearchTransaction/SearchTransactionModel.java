/*
 * Holds one transaction row as plain strings: onPostExecute fills it through the setters from one
 * JSON entry, and SearchTransactionAdapter reads it back for display and filtering. Values are
 * kept as the server's text, except yourcost and balance, which may already be comma-grouped or
 * "NA".
 */
package com.mellenix.in.SearchTransaction;

public class SearchTransactionModel {

    /**
     * An unset field defaults to empty text, which getView shows as "NA" for every displayed field
     * except username.
     */
    public String timestamp = "";
    public String username = "";
    public String reqid = "";
    public String providername = "";
    public String mn = "";
    /**
     * Unlike the other fields, amt starts as null, and the adapter calls toLowerCase on it in
     * filter() and reads it in getView, so setAmt must be called before a model is shown.
     */
    public String amt;
    public String yourcost = "";
    public String balance = "";
    public String txnstatus = "";
    public String optxn = "";
    public String ipayid = "";
    public String apirefid = "";

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getProvidername() {
        return providername;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public String getMn() {
        return mn;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getYourcost() {
        return yourcost;
    }

    public void setYourcost(String yourcost) {
        this.yourcost = yourcost;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTxnstatus() {
        return txnstatus;
    }

    public void setTxnstatus(String txnstatus) {
        this.txnstatus = txnstatus;
    }

    public String getOptxn() {
        return optxn;
    }

    public void setOptxn(String optxn) {
        this.optxn = optxn;
    }

    public String getIpayid() {
        return ipayid;
    }

    public void setIpayid(String ipayid) {
        this.ipayid = ipayid;
    }

    public String getApirefid() {
        return apirefid;
    }

    public void setApirefid(String apirefid) {
        this.apirefid = apirefid;
    }



}
