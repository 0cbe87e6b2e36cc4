package listeners;

import datamodels.DiscountCodeDataModel;

import org.json.JSONObject;

public interface DiscountCodeListener {
    void applySelectedDiscountCode(DiscountCodeDataModel code, int index);

    void setBasicPaymentInfo();

    /** {status, bin_number, bank_wallet_name, card_id, error_message} */
    JSONObject validateApplyDiscount(String code);
}
