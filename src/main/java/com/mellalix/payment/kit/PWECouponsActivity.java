package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEBankCodeHandler;
import ZenteTra.PWECardTypesHandler;
import ZenteTra.PWEUpiListHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CouponsAdapter;
import adapters.PaymentOptionAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CouponDataModel;
import datamodels.PWEStaticDataModel;
import datamodels.PayMethodCommonListModel;

import helper.PWECustomComponentHelper;
import helper.PWEGeneralHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The kit's entry. The caller starts it for a result with "access_key" (the payment's key from
 * the gateway) and "pay_mode" ("test" selects the gateway's test host). It loads the payment's
 * settings from the gateway, lists the payment modes and the coupons, runs the session timer and
 * gives back the payment screen's "result" and "payment_response" (back on this list:
 * "back_pressed"; settings refused: "trxn_not_allowed"; unreachable: "error_server_error").
 */
public class PWECouponsActivity extends AppCompatActivity {
    public static final Object[][] MODES = {
            {"creditcard", "Credit Card", PWECreditCardActivity.class, PWEStaticDataModel.PWEDefaultCardTypeIcon},
            {"debitcard", "Debit Card", PWEDebitCardActivity.class, PWEStaticDataModel.PWEDefaultCardTypeIcon},
            {"savedcard", "Saved Cards", SavedCardActivity.class, PWEStaticDataModel.PWEDefaultCardTypeIcon},
            {"netbanking", "Net Banking", PWENetBankingActivity.class, PWEStaticDataModel.PWEDefaultBankPaymentIcon},
            {"upi", "UPI", PWEUpiActivity.class, PWEStaticDataModel.PWEDefaultWalletIcon},
            {"cashcard", "Wallets", PWEWalletActivity.class, PWEStaticDataModel.PWEDefaultWalletIcon},
            {"emi", "EMI", PWEEmiActivity.class, PWEStaticDataModel.PWEDefaultBankPaymentIcon},
            {"debitatm", "Debit Card + ATM PIN", PWEDebitAtmPin.class, PWEStaticDataModel.PWEDefaultBankPaymentIcon},
            {"ola", "Ola Money", PWEOlaActivity.class, PWEStaticDataModel.PWEDefaultWalletIcon}};

    public MerchentPaymentInfoHandler payinfoHandler;
    public PWEtxnTimoutPreference txnTimeoutPreference;
    public PWEGeneralHelper generalHelper;
    public ArrayList<String> selectedCouponIdList = new ArrayList<>();
    public ArrayList<Object[]> shownModes = new ArrayList<>();
    public ArrayList<CouponDataModel> coupons = new ArrayList<>();
    public CountDownTimer sessionTimer;
    public int is_save_card;
    public boolean method_screen_open;
    private boolean session_expired;
    private Call<String> infoCall;
    public Menu pwe_menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_coupons);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        generalHelper = new PWEGeneralHelper(this);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        generalHelper.setPWEActionBarTitle();
        PWEStaticDataModel.topActivityCoup = this;
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        if (savedInstanceState == null) payinfoHandler.clear();
        payinfoHandler.setMerchantAccessKey(String.valueOf(getIntent().getStringExtra("access_key")));
        payinfoHandler.setPaymentMode(String.valueOf(getIntent().getStringExtra("pay_mode")));
        ((ExpandableHeightGridView) findViewById(R.id.list_payment_options)).setExpanded(true);
        ((ExpandableHeightGridView) findViewById(R.id.list_payment_options)).setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, (Class<?>) shownModes.get(position)[2]);
            intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
            intent.putExtra("saved_card_flag", is_save_card);
            method_screen_open = true;
            startActivityForResult(intent, 100);
        });
        Dialog loader = new PWECustomComponentHelper(this).getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loader.show();
        String base = payinfoHandler.getPaymentMode().equals("test") ? PWEStaticDataModel.REST_BASE_URL_TEST : PWEStaticDataModel.REST_BASE_URL;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(base + "/webservice/").addConverterFactory(new ToStringConverterFactory()).build();
        infoCall = retrofit.create(RetroAPI.class).getPaymentInfo(payinfoHandler.getMerchantAccessKey());
        infoCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.dismiss();
                try {
                    showPaymentInfo(new JSONObject(response.body()));
                } catch (Exception e) {
                    sendResponseToMerchant("error_server_error", PWEStaticDataModel.SERVER_ERROR_STR);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (call.isCanceled()) return;
                loader.dismiss();
                sendResponseToMerchant("error_server_error", PWEStaticDataModel.SERVER_ERROR_STR);
            }
        });
    }

    /** Stores the gateway's settings for the payment screens and shows the modes and coupons. */
    private void showPaymentInfo(JSONObject o) throws Exception {
        if (!o.optBoolean("status")) {
            sendResponseToMerchant("trxn_not_allowed", o.optString("message", "Transaction not allowed"));
            return;
        }
        payinfoHandler.setMerchantTxnId(o.getString("txnid"));
        payinfoHandler.setPaymentAmount(o.getString("amount"));
        payinfoHandler.setConvenienceFees(o.optString("fees", "{}"));
        payinfoHandler.setIsDiscountCouponEnabled(o.optBoolean("discount_enabled"));
        payinfoHandler.setDiscountCodes(o.optString("discount_codes", "[]"));
        payinfoHandler.setIsCReasonEabled(o.optInt("cancel_reason_enabled"));
        payinfoHandler.setCancellationReasons(o.optString("cancel_reasons", "[]"));
        payinfoHandler.setIsDirectDebitEnabled(o.optInt("direct_debit"));
        payinfoHandler.setDirectDebitNote(o.optString("direct_debit_note"));
        payinfoHandler.setIsCustomerSurcharge(o.optInt("surcharge"));
        payinfoHandler.setCustomerSurchargeDetails(o.optString("surcharge_details", "{}"));
        payinfoHandler.setIsEnableGpay(o.optInt("gpay_enabled"));
        payinfoHandler.setSavedCards(o.optString("saved_cards", "[]"));
        payinfoHandler.setAutoOtp(o.optString("auto_otp_url"), o.optString("auto_otp_regex"), o.optString("auto_otp_data"));
        new PWEBankCodeHandler(this).setBankCodeString(o.optString("bank_codes", "[]"));
        new PWEUpiListHandler(this).setUpiListString(o.optString("upi_list", "[]"));
        new PWECardTypesHandler(this).setCardTypsExpJson(o.optString("card_types", "[]"));
        PWEStaticDataModel.public_key_for_rsa = o.getString("public_key");
        PWEStaticDataModel.CUSTOMER_PHONE = o.optString("phone");
        PWEStaticDataModel.ALLOWED_COUPON_WORTH = o.optDouble("allowed_coupon_worth", 0);
        PWEStaticDataModel.SELECTED_COUPON_WORTH = 0;
        is_save_card = o.optInt("save_card_enabled");
        ((TextView) findViewById(R.id.text_pwe_amount)).setText(getString(R.string.rupees) + " " + o.getString("amount"));

        JSONArray modes = o.getJSONArray("pay_modes");
        ArrayList<PayMethodCommonListModel> options = new ArrayList<>();
        for (int i = 0; i < modes.length(); i++) {
            for (Object[] m : MODES) {
                if (m[0].equals(modes.getString(i))) {
                    shownModes.add(m);
                    options.add(new PayMethodCommonListModel((String) m[1], (int) m[3]));
                }
            }
        }
        ((ExpandableHeightGridView) findViewById(R.id.list_payment_options)).setAdapter(new PaymentOptionAdapter(this, options));

        JSONArray list = o.optJSONArray("coupons");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            CouponDataModel coupon = new CouponDataModel();
            coupon.coupon_id = c.getString("id");
            coupon.coupon_brand = c.optString("brand");
            coupon.coupon_offer_title = c.optString("title");
            coupon.coupon_description = c.optString("description");
            coupon.coupon_price = (float) c.optDouble("price");
            coupon.coupon_image_location = c.optString("image").isEmpty() ? "" : PWEStaticDataModel.REST_BASE_URL + c.optString("image");
            coupons.add(coupon);
        }
        findViewById(R.id.linear_coupons_holder).setVisibility(coupons.isEmpty() ? View.GONE : View.VISIBLE);
        RecyclerView rv = findViewById(R.id.rv_coupons);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CouponsAdapter adapter = new CouponsAdapter(coupons, this, this);
        adapter.setSelectedCouponListener((coupon, selected, index) -> {
            if (selected) selectedCouponIdList.add(coupon.coupon_id);
            else selectedCouponIdList.remove(coupon.coupon_id);
            PWEStaticDataModel.SELECTED_COUPON_WORTH += selected ? coupon.coupon_price : -coupon.coupon_price;
        });
        rv.setAdapter(adapter);
        startSessionTimer(o.optInt("session_minutes", 10));
    }

    /** Each second: the time left to every payment screen; at the end the session expires. */
    public void startSessionTimer(int minutes) {
        sessionTimer = new CountDownTimer(minutes * 60000L, 1000) {
            @Override
            public void onTick(long left) {
                PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES = (int) (left / 60000);
                PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS = (int) (left / 1000 % 60);
                sendTimerBroadcast(false);
            }

            @Override
            public void onFinish() {
                txnTimeoutPreference.setIsTxnSessionExpire(true);
                session_expired = true;
                sendTimerBroadcast(true);
                if (!method_screen_open) sendResponseToMerchant("txn_session_timeout", "Transaction timeout.");
            }
        }.start();
    }

    private void sendTimerBroadcast(boolean expired) {
        sendBroadcast(new Intent("pwe_timer_broad_cast").setPackage(getPackageName()).putExtra("is_session_expired", expired));
        if (pwe_menu != null) pwe_menu.findItem(R.id.menu_txn_session_time).setTitle(expired ? "Session Expired"
                : String.format(" %02d:%02d ", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES, PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS));
    }

    public void stopSessionTimer() {
        if (sessionTimer != null) sessionTimer.cancel();
    }

    /** A payment screen's outcome goes to the caller; back from it returns to this list unless the session expired. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        method_screen_open = false;
        if (data == null || "back_pressed".equals(data.getStringExtra("result"))) {
            if (session_expired) sendResponseToMerchant("txn_session_timeout", "Transaction timeout.");
            return;
        }
        setResult(resultCode, data);
        finish();
    }

    private void sendResponseToMerchant(String result, String error) {
        JSONObject response = new JSONObject();
        try {
            response.put("error", error);
            response.put("error_msg", PWEStaticDataModel.ERROR_DESC_STR);
        } catch (Exception ignored) {
        }
        setResult(RESULT_CANCELED, new Intent().putExtra("result", result).putExtra("payment_response", response.toString()));
        finish();
    }

    @Override
    public void onBackPressed() {
        sendResponseToMerchant("back_pressed", "Back pressed by user");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (infoCall != null) infoCall.cancel();
        stopSessionTimer();
        if (PWEStaticDataModel.topActivityCoup == this) PWEStaticDataModel.topActivityCoup = null;
        super.onDestroy();
    }
}
