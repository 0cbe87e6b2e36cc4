package com.mellenix.in;

/**
 * Endpoint addresses of the retailer API, built from domain (a setting; it must end with "/").
 */
public class URLS {

    public static String domain = System.getProperty("mellenix.api", "https://www.payments-backend.example/recharge/App_json/");

    // Login, OTP, app PIN, balance
    public static String login = domain + "login";
    public static String sendOtpIpmatch = domain + "login_otp";
    public static String forgotpasOtp = domain + "forgot_password_otp";
    public static String matchFpassOtp = domain + "forgot_password_match";
    public static String appPinSet = domain + "app_pin_set";
    public static String appPinAdd = domain + "app_pin_add";
    public static String getBal = domain + "get_balance";
    public static String appPinVerify = domain + "app_pin_verify";
    public static String register = domain + "register";
    public static String resetPassword = domain + "reset_password";

    // Recharge and R-offers
    public static String getOp = domain + "operators";
    public static String ClickGetROffer = domain + "roffer";
    public static String clickRecharge = domain + "recharge";
    public static String clickRechargePost = domain + "recharge_postpaid";
    public static String clickRecharge_FastMode = domain + "recharge_fast";
    public static String Complaint = domain + "complaint";
    public static String DMT_Complaint = domain + "dmt_complaint";

    // Electricity
    public static String clickElectBillFetch = domain + "bill_fetch";
    public static String clickElectBillSend = domain + "bill_pay";

    // Money transfer
    public static String clickDmtSenderAdd = domain + "dmt_sender_add";
    public static String clickDmtOtpvalidate = domain + "dmt_sender_validate";
    public static String clickAcValidate = domain + "dmt_account_validate";
    public static String clickAddBene = domain + "dmt_bene_add";
    public static String clickDmtSendMoney = domain + "dmt_send_money";
    public static String ClickGetBenelist = domain + "dmt_bene_list";
    public static String ClickDmtNumberCheck = domain + "dmt_sender_check";
    public static String clickBeneDeleteOtp = domain + "dmt_bene_delete_otp";
    public static String clickBeneDelete = domain + "dmt_bene_delete";
    public static String ClickBankList = domain + "dmt_bank_list";

    // Fund request
    public static String clickBalRequest = domain + "balance_request";

    // Reports
    public static String ClickShortHistory = domain + "short_history";
    public static String ClickAllTransactionReport = domain + "all_transaction_report";
    public static String ClickAEPSHistory = domain + "aeps_history";
    public static String ClickShortAEPSHistory = domain + "aeps_short_history";
    public static String ClickCommissionReport = domain + "commission_report";
    public static String ClickCommissionReportMini = domain + "commission_report_mini";
    public static String ClickComplaintList = domain + "complaint_list";
    public static String ClickFundReceivedHistory = domain + "fund_received_history";
    public static String ClickMoneyTransferHistory = domain + "money_transfer_history";
    public static String ClickRefundReport = domain + "refund_report";
    public static String ClickSearchRecharge = domain + "search_transaction";
}
