package ZenteTra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment's merchant settings (stored by the kit's entry from the gateway) and the kit's
 * state across screens: last transaction status, screen flags, applied discount, saved cards.
 */
public class MerchentPaymentInfoHandler {
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public static final String PREF_NAME = "pwe_merchant_payment_info_pref";

    public MerchentPaymentInfoHandler(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, 0);
        editor = pref.edit();
    }

    private String g(String k, String d) { return pref.getString(k, d); }
    private void s(String k, String v) { editor.putString(k, v).commit(); }
    private int i(String k) { return pref.getInt(k, 0); }
    private void i(String k, int v) { editor.putInt(k, v).commit(); }
    private boolean b(String k) { return pref.getBoolean(k, false); }
    private void b(String k, boolean v) { editor.putBoolean(k, v).commit(); }

    /** Forgets the previous payment: every value back to its default. */
    public void clear() { editor.clear().commit(); }

    public String getMerchantAccessKey() { return g("access_key", ""); }
    public void setMerchantAccessKey(String v) { s("access_key", v); }
    public String getMerchantTxnId() { return g("txnid", ""); }
    public void setMerchantTxnId(String v) { s("txnid", v); }
    public String getPaymentMode() { return g("pay_mode", ""); }
    public void setPaymentMode(String v) { s("pay_mode", v); }
    public String getPaymentAmount() { return g("amount", "0"); }
    public void setPaymentAmount(String v) { s("amount", v); }
    /** JSON object: convenience fee per payment mode. */
    public String getConvenienceFees() { return g("fees", "{}"); }
    public void setConvenienceFees(String v) { s("fees", v); }
    public String getPweLastTransactionStatus() { return g("last_status", ""); }
    public void setPweLastTransactionStatus(String v) { s("last_status", v); }

    public boolean getCCInitializedFlag() { return b("cc_init"); }
    public void setCCInitializedFlag(boolean v) { b("cc_init", v); }
    public boolean getDCInitializedFlag() { return b("dc_init"); }
    public void setDCInitializedFlag(boolean v) { b("dc_init", v); }
    public boolean getDEBATMInitializedFlag() { return b("debatm_init"); }
    public void setDEBATMInitializedFlag(boolean v) { b("debatm_init", v); }
    public boolean getEMIInitializedFlag() { return b("emi_init"); }
    public void setEMIInitializedFlag(boolean v) { b("emi_init", v); }
    public boolean getNBInitializedFlag() { return b("nb_init"); }
    public void setNBInitializedFlag(boolean v) { b("nb_init", v); }
    public boolean getOLAInitializedFlag() { return b("ola_init"); }
    public void setOLAInitializedFlag(boolean v) { b("ola_init", v); }
    public boolean getSCInitializedFlag() { return b("sc_init"); }
    public void setSCInitializedFlag(boolean v) { b("sc_init", v); }
    public boolean getWALLETInitializedFlag() { return b("wallet_init"); }
    public void setWALLETInitializedFlag(boolean v) { b("wallet_init", v); }
    public boolean getUpiActivityInitializedFlag() { return b("upi_init"); }
    public void setUpiActivityInitializedFlag(boolean v) { b("upi_init", v); }

    public boolean getIsDiscountCouponEnabled() { return b("discount_enabled"); }
    public void setIsDiscountCouponEnabled(boolean v) { b("discount_enabled", v); }
    /** JSON array of {code, description, modes}. */
    public String getDiscountCodes() { return g("discount_codes", "[]"); }
    public void setDiscountCodes(String v) { s("discount_codes", v); }
    public boolean getIsDiscountCouponApplied() { return b("discount_applied"); }
    public void setIsDiscountCouponApplied(boolean v) { b("discount_applied", v); }
    public String getAppliedDiscountCouponCode() { return g("discount_code", ""); }
    public void setAppliedDiscountCouponCode(String v) { s("discount_code", v); }
    public String getAppliedDiscountType() { return g("discount_type", ""); }
    public void setAppliedDiscountType(String v) { s("discount_type", v); }
    public String getDiscountedCouponDetails() { return g("discount_details", ""); }
    public void setDiscountedCouponDetails(String v) { s("discount_details", v); }

    public int getIsCReasonEabled() { return i("c_reason_enabled"); }
    public void setIsCReasonEabled(int v) { i("c_reason_enabled", v); }
    /** JSON array of reason texts, the last one "other". */
    public String getCancellationReasons() { return g("c_reasons", "[]"); }
    public void setCancellationReasons(String v) { s("c_reasons", v); }
    public int getIsDirectDebitEnabled() { return i("direct_debit"); }
    public void setIsDirectDebitEnabled(int v) { i("direct_debit", v); }
    public String getDirectDebitNote() { return g("direct_debit_note", ""); }
    public void setDirectDebitNote(String v) { s("direct_debit_note", v); }
    public int getIsCustomerSurcharge() { return i("surcharge"); }
    public void setIsCustomerSurcharge(int v) { i("surcharge", v); }
    public String getCustomerSurchargeDetails() { return g("surcharge_details", "{}"); }
    public void setCustomerSurchargeDetails(String v) { s("surcharge_details", v); }
    public int getIsEnableGpay() { return i("gpay"); }
    public void setIsEnableGpay(int v) { i("gpay", v); }
    public String getSavedCards() { return g("saved_cards", "[]"); }
    public void setSavedCards(String v) { s("saved_cards", v); }
    public String getAutoOtpJURL() { return g("otp_js_url", ""); }
    public String getAutoOtpRegEx() { return g("otp_regex", ""); }
    public String getAutoOtpExtraData() { return g("otp_extra", ""); }
    public void setAutoOtp(String jsUrl, String regEx, String extraData) {
        s("otp_js_url", jsUrl);
        s("otp_regex", regEx);
        s("otp_extra", extraData);
    }
    public void setAppSwipeFlag(boolean v) { b("app_swipe", v); }
    public String getPweUpiSaveState() { return g("upi_state", ""); }
    public void setPweUpiSaveState(String v) { s("upi_state", v); }
}
