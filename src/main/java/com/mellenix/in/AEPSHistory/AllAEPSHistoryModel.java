/*
 * Holds one AEPS history record as thirteen strings, set through setters or the public fields and
 * read by the history adapter through getters for display and search.
 */
package com.mellenix.in.AEPSHistory;

/**
 * Every field starts as an empty string, so an unset field reads as "" and the adapter shows it as
 * "NA". A setter given null stores null, which makes the adapter's filter() throw and its row text
 * stop at that field.
 */
public class AllAEPSHistoryModel {

    /**
     * Fields are public, so callers can write them directly without going through the setters.
     */
    public String timestamp = "";
    public String username = "";
    public String reqid = "";
    public String adharno = "";
    public String amt = "";
    public String comm = "";
    public String amtcomm = "";
    public String txnstatus = "";
    public String optxn = "";
    public String apirefid = "";
    public String settlereqid = "";
    public String sdatetime = "";
    public String settlestatus = "";


    public String getAdharno() {
        return adharno;
    }

    public String getAmt() {
        return amt;
    }

    public String getAmtcomm() {
        return amtcomm;
    }

    public String getApirefid() {
        return apirefid;
    }

    public String getComm() {
        return comm;
    }

    public String getOptxn() {
        return optxn;
    }

    public String getReqid() {
        return reqid;
    }

    public String getSdatetime() {
        return sdatetime;
    }

    public String getSettlereqid() {
        return settlereqid;
    }

    /**
     * The adapter compares this with "settle", ignoring case, to choose the row background.
     */
    public String getSettlestatus() {
        return settlestatus;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTxnstatus() {
        return txnstatus;
    }

    public String getUsername() {
        return username;
    }


    public void setAdharno(String adharno) {
        this.adharno = adharno;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setAmtcomm(String amtcomm) {
        this.amtcomm = amtcomm;
    }

    public void setApirefid(String apirefid) {
        this.apirefid = apirefid;
    }

    public void setComm(String comm) {
        this.comm = comm;
    }

    public void setOptxn(String optxn) {
        this.optxn = optxn;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public void setSdatetime(String sdatetime) {
        this.sdatetime = sdatetime;
    }

    public void setSettlereqid(String settlereqid) {
        this.settlereqid = settlereqid;
    }

    public void setSettlestatus(String settlestatus) {
        this.settlestatus = settlestatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTxnstatus(String txnstatus) {
        this.txnstatus = txnstatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
