/*
 * Collects a new credit card's number, name, expiry and CVV, validates them, encrypts each
 * sensitive field with RSA and Base64, and starts PWEProcessPaymentActivity with request code 100;
 * whatever that screen returns is passed on through setResult and finish. setBasicInfo redraws the
 * amount, convenience fee and discount rows from PayAmountHelper and MerchentPaymentInfoHandler
 * after each change to the card number, the save-card box or the applied coupon. Cancelling can
 * first ask for a reason, then posts a cancel request with Retrofit and retries through dialogs. A
 * broadcast receiver registered in onCreate shows the session countdown in the options menu and
 * ends the transaction when the session expires. Static fields carry per-transaction state and are
 * reset in onCreate.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.PWESpinnerAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardValidationModel;
import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;

import helper.PWECacheImageManager;
import helper.PWECustomComponentHelper;
import helper.PWEDiscountCodeHelper;
import helper.PWEGeneralHelper;
import helper.PayAmountHelper;
import helper.RsaHelper;
import helper.ToStringConverterFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.DiscountCodeListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so that one onClick method handles every view that initViews
 * registers, dispatching on the view id.
 */
public class PWECreditCardActivity extends AppCompatActivity implements View.OnClickListener {

    //helper
    public PWECustomComponentHelper pwe_custom_component_helper;
    public PWEGeneralHelper generalHelper;
    public PayAmountHelper pamtHelper;
    public RsaHelper rsaHelper;

    /**
     * Static, so it outlives the instance: onCreate loads the stored last status,
     * sendResponseToMerchant and onActivityResult set it to "completed", onPause and onDestroy
     * write it back, and resumeCCPayment acts when it reads "pending".
     */
    public static String trxn_status = "";
    /**
     * Set to 1 when the processing screen returns "invalid_input_data"; setCancelResult reports it
     * to the caller as "continue_same_txn".
     */
    public static int do_continue_same_trxn;

    /**
     * Holds the minimize and session-expired flags: onPause and onResume toggle the first, and
     * onResume reads the second to end a session that expired while the app was in the background.
     */
    public PWEtxnTimoutPreference txnTimeoutPreference;
    public BroadcastReceiver timerBroadCastReciever;//broad cast handler

    /**
     * 1 when the merchant has cancellation reasons enabled; the cancel button then shows the
     * reason list instead of going straight to the confirmation dialog.
     */
    public int cancel_rsn_en_flag;

    public PWEDiscountCodeHelper discountCodeHelper;

    public CancellationReasonAdapter cancellation_reason_adapter;
    public MerchentPaymentInfoHandler payinfoHandler;

    public RecyclerView recyclerView_cancellationReason;
    /**
     * Single-selection reason list for the adapter; selectReason clears every other entry's flag
     * so at most one entry is marked.
     */
    public List<CancellationReasonModel> crList = new ArrayList<>();
    public LinearLayoutManager layoutManager_c_rasons;
    public Button buttonContinue, buttonAbort;

    /**
     * Static values sent with the cancel request: the chosen or typed reason, and a status that
     * showUserCancelDialog sets to 1 before sending.
     */
    public static String cancellation_reason = "";
    public static int status_cancel;

    public LinearLayout cancellationReasonHolder;
    public LinearLayout ccDetailsHolder;

    public CheckBox chechebox_save_card;

    /**
     * True while the last reason entry is picked; validateCancellation then takes the reason from
     * editOtherCancelReason rather than from the list.
     */
    public boolean is_other_reason_flag;
    public EditText editOtherCancelReason;
    public LinearLayout otherReasonHolder;
    /**
     * With 1 (the value onCreate sets) the expiry and CVV are validated and sent; with 0,
     * validateAllFields stops after the name and onClick sends placeholder expiry and CVV.
     */
    public static int is_cvv = 1;
    public Spinner spinnerExpYear, spinnerExpMonth;
    /**
     * Filled from the device calendar by setExpiryDateInputs; currentMonth runs 1 to 12 because
     * Calendar.MONTH is zero-based.
     */
    public int currentMonth, currentYear;
    public Button buttonProceedForPayment;
    public PWESpinnerAdapter monthAdapter;
    public Button buttonUserFail, buttonUserCancell;
    public PWESpinnerAdapter yearAdapter;
    /**
     * Root for Retrofit calls, picked from the test or live REST base URL in onCreate according to
     * the payment mode.
     */
    public String base_url = "";
    public EditText editCardNumber, editNameOnCard, editCvvNumber;

    public TextView tvCardNumberError, tvNameOnCardError, tvExpYearError, tvExpMonthError, tvAmtPayablelabel, tvAvailableCodesCount;
    public TextView tvCvvError, tv_initial_amount_to_pay, tv_total_amount_payable, tv_conv_fee_header;
    public TextView tv_internet_label, tvAppliedDiscountCode, tvCardDetailsLabel, tvAppliedDiscountType, tvDiscountAmount;
    public TextView tvDiscountedAmount;

    public ImageView buttonResetAppliedDiscount, ivShowDiscountCodePopup, imageDiscountIcon, imageDiscountIcon2;
    public LinearLayout linearAppliedDiscountCodeHolder, rootLinearLayout, saveCardHolder;
    public LinearLayout linearApplyDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public LinearLayout linearDiscountCodeHolder, cvvHolder;


    public LinearLayout linear_test_env_notif_holder;

    public TextView tvConvFeeWithDiscount;
    public View viewDiscountDivider;

    /**
     * Pairs of card-type regex and icon; the card-number watcher uses the first entry whose regex
     * matches the whole digit string.
     */
    public ArrayList<CardValidationModel> cardValidationList = new ArrayList<>();
    public ImageView iv_card_type;

    public String selected_card_type = "";

    /**
     * "true" when the save-card box is ticked, otherwise empty; sent to the processing screen as
     * "flag_save_card".
     */
    public String save_card_flag = "";
    public String txn_id = "";
    /**
     * Read from the "saved_card_flag" extra; 1 shows the save-card checkbox, any other value hides
     * it.
     */
    public int is_save_card = 0;
    /**
     * Coupon ids handed in by the caller; passed on unchanged to the processing screen under two
     * extras.
     */
    public ArrayList<String> selectedCouponIdList;
    /**
     * The two mode strings are the keys that PayAmountHelper and PWEDiscountCodeHelper use for
     * this payment type; bin_number holds the encrypted card number from the last successful
     * validateApplyDiscountCode.
     */
    public String mode_selected = "creditcard", mode_selected_for_discount = "creditcardview", bin_number = "", bank_wallet_name = "";
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";
    /**
     * Coupons offered for this mode, loaded in onCreate; its size drives the "available" label and
     * whether validateCardNumber allows the coupon sheet.
     */
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    /**
     * Counts failed cancel requests: 1 gives a retry prompt, 2 gives a final failure dialog and a
     * reset to 0.
     */
    public static int retry_cancel_count = 0;


    ////other params
    public ArrayList<String> yearList = new ArrayList<>();
    /**
     * Index 0 is "None", so a spinner position equals the calendar month number, e.g. position 3
     * is March.
     */
    public ArrayList<String> monthList = new ArrayList<>();
    /**
     * Scratch values filled by onClick just before processPayment; only the encrypted forms of the
     * card fields are sent.
     */
    public String access_key = null,
            paymentoption = null,
            bankname = null,
            card_num = "",
            name_on_card = "",
            cardType = "",
            exp_date = "",
            selected_coupon = null,
            otherbankname = null,
            cvv = "",
            userAgent = null,
            device = null,
            is_cvv_param = null;
    /**
     * Always 1 in this screen; forwarded as the "ismobile" extra.
     */
    public int ismobile = 1;

    /**
     * Null until the menu is created; create_options_menu_flag tells updateRemainingTime whether
     * it may be read.
     */
    public Menu pwe_cc_menu;
    /**
     * True when the stored CC-initialized flag was still set at onCreate, meaning no earlier
     * instance cleared it in onDestroy; resumeCCPayment then checks for a pending transaction.
     */
    public boolean is_reinitialized = false;



    /**
     * Order matters: the handler must exist before the status and flags are read, is_save_card
     * must be read before initViews uses it, and configureCancellationReason needs the
     * RecyclerView that initViews finds.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_pwecredit_card);
        mode_selected = "creditcard";
        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        payinfoHandler = new MerchentPaymentInfoHandler(this);

        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (payinfoHandler.getCCInitializedFlag()) is_reinitialized = true;

        payinfoHandler.setCCInitializedFlag(true);

        generalHelper = new PWEGeneralHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Clears both timeout flags left by a previous session so onResume does not end this one
        // at once.
        txnTimeoutPreference.setIsMinimize(false);
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        // Use the toolbar as the action bar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Get a support ActionBar corresponding to this toolbar
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        pamtHelper = new PayAmountHelper(this);
        open_payment_option = true;
        rsaHelper = new RsaHelper();
        txn_id = payinfoHandler.getMerchantTxnId();
        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
        // Only two callbacks do work: setBasicPaymentInfo redraws amounts after the helper changes
        // a coupon, and validateApplyDiscount lets the helper check the card number through this
        // screen.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCouponMode, int selectedCouponDiscountIndex) {

            }

            @Override
            public void setBasicPaymentInfo() {
                setBasicInfo();
            }

            @Override
            public JSONObject validateApplyDiscount(String coupon_code) {
                return validateApplyDiscountCode(coupon_code);
            }
        });

        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // Drops any coupon flagged by an earlier session so the amounts start without a discount.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        if (payinfoHandler.getPaymentMode().equals("test")) {
            base_url = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            base_url = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }

        // These statics persist across instances in the same process, so each new screen clears
        // them.
        is_cvv = 1;
        create_options_menu_flag = 0;
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        Intent intent = getIntent();

        //get discount params
        selectedCouponIdList = intent.getStringArrayListExtra("selectedCouponIdList");

        is_save_card = intent.getIntExtra("saved_card_flag", 0);  // set save cards is available or not ,
        cardValidationList = new ArrayList<>();
        // Replaces the empty list with the helper's card regexes before the card-number watcher
        // can consult it.
        cardValidationList = generalHelper.getCardTypeExpressionsList();
        // Marks the app as not minimized for the shared static state read elsewhere.
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";
        initViews();
        configureCancellationReason();
        // Each "pwe_timer_broad_cast" intent carries "is_session_expired"; false refreshes the
        // countdown and true ends the session.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean is_sess_expired = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(is_sess_expired);
            }
        };
        // From API 33 the RECEIVER_NOT_EXPORTED flag is passed so apps outside this one cannot
        // deliver the broadcast; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs after the views exist; if the stored status is "pending" the screen finishes at
        // once with an error.
        if (is_reinitialized) {
            resumeCCPayment();
        }
    }

    /**
     * Loads the reason list and builds its adapter only when reasons are enabled; otherwise the
     * cancel button skips the list.
     */
    private void configureCancellationReason() {
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else cancel_rsn_en_flag = 0;


    }

    /**
     * Swaps the two panels: true shows the card form, false shows the reason list.
     */
    private void doContinueTransaction(boolean is_cont) {
        if (is_cont) {
            ccDetailsHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        } else {
            ccDetailsHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setExpiryDateInputs must fill the month and year lists before the spinner adapters are built
     * further down, and setBasicInfo needs every amount and discount view to be found first.
     */
    private void initViews() {

        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        tvCardDetailsLabel = (TextView) findViewById(R.id.text_card_type_label);
        iv_card_type = (ImageView) findViewById(R.id.imgv_card_type);
        tvCardDetailsLabel.setText(" Credit Card Details");
        setExpiryDateInputs();
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        saveCardHolder = (LinearLayout) findViewById(R.id.linear_check_save_card_holder);
        cvvHolder = (LinearLayout) findViewById(R.id.linear_check_cvv_holder);
        // The CVV toggle row stays hidden, so is_cvv keeps the value set in onCreate.
        cvvHolder.setVisibility(View.GONE);
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }
        // The access key identifies the transaction in both the cancel request and the payment
        // extras.
        access_key = payinfoHandler.getMerchantAccessKey();

        //discount values

        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = (View) findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAvailableCodesCount = (TextView) findViewById(R.id.text_available_discount_count);
        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);
        // Each call stores a bundled default icon under its resource name and shows it in the
        // given ImageView.
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);

        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);
        //END OF DISCOUNT CODE

        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);

        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);


        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);
        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);


        tvCardNumberError = (TextView) findViewById(R.id.text_card_no_error);
        tvNameOnCardError = (TextView) findViewById(R.id.text_name_on_card_error);
        tvExpMonthError = (TextView) findViewById(R.id.text_exp_month_error);
        tvExpYearError = (TextView) findViewById(R.id.text_exp_year_error);
        tvCvvError = (TextView) findViewById(R.id.text_cvv_error);

        generalHelper.setPWEActionBarTitle();

        // A plain vertical list; setHasFixedSize is allowed because item changes do not resize the
        // RecyclerView.
        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);
        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);

        cancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        ccDetailsHolder = (LinearLayout) findViewById(R.id.linear_cc_details_holder);

        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        otherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // Hidden until selectReason picks the last entry.
        otherReasonHolder.setVisibility(View.GONE);

        rootLinearLayout = (LinearLayout) findViewById(R.id.root_linear_layout_credit_card);

        LinearLayout editAddressHolder = (LinearLayout) findViewById(R.id.linear_exp_date_holder_dc);

        if (is_save_card == 1) saveCardHolder.setVisibility(View.VISIBLE);
        else saveCardHolder.setVisibility(View.GONE);
        chechebox_save_card = (CheckBox) findViewById(R.id.check_save_card);

        buttonProceedForPayment = (Button) findViewById(R.id.button_proceed_for_payment);
        buttonProceedForPayment.setOnClickListener(this);
        editCvvNumber = (EditText) findViewById(R.id.edit_cvv_number);


        editNameOnCard = (EditText) findViewById(R.id.edit_name_on_card);
        editCardNumber = (EditText) findViewById(R.id.edit_card_number);

        spinnerExpMonth = (Spinner) findViewById(R.id.spin_deb_exp_month);
        spinnerExpYear = (Spinner) findViewById(R.id.spin_deb_exp_yr);
        // setDropDownVerticalOffset is only called on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            spinnerExpYear.setDropDownVerticalOffset(30);
        }
        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        // The fail button is never shown here.
        buttonUserFail.setVisibility(View.GONE);

        // The adapters take the same list objects that setExpiryDateInputs has filled; the third
        // argument is the label text.
        monthAdapter = new PWESpinnerAdapter(PWECreditCardActivity.this, monthList, "Month");
        spinnerExpMonth.setAdapter(monthAdapter);
        yearAdapter = new PWESpinnerAdapter(PWECreditCardActivity.this, yearList, "Year");
        spinnerExpYear.setAdapter(yearAdapter);

        // Draws the amounts first, then attaches the card and CVV watchers and the checkbox
        // listener, so later edits redraw through them.
        setBasicInfo();
        validateCardDetails();
        oncheckChange();

    }

    /**
     * Each toggle updates save_card_flag and redraws the amounts, e.g. ticking sets "true" and
     * unticking sets "".
     */
    private void oncheckChange() {
        chechebox_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save_card_flag = (chechebox_save_card.isChecked()) ? "true" : "";
                setBasicInfo();
            }
        });


    }

    /**
     * Uses the application context for the adapter and this activity for the callback; selection
     * state lives in the models of crList.
     */
    private void initCancelReasonAdapter() {


        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), PWECreditCardActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cReason, boolean is_selected, int index) {
                // tmp stays empty when the last entry is picked, so the typed text is read later
                // by validateCancellation.
                String tmp = "";
                for (int i = 0; i < crList.size(); i++) {
                    CancellationReasonModel model = crList.get(i);
                    if (i == index) model.setSelected_flag(true);
                    else model.setSelected_flag(false);
                }
                // Redraws every row so the previous selection no longer shows as selected.
                cancellation_reason_adapter.notifyDataSetChanged();
                // the last entry is "other": the reason is typed in by the user
                if (index == crList.size() - 1) {
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    tmp = "";

                } else {
                    otherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    tmp = cReason.getReason();
                }

                setCancellationReason(tmp);
            }
        });
    }

    /**
     * Shows a loader, then posts access_key, status_cancel and cancellation_reason; a parsed reply
     * goes to handleUserCancelResponse, and a network failure increments retry_cancel_count and
     * opens a retry dialog for counts 1 and 2.
     */
    private void sendUserCancelRequest() {
        Dialog loader = pwe_custom_component_helper.getPWELoader(PWECreditCardActivity.this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loader.show();


        // A new Retrofit instance per request; ToStringConverterFactory gives the reply as a raw
        // String so handleUserCancelResponse can parse it as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI service = retrofit.create(RetroAPI.class);
        Call<String>call=service.userCancelRequest (access_key,status_cancel,cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loader != null) loader.dismiss();
                // A null body or any exception from the handler ends here with a toast, and the
                // screen stays open.
                try {

                    String responseString=response.body().toString();
                   handleUserCancelResponse(responseString);

                } catch (Exception ex) {
                    generalHelper.showPweToast("Please try again.");
                }
            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (loader != null) loader.dismiss();
                 retry_cancel_count = retry_cancel_count + 1;
                if (retry_cancel_count <= 2) retryCancelRequest();
            }
        });


    }

    /**
     * First failure: asking again revalidates and resends. Second failure: the count returns to 0
     * and Ok finishes the screen with "user_cancelled" and a JSON error. Example: two failures in
     * a row give one prompt, then the failure dialog.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (validateCancellation()) sendUserCancelRequest();
                    dialog.dismiss();

                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            builder.show();

        }
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The payload is built as JSON so the caller gets the same "error" shape as
                    // the other failure results.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    // Result code 0 is the value of RESULT_CANCELED.
                    sendResponseToMerchant("user_cancelled", obj.toString(), 0);
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Extracts "final_response" from the server reply; if parsing fails, response stays null and
     * is still sent as the payment response.
     */
    private void handleUserCancelResponse(String JOriginal) {
        String response = null;
        try {
            response = new JSONObject(JOriginal).getString("final_response");
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }

        sendResponseToMerchant("user_cancelled", response, RESULT_CANCELED);
    }

    /**
     * Every card field reaches here already encrypted; the arguments become extras for
     * PWEProcessPaymentActivity, and request code 100 is the one onActivityResult matches.
     */
    private void processPayment(String access_key,
                                String paymentoption,
                                String bankname,
                                String card_num,
                                String name_on_card,
                                String card_type,
                                String exp_date,
                                ArrayList<String> selected_coupon,
                                String otherbankname,
                                String cvv,
                                String userAgent,
                                String device,
                                int ismobile, String iscvv) {
        Intent pwe_process_payment = new Intent(this, PWEProcessPaymentActivity.class);
        pwe_process_payment.putExtra("access_key", access_key);
        pwe_process_payment.putExtra("paymentoption", paymentoption);
        pwe_process_payment.putExtra("bankname", bankname);
        pwe_process_payment.putExtra("card_num", card_num);
        pwe_process_payment.putExtra("name_on_card", name_on_card);
        pwe_process_payment.putExtra("cardType", card_type);
        pwe_process_payment.putExtra("exp_date", exp_date);
        // The selected_coupon argument gets selectedCouponIdList from onClick, so the same list
        // also goes out as "selected_coupon".
        pwe_process_payment.putExtra("selected_coupon", selected_coupon);
        pwe_process_payment.putExtra("otherbankname", otherbankname);
        pwe_process_payment.putExtra("cvv", cvv);
        pwe_process_payment.putExtra("userAgent", userAgent);
        pwe_process_payment.putExtra("device", device);
        pwe_process_payment.putExtra("ismobile", ismobile);
        pwe_process_payment.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        pwe_process_payment.putExtra("iscvv", iscvv);
        //saved cards functionality
        pwe_process_payment.putExtra("flag_save_card", save_card_flag);
        // Empty saved-card fields mark this as a newly entered card.
        pwe_process_payment.putExtra("saved_card_cvv", "");
        pwe_process_payment.putExtra("card_id", "");
        startActivityForResult(pwe_process_payment, 100);
    }

    /**
     * Clears the applied coupon flag and redraws; the card watcher calls this after every edit, so
     * a coupon tied to the old number is dropped.
     */
    private void resetDiscounts() {
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        setBasicInfo();
    }

    /**
     * A stored "pending" status means a previous run ended mid-payment; the screen then finishes
     * with "error_noretry" and result code 0 instead of starting again.
     */
    private void resumeCCPayment() {
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (trxn_status.equals("pending")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("error", "Transaction failed.");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            sendResponseToMerchant("error_noretry", obj.toString(), 0);
        }
    }

    /**
     * "invalid_input_data" keeps this screen open for another try; any other result is passed to
     * the caller unchanged and this screen finishes. A null data intent throws inside the try, is
     * caught, and leaves the screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:

                try {
                    String result = data.getStringExtra("result");
                    if (result.equals("invalid_input_data")) {
                        do_continue_same_trxn = 1;
                    } else {
                        trxn_status = "completed";
                        setResult(resultCode, data);
                        finish();
                    }

                } catch (Exception ex) {

                }
                break;
            default:
                break;
        }
    }


    /**
     * Setting the flag lets updateRemainingTime write the countdown into the menu from then on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu pwe_menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, pwe_menu);
        pwe_cc_menu = pwe_menu;
        create_options_menu_flag = 1;
        return super.onCreateOptionsMenu(pwe_menu);
    }

    /**
     * The toolbar home arrow goes through onBackPressed, so it produces the same "back_pressed"
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setCancelResult sets the result and calls finish before the default back handling runs.
     */
    @Override
    public void onBackPressed() {

        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Reports "back_pressed" with RESULT_CANCELED, plus do_continue_same_trxn so the caller knows
     * whether the last attempt failed on invalid input.
     */
    private void setCancelResult() {
        Intent i = new Intent();
        i.putExtra("result", "back_pressed");
        i.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, i);
        finish();
    }


    /**
     * Marking the app minimized makes showSessionTimeOut ignore an expiry while the screen is in
     * the background; onResume then checks the expired flag.
     */
    @Override
    public void onPause() {
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        txnTimeoutPreference.setIsMinimize(true);

        super.onPause();
    }


    /**
     * Re-arms open_payment_option, since the Pay click sets it false and nothing else resets it
     * after the processing screen returns; a session that expired in the background ends here.
     */
    @Override
    public void onResume() {
        payinfoHandler.setAppSwipeFlag(true);
        open_payment_option = true;
        txnTimeoutPreference.setIsMinimize(false);
        if (txnTimeoutPreference.IsTxnSessionExpire()) setTimoutResult();
        super.onResume();
    }

    /**
     * Finishes with "txn_session_timeout" and RESULT_CANCELED, with an "error" JSON payload.
     */
    public void setTimoutResult() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("error", "Transaction timeout.");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", obj.toString(), RESULT_CANCELED);


    }

    /**
     * Clears the CC-initialized flag so the next onCreate does not take the resume path;
     * unregistering is wrapped because it throws if the receiver was never registered.
     */
    @Override
    public void onDestroy() {
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        payinfoHandler.setCCInitializedFlag(false);
        try {
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception | Error ex) {

        }
        super.onDestroy();
    }

    /**
     * Every exit with a payment response goes through here; marking "completed" first means
     * onPause and onDestroy store that status instead of "pending".
     */
    private void sendResponseToMerchant(String result, String response, int result_code) {
        trxn_status = "completed";
        Intent i = new Intent();
        i.putExtra("result", result);
        i.putExtra("payment_response", response);
        setResult(result_code, i);
        finish();

    }

    /**
     * Static setters that write the shared fields and return the new value.
     */
    private static String setCancellationReason(String value) {
        return cancellation_reason = value;
    }

    private static int setStatusCancel(int value) {
        return status_cancel = value;
    }

    /**
     * Ok sends the request only when validateCancellation passes; the dialog closes either way, so
     * a missing reason leaves its error shown and the user can try again.
     */
    private void showUserCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PWECreditCardActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (validateCancellation()) {
                    setStatusCancel(1);
                    sendUserCancelRequest();
                }

                dialog.dismiss();


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Only acts while the app is in the foreground; an expiry in the background is handled by
     * onResume through the expired flag.
     */
    public void showSessionTimeOut() {
        //check is it minimize from user
        if (!txnTimeoutPreference.IsMinimize()) {
            setTimoutResult();
        }
    }

    /**
     * 0 until the options menu is created or prepared; guards every access to pwe_cc_menu.
     */
    public int create_options_menu_flag = 0;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        create_options_menu_flag = 1;
        pwe_cc_menu = menu;
        return super.onPrepareOptionsMenu(menu);


    }

    /**
     * Called from the broadcast receiver; the menu item is looked up only when the menu exists, so
     * item is null otherwise and both writes check the flag. Example: 5 minutes 7 seconds left
     * shows " 05:07 ".
     */
    private void updateRemainingTime(boolean is_sess_expired) {

        final MenuItem item = (create_options_menu_flag == 1) ? pwe_cc_menu.findItem(R.id.menu_txn_session_time) : null;
        if (is_sess_expired) {
            if (create_options_menu_flag == 1) {
                final String title = "Session Expired";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.setTitle(title);
                    }
                });
            }
            showSessionTimeOut();
        } else {
            // %02d pads to two digits, e.g. 7 becomes "07".
            final String minutes = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String seconds = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (create_options_menu_flag == 1)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.setTitle(" " + minutes + ":" + seconds + " ");
                    }
                });
        }
    }

    /**
     * Passes at once when reasons are disabled. Otherwise the "other" entry needs typed text, and
     * any other entry needs the reason set by selectReason; e.g. no entry picked gives the "Please
     * select cancellation reason." toast.
     */
    public boolean validateCancellation() {
        boolean is_valid = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if ((cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty())) {
                    editOtherCancelReason.setError("Please enter reason.");
                    is_valid = false;
                }
            } else {
                if ((cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty())) {
                    generalHelper.showPweToast("Please select cancellation reason.");
                    is_valid = false;
                }
            }
        }

        return is_valid;
    }

    // prevents the payment screen from being opened more than once
    public boolean open_payment_option = true;

    /**
     * Every action needs a connection; offline, a snackbar is shown and the click does nothing
     * else.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        ConnectionDetector cd = new ConnectionDetector(PWECreditCardActivity.this);
        if (cd.isConnectingToInternet()) {
            if (id == R.id.button_proceed_for_payment) {


                // Removes the dashes inserted by the card-number watcher so the Luhn check and
                // encryption see digits only.
                String card_num_raw = editCardNumber.getText().toString().replaceAll("-", "");
                // The Luhn check runs first and && stops there, so the name, expiry and CVV errors
                // only appear once the card number passes.
                if (generalHelper.validatePweCardByLunh(card_num_raw) && validateAllFields()) {
                    tvCardNumberError.setVisibility(View.GONE);
                    paymentoption = "creditcardview";
                    card_num = card_num_raw;

                    name_on_card = editNameOnCard.getText().toString();
                    cardType = selected_card_type;
                    // The position is the month number because index 0 is "None"; e.g. position 3
                    // becomes "03", giving "03/" followed by the chosen year.
                    int exp_month_num = spinnerExpMonth.getSelectedItemPosition();

                    String exp_month_str = Integer.toString(exp_month_num);
                    if(exp_month_str.length() == 1) {
                        exp_month_str = "0" + exp_month_str;
                    }

                    String exp_year_str = (String) spinnerExpYear.getSelectedItem().toString();
                    // With is_cvv 1 the real expiry and CVV are sent and "iscvv" is "off";
                    // otherwise fixed placeholders are sent with "on".
                    if (is_cvv==1){
                        exp_date = exp_month_str + "/" + exp_year_str;
                        cvv = editCvvNumber.getText().toString();
                        is_cvv_param="off";
                    }
                    else {
                        is_cvv_param="on";
                        exp_date = "00/0000";
                        cvv = "0";
                    }

                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    // Each of the four values is encrypted on its own with the same loaded public
                    // key and Base64-encoded without line breaks.
                    String encrypted_card_num = "", encrypted_exp_date = "", encrypted_name_on_card = "", encrypted_cvv = "";
                    try {
                        encrypted_card_num = Base64.encodeToString(rsaHelper.RSAEncrypt(card_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encrypted_name_on_card = Base64.encodeToString(rsaHelper.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encrypted_exp_date = Base64.encodeToString(rsaHelper.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encrypted_cvv = Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stops a second tap from opening the processing screen twice; onResume sets
                    // the flag back once this screen is shown again.
                    if (open_payment_option) {
                        open_payment_option = false;
                        processPayment(access_key, paymentoption, bankname, encrypted_card_num, encrypted_name_on_card, cardType, encrypted_exp_date, selectedCouponIdList, otherbankname, encrypted_cvv, userAgent, device, ismobile, is_cvv_param);
                    }


                } else {
                    // Only the Luhn error is written here; failures in validateAllFields have
                    // already set their own messages.
                    open_payment_option = true;
                    if (!generalHelper.validatePweCardByLunh(card_num_raw)) {
                        tvCardNumberError.setText("Invalid Card Number");
                        tvCardNumberError.setVisibility(View.VISIBLE);
                    }
                }
            }
            // With reasons enabled this only swaps in the reason panel; the request is sent from
            // its abort button.
            if (id == R.id.button_cancel_trxn) {

                //show cancellation reason
                if (cancel_rsn_en_flag == 1) doContinueTransaction(false);
                else {
                    showUserCancelDialog();

                }

            }
            if (id == R.id.btn_continue_txn) {
                if (cancel_rsn_en_flag == 1) doContinueTransaction(true);
            }
            if (id == R.id.btn_abort_txn) {
                //check cancellation reason added
                showUserCancelDialog();
            }

            // The coupon sheet opens only when validateCardNumber passes; otherwise its messages
            // are shown, and the inline card error only when one was given.
            if (id == R.id.image_apply_discount_forward || id == R.id.text_applied_discount_code_n || id == R.id.linear_apply_discount_holder_n) {
                JSONObject discount_card_validation = validateCardNumber();

                try {

                    boolean status = discount_card_validation.getBoolean("status");
                    if (status) {
                        discountCodeHelper.openBottomSheetApplyCoupon(PWECreditCardActivity.this);
                    } else {
                        String text_error_message = discount_card_validation.getString("text_error_message");
                        String toast_error_message = discount_card_validation.getString("toast_error_message");
                        generalHelper.showPweToast(toast_error_message);
                        if (!text_error_message.equals("") && !text_error_message.isEmpty()) {
                            tvCardNumberError.setVisibility(View.VISIBLE);
                            tvCardNumberError.setText(text_error_message);
                        }
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();

                }

            }

            // Same steps as resetDiscounts.
            if (id == R.id.btn_reset_applied_discount_code_n) {
                pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                setBasicInfo();
            }
        } else {
            generalHelper.showNotInternetSnack(rootLinearLayout);
        }


    }


    /**
     * Three cases: discounts off shows the plain amount and fee; discounts on without a coupon
     * shows the same plus the apply row; with a coupon applied, the initial amount, discount,
     * discounted fee and discounted total are shown and the plain fee is forced to "0.0".
     */
    private void setBasicInfo() {
        String amt_to_pay = "0";

        // Built from the stored discount type even when no coupon is applied; the type row is set
        // in every case.
        String type = " (" + payinfoHandler.getAppliedDiscountType() + ")";
        String total_amount_payable = "0";
        String conv_fee = "0";
        String applied_coupon_code_text = "";
        String discount_amount = "0.0";
        String amount_payable = "";
        String discount_conv_fee = "0.0";
        String discounted_payable = "0.0";
        // Starts as the mode's payment amount; only the coupon branch replaces it with the initial
        // amount.
        amt_to_pay = pamtHelper.getPaymentAmountStr(mode_selected);

        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discount_list.size() + " discount code available");

            if (payinfoHandler.getIsDiscountCouponApplied()) {

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                amt_to_pay = pamtHelper.getInitialPaymentAmountStr();
                applied_coupon_code_text = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                discount_amount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discounted_payable = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                total_amount_payable = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discount_conv_fee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                amount_payable = "Transaction Amount";
                conv_fee = "0.0";
            } else {
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                total_amount_payable = pamtHelper.getPaymentAmountStr(mode_selected);
                conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
                amount_payable = " Payable Amount";
            }
        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            total_amount_payable = pamtHelper.getPaymentAmountStr(mode_selected);
            conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
            amount_payable = " Payable Amount";
        }
        tv_initial_amount_to_pay.setText(" " + getApplicationContext().getResources().getString(R.string.rupees) + " " + amt_to_pay);

        // Compares the formatted string with "0.0"; a match hides the fee line, and any other
        // value is shown with the rupee sign and a fee label.
        if ("0.0".equals(conv_fee)) {
            tv_conv_fee_header.setVisibility(View.GONE);
        } else {
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            conv_fee = getApplicationContext().getResources().getString(R.string.rupees) + " " + conv_fee + " ( Convenience fee )";
            tv_conv_fee_header.setText(conv_fee);
        }
        tvAppliedDiscountCode.setText(applied_coupon_code_text);
        tvAppliedDiscountType.setText(type);
        // Prefixed with "- " because it is subtracted; the default "0.0" is still written when no
        // coupon is applied.
        discount_amount = "- " + getApplicationContext().getResources().getString(R.string.rupees) + " " + discount_amount + "";
        tvDiscountAmount.setText(discount_amount);
        // The default "0.0" hides the discounted-fee row unless a coupon set a value.
        if ("0.0".equals(discount_conv_fee)) {
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            discount_conv_fee = "+ " + getApplicationContext().getResources().getString(R.string.rupees) + " " + discount_conv_fee + "";
            tvConvFeeWithDiscount.setText(discount_conv_fee);
        }
        discounted_payable = getApplicationContext().getResources().getString(R.string.rupees) + " " + discounted_payable;
        tvDiscountedAmount.setText(" " + discounted_payable);
        String button_str = " Pay ";
        // The button text stays " Pay " whatever the amount.
        buttonProceedForPayment.setText(button_str);

        total_amount_payable = getApplicationContext().getResources().getString(R.string.rupees) + " " + total_amount_payable;
        tv_total_amount_payable.setText(" " + total_amount_payable);
        tvAmtPayablelabel.setText(amount_payable);

        /*** Direct Debit Enable **/
        if (payinfoHandler.getIsDirectDebitEnabled() == 1) {

            // With direct debit on, the card-details label turns into the merchant's note in
            // green.
            tvCardDetailsLabel.setTextColor(getResources().getColor(R.color.pwe_green_note));
            tvCardDetailsLabel.setText(payinfoHandler.getDirectDebitNote());

        }
    }

    /**
     * Attaches the card-number watcher, which formats digits into dash-separated groups, picks the
     * card type and CVV length, and drops any coupon; it also attaches the CVV watcher, which
     * rejects non-digit input.
     */
    private void validateCardDetails() {
        editCardNumber.addTextChangedListener(new TextWatcher() {
            private final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().isEmpty()) {
                    // An empty field resets the card-type image to the default icon.
                    generalHelper.setImageToImageView("", iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Captured before the dash edits below; the dashes are stripped from it before
                // matching, so the edits do not affect it.
                String modifiedNumber = s.toString();
                // Remove spacing char
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 4) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }

                modifiedNumber = modifiedNumber.replaceAll("-", "");
                InputFilter[] FilterArray = new InputFilter[1];
                for (CardValidationModel model : cardValidationList) {
                    // String.matches needs the regex to match the whole digit string; the first
                    // match sets a CVV limit of 4 for "amex" and 3 for any other type.
                    if (modifiedNumber.matches(model.getCard_reg_exp())) {
                        if (model.getCard_type().equals("amex"))
                            FilterArray[0] = new InputFilter.LengthFilter(4);
                        else
                            FilterArray[0] = new InputFilter.LengthFilter(3);
                        editCvvNumber.setFilters(FilterArray);
                        //setImage to image View
                        String image_url = PWEStaticDataModel.REST_BASE_URL + model.getCard_type_image();
                        generalHelper.setImageToImageView(image_url, iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);

                        if (model.getCard_type() != null)
                            selected_card_type = model.getCard_type();

                        break;

                    }

                }
                // any applied discount is dropped when the card number changes
                resetDiscounts();
            }
        });
        editCvvNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Checks only the first changed character; a non-digit clears the whole field
                    // and shows an error. When a deletion makes start equal to the new length,
                    // charAt throws, and the catch below absorbs it, as it does for the empty text
                    // that setText("") produces.
                    boolean isdigit = Character.isDigit(s.toString().charAt(start));
                    if (isdigit) {
                        editCvvNumber.refreshDrawableState();
                        tvCvvError.setVisibility(View.GONE);
                    } else {
                        editCvvNumber.setText("");
                        tvCvvError.setText("Enter valid CVV number");
                        tvCvvError.setVisibility(View.VISIBLE);

                    }
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Checks run nested, so a failing field hides the checks after it: card number, then name,
     * then (only when is_cvv is 1) expiry, then CVV.
     */
    public boolean validateAllFields() {
        boolean is_all_validated = true;
        if (editCardNumber.getText().toString().isEmpty()) {

            tvCardNumberError.setText("Enter Card Number");
            tvCardNumberError.setVisibility(View.VISIBLE);
            is_all_validated = false;

        } else {
            tvCardNumberError.setVisibility(View.GONE);
            if (editNameOnCard.getText().toString().isEmpty()) {
                tvNameOnCardError.setText("Enter Name");
                tvNameOnCardError.setVisibility(View.VISIBLE);
                is_all_validated = false;

            } else {

                tvNameOnCardError.setVisibility(View.GONE);
                if(is_cvv==0)
                    return is_all_validated;

                int month = spinnerExpMonth.getSelectedItemPosition();
                String year = spinnerExpYear.getSelectedItem().toString();
                // "None" year or position 0 month fails with an error on whichever is missing; the
                // other error is hidden.
                if (year.equals("None") || month <= 0) {
                    if (year.equals("None")) {
                        tvExpYearError.setText("Select expiry year");
                        tvExpYearError.setVisibility(View.VISIBLE);


                    } else {
                        tvExpYearError.setVisibility(View.GONE);
                    }


                    if (month > 0) {
                        tvExpMonthError.setVisibility(View.GONE);

                    } else {

                        tvExpMonthError.setText("Select expiry month");
                        tvExpMonthError.setVisibility(View.VISIBLE);
                    }

                    is_all_validated = false;

                } else {
                    // Passes when the year is later than this year or the month index is at least
                    // the current month. Example with currentMonth 6: month 6 of this year passes;
                    // month 5 of this year fails with "Select valid month", and the year error
                    // shows only for a year before this one.
                    if (Integer.parseInt(year) > currentYear || month >= currentMonth) {
                        tvExpYearError.setVisibility(View.GONE);
                        tvExpMonthError.setVisibility(View.GONE);

                    } else {
                        if (Integer.parseInt(year) < currentYear) {
                            tvExpYearError.setText("Select valid year");
                            tvExpYearError.setVisibility(View.VISIBLE);
                        } else {
                            tvExpYearError.setVisibility(View.GONE);
                        }
                        tvExpMonthError.setText("Select valid month");
                        tvExpMonthError.setVisibility(View.VISIBLE);
                        is_all_validated = false;
                    }
                }


                if (is_all_validated) {

                    // find() succeeds when the text holds any digit; text without digits gets
                    // "Enter valid CVV number", and fewer than 3 characters gets "Invalid CVV
                    // number", e.g. "12".
                    Pattern regex = Pattern.compile("[0-9]+");

                    if (regex.matcher(editCvvNumber.getText().toString()).find()) {
                        tvCvvError.setVisibility(View.GONE);
                        if (editCvvNumber.getText().toString().isEmpty()) {
                            tvCvvError.setText("Enter CVV number");
                            tvCvvError.setVisibility(View.VISIBLE);
                            is_all_validated = false;
                        } else {
                            if (editCvvNumber.getText().toString().length() < 3) {
                                tvCvvError.setText("Invalid CVV number");
                                tvCvvError.setVisibility(View.VISIBLE);
                                is_all_validated = false;
                            } else {
                                tvCvvError.setVisibility(View.GONE);
                            }

                        }

                    } else {

                        tvCvvError.setText("Enter valid CVV number");
                        tvCvvError.setVisibility(View.VISIBLE);
                        is_all_validated = false;
                    }
                }



            }


        }
        return is_all_validated;
    }

    /**
     * Builds "None" plus 51 years, from the current year to 50 years ahead, and "None" plus 12
     * month labels, so spinner positions line up with month numbers.
     */
    private void setExpiryDateInputs() {
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH) + 1;

        yearList.add("None");
        for (int i = currentYear; i <= (currentYear + 50); i++) {
            yearList.add(Integer.toString(i));
        }

        monthList.add("None");
        monthList.add("Jan (01)");
        monthList.add("Feb (02)");
        monthList.add("Mar (03)");
        monthList.add("Apr (04)");
        monthList.add("May (05)");
        monthList.add("June (06)");
        monthList.add("July (07)");
        monthList.add("Aug (08)");
        monthList.add("Sep (09)");
        monthList.add("Oct (10)");
        monthList.add("Nov (11)");
        monthList.add("Dec (12)");

    }


    /**
     * Each failed check overwrites discount_validation_error, so the last failure wins; e.g. an
     * empty code with an empty card field reports "Enter card number". On success the full card
     * number is encrypted into bin_number, and the JSON gives status, bin_number,
     * bank_wallet_name, an empty card_id and the error.
     */
    public JSONObject validateApplyDiscountCode(String coupon_code) {
        boolean isValid = true;
        discount_validation_error = "";


        String bin_num = editCardNumber.getText().toString().replaceAll("-", "");

        //Validate Coupon Code
        String card_id = "";
        JSONObject json = new JSONObject();
        try {


            // The code is trimmed first, so a code of only spaces counts as empty.
            coupon_code = coupon_code.trim();
            if (coupon_code == null || coupon_code.isEmpty() || coupon_code.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                isValid = false;
            }


            // Only one coupon at a time: an applied coupon must be removed before another is
            // validated.
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                discount_validation_error = "Remove existing discount code";
                isValid = false;
            }


            if (bin_num == null || bin_num.isEmpty() || bin_num.equals("")) {
                discount_validation_error = "Enter card number";
                isValid = false;
            } else if (generalHelper.validatePweCardByLunh(bin_num) == false) {
                discount_validation_error = "Enter valid card number";
                isValid = false;
            }


            if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                isValid = false;
            }
            if (isValid) {
                try {
                    bin_number = Base64.encodeToString(rsaHelper.RSAEncrypt(bin_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                } catch (GeneralSecurityException | IOException e) {
                    discount_validation_error = "Invalid bin number";
                    isValid = false;
                }
            }
            json.put("status", isValid);
            json.put("bin_number", bin_number);
            json.put("bank_wallet_name", bank_wallet_name);
            json.put("card_id", card_id);
            json.put("error_message", discount_validation_error);

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Checks in priority order: no coupons for this mode, then an empty card number, then a Luhn
     * failure; e.g. with no coupons the toast says discounts are unavailable and no inline error
     * is set. A pass hides the card error.
     */
    public JSONObject validateCardNumber() {

        boolean status = false;
        String text_error_message = "";
        String toast_error_message = "";
        String num = editCardNumber.getText().toString();
        num = num.replaceAll("-", "");

        JSONObject json = new JSONObject();
        int discount_size = discount_list.size();
        if (discount_size < 1) {
            toast_error_message = "Discount codes are not available for this payment mode";
        } else if (num == null || num.isEmpty() || num.equals("")) {
            toast_error_message = "Please enter card number before applying discount code";
            text_error_message = "Enter card number";
        } else if (generalHelper.validatePweCardByLunh(num) == false) {
            toast_error_message = "Please enter valid card number before applying discount code";
            text_error_message = "Invalid card number";
        } else {
            status = true;
        }
        if (status) tvCardNumberError.setVisibility(View.GONE);
        try {
            json.put("status", status);
            json.put("toast_error_message", toast_error_message);
            json.put("text_error_message", text_error_message);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }
}
