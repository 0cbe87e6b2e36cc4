package datamodels;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.R;

/** The kit's shared values: gateway hosts (settings gateway.api and gateway.api.test), messages, default icons, session and coupon state. */
public class PWEStaticDataModel {
    public static String REST_BASE_URL = System.getProperty("gateway.api", "https://gateway.example.com/").replaceAll("/+$", "");
    public static String REST_BASE_URL_TEST = System.getProperty("gateway.api.test", "https://testgateway.example.com/").replaceAll("/+$", "");
    public static String UPI_QR_BASE = REST_BASE_URL + "/";
    public static String public_key_for_rsa = "";
    public static int PWE_LOADER_STYLE = 0;
    public static int TXN_SESSION_UPDATED_MINUTES, TXN_SESSION_UPDATED_SECONDS;
    public static int IS_APP_MINIMIZE = 0;
    public static double ALLOWED_COUPON_WORTH, SELECTED_COUPON_WORTH;
    public static String CUSTOMER_PHONE = "";
    public static String SERVER_ERROR_STR = "Server error";
    public static String ERROR_DESC_STR = "Something went wrong. Please try again.";
    public static String BANK_BACK_PRESSED_STR = "Transaction cancelled at the bank page";
    public static String UPIQR_ERROR_STR = "Unable to generate the UPI QR code";
    public static String UPIQR_DESC_STR = "Please try another payment option.";
    public static int PWEDefaultSelectedIcon = R.drawable.pwe_ic_selected;
    public static int PWEDefaultCardTypeIcon = R.drawable.pwe_ic_card;
    public static int PWEDefaultPlaceholder = R.drawable.pwe_ic_placeholder;
    public static int PWEDefaultBankPaymentIcon = R.drawable.pwe_ic_bank;
    public static int PWEDefaultCloseIcon = R.drawable.pwe_ic_close;
    public static int PWEDefaultForwardIcon = R.drawable.pwe_ic_forward;
    public static int PWEDefaultDiscountIcon = R.drawable.pwe_ic_discount;
    public static int PWEDefaultWalletIcon = R.drawable.pwe_ic_wallet;
    public static PWECouponsActivity topActivityCoup;
}
