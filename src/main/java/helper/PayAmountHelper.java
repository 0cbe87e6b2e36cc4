package helper;

import android.content.Context;

import ZenteTra.MerchentPaymentInfoHandler;

import org.json.JSONObject;

/**
 * Amounts for display per payment mode, as plain numbers ("1015.0"): the payment amount, the
 * mode's convenience fee, and after a discount the figures the gateway gave for that mode.
 */
public class PayAmountHelper {
    public MerchentPaymentInfoHandler info;

    public PayAmountHelper(Context context) {
        info = new MerchentPaymentInfoHandler(context);
    }

    private static String str(double v) {
        return String.valueOf(Math.round(v * 100) / 100.0);
    }

    private double fee(String mode) {
        try {
            return new JSONObject(info.getConvenienceFees()).optDouble(mode, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    private double discounted(String modeView, String key) {
        try {
            return new JSONObject(info.getDiscountedCouponDetails()).getJSONObject(modeView).optDouble(key, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getInitialPaymentAmountStr() { return str(Double.parseDouble(info.getPaymentAmount())); }
    public String getConvenienceFeeStr(String mode) { return str(fee(mode)); }
    public String getPaymentAmountStr(String mode) { return str(Double.parseDouble(info.getPaymentAmount()) + fee(mode)); }
    public String getDiscountAmountStr(String modeView) { return str(discounted(modeView, "discount")); }
    public String getDiscountedAmountPayableStr(String modeView) { return str(discounted(modeView, "amount_payable")); }
    public String getDiscountedConvenienceFeeStr(String modeView) { return str(discounted(modeView, "convenience_fee")); }
    public String getDiscountedPaymentAmountStr(String modeView) { return str(discounted(modeView, "payment_amount")); }

    public void resetAppliedCouponFlag(boolean applied, String details, String code, String type) {
        info.setIsDiscountCouponApplied(applied);
        info.setDiscountedCouponDetails(details);
        info.setAppliedDiscountCouponCode(code);
        info.setAppliedDiscountType(type);
    }
}
