/*
 * Runs a payment screen that checks over a web service whether the payer is eligible for this
 * payment mode, then lets them go on to PWEProcessPaymentActivity, open a coupon sheet or reset a
 * coupon, or cancel with an optional reason. onCreate reads merchant and amount settings through
 * MerchentPaymentInfoHandler, builds the views, starts the eligibility call and registers a
 * receiver for session timer broadcasts, which update a menu item and end the screen when the
 * session expires. Each way out goes through setResult and finish: sendResponseToMerchant for
 * errors, timeouts and cancellations, setCancelResult for back navigation, and onActivityResult
 * passing on the payment screen's result. Several static fields (trxn_status, retry_cancel_count,
 * do_continue_same_trxn, cancellation_reason, status_cancel) are shared by every instance. The
 * last transaction status is stored on pause and destroy, so a new instance can detect a "pending"
 * status left by the previous one.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWECustomComponentHelper;
import helper.PWEDiscountCodeHelper;
import helper.PWEGeneralHelper;
import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.util.ArrayList;
import java.util.List;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so that a single onClick serves every view registered in
 * initViews, telling them apart by view id.
 */
public class PWEOlaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * access_key is read from the payment info handler in onCreate and sent with the eligibility,
     * payment and cancel requests; paymentoption is passed to the processing activity as the
     * chosen payment option.
     */
    public String access_key = null, paymentoption = "olaview", selected_coupon = "";
    public String userAgent = "", device = "";
    /**
     * create_options_menu_flag becomes 1 once the options menu exists; updateRemainingTime checks
     * it before it looks up a menu item, so timer broadcasts that arrive earlier update nothing.
     */
    public int ismobile = 1,  create_options_menu_flag = 0;

    public RecyclerView recyclerView_cancellationReason;
    public CancellationReasonAdapter cancellation_reason_adapter;
    public LinearLayoutManager layoutManager_c_rasons;
    public EditText editOtherCancelReason;
    public LinearLayout linearOtherReasonTextHolder;

    /**
     * The cancellation reasons shown in the list; the selection listener treats the last entry as
     * the free-text "other" reason.
     */
    public List<CancellationReasonModel> crList = new ArrayList<>();
    /**
     * Static, so it outlives this instance and onCreate resets it to "". It holds the reason sent
     * with the cancel request, and an empty string means no reason has been chosen or typed yet.
     */
    public static String cancellation_reason = "";
    /**
     * Set to 1 by configureCancellationReason when the handler reports reasons as enabled; it
     * decides whether Cancel opens the reason panel or goes straight to the confirm dialog.
     */
    public int cancel_rsn_en_flag;
    /**
     * True while the last ("other") reason is selected; validateCancellation then takes the reason
     * from the edit box instead of the list.
     */
    public boolean is_other_reason_flag;

    /**
     * retry_cancel_count counts failed cancel requests (1 shows a retry dialog, 2 shows a final
     * failure dialog and resets the count to 0). do_continue_same_trxn becomes 1 when the payment
     * screen returns "invalid_input_data" and is passed back on back press.
     */
    public static int retry_cancel_count, do_continue_same_trxn;
    /**
     * Set to "completed" whenever a result is sent back, and stored in onPause and onDestroy;
     * resumeOLAPayment compares the stored value against "pending".
     */
    public static String trxn_status = "";

    public String discount_code = "", txn_id = "";
    public LinearLayout rootLinearDebitCard,linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder;


    public View viewDiscountDivider;
    public TextView tvAppliedDiscountCode, tvAppliedDiscountType, tvDiscountAmount, tvAvailableCodesCount;

    public ImageView buttonResetAppliedDiscount,imageDiscountIcon,imageDiscountIcon2,ivShowDiscountCodePopup;

    public LinearLayout linearDiscountedAmountHolder,linearConvFeeWithDiscountHolder,linearDiscountCodeHolder;
    public TextView tvDiscountedAmount,tvConvFeeWithDiscount,tvAmtPayablelabel=null;

    public Button buttonProceedForPayment,buttonUserCancell,buttonUserFail,buttonContinue ,buttonAbort;


    public boolean isUserCancelled = false;

    /**
     * Receives the "pwe_timer_broad_cast" action registered in onCreate and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver timerBroadCastReciever;
    public Dialog pwe_progress_loader;
    public PWECustomComponentHelper pwe_custom_component_helper;

    /**
     * mode_selected is the key used for plain amount lookups in PayAmountHelper, and
     * mode_selected_for_discount is the key used for discount lookups and for the discount code
     * list.
     */
    public String mode_selected = "ola", mode_selected_for_discount = "olaview", bin_number = "", bank_wallet_name = "";
    /**
     * onCreate sets this to false, which makes setBasicInfo take the branch that hides every
     * discount view.
     */
    public boolean is_discount_enabled = false;
    public LinearLayout linear_test_env_notif_holder;
    public MerchentPaymentInfoHandler payinfoHandler;
    public PWEGeneralHelper generalHelper;
    public PayAmountHelper pamtHelper;

    public LinearLayout linearDcViewHolder;
    /**
     * Filled from discountCodeHelper in onCreate; when it is empty, validateCardNumber refuses to
     * open the coupon sheet.
     */
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<DiscountCodeDataModel>();

    public LinearLayout linearCancellationReasonHolder;

    public PWEDiscountCodeHelper discountCodeHelper;
    /**
     * Chosen from the test or live base URL in onCreate, before checkOlaEligibility runs; it ends
     * in "/webservice/" because Retrofit requires a base URL that ends with a slash.
     */
    public String baseUrl = "";
    /**
     * Guards against launching the payment screen twice from repeated taps: the first Pay click
     * clears it, and onResume sets it again.
     */
    public boolean open_payment_option = true;
    /**
     * Taken from the launching intent; getStringArrayListExtra returns null when the extra is
     * absent, and that null is then passed on to the payment screen unchanged.
     */
    public ArrayList<String> selectedCouponIdList;
    public PWEtxnTimoutPreference txnTimeoutPreference;
    /**
     * True when the handler's initialized flag was already set as this instance started, which
     * means the previous instance did not reach onDestroy, where the flag is cleared.
     */
    public boolean is_reinitialized = false;
    public Menu pwe_pay_opt_menu;
    public TextView tv_internet_label, tv_initial_amount_to_pay, tv_conv_fee_header,tv_total_amount_payable;

    public ImageView ivRefresh;
    public TextView tv_ola_eligibility_message,tv_ola_eligibility_details, tvOlaMobileMessage;


    @Override
    public void onClick(View view) {
        // Every click is gated on connectivity; when offline, nothing below runs and only a
        // snackbar appears on the root layout.
        ConnectionDetector cd = new ConnectionDetector(this);
         int vid=view.getId();
        if (cd.isConnectingToInternet()) {
            if (vid == R.id.button_proceed_for_payment)  {

                userAgent = "android";
                device = "mobile";
                ismobile = 1;

                // Only the first tap after onCreate or onResume opens the payment screen.
                if (open_payment_option) {
                    open_payment_option = false;
                    // Bank and card arguments go in as empty strings; only the access key, payment
                    // option, coupon list and device fields carry values for this mode.
                    processPayment(access_key, paymentoption, "", "", "", "", "", selectedCouponIdList, "", "", userAgent, device, ismobile, "");
                }

            }


            // With reasons enabled, Cancel first swaps to the reason panel, and its abort button
            // then opens the confirm dialog; without reasons, the dialog opens at once.
            if (vid == R.id.button_cancel_trxn) {
                if (cancel_rsn_en_flag == 1) {
                    doContinueTransaction(false);
                } else {
                    showUserCancelDialog();
                }
            }

            // Returns from the reason panel to the payment panel; it does nothing unless reasons
            // are enabled.
            if(vid == R.id.btn_continue_txn){
                if (cancel_rsn_en_flag == 1) {
                    doContinueTransaction(true);
                }
            }

            // The refresh icon is visible only after a failed or negative eligibility check, so
            // this re-runs the call.
            if(vid == R.id.img_refresh){
                checkOlaEligibility();
            }

            if(vid == R.id.btn_abort_txn){
            showUserCancelDialog();
            }

            // Any of three discount views opens the coupon bottom sheet; validateCardNumber only
            // checks that discount_list is non-empty and returns its message otherwise.
            if (vid == R.id.image_apply_discount_forward || vid == R.id.text_applied_discount_code_n || vid == R.id.linear_apply_discount_holder_n) {
                JSONObject validcardnumber = validateCardNumber();
                try {
                    if (validcardnumber.getBoolean("status")) {
                        discountCodeHelper.openBottomSheetApplyCoupon(PWEOlaActivity.this);
                    } else {
                        generalHelper.showPweToast(validcardnumber.getString("error_message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Clears the applied coupon in the amount helper, then redraws every amount field so
            // the undiscounted totals show again.
            if (vid == R.id.btn_reset_applied_discount_code_n) {
                pamtHelper.resetAppliedCouponFlag(false,"","","");
                setBasicInfo();
            }
        } else {
            generalHelper.showNotInternetSnack(rootLinearDebitCard);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_olamoney);

        //-----------------------------------showing loader---------------------------------------------------------
        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        // The loader must exist before checkOlaEligibility runs, because that method shows it
        // without a null check.
        pwe_progress_loader = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);

        payinfoHandler = new MerchentPaymentInfoHandler(PWEOlaActivity.this);
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (payinfoHandler.getOLAInitializedFlag()) {
            is_reinitialized = true;
        }
        payinfoHandler.setOLAInitializedFlag(true);

        generalHelper = new PWEGeneralHelper(PWEOlaActivity.this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(PWEOlaActivity.this);
        // Clears any expiry or minimized state left by an earlier session, so onResume does not
        // end this new screen at once with a timeout.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        generalHelper.setPWEActionBar(getSupportActionBar(), true);

        access_key = payinfoHandler.getMerchantAccessKey();
        pamtHelper = new PayAmountHelper(PWEOlaActivity.this);

        mode_selected = "ola";
        paymentoption = "olaview";
        open_payment_option = true;

        discountCodeHelper = new PWEDiscountCodeHelper(PWEOlaActivity.this, mode_selected_for_discount, mode_selected);
        is_discount_enabled = false;

        // Starts with no coupon applied, so the first setBasicInfo shows undiscounted amounts.
        pamtHelper.resetAppliedCouponFlag(false,"","","");
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);

        // The same "test" check in initViews shows the test environment banner.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }


        // These statics outlive the previous instance, so they are reset for each new screen.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        create_options_menu_flag = 0;


        // A coupon id list chosen before this screen opened; it is forwarded to the payment screen
        // as is.
        selectedCouponIdList = getIntent().getStringArrayListExtra("selectedCouponIdList");


        generalHelper.setPWEActionBarTitle();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";

        // initViews must run first: the eligibility callbacks write to the views it finds, and
        // configureCancellationReason sets an adapter on the RecyclerView it creates.
        initViews();
        checkOlaEligibility();
        configureCancellationReason();
        // The broadcast's "is_session_expired" extra defaults to false, so an intent without it is
        // treated as a countdown tick.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean session_expired = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(session_expired);
            }
        };
        // From API 33 a runtime receiver can be registered with an export flag;
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs after the receiver is registered; when a "pending" status was left behind, it ends
        // this screen at once with an error result.
        if (is_reinitialized) {
            resumeOLAPayment();
        }
    }

    /**
     * Loads the reason list and attaches its adapter only when the handler reports value 1; any
     * other value leaves crList empty and no adapter set.
     */
    private void configureCancellationReason() {
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    /**
     * Only a stored status of "pending" triggers anything: the merchant gets "error_noretry" with
     * a JSON error body and result code 0, and this screen finishes.
     */
    private  void resumeOLAPayment(){
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if(trxn_status.equals("pending")){

            JSONObject object = new JSONObject();
            try {
                object.put("error", "Transaction failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendResponseToMerchant("error_noretry", object.toString(), 0);

        }
    }

    /**
     * true shows the payment panel and hides the reason panel; false does the opposite.
     */
    private void doContinueTransaction(boolean flag) {
        if (flag) {
            linearDcViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReasonHolder.setVisibility(View.GONE);
        } else {
            linearDcViewHolder.setVisibility(View.GONE);
            linearCancellationReasonHolder.setVisibility(View.VISIBLE);
        }

    }

    private void initViews() {

        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tv_total_amount_payable  = (TextView) findViewById(R.id.text_total_payment_amount);

        payinfoHandler = new MerchentPaymentInfoHandler(PWEOlaActivity.this);
        rootLinearDebitCard = (LinearLayout) findViewById(R.id.root_linear_debit_card);

        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        ivRefresh = (ImageView)findViewById(R.id.img_refresh);
        ivRefresh.setOnClickListener(this);
        // Hidden until an eligibility check fails or returns false.
        ivRefresh.setVisibility(View.GONE);

        tv_ola_eligibility_message =  (TextView) findViewById(R.id.text_ola_message);
        tv_ola_eligibility_details =  (TextView) findViewById(R.id.text_ola_error_details);
        tvOlaMobileMessage = (TextView) findViewById(R.id.text_ola_mobile_number_message);



        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        //------------------------------------------------Cancellation reason view---------------------------------------------------
        layoutManager_c_rasons = new LinearLayoutManager(this);
        // The layout manager is set here, but the adapter is attached later in
        // initCancelReasonAdapter, and only when reasons are enabled.
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);
        //----------------------------------------- button--------------------------------------------------------------------
        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        buttonUserFail = (Button)findViewById(R.id.button_fail_txn);
        buttonUserFail.setVisibility(View.GONE);

        linearCancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);

        linearDcViewHolder = (LinearLayout) findViewById(R.id.linear_dc_view_holder);

        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonTextHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason box stays hidden until the last ("other") reason is selected.
        linearOtherReasonTextHolder.setVisibility(View.GONE);

        //---------------------------------------- Discount code -------------------------------------------------------------

        linearAppliedDiscountCodeHolder =  (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout)findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);





        ivShowDiscountCodePopup = (ImageView)findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView)findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);

        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        // Each of these calls hands PWECacheImageManager an icon's resource name, its resource id
        // and the ImageView that should show it.
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),
                PWEStaticDataModel.PWEDefaultCloseIcon,buttonResetAppliedDiscount);

        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),
                PWEStaticDataModel.PWEDefaultForwardIcon,ivShowDiscountCodePopup);

        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);

        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
                PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(PWEOlaActivity.this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
                PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon2);

        linearDiscountCodeHolder = (LinearLayout)findViewById(R.id.linear_discount_code_holder);

        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);

        linearDiscountedAmountHolder = (LinearLayout)findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout)findViewById(R.id.linear_discounted_conv_fee_holder);

        //------------Set the View----------------------//

        tvAmtPayablelabel = (TextView)findViewById(R.id.text_amt_payable_label);
        //------------------------------BUttons------------------------------------//
        buttonProceedForPayment = (Button)findViewById(R.id.button_proceed_for_payment);
        buttonProceedForPayment.setOnClickListener(this);
        // The Pay button stays hidden until checkOlaEligibility receives a true status.
        buttonProceedForPayment.setVisibility(View.GONE);

        buttonUserCancell = (Button)findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);

        // Needs every amount and discount view found above, because it writes to all of them
        // whatever branch it takes.
        setBasicInfo(); //set the discount propertes
    }



    // setting basic discount is applied or not
    private void setBasicInfo(){

        // Every amount starts as the string "0.0", and later checks compare against that exact
        // string; for example, a conv_fee still at "0.0" hides the fee header, while "0.00" from a
        // helper would show it.
        String pay_amount = "0.0";
        String conv_fee = "0.0";
        String discounted_amount = "0.0";
        String discount_amount = "0.0";
        String discounted_coven_fee = "0.0";
        String display_amt = "0.0", amt_label = " Payable Amount";
        String applied_discount_code = "";
        // Wraps the handler's discount type in parentheses with a leading space; for example, a
        // type of flat becomes " (flat)".
        String discount_type = " (" + payinfoHandler.getAppliedDiscountType() + ")";


        pay_amount = pamtHelper.getPaymentAmountStr(mode_selected);

        // There are three cases: discounts disabled, discounts enabled without a coupon, and a
        // coupon applied. While is_discount_enabled stays false, as onCreate sets it, only the
        // last case runs.
        if(is_discount_enabled){
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);

            tvAvailableCodesCount.setText(discount_list.size()+" discount code available");
            // With a coupon applied, the first line shows the initial amount, the total shows the
            // discounted payment amount, and conv_fee is forced to "0.0", so the plain fee header
            // hides and the discounted fee line is used instead.
            if(payinfoHandler.getIsDiscountCouponApplied()){
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                amt_label = "Transaction Amount";
                conv_fee = "0.0";
                pay_amount = pamtHelper.getInitialPaymentAmountStr();
                applied_discount_code = payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                discount_amount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discounted_amount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                display_amt = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discounted_coven_fee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
            }else{
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                display_amt = pamtHelper.getPaymentAmountStr(mode_selected);
                conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
                amt_label = " Payable Amount";
            }
        }else{
            //hide total linear view
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            display_amt = pamtHelper.getPaymentAmountStr(mode_selected);
            conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
            amt_label = " Payable Amount";
        }


        // The amount text is built from the rupees string resource followed by the amount string,
        // each with a space before it.
        tv_initial_amount_to_pay.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+pay_amount);

        // Hides the fee header when the fee string is exactly "0.0"; otherwise it shows the rupees
        // string, the fee and " ( Convenience fee )".
        if("0.0".equals(conv_fee)) {
            tv_conv_fee_header.setVisibility(View.GONE);
        } else{
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) + " " + conv_fee + " ( Convenience fee )");
        }


        //apply and reset coupon
        tvAppliedDiscountCode.setText(applied_discount_code);
        tvAppliedDiscountType.setText(discount_type);
        tvDiscountAmount.setText("- "+ getApplicationContext().getString(R.string.rupees)+" "+ discount_amount);

        // A discounted fee of "0.0" also hides its holder, even when the coupon branch above made
        // that holder visible.
        if("0.0".equals(discounted_coven_fee)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + discounted_coven_fee);
        }

        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+discounted_amount);
        tv_total_amount_payable.setText(" "+getApplicationContext().getString(R.string.rupees)+" "+display_amt);
        tvAmtPayablelabel.setText(amt_label);
        buttonProceedForPayment.setText(" Pay ");


    }

    /**
     * Shows the loader, then builds a new Retrofit client with ToStringConverterFactory so the
     * response body arrives as a raw String, and enqueues the call; on Android, Retrofit delivers
     * the callbacks on the main thread, so the view updates inside them need no posting.
     */
    public void checkOlaEligibility(){
        pwe_progress_loader.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI service = retrofit.create(RetroAPI.class);
        // The eligibility request carries only the merchant access key.
        Call<String> call = service.checkOlaEligibilty(access_key);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pwe_progress_loader != null) {
                    pwe_progress_loader.dismiss();
                }
                try {
                    // A null body throws here and falls to the outer catch, which shows the error
                    // state with the refresh icon. A body that is not JSON, or lacks "status" or
                    // "message", is passed on to the same outer catch.
                    String str_rsp = response.body().toString();
                    try {
                        JSONObject json = new JSONObject(str_rsp);
                        // A true status shows the server message, hides the refresh icon and
                        // details, and reveals the Pay button with the mobile number line; false
                        // shows the message, hides Pay and offers refresh.
                        boolean status = json.getBoolean("status");
                        String message = "";
                        if(status){
                            message = json.getString("message");
                            tv_ola_eligibility_message.setTextColor(Color.parseColor("#006400"));
                            tv_ola_eligibility_details.setTextColor(Color.parseColor("#006400"));
                            // The phone number comes from PWEStaticDataModel.CUSTOMER_PHONE, after
                            // a fixed "+91" prefix.
                            tvOlaMobileMessage.setText("We will proceed with the Mobile Number +91 "+PWEStaticDataModel.CUSTOMER_PHONE);
                            tv_ola_eligibility_message.setText(message);
                            tv_ola_eligibility_details.setText("");

                           tv_ola_eligibility_details.setVisibility(View.GONE);
                            ivRefresh.setVisibility(View.GONE);
                            tvOlaMobileMessage.setVisibility(View.VISIBLE);
                            buttonProceedForPayment.setVisibility(View.VISIBLE);

                        }else{
                            message = json.getString("message");
                            tv_ola_eligibility_message.setTextColor(Color.parseColor("#B71C1C"));
                            tv_ola_eligibility_details.setTextColor(Color.parseColor("#B71C1C"));
                            tv_ola_eligibility_message.setText(message);
                            tv_ola_eligibility_details.setText("");
                            ivRefresh.setVisibility(View.VISIBLE);
                            buttonProceedForPayment.setVisibility(View.GONE);
                            tvOlaMobileMessage.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rethrowing as an unchecked exception sends JSON errors to the same outer
                        // handler used for a null body, so both show the same error state.
                        throw new RuntimeException(e);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    tv_ola_eligibility_message.setText("Unable to check eligibilty.");
                    tv_ola_eligibility_details.setText(PWEStaticDataModel.SERVER_ERROR_STR);
                    ivRefresh.setVisibility(View.VISIBLE);
                    buttonProceedForPayment.setVisibility(View.GONE);
                    tvOlaMobileMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pwe_progress_loader != null) {
                    pwe_progress_loader.dismiss();
                }
                tv_ola_eligibility_message.setText("Unable to check eligibilty.");
                tv_ola_eligibility_details.setText(PWEStaticDataModel.SERVER_ERROR_STR);
                ivRefresh.setVisibility(View.VISIBLE);
                buttonProceedForPayment.setVisibility(View.GONE);
                tvOlaMobileMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Packs every argument into extras for PWEProcessPaymentActivity and starts it with request
     * code 100, which onActivityResult matches.
     */
    private void processPayment(  String access_key, String paymentoption, String bankname, String card_num, String name_on_card, String cardType,
                                String exp_date, ArrayList<String> selected_coupon,  String otherbankname, String cvv, String userAgent,
                                String device, int ismobile, String iscvv) {

        Intent in = new Intent(PWEOlaActivity.this, PWEProcessPaymentActivity.class);
        in.putExtra("access_key", access_key);
        in.putExtra("paymentoption", paymentoption);
        in.putExtra("bankname", bankname);
        in.putExtra("card_num", card_num);
        in.putExtra("name_on_card", name_on_card);
        in.putExtra("cardType", cardType);
        in.putExtra("exp_date", exp_date);
        in.putExtra("selected_coupon", selected_coupon);
        in.putExtra("otherbankname", otherbankname);
        in.putExtra("cvv", cvv);
        in.putExtra("userAgent", userAgent);
        in.putExtra("device", device);
        in.putExtra("ismobile", ismobile);
        in.putExtra("iscvv", iscvv);
        // Saved-card extras are always sent empty from this screen.
        in.putExtra("flag_save_card", "");
        in.putExtra("saved_card_cvv", "");
        in.putExtra("card_id", "");
        // This extra comes from the field, not the selected_coupon parameter; in the only call
        // here both hold the same list.
        in.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        startActivityForResult(in, 100);

    }


    /**
     * Clears the initialized flag so the next instance is not treated as re-initialized, and
     * stores the final status for the next instance's resumeOLAPayment check.
     */
    @Override
    public void onDestroy() {
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setOLAInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        try {
            // Failures from unregisterReceiver, such as a receiver that is no longer registered,
            // are swallowed so destruction continues to super.onDestroy.
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception | Error e) {
        }

        super.onDestroy();
    }


    /**
     * Wires single-choice selection: the listener marks only the tapped row, refreshes the list,
     * and sets cancellation_reason. For example, with four reasons, tapping index 3 (the last)
     * opens the text box and leaves the reason "", while tapping index 1 stores that row's reason
     * text.
     */
    private void initCancelReasonAdapter() {
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel crModel, boolean flag, int position) {
                // The last index is the "other" option; with an empty list this is -1 and no
                // position matches it.
                int other_option_index = crList.size() - 1;
                for (int i = 0; i < crList.size(); i++) {
                    CancellationReasonModel cModel = crList.get(i);
                    if (i == position) {
                        cModel.setSelected_flag(true);
                    } else {
                        cModel.setSelected_flag(false);
                    }
                }

                cancellation_reason_adapter.notifyDataSetChanged();
                String _rsn = "";
                if (position == other_option_index) {
                    linearOtherReasonTextHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                } else {
                    linearOtherReasonTextHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    _rsn = crModel.getReason();
                }
                cancellation_reason = _rsn;
            }
        });
    }

    /**
     * Only request code 100, the payment screen, is handled. A result of "invalid_input_data"
     * keeps this screen open and marks do_continue_same_trxn; any other result is passed on with
     * the same code and this screen finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 100 ) {
            try{
                // If data is null or has no "result" extra, the exception is caught and ignored,
                // and this screen stays open.
                if(data.getStringExtra("result").equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    // Marks the transaction completed before finishing, so onPause and onDestroy
                    // store "completed".
                    trxn_status = "completed";
                    setResult(resultCode, data);
                    finish();
                }
            } catch (Exception e){}
        }
    }

    /**
     * Sets the "back_pressed" result before the superclass handles back, so the caller always
     * receives that result.
     */
    @Override
    public void onBackPressed() {
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Re-enables the Pay button after returning from the payment screen. If the session expired
     * while the screen was minimized, the deferred timeout result is sent now.
     */
    @Override
    public void onResume() {
        payinfoHandler.setAppSwipeFlag(true);
        open_payment_option = true;
        txnTimeoutPreference.setIsMinimize(false);
        if (txnTimeoutPreference.IsTxnSessionExpire()) {
            setTimoutResult();
        }

        super.onResume();
    }

    /**
     * Stores the status and marks the screen minimized, so showSessionTimeOut waits for onResume
     * instead of finishing in the background.
     */
    @Override
    public void onPause() {
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }

    /**
     * Sends "txn_session_timeout" with a JSON error body and result code 0, then finishes.
     */
    public void setTimoutResult(){
        JSONObject object = new JSONObject();
        try {
            object.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendResponseToMerchant("txn_session_timeout",object.toString() , 0);
    }

    /**
     * Acts only while the screen is visible; when minimized, onResume handles the expiry through
     * IsTxnSessionExpire.
     */
    public void showSessionTimeOut() {
        if (!txnTimeoutPreference.IsMinimize()) {
            setTimoutResult();
        }
    }

    /**
     * A non-cancelable confirm dialog. Ok sends the cancel request only when validateCancellation
     * passes, but the dialog is dismissed either way, so a failed check needs a fresh Cancel tap.
     */
    private void showUserCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PWEOlaActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (validateCancellation()) {
                            isUserCancelled = true;
                            // status_cancel is sent as the status value of the cancel request.
                            status_cancel = 1;
                            sendUserCancelRequest();
                        }
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Despite its name, this only checks that discount codes exist for this mode and returns them
     * as a JSON object with "status" and "error_message" keys, which onClick reads.
     */
    public JSONObject validateCardNumber() {
        String error = "";
        boolean status = true;
        int discount_list_total = discount_list.size();
        if (discount_list_total < 1) {
            error = "Discount codes are not available for this payment mode";
            status = false;
        }

        JSONObject validate = new JSONObject();
        try {
            validate.put("status", status);
            validate.put("error_message", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return validate;
    }

    /**
     * Enforces a reason only when reasons are enabled. For "other", it copies the edit box into
     * the static cancellation_reason and flags the field when it is empty; otherwise it requires a
     * list selection and shows a toast when there is none.
     */
    public boolean validateCancellation() {
        boolean flag = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    editOtherCancelReason.setError("Please enter reason");
                    flag = false;
                }
            } else {
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    generalHelper.showPweToast("Please select cancellation reason.");
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * Static and set to 1 just before each cancel request from the confirm dialog.
     */
    public static int status_cancel;

    /**
     * A response with a body is passed to handleUserCancelResponse, while a null body only shows a
     * toast and does not count as a retry. Transport failures increase retry_cancel_count and go
     * to retryCancelRequest, which acts on counts 1 and 2.
     */
    private void sendUserCancelRequest() {
        pwe_progress_loader.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();

        RetroAPI service = retrofit.create(RetroAPI.class);
        // The reason sent is whatever cancellation_reason holds after validateCancellation has
        // run.
        Call<String> call = service.userCancelRequest(access_key, status_cancel, cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pwe_progress_loader != null) {
                    pwe_progress_loader.dismiss();
                }

                try {
                    String str_rsp = response.body().toString();
                    handleUserCancelResponse(str_rsp);

                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pwe_progress_loader != null) {
                    pwe_progress_loader.dismiss();
                }
                // Worked trace: the first failure makes the count 1 and shows "Please retry", and
                // Ok re-sends. A second failure makes it 2, which shows "Failed" and resets the
                // count to 0, so a later failure starts again at 1.
                retry_cancel_count = retry_cancel_count + 1;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    private void retryCancelRequest() {
        // The retry path validates the reason again before re-sending, because the user may have
        // changed it since the first attempt.
        if (retry_cancel_count == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PWEOlaActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (validateCancellation()) {
                                sendUserCancelRequest();
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder.show();
        }
        // The final failure resets the counter before showing the dialog; its only button ends the
        // screen with "user_cancelled" and a fixed error body.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(PWEOlaActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JSONObject object = new JSONObject();
                            try {
                                object.put("error", "This transaction is dropped because weak internet connection");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            sendResponseToMerchant("user_cancelled", object.toString(), 0);
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Passes on the server's "final_response" string as the payment response. When the body is not
     * JSON or lacks that key, the result is still "user_cancelled", but the payment response is
     * null.
     */
    private void handleUserCancelResponse(String rsp) {
        try {
            JSONObject fullresponse = new JSONObject(rsp);
            String payment_response = fullresponse.getString("final_response");
            sendResponseToMerchant("user_cancelled", payment_response, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            String payment_response = null;
            sendResponseToMerchant("user_cancelled", payment_response, 0);
        }
    }

    /**
     * Marks the transaction completed so the stored status is not "pending". Every caller here
     * passes 0, which equals Activity.RESULT_CANCELED.
     */
    private void sendResponseToMerchant(String result, String payment_response, int ResponseCode) {
        trxn_status = "completed";
        Intent resultData = new Intent();
        resultData.putExtra("result", result );
        resultData.putExtra("payment_response", payment_response);
        setResult(ResponseCode, resultData);
        finish();
    }

    /**
     * Unlike sendResponseToMerchant, this leaves trxn_status unchanged and returns RESULT_CANCELED
     * with "back_pressed" and the continue-same-transaction flag.
     */
    private void setCancelResult() {
        Intent resultData = new Intent();
        resultData.putExtra("result", "back_pressed");
        resultData.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, resultData);
        finish();
    }


    /**
     * The menu item is looked up only after the options menu has been created; until then, ticks
     * change nothing on screen, but an expiry still calls showSessionTimeOut.
     */
    private void updateRemainingTime(boolean status) {
        MenuItem myitem;
        if (create_options_menu_flag == 1) {
            myitem = pwe_pay_opt_menu.findItem(R.id.menu_txn_session_time);
        } else {
            myitem = null;
        }
        if (status) {
            if (create_options_menu_flag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myitem.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {
            // Formats the shared session counters to two digits; for example, 5 minutes and 7
            // seconds give the title " 05:07 ".
            String minutes = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            String seconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (create_options_menu_flag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myitem.setTitle(" " + minutes + ":" + seconds + " ");
                    }
                });
            }
        }
    }

    /**
     * Stores the inflated menu and sets the flag, so later timer ticks can find the session time
     * item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pwe_menu, menu);
        pwe_pay_opt_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button takes the same path as the back key, so it returns the
            // same "back_pressed" result; the case has no break and falls through to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the stored menu reference in step with the one the framework passes each time the menu
     * is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_pay_opt_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

}
