/*
 * A plain holder for one transaction row, with every value kept as a String, including amounts,
 * dates and status flags. Transaction_History fills it from the history JSON and
 * TransactionAdapter reads it to draw and route each card. Any field that no setter call fills
 * stays null.
 */
package com.mellenix.in.SpotMoney;

public class TransModal {

    /**
     * The JSON-to-field mapping in the loader is not one-to-one by name: date_time takes
     * request_date, type takes payment_mode, ref_trans takes bank_amount and cardno takes
     * card_number.
     */
    public String id,date_time,amt,type,status,holdername,ifsc,cardno,pstatus,purpose,ref_name,ref_id,ref_mob,ref_date,ref_amt,dstatus,cardstatus,chrg_amt,service,ref_trans;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }

    public String getAmt() {
        return amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The adapter reads "0" here as pending; any other value counts as approved unless dstatus is
     * "1".
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHoldername() {
        return holdername;
    }

    public void setHoldername(String holdername) {
        this.holdername = holdername;
    }

    /**
     * The adapter shows this only after cutting off its first nine characters.
     */
    public String getCardno() {
        return cardno;
    }

    public void setCardno(String cardno) {
        this.cardno = cardno;
    }

    public String getIfsc() {
        return ifsc;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    /**
     * The loader always sets this to "NA" rather than reading it from the response.
     */
    public String getPstatus() {
        return pstatus;
    }

    public void setPstatus(String pstatus) {
        this.pstatus = pstatus;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getRef_name() {
        return ref_name;
    }

    public void setRef_name(String ref_name) {
        this.ref_name = ref_name;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getRef_mob() {
        return ref_mob;
    }

    public void setRef_mob(String ref_mob) {
        this.ref_mob = ref_mob;
    }

    public String getRef_date() {
        return ref_date;
    }

    public void setRef_date(String ref_date) {
        this.ref_date = ref_date;
    }

    public String getRef_amt() {
        return ref_amt;
    }

    public void setRef_amt(String ref_amt) {
        this.ref_amt = ref_amt;
    }

    /**
     * A value of "1" marks the row refunded, and that check wins over status.
     */
    public String getDstatus() {
        return dstatus;
    }

    public void setDstatus(String dstatus) {
        this.dstatus = dstatus;
    }

    /**
     * Only "1" (upload needed) and "2" (verification pending) change the card button, and only on
     * pending rows.
     */
    public String getCardstatus() {
        return cardstatus;
    }

    public void setCardstatus(String cardstatus) {
        this.cardstatus = cardstatus;
    }

    public String getChrg_amt() {
        return chrg_amt;
    }

    public void setChrg_amt(String chrg_amt) {
        this.chrg_amt = chrg_amt;
    }

    /**
     * Matched as exact text against rate strings, so "3.5" and "3.50" both count but "3.500" does
     * not.
     */
    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    /**
     * Holds the bank amount, which the adapter shows as the second rupee figure unless it
     * overwrites it with NA.
     */
    public String getRef_trans() {
        return ref_trans;
    }

    public void setRef_trans(String ref_trans) {
        this.ref_trans = ref_trans;
    }
}
