/*
 * Holds one complaint record as eleven text fields with getters and setters and no other logic.
 * Every field starts as an empty string, so a getter on an unset field returns "" rather than
 * null; the adapter treats that as missing and shows NA.
 */
package com.mellenix.in.ComplaintsList;

public class ComplaintsListModel {
    /**
     * All fields are filled from server reply keys of the same names. amt and yourcost may instead
     * hold grouped text such as "12,346", or NA, after loading.
     */
    public String rechargedate= "";
    public String username=  "";
    public String cdate=  "";
    public String refunddate=  "";
    public String optransid=  "";
    public String type=  "";
    public String provider=  "";
    public String mn=  "";
    public String amt=  "";
    public String yourcost= "";
    public String txnstatus= "";

    public String getAmt() {
        return amt;
    }

    public String getCdate() {
        return cdate;
    }

    public String getMn() {
        return mn;
    }

    public String getOptransid() {
        return optransid;
    }

    public String getProvider() {
        return provider;
    }

    public String getRechargedate() {
        return rechargedate;
    }

    public String getRefunddate() {
        return refunddate;
    }

    public String getTxnstatus() {
        return txnstatus;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getYourcost() {
        return yourcost;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setOptransid(String optransid) {
        this.optransid = optransid;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setRechargedate(String rechargedate) {
        this.rechargedate = rechargedate;
    }

    public void setRefunddate(String refunddate) {
        this.refunddate = refunddate;
    }

    public void setTxnstatus(String txnstatus) {
        this.txnstatus = txnstatus;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setYourcost(String yourcost) {
        this.yourcost = yourcost;
    }
}
