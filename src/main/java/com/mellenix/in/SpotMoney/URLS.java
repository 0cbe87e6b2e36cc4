/*
 * Holds the server endpoints as static strings, each formed by joining a base domain with an
 * endpoint path when the class is initialized.
 */
package com.mellenix.in.SpotMoney;

public class URLS {


      /**
       * Read from the "spotmoney.api" system property, with the given default as a fallback. Paths
       * are appended directly, so the base must end with "/".
       */
      public static String domain=System.getProperty("spotmoney.api", "https://payments.example/adminV1/json/");

    /**
     * These are computed once at class initialization, so changing domain later does not update
     * them; for example, loginSend is domain + "login".
     */
    public static String registerOtp = domain + "register";
    public static String registerAdd = domain + "addregister";
    public static String loginSend = domain + "login";
    public static String forgetOtp = domain + "forgot_pass_otp";
    public static String forgotPassword = domain + "forgot_password";

    public static String userDocuments = domain + "user_documents";
    public static String checkUuserKyc = domain + "check_user_kyc";

    public static String KYC11 = domain+"user_kyc";
    public static String KYC12 = domain+"user_kyc_card_image";
    public static String serviceCheck = domain+"service_check";

    public static String checkNumberCtp = domain+"remitter_details";
    public static String remitterValidateOtp = domain+"remitter_validate";
    public static String remitterAddctp = domain+"remitter_add";


    public static String addPayee = domain+"add_payee";
    public static String beneficiaryRegisterMain = domain+"beneficiary_register";
    public static String beneficiaryList = domain+"beneficary";

    public static String payment_request = domain+"payment_request";
    public static String payment_response = domain+"payment_response";

    public static String transaction_history = domain+"transaction_history";
     /**
      * Used by Transaction_History_Details.webcall as the POST target for the transaction_id form
      * field.
      */
     public static String transaction_details = domain+"transaction_details";



    public static String from = "";

}
