/*
 * Holds one history row as display strings. FundReceivedHistory fills it through its setters, and
 * FundReceivedHistoryAdapter reads it for rendering and for search. The amounts camt, damt and bal
 * arrive already formatted by the activity, or as NA.
 */
package com.mellenix.in.FundReceivedHistory;

public class FundTransferHistoryModel
{
    /**
     * Every field starts as an empty string, so a getter on an unfilled model returns "" rather
     * than null, which the adapter shows as NA.
     */
    public String datetime = "" , username = "" , camt = "" , bal = "" , pmode = "" , remark = "" , txnstatus = "" , ref = "" , damt="";

    public FundTransferHistoryModel()
    {
    }

    public String getBal() {
        return bal;
    }

    public void setBal(String bal) {
        this.bal = bal;
    }

    public String getCamt() {
        return camt;
    }

    public String getDamt() {
        return damt;
    }

    public void setDamt(String damt) {
        this.damt = damt;
    }

    public void setCamt(String camt) {
        this.camt = camt;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getPmode() {
        return pmode;
    }

    public void setPmode(String pmode) {
        this.pmode = pmode;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTxnstatus() {
        return txnstatus;
    }

    public void setTxnstatus(String txnstatus) {
        this.txnstatus = txnstatus;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
