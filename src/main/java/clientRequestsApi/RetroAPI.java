package clientRequestsApi;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The gateway's calls: paths under {base}/webservice/, the last two under {base}/upi/. Replies are JSON text. */
public interface RetroAPI {
    @FormUrlEncoded @POST("getPaymentInfo")
    Call<String> getPaymentInfo(@Field("access_key") String access_key);

    @FormUrlEncoded @POST("applyDiscountCode")
    Call<String> applyDiscountCode(@Field("access_key") String access_key, @Field("discount_code") String discount_code,
                                   @Field("payment_mode") String payment_mode, @Field("bin_number") String bin_number,
                                   @Field("bank_wallet_name") String bank_wallet_name, @Field("card_id") String card_id,
                                   @Field("bank_code") String bank_code, @Field("upi_va") String upi_va);

    @FormUrlEncoded @POST("userCancel")
    Call<String> userCancelRequest(@Field("access_key") String access_key, @Field("status") int status, @Field("reason") String reason);

    @FormUrlEncoded @POST("getEmiOptions")
    Call<String> getEMIOptions(@Field("access_key") String access_key, @Field("amount") String amount);

    @FormUrlEncoded @POST("checkOlaEligibility")
    Call<String> checkOlaEligibilty(@Field("access_key") String access_key);

    @FormUrlEncoded @POST("deleteSavedCard")
    Call<String> deleteSavedCard(@Field("access_key") String access_key, @Field("card_id") String card_id);

    @FormUrlEncoded @POST("submitInitiateUpi")
    Call<String> submitInitiateUPI(@Field("payment_option") String paymentoption, @Field("upi_va") String upiVA,
                                   @Field("access_key") String access_key, @Field("coupons") String coupons,
                                   @Field("user_agent") String userAgent, @Field("device") String device,
                                   @Field("is_mobile") String ismobile, @Field("discount_code") String discount_code,
                                   @Field("is_qr") boolean is_qr);

    @FormUrlEncoded @POST("submitInitiateGpay")
    Call<String> submitInitiateGPay(@Field("payment_option") String paymentoption, @Field("access_key") String access_key,
                                    @Field("coupons") String coupons, @Field("user_agent") String userAgent,
                                    @Field("device") String device, @Field("is_mobile") String ismobile,
                                    @Field("discount_code") String discount_code);

    @POST("submitPostGpay")
    Call<String> submitPostGPay(@Body String payload);

    @FormUrlEncoded @POST("cancelUpiRequest")
    Call<String> cancelUPIRequest(@Field("access_key") String access_key);

    @FormUrlEncoded @POST("checkUpiStatus")
    Call<String> checkUpiTransactionStatus(@Field("payment_option") String paymentoption, @Field("upi_va") String upiVA,
                                           @Field("access_key") String access_key, @Field("coupons") String coupons,
                                           @Field("user_agent") String userAgent, @Field("device") String device);
}
