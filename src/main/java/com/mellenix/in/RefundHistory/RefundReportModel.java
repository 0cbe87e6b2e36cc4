/*
 * Holds one refund report row as ten strings that all start empty, so an unset field reads as
 * empty and the adapter shows it as NA. RefundReportMain fills every field from a JSON row, and
 * the adapter reads them for display and search.
 */
package com.mellenix.in.RefundHistory;

public class RefundReportModel {
    /**
     * After RefundReportMain sets them, rechamt and refund hold display text such as 2,500 or NA
     * rather than numbers.
     */
    public String rechargedate="", refunddate="", username="", tranid="", reqid="", providertype="", providername="", mn="", rechamt="", refund="";

    public String getMn() {
        return mn;
    }

    public String getProvidername() {
        return providername;
    }

    public String getProvidertype() {
        return providertype;
    }

    public String getRechamt() {
        return rechamt;
    }

    public String getRechargedate() {
        return rechargedate;
    }

    public String getRefund() {
        return refund;
    }

    public String getRefunddate() {
        return refunddate;
    }

    public String getReqid() {
        return reqid;
    }

    public String getTranid() {
        return tranid;
    }

    public String getUsername() {
        return username;
    }

    public void setMn(String mn) {
        this.mn = mn;
    }

    public void setProvidername(String providername) {
        this.providername = providername;
    }

    public void setProvidertype(String providertype) {
        this.providertype = providertype;
    }

    public void setRechamt(String rechamt) {
        this.rechamt = rechamt;
    }

    public void setRechargedate(String rechargedate) {
        this.rechargedate = rechargedate;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public void setRefunddate(String refunddate) {
        this.refunddate = refunddate;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public void setTranid(String tranid) {
        this.tranid = tranid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
