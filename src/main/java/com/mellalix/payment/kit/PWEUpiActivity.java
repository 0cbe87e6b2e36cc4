/*
 * Runs a UPI payment screen: the user picks a UPI option, enters a virtual address or chooses a QR
 * code, may apply a discount code, and then pays by a collect request, by QR, or through the GPay
 * in-app client. Every server call goes through Retrofit to a REST base URL chosen by the payment
 * mode. A pending transaction is then polled every three seconds until the server reports a final
 * status. The final result goes back to the caller through sendResponseToMerchant or
 * setCancelResult, which call setResult and finish. Flow state lives in activity fields (pending,
 * GPay started, QR chosen, cancel allowed); onPause saves it as JSON through
 * MerchentPaymentInfoHandler, and onCreate restores it through resumeUpiPayment. A broadcast
 * receiver drives the session countdown shown in the menu and ends the flow when the session
 * expires.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEUpiListHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.PWESpinnerAdapter;
import adapters.PWEUpiOptionsGridAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;
import com.google.android.apps.nbu.paisa.inapp.client.api.WalletUtils;

import custom_ui_components.loader.PWELoader;
import custom_ui_components.loader.PWELoaderAnimation;
import custom_ui_components.loader.PWELoaderFactory;

import datamodels.CancellationReasonModel;
import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;
import datamodels.PWEUPIOptionsDataModel;
import datamodels.PWEUPIPspDataModel;

import helper.PWECacheImageManager;
import helper.PWECustomComponentHelper;
import helper.PWEDiscountCodeHelper;
import helper.PWEGeneralHelper;
import helper.PayAmountHelper;
import helper.ToStringConverterFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import listeners.CancelReasonListener;
import listeners.DiscountCodeListener;
import listeners.PWEUpiOptionListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PWEUpiActivity extends AppCompatActivity implements View.OnClickListener {

    //Generating QR
    public LinearLayout linearScanQrHolder;
    /**
     * Bound in openBottomUPI, not initViews, like every view of the request bottom sheet; these
     * views are null until that sheet has been opened once.
     */
    public ProgressBar progressGeneratingQr;
    public WebView ivUPIQr;
    public Button btnOpenUpiApps;
    /**
     * Payment link returned by the initiate call; in QR mode it is rendered as a QR image and also
     * used as the data URI for the chooser built in setUPIIntentData.
     */
    public String pwe_qr_link = "";
    public TextView tvScanOrAcceptRequest;

    /**
     * Request sheet created anew by each openBottomUPI call; dismissUpiBottomSheet checks it for
     * null because failure paths can run before any sheet exists.
     */
    public Dialog mBottomSheetDialog;
    /**
     * Re-read from payinfoHandler before each server call, so this copy only reflects the key used
     * by the latest request.
     */
    public String access_key = "";
    public String paymentoption = "";


    //UPI TAGS
    public String selected_upi_username = "";
    /**
     * Trimmed PSP part of the last address built by getCompleteUPIAddress; saved by onPause and
     * written back into the free-text PSP field on resume.
     */
    public String selected_upi_psp = "";
    /**
     * Static, so it outlives an instance: "pending" once a transaction is initiated, "completed"
     * when a result is sent back, and persisted by onPause and onDestroy for the next instance.
     */
    public static String trxn_status = "";
    public LinearLayout linearNormalUpiNoteHolder;
    public PWELoader progressUpiLoader;
    public TextView tv_upi_req_text, tvUpiAddressError, tvAtUpi, tvAppliedDiscountCode, tvAppliedDiscountType,
            tvDiscountAmount, tvAvailableCodesCount, tv_initial_amount_to_pay, tvDiscountedAmount, tvConvFeeWithDiscount,
            tv_conv_fee_header, tv_total_amount_payable, tvAmtPayablelabel;
    public EditText etUPIAddress, editPsp, editOtherCancelReason;
    public Spinner spinnerPsp;
    public Button btn_cancel_upi_request, buttonContinue, buttonAbort, buttonUserCancell, buttonUserFail, buttonProceedPay;
    public ImageView ivSendRequest, buttonResetAppliedDiscount;

    //Discount code
    public View viewDiscountDivider;
    public LinearLayout linearConvFeeWithDiscountHolder, linearDiscountedAmountHolder;
    public LinearLayout linearApplyDiscountCodeHolder;
    public LinearLayout linearAppliedDiscountCodeHolder;

    public ImageView ivShowDiscountCodePopup;
    public ImageView imageDiscountIcon;
    public ImageView imageDiscountIcon2;
    public LinearLayout linearDiscountCodeHolder;

    public RecyclerView recyclerView_cancellationReason;
    public LinearLayoutManager layoutManager_c_rasons;
    public String upiVA = "", userAgent = "", device = "";
    public int ismobile = 1;

    public ArrayList<String> selectedCouponIdList;

    public ArrayList<String> selected_psp_adapter_list;
    public static ArrayList<PWEUPIPspDataModel> selected_psp_list;
    public PWESpinnerAdapter spinnerPspAdapter;
    public String selected_coupon_id_list = "";

    /**
     * Static retry counters, reset in onCreate; each path shows a retry toast up to its third
     * failure, and the fourth failure reports an error to the caller.
     */
    public static int CANCEL_UPI_EXCEPT_COUNT_1 = 0;
    public static int CANCEL_UPI_EXCEPT_COUNT_2 = 0;
    public static int CANCEL_UPI_SERVER_ERROR_COUNT = 0;
    public static int TXN_CHECK_STATUS_EXCEPT_COUNT_1 = 0;
    public static int TXN_CHECK_STATUS_SERVER_COUNT_ERROR = 0;
    public LinearLayout LinearUpiAddressHolder, linear_test_env_notif_holder, linearCancellationReasonHolder,
            linearNbViewHolder;
    /**
     * Set when the user taps cancel in the request sheet; checkUPITransactionStatus then ignores a
     * final status from polling, so only the cancel response finishes the screen.
     */
    public boolean upiCancelRequested = false;
    /**
     * Gates the cancel button in the request sheet; true only once a request is known to be
     * pending, either from the initiate response or from a restored state.
     */
    public boolean cancelAllowed = false;

    //cancellation reason
    public String txn_id = "";
    /**
     * cancel_rsn_en_flag is 1 when cancellation reasons are enabled; create_options_menu_flag
     * becomes 1 once a menu exists, and timer updates check it before touching the menu.
     */
    public int cancel_rsn_en_flag, create_options_menu_flag = 0;
    public MerchentPaymentInfoHandler payinfoHandler;
    public PWEGeneralHelper generalHelper;
    public List<CancellationReasonModel> crList = new ArrayList<>();
    public CancellationReasonAdapter cancellation_reason_adapter;
    public LinearLayout linearOtherReasonHolder;
    /**
     * Sent as the status in the user-cancel request; showUserCancelDialog sets it to 1 before
     * sending.
     */
    public static int status_cancel;
    /**
     * Reason sent with a user cancel: filled by the reason-list listener for a listed reason, or
     * read from the free-text field by validateCancellation for the last ("other") entry.
     */
    public static String cancellation_reason = "";
    /**
     * Counts failed user-cancel calls: 1 shows a retry dialog, 2 shows a final failure dialog and
     * resets the count to 0.
     */
    public static int retry_cancel_count = 0;
    /**
     * Returned to the caller as continue_same_txn on back press; set to 0 in onCreate.
     */
    public static int do_continue_same_trxn = 0;
    public boolean is_other_reason_flag;

    public Menu pwe_net_bank_menu;
    public PWECustomComponentHelper pwe_custom_component_helper;

    // Discount
    public PayAmountHelper pamtHelper;
    /**
     * Payment mode key passed to PayAmountHelper for the plain amounts; the discount variant below
     * is used for coupon amounts and the coupon list.
     */
    public String mode_selected = "upi";
    public String mode_selected_for_discount = "upiview";
    public String bin_number = "";
    public String bank_wallet_name = "";
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";
    public PWEDiscountCodeHelper discountCodeHelper;
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();

    //Request
    public boolean open_payment_option = true;


    //GPAY
    public boolean other_psp_flag = true;
    /**
     * Request code passed to loadPaymentData; onActivityResult ignores results that carry any
     * other code.
     */
    public int LOAD_PAYMENT_DATA_REQUEST_CODE = 123;
    public PaymentsClient paymentClient;
    /**
     * Both ids come from the GPay details in the initiate response and are sent back in the error
     * JSON built by handleGpayStatusCodes.
     */
    public String gPayTransactionId = "";
    public String pweTransactionId = "";
    /**
     * Key of the grid option last tapped with a non-empty PSP list ("gpay", "upi_qr" or another
     * key); an option without PSPs clears it.
     */
    public String selected_upi_option_key = "";
    public ArrayList<PWEUPIOptionsDataModel> upi_options_list;
    public ExpandableHeightGridView gridUPIOptions;
    public PWEUpiOptionsGridAdapter upiOptionGridAdapter;
    /**
     * Separator between username and PSP, shown in the label and used by getCompleteUPIAddress to
     * join the two fields.
     */
    public String at_the_upi = "@";
    //Internet
    public TextView tv_internet_label;

    //All filed disabled on request valid
    public boolean was_gpay_started = false;
    /**
     * True once the server accepted a UPI or GPay initiation; it stops openBottomUPI from sending
     * a second request and blocks coupon resets.
     */
    public boolean was_transaction_pending = false;
    /**
     * QR mode: address validation is skipped, the request is sent with an empty address, and the
     * sheet shows the QR image instead of the collect-request note.
     */
    public boolean is_selected_upi_qr = false;


    /**
     * Polling task scheduled on statusTimer; statusTimer is cancelled in sendResponseToMerchant
     * and onDestroy, which stops polling.
     */
    public TimerTask checkStatusTask;
    public String baseUrl = "";
    /**
     * Created with the activity on the main thread, so runnables posted by the timer thread run on
     * the main looper.
     */
    public final Handler mainHandler = new Handler();
    public Timer statusTimer = new Timer();

    /**
     * Ensures initiateCheckStatusTask schedules the polling task at most once per instance,
     * however many status replies report pending.
     */
    public boolean is_check_status_timer_started = false;

    public BroadcastReceiver timerBroadCastReciever;

    /**
     * Last status text shown in the sheet; saved so a resumed sheet can show the same message.
     */
    public String upi_request_message = "";
    /**
     * Option the grid adapter marks as selected; "gpay" by default and replaced by a restored
     * value on complete resume.
     */
    public String selectable_upi_option = "";

    public PWEtxnTimoutPreference txnTimeOutHandler;

    /**
     * True when a previous instance never reached onDestroy; it selects COMPLETE_RESUME and
     * silences the "can not reset discount" toast during restoration.
     */
    public boolean is_reinitialized = false;


    /**
     * Builds helpers and views, then restores any saved flow. The static counters are reset first
     * because statics survive across instances. initViews must run before the UPI option setup and
     * before configureCancellationReason, since both use the bound views. The receiver is
     * registered before resumeUpiPayment so that timer broadcasts are handled from the start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_upis_layout);

        // Fresh retry budgets for status checks and UPI cancel calls on every new instance.
        TXN_CHECK_STATUS_EXCEPT_COUNT_1 = 0;
        TXN_CHECK_STATUS_SERVER_COUNT_ERROR = 0;

        CANCEL_UPI_EXCEPT_COUNT_1 = 0;
        CANCEL_UPI_EXCEPT_COUNT_2 = 0;
        CANCEL_UPI_SERVER_ERROR_COUNT = 0;

        pwe_custom_component_helper = new PWECustomComponentHelper(PWEUpiActivity.this);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        trxn_status = payinfoHandler.getPweLastTransactionStatus();

        // The flag is read before it is set to true below, so it can only be true when an earlier
        // instance did not clear it in onDestroy.
        if (payinfoHandler.getUpiActivityInitializedFlag()) {
            is_reinitialized = true;
        }
        userAgent = "userAgent";
        device = "android";

        payinfoHandler.setUpiActivityInitializedFlag(true);

        // Default grid selection; resumeUpiPayment may replace it with the saved option before the
        // adapter is rebuilt.
        selectable_upi_option = "gpay";

        trxn_status = payinfoHandler.getPweLastTransactionStatus();


        pamtHelper = new PayAmountHelper(this);
        generalHelper = new PWEGeneralHelper(this);

        txnTimeOutHandler = new PWEtxnTimoutPreference(this);
        // A new screen starts with an unexpired session that is not minimized; onResume,
        // resumeUpiPayment and showSessionTimeOut read these flags.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        txnTimeOutHandler.setIsMinimize(false);


        Toolbar toolbar1 = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        generalHelper.setPWEActionBarTitle();

        is_selected_upi_qr = false;
        is_check_status_timer_started = false;


        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
        // PWEDiscountCodeHelper calls back here: setBasicPaymentInfo redraws the amounts after a
        // code changes, and validateApplyDiscount runs the local checks before a code is applied;
        // applySelectedDiscountCode has no work on this screen.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel data_model, int position) {

            }

            @Override
            public void setBasicPaymentInfo() {
                setBasicInfo();
            }

            @Override
            public JSONObject validateApplyDiscount(String cardNumber) {
                return PWEUpiActivity.this.validateApplyDiscountCode(cardNumber);
            }
        });

        was_gpay_started = false;
        was_transaction_pending = false;
        cancelAllowed = false;

        // Test and live modes use different REST hosts. The webservice path serves UPI and GPay
        // initiation, GPay results and user cancels; status checks and UPI cancels build their own
        // upi path from the same mode.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }

        open_payment_option = true;
        is_discount_enabled = false;
        // Starts with no coupon applied; a complete resume may restore one from the saved
        // snapshot.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);

        //cancellation reason
        txn_id = payinfoHandler.getMerchantTxnId();
        // Overrides the false set above with the merchant setting; the snapshot value may replace
        // it again on resume.
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";

        initViews();
        //GPAY client
        if (payinfoHandler.getIsEnableGpay() == 1) {
            paymentClient = Wallet.getPaymentsClient();
        }


        prepareUpiOptions();

        initializeUpiOptionAdapter();

        configureCancellationReason();

        // Coupon ids come from the launching intent. When they are absent, a list holding one
        // empty string is used; its toString is "[]", and that text is sent as the coupon id list.
        selectedCouponIdList = getIntent().getStringArrayListExtra("selectedCouponIdList");

        if (selectedCouponIdList == null) {
            selectedCouponIdList = new ArrayList<>();
            selectedCouponIdList.add("");
        }

        selected_coupon_id_list = selectedCouponIdList.toString();

        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        create_options_menu_flag = 0;
        access_key = payinfoHandler.getMerchantAccessKey();
        setBasicInfo();


        // Timer broadcasts carry is_session_expired; each one either refreshes the countdown in
        // the menu or ends the flow with a timeout.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean is_session_expired = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(is_session_expired);
            }
        };
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // within the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }
        // Restores the flow saved by onPause: complete when a previous instance was left alive,
        // partial otherwise.
        resumeUpiPayment(is_reinitialized ? "COMPLETE_RESUME" : "PARTIAL_RESUME");


    }

    /**
     * With reasons enabled, cancelling first shows the reason list (see onClick); otherwise it
     * goes straight to the confirm dialog, and no reason adapter is created.
     */
    private void configureCancellationReason() {
        // Cancellation reason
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
     * Binds only the main-screen views. The views used while a request is running (ivSendRequest,
     * progressUpiLoader, tv_upi_req_text and the QR views) belong to the bottom sheet and are
     * bound in openBottomUPI.
     */
    private void initViews() {
        gridUPIOptions = (ExpandableHeightGridView) findViewById(R.id.grid_upi_options);
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tvUpiAddressError = (TextView) findViewById(R.id.text_upi_address_error);
        tvAtUpi = (TextView) findViewById(R.id.text_at_upi_sym);
        tvAtUpi.setText(at_the_upi);

        etUPIAddress = (EditText) findViewById(R.id.edit_upi_username);
        editPsp = (EditText) findViewById(R.id.edit_upi_psp);
        spinnerPsp = (Spinner) findViewById(R.id.spinner_upi_psp);

        LinearUpiAddressHolder = (LinearLayout) findViewById(R.id.linear_upi_address_holder);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        // The whole apply row, its forward icon and the applied-code text all open the coupon
        // sheet through onClick.
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);

        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);


        // Cache default image
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);

        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);

        // Cache default image
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);

        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);

        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);


        // A banner marks test-mode payments; it is hidden in live mode.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        // The reason list keeps a fixed size, so item changes do not re-measure the RecyclerView.
        recyclerView_cancellationReason.setHasFixedSize(true);
        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        // The fail button is hidden and no click listener is attached to it here.
        buttonUserFail.setVisibility(View.GONE);

        //cancellation reason
        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        linearCancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearNbViewHolder = (LinearLayout) findViewById(R.id.linear_nb_view_holder);
        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        linearOtherReasonHolder.setVisibility(View.GONE);

        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);

        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);

        buttonProceedPay = (Button) findViewById(R.id.button_proceed_for_payment);
        buttonProceedPay.setOnClickListener(this);

        // Any edit clears the address error. When a coupon is applied and the text no longer
        // equals the address stored in the discount helper, resetDiscounts runs, and it only drops
        // the coupon when no transaction is pending.
        etUPIAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                tvUpiAddressError.setText("");
                tvUpiAddressError.setVisibility(View.GONE); // this is the textview
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (payinfoHandler.getIsDiscountCouponApplied()) {
                    if (!s.toString().equals(discountCodeHelper.getUpiVA())) {
                        resetDiscounts();
                    }
                }
            }
        });

        // Same rule for the PSP field, compared against the same stored address.
        editPsp.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                tvUpiAddressError.setText("");
                tvUpiAddressError.setVisibility(View.GONE); // this is the textview
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (payinfoHandler.getIsDiscountCouponApplied()) {
                    if (!s.toString().equals(discountCodeHelper.getUpiVA())) {
                        resetDiscounts();
                    }
                }
            }
        });


    }

    /**
     * Drops an applied coupon and redraws the amounts. While a transaction is pending the coupon
     * is kept, since the request was already sent with it, and a toast explains this. The toast is
     * skipped on a reinitialized instance, where restoring the address fields fires the text
     * watchers.
     */
    public void resetDiscounts() {
        if (!was_transaction_pending) {
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        } else {
            if (!is_reinitialized) {
                generalHelper.showPweToast("Sorry you can not reset discount");
            }
        }
        setBasicInfo();
    }

    /**
     * Parses the stored UPI option list: a JSON array of objects with image, key, label, showLabel
     * (false when absent) and a psp array of objects carrying upiId. A missing psp array or bad
     * JSON throws; the catch then keeps only the options added before the failing entry, possibly
     * none.
     */
    private void prepareUpiOptions() {
        try {
            upi_options_list = new ArrayList<>();
            PWEUpiListHandler pweUpiListHandler = new PWEUpiListHandler(PWEUpiActivity.this);
            String upi_string = pweUpiListHandler.getUpiListString();
            JSONArray upi_array = new JSONArray(upi_string);
            for (int i = 0; i < upi_array.length(); i++) {
                PWEUPIOptionsDataModel upiOptionData = new PWEUPIOptionsDataModel();
                JSONObject upi_object = upi_array.getJSONObject(i);
                upiOptionData.setImage(upi_object.optString("image"));
                upiOptionData.setKey(upi_object.optString("key"));
                upiOptionData.setLable(upi_object.optString("label"));
                upiOptionData.setShow_label(upi_object.optBoolean("showLabel", false));
                JSONArray psp_array = upi_object.getJSONArray("psp");
                ArrayList<PWEUPIPspDataModel> tempList = new ArrayList<>();
                for (int j = 0; j < psp_array.length(); j++) {
                    JSONObject pspObj = psp_array.getJSONObject(j);
                    PWEUPIPspDataModel pspDataModelData = new PWEUPIPspDataModel();
                    pspDataModelData.setUpi_at(pspObj.optString("upiId"));
                    tempList.add(pspDataModelData);
                }
                upiOptionData.setPsp_list(tempList);
                upi_options_list.add(upiOptionData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three layouts come out of the option list: a grid of options, with a click listener that
     * switches panels, or, when the list is empty, no grid and a free-text PSP field with the
     * address panel shown.
     */
    private void initializeUpiOptionAdapter() {

        if (upi_options_list.size() > 0) {
            upiOptionGridAdapter = new PWEUpiOptionsGridAdapter(PWEUpiActivity.this, upi_options_list, selectable_upi_option);
            gridUPIOptions.setAdapter(upiOptionGridAdapter);
            upiOptionGridAdapter.setPWEUpiOptionListener(new PWEUpiOptionListener() {
                @Override
                public void selectUPIOption(PWEUPIOptionsDataModel pweupiOptionsDataModel, int position) {
                    // Every tap resets any coupon and leaves QR mode; QR mode is set again below
                    // only for the upi_qr option.
                    selected_psp_list = new ArrayList<>();
                    selected_psp_list = pweupiOptionsDataModel.getPsp_list();
                    is_selected_upi_qr = false;
                    resetDiscounts();
                    if (selected_psp_list.size() > 0) {
                        selected_upi_option_key = pweupiOptionsDataModel.getKey();
                        selectable_upi_option = selected_upi_option_key;


                        tvUpiAddressError.setText("");
                        tvUpiAddressError.setVisibility(View.GONE);

                        // GPay and QR never read a typed address: GPay sends no address, and QR
                        // sends an empty one. Both therefore hide the address and discount panels.
                        if (selected_upi_option_key.equals("gpay") && payinfoHandler.getIsEnableGpay() == 1) {
                            LinearUpiAddressHolder.setVisibility(View.GONE);
                            linearDiscountCodeHolder.setVisibility(View.GONE);
                        } else if (selected_upi_option_key.equals("upi_qr")) {
                            LinearUpiAddressHolder.setVisibility(View.GONE);
                            linearDiscountCodeHolder.setVisibility(View.GONE);
                            is_selected_upi_qr = true;
                        } else {
                            try {
                                LinearUpiAddressHolder.setVisibility(View.VISIBLE);
                                if (is_discount_enabled) {
                                    linearDiscountCodeHolder.setVisibility(View.VISIBLE);
                                }
                                other_psp_flag = false;
                                selected_psp_adapter_list = new ArrayList<>();
                                spinnerPsp.setVisibility(View.VISIBLE);
                                editPsp.setVisibility(View.GONE);
                                for (int i = 0; i < selected_psp_list.size(); i++) {
                                    selected_psp_adapter_list.add(selected_psp_list.get(i).getUpi_at());
                                }
                                spinnerPspAdapter = new PWESpinnerAdapter(PWEUpiActivity.this, selected_psp_adapter_list, "PSP");
                                spinnerPsp.setAdapter(spinnerPspAdapter);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // An option without PSP handles falls back to a typed PSP, and
                        // selected_upi_option_key is cleared so Proceed takes the collect-request
                        // path.
                        tvUpiAddressError.setText("");
                        tvUpiAddressError.setVisibility(View.GONE);
                        selected_upi_option_key = "";
                        LinearUpiAddressHolder.setVisibility(View.VISIBLE);
                        if (is_discount_enabled) {
                            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
                        }
                        other_psp_flag = true;
                        spinnerPsp.setVisibility(View.GONE);
                        editPsp.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Lays the options out in three columns.
            gridUPIOptions.setNumColumns(3);
            gridUPIOptions.setExpanded(true);
        } else {
            // No options parsed: the grid is hidden and the user types both the username and the
            // PSP.
            gridUPIOptions.setVisibility(View.GONE);
            tvUpiAddressError.setText("");
            tvUpiAddressError.setVisibility(View.GONE);
            selected_upi_option_key = "";
            LinearUpiAddressHolder.setVisibility(View.VISIBLE);
            if (is_discount_enabled) {
                linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            }
            other_psp_flag = true;
            spinnerPsp.setVisibility(View.GONE);
            editPsp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-select reason list. Each tap marks only the tapped row as selected, and the last row
     * stands for a free-text "other" reason.
     */
    private void initCancelReasonAdapter() {
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), PWEUpiActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel crModel, boolean is_selected, int position) {
                for (int i = 0; i < crList.size(); i++) {
                    CancellationReasonModel tempModel = crList.get(i);
                    if (i == position) {
                        tempModel.setSelected_flag(true);
                    } else {
                        tempModel.setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                // For example, with four reasons, tapping position 3 shows the text field and
                // clears cancellation_reason so validateCancellation reads the typed text; tapping
                // position 1 stores that row's reason.
                if (position == crList.size() - 1) {
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                } else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = crModel.getReason();
                }
            }
        });
    }


    /**
     * Routes all clicks on main-screen views. Cancel opens the reason panel when reasons are
     * enabled, otherwise the confirm dialog. Continue returns to the payment view. Proceed starts
     * GPay or validates and opens the request sheet. Abort confirms the cancel. The discount views
     * open the coupon sheet, and the reset icon drops the coupon.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_cancel_trxn) {
            open_payment_option = true;
            // Shows the reason list in place of the payment view; the user then picks Continue or
            // Abort.
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);

            } else {
                showUserCancelDialog();
            }
        }
        if (id == R.id.btn_continue_txn) {
            open_payment_option = true;
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(true);
            }
        }

        if (id == R.id.button_proceed_for_payment) {
            // Cleared on each Proceed; openGpay sets it again only once the GPay client is
            // launched.
            was_gpay_started = false;
            if (selected_upi_option_key.equals("gpay") && payinfoHandler.getIsEnableGpay() == 1) {
                startGooglePay();
            } else if (validateAllFields()) {
                openBottomUPI();
            }
        }

        if (id == R.id.btn_abort_txn) {
            showUserCancelDialog();
        }
        // The address is checked before the coupon sheet opens, and the helper keeps the full
        // address so the text watchers can notice a later change.
        if (id == R.id.image_apply_discount_forward || id == R.id.text_applied_discount_code_n || id == R.id.linear_apply_discount_holder_n) {
            JSONObject valid_response = validateCardNumber();
            try {
                if (valid_response.getBoolean("status")) {
                    discountCodeHelper.setUpiVA(getCompleteUPIAddress());
                    discountCodeHelper.openBottomSheetApplyCoupon(PWEUpiActivity.this);
                } else {
                    generalHelper.showPweToast(valid_response.getString("error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (id == R.id.btn_reset_applied_discount_code_n) {
            resetDiscounts();
        }
    }

    /**
     * Joins the trimmed username and PSP with the separator and, as a side effect, stores both
     * parts in fields that onPause saves. For example, "alice " and "bank" give "alice@bank". If
     * any step throws, the result is an empty string.
     */
    public String getCompleteUPIAddress() {
        String selected_upi = "";
        try {
            selected_upi_username = etUPIAddress.getText().toString();
            selected_upi_username = selected_upi_username.trim();
            selected_upi_psp = getSelectedPspValue();
            selected_upi_psp = selected_upi_psp.trim();
            selected_upi = selected_upi_username + at_the_upi + selected_upi_psp;
            selected_upi = selected_upi.trim();

        } catch (Exception e) {

        }

        return selected_upi;
    }

    /**
     * Decides whether the coupon sheet may open. There must be at least one discount code for the
     * upiview mode, and the UPI address must have text on both sides of the separator. The result
     * is a JSON object with status and error_message.
     */
    public JSONObject validateCardNumber() {
        JSONObject response = new JSONObject();
        String errorMsg = "Please enter UPI address before applying discount code";

        boolean status = true;
        String selected_upi = getCompleteUPIAddress();

        if (discount_list.size() < 1) {
            errorMsg = "Discount codes are not available for this payment mode";
            status = false;

        } else {
            if (selected_upi == null || selected_upi.isEmpty() || selected_upi.equals("")) {
                errorMsg = "Please enter UPI address before applying discount code";
                status = false;
            } else if (!selected_upi.equals("")) {
                // Traced: "name@bank" passes with an empty message, "name@" fails the endsWith
                // test, "@bank" fails the startsWith test and keeps that failure through the
                // else-if, and text without "@" fails outright.
                if (selected_upi.contains("@")) {
                    if (selected_upi.startsWith("@")) {
                        errorMsg = "Please enter valid UPI address";
                        status = false;
                    }
                    if (selected_upi.endsWith("@")) {
                        errorMsg = "Please enter valid UPI address";
                        status = false;
                    } else if (status) {
                        errorMsg = "";
                    }
                } else {
                    errorMsg = "Please enter valid UPI address";
                    status = false;
                }

            }

        }


        try {
            response.put("status", status);
            response.put("error_message", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Local checks run by the discount helper before a code is applied. Each failing check
     * overwrites the message, so the last one wins. For example, an empty code together with an
     * empty transaction id returns "Invalid transaction id" with status false. bin_number and
     * bank_wallet_name are sent with their current values, and card_id is sent empty.
     */
    public JSONObject validateApplyDiscountCode(String discount_code) {
        discount_validation_error = "";
        JSONObject discountResponse = new JSONObject();
        boolean isValid = true;
        try {
            discount_code = discount_code.trim();
            if (discount_code == null || discount_code.isEmpty() || discount_code.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                isValid = false;
            }
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                discount_validation_error = "Remove existing discount code";
                isValid = false;
            }
            if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                isValid = false;
            }

            discountResponse.put("status", isValid);
            discountResponse.put("bin_number", bin_number);
            discountResponse.put("bank_wallet_name", bank_wallet_name);
            discountResponse.put("card_id", "");
            discountResponse.put("error_message", discount_validation_error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return discountResponse;
    }

    /**
     * Toggles between the payment view (true) and the cancellation reason panel (false).
     */
    private void doContinueTransaction(boolean is_continue) {
        if (is_continue) {
            linearNbViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReasonHolder.setVisibility(View.GONE);
        } else {
            linearNbViewHolder.setVisibility(View.GONE);
            linearCancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes at once when reasons are disabled. For "other", the typed text becomes the reason,
     * and an empty field gets an inline error. Otherwise a reason must already have been chosen in
     * the list, or a toast asks for one.
     */
    public boolean validateCancellation() {
        boolean is_validate = true;
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    editOtherCancelReason.setError("Please enter reason");
                    is_validate = false;
                }
            } else {
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    generalHelper.showPweToast("Please select cancellation reason");
                    is_validate = false;
                }
            }
        }

        return is_validate;
    }

    /**
     * Wraps error and error_msg in JSON and finishes with result code 0, the value of
     * RESULT_CANCELED, using engCode as the result string.
     */
    private void sendFailedResponseMerchant(String error, String errorMsg, String engCode) {
        JSONObject jsonPaymentObject = new JSONObject();
        try {
            jsonPaymentObject.put("error", error);
            jsonPaymentObject.put("error_msg", errorMsg);

        } catch (JSONException e) {
        }
        sendResponseToMerchant(engCode, jsonPaymentObject.toString(), 0);
    }

    /**
     * Checks the UPI address before the request sheet opens, applying the same "@" rules as
     * validateCardNumber, but shows the errors under the address field. QR mode needs no address
     * and always passes.
     */
    private boolean validateAllFields() {
        boolean validate_flag = true;

        if (!is_selected_upi_qr) {
            String selected_upi = getCompleteUPIAddress();

            if (selected_upi == null || selected_upi.isEmpty() || selected_upi.equals("")) {
                tvUpiAddressError.setText("Please enter UPI address");
                tvUpiAddressError.setVisibility(View.VISIBLE);
                validate_flag = false;
            } else {
                if (selected_upi.contains("@")) {
                    if (selected_upi.startsWith("@")) {
                        tvUpiAddressError.setText("Please enter valid UPI address");
                        tvUpiAddressError.setVisibility(View.VISIBLE);
                        validate_flag = false;
                    }
                    if (selected_upi.endsWith("@")) {
                        tvUpiAddressError.setText("Please enter valid UPI address");
                        tvUpiAddressError.setVisibility(View.VISIBLE);
                        validate_flag = false;
                    }

                } else {
                    tvUpiAddressError.setText("Please enter valid UPI address");
                    tvUpiAddressError.setVisibility(View.VISIBLE);
                    validate_flag = false;
                }

            }

            // The error view is cleared only when every check passed, so one failed rule leaves
            // its message on screen.
            if (validate_flag) {
                tvUpiAddressError.setText("");
                tvUpiAddressError.setVisibility(View.GONE); // this is the textview
            }

        }
        return validate_flag;
    }

    /**
     * Reads the PSP from the text field or the spinner, following other_psp_flag. If the spinner
     * has no selected item, the toString call throws and the empty default is returned.
     */
    private String getSelectedPspValue() {
        String psp_value = "";
        try {
            if (other_psp_flag) {
                psp_value = editPsp.getText().toString();
            } else {
                psp_value = spinnerPsp.getSelectedItem().toString();
            }
        } catch (Exception e) {

        }

        return psp_value;
    }

    /**
     * Collects the request parameters and sends one initiate call. QR mode sends an empty address,
     * and open_payment_option acts as a one-shot gate against duplicate submits until a reply or
     * onResume sets it back to true.
     */
    private void sendUpiRequest() {
        paymentoption = "upiview";
        upiVA = getCompleteUPIAddress();
        userAgent = "userAgent";
        device = "android";
        ismobile = 1;
        if (is_selected_upi_qr) {
            upiVA = "";
        }
        String payment_option_to_open = paymentoption;
        if (open_payment_option) {
            open_payment_option = false;
            // The coupon code and coupon id list are read inside processPayment, not passed here.
            processPayment(payment_option_to_open, upiVA, userAgent, device, ismobile,is_selected_upi_qr);
        }

    }

    /**
     * Clearing the initialized flag and the saved snapshot makes the next onCreate start fresh;
     * the last status is kept for it. Unregistering can throw when the receiver is not registered,
     * so errors from that call are ignored.
     */
    @Override
    public void onDestroy() {
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setUpiActivityInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        payinfoHandler.setPweUpiSaveState("");
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        try {
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception | Error ignored) {
        }

        super.onDestroy();

    }

    /**
     * Keeps the menu so updateRemainingTime can retitle the session timer item, and marks it
     * available for timer broadcasts that arrive before this point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The home arrow behaves like back: the flow ends with a back_pressed result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            open_payment_option = true;
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirm dialog for a user cancel. OK validates the reason, sets status_cancel to 1 and calls
     * the server; the dialog closes even when validation fails. The negative button returns a
     * pending transaction to the payment view.
     */
    private void showUserCancelDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setCancelable(false);
        alertDialog.setMessage("Do you really want to cancel the transaction ?");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (validateCancellation()) {
                    status_cancel = 1;
                    sendUserCancelRequest();
                }
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (was_transaction_pending) {
                    doContinueTransaction(true);
                }
                dialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * Retry ladder for failed user-cancel calls. At count 1, OK retries (GPay flows skip reason
     * validation) and Cancel reports bank_back_pressed for a pending transaction. At count 2 the
     * count resets to 0, and OK reports user_cancelled with a weak-connection error.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please retry ");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (was_gpay_started || validateCancellation()) {
                        sendUserCancelRequest();
                    }
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    if (was_transaction_pending) {
                        sendFailedResponseMerchant(PWEStaticDataModel.BANK_BACK_PRESSED_STR, PWEStaticDataModel.ERROR_DESC_STR, "bank_back_pressed");
                    }
                    dialog.dismiss();

                }
            });

            alertDialog.show();
        }
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;

            AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
            alertDialog1.setCancelable(false);
            alertDialog1.setTitle("Failed");
            alertDialog1.setMessage("Please check your internet connection");

            alertDialog1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    JSONObject errorJsonObject = new JSONObject();
                    try {
                        errorJsonObject.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResponseToMerchant("user_cancelled", errorJsonObject.toString(), 0);
                    dialog.dismiss();
                }
            });
            alertDialog1.show();
        }
    }

    /**
     * Reads the access key through a new handler and posts the user cancel with status_cancel and
     * cancellation_reason. A null body or a network failure increases retry_cancel_count: the
     * first failure offers a retry, and the second shows the final dialog.
     */
    private void sendUserCancelRequest() {
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        final Dialog loaderDialog = pwe_custom_component_helper.getPWELoader(PWEUpiActivity.this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderDialog.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        Call<String> call = myInterface.userCancelRequest(access_key, status_cancel, cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loaderDialog != null) loaderDialog.dismiss();
                try {
                    String res = response.body().toString();
                    handleUserCancelResponse(res);
                } catch (Exception e) {
                    // Count 3 cannot be reached from a retry alone, because the second failure
                    // resets the count to 0; the else branch reports a server error if it is ever
                    // reached.
                    retry_cancel_count = retry_cancel_count + 1;
                    if (retry_cancel_count <= 2) {
                        retryCancelRequest();
                    } else {
                        sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if (loaderDialog != null) loaderDialog.dismiss();
                retry_cancel_count = retry_cancel_count + 1;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }

            }
        });
    }

    /**
     * Forwards the server's final_response to the caller as user_cancelled. If the body is not
     * JSON or lacks that key, an empty payment_response is sent.
     */
    private void handleUserCancelResponse(String response) {
        String temp_transaction_info = "";
        try {
            JSONObject object = new JSONObject(response);
            temp_transaction_info = object.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", temp_transaction_info, 0);

    }

    /*****
     **Gpay
     *****/
    private void startGooglePay() {
        // Asks the server to initiate a GPay payment with isMobile 1; handleSubmitInitiateGpay
        // then launches the client with the returned details.
        paymentoption = "gpayview";
        submitInitiateGpay(paymentoption, userAgent, device, 1);
    }

    /**
     * Launches the GPay client with the server's payment JSON. was_gpay_started is set first so
     * the cancel and status paths skip the bottom sheet, which this flow never opens. If the
     * launch throws, a server error is reported.
     */
    private void openGpay(String res) {
        try {
            was_gpay_started = true;
            paymentClient.loadPaymentData(this,
                    res,
                    LOAD_PAYMENT_DATA_REQUEST_CODE);
        } catch (Exception e) {
            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
        }
    }

    /**
     * Handles the GPay client's result. Success forwards the payment data to the server. The error
     * result sends a described error code. A cancel asks the server to cancel the pending UPI
     * request. Any other code is sent as error 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_OK:
                    submitGpayResponse(WalletUtils.getPaymentDataFromIntent(data));
                    break;
                // A missing errorCode extra defaults to 8, which handleGpayStatusCodes names
                // INTERNAL_ERROR.
                case 1: // error result, code carried in the intent
                    int errorCode = data.getIntExtra("errorCode", 8);
                    handleGpayStatusCodes(errorCode);
                    break;
                case RESULT_CANCELED:
                    // The server's answer to this cancel reaches onUPIResponse through
                    // handleCancelUPIRequest.
                    cancelUPIRequest();
                    break;
                default:
                    handleGpayStatusCodes(0);
            }
        }
    }

    /**
     * Final exit for server-decided outcomes. It stops polling, marks the status completed so
     * onDestroy persists it, and returns the result string and payment JSON with the given code
     * (RESULT_OK only for success).
     */
    private void sendResponseToMerchant(String msg, String payment_response, int status) {
        if (statusTimer != null) {
            statusTimer.cancel();
        }
        trxn_status = "completed";
        Intent callbackIntent = new Intent();
        callbackIntent.putExtra("result", msg);
        callbackIntent.putExtra("payment_response", payment_response);
        setResult(status, callbackIntent);
        finish();
    }

    /**
     * GPay errors are not reported to the merchant directly. They are sent to the server together
     * with both transaction ids captured in handleSubmitInitiateGpay, and the server's answer
     * decides the outcome through gPayMellalixResponse. Only a failure to build this JSON ends
     * with a local server error.
     */
    private void handleGpayStatusCodes(int statusError) {
        try {
            String googleErrorDescription;
            // Codes without a case, including 0 from the default result branch, are described as
            // "Internal error."
            switch (statusError) {
                case 8:
                    googleErrorDescription = "INTERNAL_ERROR";
                    break;
                case 10:
                    googleErrorDescription = "DEVELOPER_ERROR";
                    break;
                case 409:
                    googleErrorDescription = "BUYER_ACCOUNT_ERROR";
                    break;
                case 412:
                    googleErrorDescription = "UNSUPPORTED_API_VERSION";
                    break;
                default:
                    googleErrorDescription = "Internal error.";
                    break;
            }

            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put("peb_transaction_id", pweTransactionId);
            jsonObjectParams.put("gpay_id", gPayTransactionId);
            jsonObjectParams.put("error_code", statusError);
            jsonObjectParams.put("error", googleErrorDescription);
            String finalResponse = jsonObjectParams.toString();
            submitGpayResponse(finalResponse);
        } catch (Exception e) {
            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
        }
    }

    /**
     * Posts either the GPay client's payment data or the error JSON built above. The reply goes to
     * gPayMellalixResponse. A null body or a network failure reports a server error, and
     * open_payment_option is restored in both callbacks.
     */
    private void submitGpayResponse(String response) {
        final Dialog loaderDialog = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderDialog.show();
        access_key = payinfoHandler.getMerchantAccessKey();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        Call<String> call = myInterface.submitPostGPay(response);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                open_payment_option = true;
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                try {
                    String res = response.body().toString();
                    gPayMellalixResponse(res);
                } catch (Exception e) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                open_payment_option = true;
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
            }
        });
    }


    /**
     * Retro Api call Methods
     */

    public void cancelUPIRequest() {
        // Asks the upi endpoint to cancel the pending request for the access key, under a loader
        // dialog. The sheet's status views are only touched outside the GPay flow, because GPay
        // never opens the sheet. Up to three failures on each path show a retry toast, and the
        // fourth reports an error to the caller.
        final Dialog loaderDialog = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderDialog.show();
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        access_key = payinfoHandler.getMerchantAccessKey();
        if (!was_gpay_started) {
            ivSendRequest.setVisibility(View.VISIBLE);
            progressUpiLoader.setVisibility(View.GONE);
            upi_request_message = "Cancelling upi payment";
            tv_upi_req_text.setText(upi_request_message);

        }

        String upiBaseUrl = "";

        if (payinfoHandler.getPaymentMode().equals("test")) {
            upiBaseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/upi/";
        } else {
            upiBaseUrl = PWEStaticDataModel.REST_BASE_URL + "/upi/";
        }

        Retrofit retrofit = new Retrofit.Builder().baseUrl(upiBaseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        Call<String> call = myInterface.cancelUPIRequest(access_key);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                try {
                    String res = response.body().toString();
                    handleCancelUPIRequest(res);
                } catch (Exception e) {
                    // With a null body: failures 1 to 3 show "Please try again", and failure 4
                    // reports bank_back_pressed.
                    PWEUpiActivity.CANCEL_UPI_EXCEPT_COUNT_1 = PWEUpiActivity.CANCEL_UPI_EXCEPT_COUNT_1 + 1;
                    if (PWEUpiActivity.CANCEL_UPI_EXCEPT_COUNT_1 <= 3) {
                        generalHelper.showPweToast("Please try again");
                    } else {
                        sendFailedResponseMerchant(PWEStaticDataModel.BANK_BACK_PRESSED_STR, PWEStaticDataModel.ERROR_DESC_STR, "bank_back_pressed");
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                PWEUpiActivity.CANCEL_UPI_SERVER_ERROR_COUNT = PWEUpiActivity.CANCEL_UPI_SERVER_ERROR_COUNT + 1;
                if (PWEUpiActivity.CANCEL_UPI_SERVER_ERROR_COUNT <= 3) {
                    generalHelper.showPweToast("Please try again");
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }
        });
    }

    /**
     * A status of "true" closes the sheet and hands the cancelled transaction's payment_response
     * to onUPIResponse. A "false" status and a parse error share one counter: three retry toasts,
     * then a server error on the fourth.
     */
    private void handleCancelUPIRequest(String response) {
        try {
            JSONObject upiResponse = new JSONObject(response);
            if (upiResponse.getString("status").equals("true")) {
                dismissUpiBottomSheet();
                onUPIResponse(upiResponse.getString("payment_response"));
            } else {
                CANCEL_UPI_EXCEPT_COUNT_2 = CANCEL_UPI_EXCEPT_COUNT_2 + 1;
                if (CANCEL_UPI_EXCEPT_COUNT_2 <= 3) {
                    generalHelper.showPweToast("Please try again");
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CANCEL_UPI_EXCEPT_COUNT_2 = CANCEL_UPI_EXCEPT_COUNT_2 + 1;
            if (CANCEL_UPI_EXCEPT_COUNT_2 <= 3) {
                generalHelper.showPweToast("Please try again");
            } else {
                sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
            }

        }

    }

    /**
     * Polls the upi endpoint with the current request parameters. paymentoption is "upiview" or
     * "gpayview", depending on which flow ran last. A "false" status means still pending and
     * starts the 3-second polling once. A "true" status hands the payment_response to
     * onUPIResponse.
     */
    public void checkUPITransactionStatus() {
        String upiBaseUrl = "";

        if (payinfoHandler.getPaymentMode().equals("test")) {
            upiBaseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/upi/";
        } else {
            upiBaseUrl = PWEStaticDataModel.REST_BASE_URL + "/upi/";
        }
        Retrofit retrofit = new Retrofit.Builder().baseUrl(upiBaseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        Call<String> call = myInterface.checkUpiTransactionStatus(
                paymentoption,
                upiVA,
                access_key,
                selected_coupon_id_list,
                userAgent,
                device);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response != null) {
                    try {
                        String res = response.body().toString();
                        JSONObject upiResp = new JSONObject(res);
                        // Polling ticks land here again, and is_check_status_timer_started keeps
                        // them from scheduling a second timer.
                        if (upiResp.getString("status").equals("false")) {
                            if (!is_check_status_timer_started) {
                                is_check_status_timer_started = true;
                                initiateCheckStatusTask();
                            }
                        } else if (upiResp.getString("status").equals("true")) {
                            // Once the user has asked to cancel, the cancel response decides the
                            // outcome, so a final status from polling is ignored.
                            if (!upiCancelRequested) {
                                if (!was_gpay_started) {
                                    // The GPay flow has no sheet to close.
                                    dismissUpiBottomSheet();
                                }
                                onUPIResponse(upiResp.getString("payment_response"));
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures get three chances, each able to start polling once,
                        // before a server error is reported.
                        TXN_CHECK_STATUS_EXCEPT_COUNT_1 = TXN_CHECK_STATUS_EXCEPT_COUNT_1 + 1;
                        if (TXN_CHECK_STATUS_EXCEPT_COUNT_1 <= 3) {
                            if (!is_check_status_timer_started) {
                                is_check_status_timer_started = true;
                                initiateCheckStatusTask();
                            }
                        } else {
                            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // Network failures use their own counter: a server error is reported after the
                // fourth failure.
                TXN_CHECK_STATUS_SERVER_COUNT_ERROR = TXN_CHECK_STATUS_SERVER_COUNT_ERROR + 1;
                if (TXN_CHECK_STATUS_SERVER_COUNT_ERROR <= 3) {
                    if (!is_check_status_timer_started) {
                        is_check_status_timer_started = true;
                        initiateCheckStatusTask();
                    }
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }

            }
        });
    }

    /**
     * Switches the sheet to its sending state and posts the UPI initiation with the applied coupon
     * code and the QR flag. The reply goes to handleSubmitInitiateResponse, and
     * open_payment_option is restored in both callbacks.
     */
    private void processPayment(String paymentoption, String upiVA, String userAgent, String device, int ismobile, boolean is_selected_qr) {
        access_key = payinfoHandler.getMerchantAccessKey();
        ivSendRequest.setVisibility(View.INVISIBLE);
        progressUpiLoader.setVisibility(View.VISIBLE);
        upi_request_message = "Sending request";
        tv_upi_req_text.setText(upi_request_message);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        // The coupon list is sent as its toString form, for example ["a", "b"] becomes "[a, b]".
        Call<String> call = myInterface.submitInitiateUPI(paymentoption, upiVA, access_key, this.selectedCouponIdList.toString(), userAgent, device, Integer.toString(ismobile), payinfoHandler.getAppliedDiscountCouponCode(),is_selected_qr);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                open_payment_option = true;
                try {
                    String res = response.body().toString();
                    handleSubmitInitiateResponse(res);
                } catch (Exception e) {
                    dismissUpiBottomSheet();
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }

            // A network failure reports nothing to the caller: the sheet closes and the user may
            // press Proceed again.
            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                open_payment_option = true;
                generalHelper.showPweToast(PWEStaticDataModel.SERVER_ERROR_STR + ", Please try again");
                dismissUpiBottomSheet();
            }
        });

    }

    /**
     * Posts the GPay initiation under a loader dialog. A network failure only shows a toast, so
     * the user can pick another option; a null body reports a server error.
     */
    private void submitInitiateGpay(String paymentoption, String userAgent, String device, int isMobile) {
        final Dialog loaderDialog = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderDialog.show();
        access_key = payinfoHandler.getMerchantAccessKey();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI myInterface = retrofit.create(RetroAPI.class);
        Call<String> call = myInterface.submitInitiateGPay(paymentoption, access_key, this.selectedCouponIdList.toString(), userAgent, device, Integer.toString(isMobile),
                payinfoHandler.getAppliedDiscountCouponCode());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                open_payment_option = true;
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                try {
                    String res = response.body().toString();
                    handleSubmitInitiateGpay(res);
                } catch (Exception e) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                open_payment_option = true;
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                generalHelper.showPweToast("Please try other payment option.");
            }
        });

    }

    /**
     * Expects gpay_details with an allowedPaymentMethods array whose first entry carries
     * parameters.transactionId and transactionReferenceId. Both ids are stored for error reports,
     * and the whole gpay_details JSON is passed to the client. A missing piece throws and reports
     * a server error.
     */
    private void handleSubmitInitiateGpay(String response) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.optBoolean("status", false)) {
                // Marked pending before the client opens, so onPause saves a GPay flow that resume
                // can poll.
                was_transaction_pending = true;
                trxn_status = "pending";
                JSONObject gpayObject = jsonObject.getJSONObject("gpay_details");

                JSONArray arr = gpayObject.getJSONArray("allowedPaymentMethods");
                JSONObject allowedPayObj = arr.getJSONObject(0);

                JSONObject parameterObject = allowedPayObj.getJSONObject("parameters");

                gPayTransactionId = parameterObject.optString("transactionId");
                pweTransactionId = parameterObject.optString("transactionReferenceId");

                openGpay(gpayObject.toString());


            } else {
                // A status that is false or missing shows the server's message, or a default, and
                // leaves the screen open.
                String message = jsonObject.optString("message", "Please try other payment option.");
                generalHelper.showPweToast(message);
            }
        } catch (Exception e) {
            sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
        }
    }

    /**
     * Handles the UPI initiation reply. A success renders the QR for QR mode, marks the
     * transaction pending, shows the server message and begins status checks. A non-true status
     * shows the error and closes the sheet. Parse or encoding failures, and a null response,
     * report errors to the caller, using the QR error strings in QR mode.
     */
    private void handleSubmitInitiateResponse(String response) {
        String image_url = "";
        if (response != null) {
            try {
                JSONObject upiResponse = new JSONObject(response);
                if (upiResponse.getString("status").equals("true")) {
                    pwe_qr_link = upiResponse.optString("qr_link");
                    if (is_selected_upi_qr) {
                        // QR mode cannot continue without a payment link, so an empty qr_link ends
                        // the flow with the QR error strings.
                        if (pwe_qr_link.equals("")) {
                            sendFailedResponseMerchant(PWEStaticDataModel.UPIQR_ERROR_STR, PWEStaticDataModel.UPIQR_DESC_STR, "error_server_error");
                            return;
                        } else {
                            // The link is URL-encoded so it can be passed as the chl value of the
                            // image request, which asks for a 180 by 180 QR image loaded into the
                            // WebView.
                            String encodedURL = URLEncoder.encode(pwe_qr_link, "utf-8");
                            String google_chart_base_url = PWEStaticDataModel.UPI_QR_BASE;
                            image_url = google_chart_base_url + "chart?cht=qr&chs=180x180&chl=" + encodedURL + "&chld=H|0";
                            progressGeneratingQr.setVisibility(View.GONE);
                            ivUPIQr.setVisibility(View.VISIBLE);
                            ivUPIQr.loadUrl(image_url);
                            // A WebViewClient keeps any navigation inside this WebView rather than
                            // handing it to another app.
                            ivUPIQr.setWebViewClient(new WebViewClient());
                            setUPIIntentData();
                        }
                    } else {
                        // Collect requests have no link to open, so the open-apps button and its
                        // hint stay hidden.
                        btnOpenUpiApps.setVisibility(View.GONE);
                        tvScanOrAcceptRequest.setVisibility(View.GONE);
                    }

                    // From here openBottomUPI will not resend, resetDiscounts keeps the coupon,
                    // and onPause saves a pending state that resume can poll.
                    was_transaction_pending = true;
                    trxn_status = "pending";

                    ivSendRequest.setVisibility(View.GONE);
                    progressUpiLoader.setVisibility(View.VISIBLE);
                    upi_request_message = upiResponse.optString("message");
                    tv_upi_req_text.setText(upi_request_message);
                    // Only now can the sheet's cancel button reach the server, since a pending
                    // request exists to cancel.
                    cancelAllowed = true;
                    checkUPITransactionStatus();

                } else {
                    if (upiResponse.has("error")) {
                        String error = upiResponse.getString("error");
                        generalHelper.showPweToast(error);
                    }
                    dismissUpiBottomSheet();
                }
            } catch (JSONException e) {
                dismissUpiBottomSheet();
                if (!is_selected_upi_qr) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.UPIQR_ERROR_STR, PWEStaticDataModel.UPIQR_DESC_STR, "error_server_error");
                }
            } catch (UnsupportedEncodingException e) {
                dismissUpiBottomSheet();
                if (!is_selected_upi_qr) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                } else {
                    sendFailedResponseMerchant(PWEStaticDataModel.UPIQR_ERROR_STR, PWEStaticDataModel.UPIQR_DESC_STR, "error_server_error");
                }
            }
        } else {
            dismissUpiBottomSheet();
            if (!is_selected_upi_qr) {
                sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
            } else {
                sendFailedResponseMerchant(PWEStaticDataModel.UPIQR_ERROR_STR, PWEStaticDataModel.UPIQR_DESC_STR, "error_server_error");
            }
        }
    }

    /**
     * Builds a chooser for the payment link and shows the open-apps button and its hint only when
     * resolveActivity finds a handler for it.
     */
    private void setUPIIntentData() {
        Intent upiIntent = new Intent(Intent.ACTION_VIEW);
        upiIntent.setData(Uri.parse(pwe_qr_link));
        upiChooser = Intent.createChooser(upiIntent, "Pay with...");
        if (upiChooser.resolveActivity(getPackageManager()) != null) {
            btnOpenUpiApps.setVisibility(View.VISIBLE);
            tvScanOrAcceptRequest.setVisibility(View.VISIBLE);
        } else {
            btnOpenUpiApps.setVisibility(View.GONE);
            tvScanOrAcceptRequest.setVisibility(View.GONE);
        }


    }

    /**
     * Chooser built by setUPIIntentData and started by the sheet's open-apps button.
     */
    public Intent upiChooser;

    /**
     * Applies the server's verdict on GPay data on the UI thread. A true status returns the
     * payment result; otherwise the transaction is still open and the flow falls back to status
     * polling.
     */
    public void gPayMellalixResponse(final String response) {
        PWEUpiActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("status", false)) {
                        onUPIResponse(jsonObject.optString("payment_response", ""));
                    } else {
                        checkUPITransactionStatus();
                    }
                } catch (Exception e) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }
            }
        });

    }

    /**
     * Maps the server payment JSON to the caller's result on the UI thread: status "success" gives
     * payment_successfull with RESULT_OK, any other status gives payment_failed with code 0, and
     * unparseable JSON reports a server error.
     */
    public void onUPIResponse(final String response) {
        PWEUpiActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject pweResponseObj = new JSONObject(response);

                    if (pweResponseObj.getString("status").equals("success")) {
                        sendResponseToMerchant("payment_successfull", response, RESULT_OK);
                    } else {
                        sendResponseToMerchant("payment_failed", response, 0);
                    }


                } catch (Exception e) {
                    sendFailedResponseMerchant(PWEStaticDataModel.SERVER_ERROR_STR, PWEStaticDataModel.ERROR_DESC_STR, "error_server_error");
                }

            }
        });
    }


    /**
     * BottomSheet
     */

    public void openBottomUPI() {
        // Builds the full-width request sheet at the bottom of the screen and binds its views. It
        // shows either the QR area with its progress spinner or the collect-request note, then
        // sends the request unless one is already pending. A restored pending flow therefore
        // reopens the sheet without a second request.
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_upi, null);

        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);


        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivSendRequest = (ImageView) view.findViewById(R.id.image_upi_req);
        progressUpiLoader = (PWELoader) view.findViewById(R.id.progress_upi_request);
        PWELoaderAnimation loaderAnimation = PWELoaderFactory.create(PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderAnimation.setColor(getResources().getColor(R.color.pwe_loader_color));
        progressUpiLoader.setIndeterminateDrawable(loaderAnimation);
        tv_upi_req_text = (TextView) view.findViewById(R.id.txt_upi_req);
        btn_cancel_upi_request = (Button) view.findViewById(R.id.button_cancel_upi_request);

        linearNormalUpiNoteHolder = (LinearLayout) view.findViewById(R.id.linear_normal_upi_note_holder);

        // Generating qr
        linearScanQrHolder = (LinearLayout) view.findViewById(R.id.linear_pwe_scan_qr_holder);
        progressGeneratingQr = (ProgressBar) view.findViewById(R.id.progress_generating_qr);
        ivUPIQr = (WebView) view.findViewById(R.id.image_pwe_upi_qr_to_scan);
        btnOpenUpiApps = (Button) view.findViewById(R.id.button_open_upi_apps);
        tvScanOrAcceptRequest = (TextView) view.findViewById(R.id.txt_scan_or_accept);

        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        // This later call overrides the earlier setCancelable(true): back presses cannot close the
        // sheet, only dismissUpiBottomSheet can.
        mBottomSheetDialog.setCancelable(false);
        btnOpenUpiApps.setVisibility(View.GONE);
        tvScanOrAcceptRequest.setVisibility(View.GONE);

        if (is_selected_upi_qr) {
            linearScanQrHolder.setVisibility(View.VISIBLE);
            linearNormalUpiNoteHolder.setVisibility(View.GONE);
            progressGeneratingQr.setVisibility(View.VISIBLE);
            ivUPIQr.setVisibility(View.GONE);
        } else {
            linearScanQrHolder.setVisibility(View.GONE);
            progressGeneratingQr.setVisibility(View.GONE);
            ivUPIQr.setVisibility(View.GONE);
            linearNormalUpiNoteHolder.setVisibility(View.VISIBLE);
        }

        btn_cancel_upi_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before a request is pending do nothing; afterwards they mark the cancel and
                // ask the server to cancel.
                if (cancelAllowed) {
                    open_payment_option = true;
                    upiCancelRequested = true;
                    cancelUPIRequest();
                }
            }
        });
        btnOpenUpiApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(upiChooser);
            }
        });
        mBottomSheetDialog.show();
        if (!was_transaction_pending) {
            sendUpiRequest();
        }


    }

    /**
     * Safe to call with no sheet or a closed one; many failure and result paths call it without
     * checking.
     */
    public void dismissUpiBottomSheet() {
        if (mBottomSheetDialog != null) {
            if (mBottomSheetDialog.isShowing()) {
                mBottomSheetDialog.dismiss();
            }
        }
    }


    /**
     * Polls the status every 3000 ms with no initial delay, so checks run at 0, 3, 6 seconds and
     * so on. Timer threads cannot touch the UI, so each tick posts to the main handler, which
     * starts a PerformBackgroundTask.
     */
    public void initiateCheckStatusTask() {
        checkStatusTask = new TimerTask() {
            public void run() {
                mainHandler.post(new Runnable() {
                    public void run() {
                        new PerformBackgroundTask().execute();
                    }
                });
            }
        };
        statusTimer.scheduleAtFixedRate(checkStatusTask, 0, 3000);
    }

    /**
     * Runs one status check per polling tick. checkUPITransactionStatus only enqueues the Retrofit
     * call, so the reply arrives on Retrofit's callback thread, not on this background thread.
     */
    public class PerformBackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... params) {
            checkUPITransactionStatus();
            return null;
        }
    }

    /**
     * Back always ends the flow as back_pressed, whatever the transaction state; setCancelResult
     * already calls finish.
     */
    @Override
    public void onBackPressed() {
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Returns back_pressed with continue_same_txn and RESULT_CANCELED, and marks the status
     * completed.
     */
    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("result", "back_pressed");
        intent.putExtra("continue_same_txn", do_continue_same_trxn);
        trxn_status = "completed";
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Redraws the amount summary from PayAmountHelper. With discounts enabled and a coupon
     * applied, it shows the initial amount, the coupon line, the discounted amount, the discounted
     * convenience fee and the coupon total labelled "Transaction Amount". Otherwise it shows the
     * plain amount and convenience fee. Any exception leaves the views as they were.
     */
    private void setBasicInfo() {
        try {
            String paymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
            String initial_amount = paymentAmount;
            String convFee = "0.0";
            String couponName = "";
            // The applied discount type is read even when no coupon is applied; the text is only
            // visible on the applied-coupon row.
            String couponType = " (" + payinfoHandler.getAppliedDiscountType() + ")";
            String couponDiscount = "0.0";
            String payableCouponAmount = "0.0";
            String convenienceCouponAmount = "0.0";
            String total_amount = paymentAmount;
            String payable_label = " Payable Amount";


            if (is_discount_enabled) {
                linearDiscountCodeHolder.setVisibility(View.VISIBLE);
                tvAvailableCodesCount.setText(discount_list.size() + " discount code available");

                if (payinfoHandler.getIsDiscountCouponApplied()) {
                    linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                    linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                    linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                    linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                    // With a coupon applied, the top line shows the pre-discount amount, while the
                    // total comes from the discounted amount for the discount mode.
                    initial_amount = pamtHelper.getInitialPaymentAmountStr();
                    couponName = payinfoHandler.getAppliedDiscountCouponCode() +" Applied";
                    couponDiscount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                    payableCouponAmount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                    total_amount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                    convenienceCouponAmount = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                    payable_label = "Transaction Amount";
                } else {
                    linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                    linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                    linearDiscountedAmountHolder.setVisibility(View.GONE);
                    linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                    total_amount = pamtHelper.getPaymentAmountStr(mode_selected);

                    // The plain convenience fee is shown only without a coupon; with a coupon it
                    // stays "0.0", so its header is hidden and the discounted fee line is used
                    // instead.
                    convFee = pamtHelper.getConvenienceFeeStr(mode_selected);

                }

            } else {
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearDiscountCodeHolder.setVisibility(View.GONE);
                viewDiscountDivider.setVisibility(View.GONE);
                total_amount = pamtHelper.getPaymentAmountStr(mode_selected);
                convFee = pamtHelper.getConvenienceFeeStr(mode_selected);

            }
            tv_initial_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + initial_amount);
            // The comparison is on text, so only exactly "0.0" hides the fee line; for example
            // "10.0" shows it with the rupees string and a "( Convenience fee )" suffix.
            if ("0.0".equals(convFee)) {
                tv_conv_fee_header.setVisibility(View.GONE);
            } else {
                tv_conv_fee_header.setVisibility(View.VISIBLE);
                tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) + " " + convFee + " ( Convenience fee )");

            }

            tvAppliedDiscountCode.setText(couponName);
            tvAppliedDiscountType.setText(couponType);
            tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + couponDiscount);

            // A zero discounted fee hides both the fee text and its row, even if the
            // applied-coupon branch had shown the row.
            if ("0.0".equals(convenienceCouponAmount)) {
                tvConvFeeWithDiscount.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
            } else {
                tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
                tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + convenienceCouponAmount);
            }

            tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + payableCouponAmount);
            tv_total_amount_payable.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + total_amount);

            tvAmtPayablelabel.setText(payable_label);
        } catch (Exception e) {

        }

    }


    /**
     * Handles each timer broadcast. Broadcasts can arrive before the menu exists, so the timer
     * item is looked up only once create_options_menu_flag is 1. An expiry shows "Session Expired"
     * and may end the flow; otherwise the title shows the remaining time.
     */
    private void updateRemainingTime(boolean is_session_expired) {

        MenuItem timer_item = null;
        if (create_options_menu_flag == 1) {
            timer_item = pwe_net_bank_menu.findItem(R.id.menu_txn_session_time);
        }
        final MenuItem timer_item_to_pass = timer_item;


        if (is_session_expired) {
            if (create_options_menu_flag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer_item_to_pass.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();

        } else {
            // Both parts are zero-padded to two digits, so 4 minutes and 7 seconds display as "
            // 04:07 ".
            final String timer_min = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String timer_sec = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (create_options_menu_flag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer_item_to_pass.setTitle(" " + timer_min + ":" + timer_sec + " ");
                    }
                });
            }
        }
    }

    /**
     * Ends the flow right away only while the screen is in the foreground. When minimized,
     * onResume ends it once txnTimeOutHandler reports the session expired.
     */
    public void showSessionTimeOut() {
        if (!txnTimeOutHandler.IsMinimize()) {
            setTimoutResult();
        }
    }

    /**
     * Finishes with txn_session_timeout, an error JSON and result code 0.
     */
    public void setTimoutResult() {
        JSONObject object = new JSONObject();
        try {
            object.put("error", "Transaction timeout.");
            object.put("error_msg", PWEStaticDataModel.ERROR_DESC_STR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", object.toString(), 0);
    }

    /**
     * Re-opens the submit gate, since a request in flight may have been dropped while paused. If
     * the session expired while minimized, the flow ends with a timeout result.
     */
    @Override
    public void onResume() {
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeOutHandler.setIsMinimize(false);
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            setTimoutResult();
        }
        super.onResume();
    }

    /**
     * Saves the flow state as JSON for resumeUpiPayment, together with the last status. The key
     * names must match the ones read there, for example cancelAllowed is saved as allowCancel. Any
     * failure skips saving without error.
     */
    @Override
    public void onPause() {
        txnTimeOutHandler.setIsMinimize(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("was_transaction_pending", was_transaction_pending);
            jsonObject.put("open_payment_option", open_payment_option);
            jsonObject.put("was_gpay_started", was_gpay_started);
            jsonObject.put("was_gpay_started", was_gpay_started);
            jsonObject.put("is_selected_upi_qr", is_selected_upi_qr);
            jsonObject.put("selected_upi_username", selected_upi_username);
            jsonObject.put("selected_upi_psp", selected_upi_psp);
            jsonObject.put("upi_request_message", upi_request_message);
            jsonObject.put("allowCancel", cancelAllowed);
            jsonObject.put("selectedCouponIdList", selected_coupon_id_list);
            jsonObject.put("upiVA", upiVA);
            jsonObject.put("selectable_upi_option", selectable_upi_option);
            jsonObject.put("mode_selected", mode_selected);
            jsonObject.put("is_discount_enabled", is_discount_enabled);
            jsonObject.put("mode_selected_for_discount", mode_selected_for_discount);
            jsonObject.put("is_discount_applied", payinfoHandler.getIsDiscountCouponApplied());
            jsonObject.put("discount_details", payinfoHandler.getDiscountedCouponDetails());
            jsonObject.put("discount_code", payinfoHandler.getAppliedDiscountCouponCode());
            jsonObject.put("discount_type", payinfoHandler.getAppliedDiscountType());

            payinfoHandler.setPweUpiSaveState(jsonObject.toString());
            payinfoHandler.setPweLastTransactionStatus(trxn_status);


        } catch (Exception e) {

        }
        super.onPause();
    }

    /**
     * Restores the snapshot saved by onPause. If it is missing a key or is not valid JSON, the
     * exception is swallowed and the state set up in onCreate stands. A complete resume also
     * restores the applied coupon and rebuilds the option grid and amounts. A pending transaction
     * then resumes status checks, and a collect request also gets its sheet back.
     */
    private void resumeUpiPayment(String mode) {
        try {
            txnTimeOutHandler.setIsMinimize(false);
            // An expiry reported while the app was away ends the flow before any state is
            // restored.
            if (txnTimeOutHandler.IsTxnSessionExpire()) {
                setTimoutResult();
            }
            String saveState = payinfoHandler.getPweUpiSaveState();
            trxn_status = payinfoHandler.getPweLastTransactionStatus();
            JSONObject recieverObject = new JSONObject(saveState);
            open_payment_option = recieverObject.getBoolean("open_payment_option");
            was_transaction_pending = recieverObject.getBoolean("was_transaction_pending");
            was_gpay_started = recieverObject.getBoolean("was_gpay_started");
            is_selected_upi_qr = recieverObject.getBoolean("is_selected_upi_qr");
            selected_upi_username = recieverObject.getString("selected_upi_username");
            selected_upi_psp = recieverObject.getString("selected_upi_psp");
            upi_request_message = recieverObject.getString("upi_request_message");
            cancelAllowed = recieverObject.getBoolean("allowCancel");
            upiVA = recieverObject.getString("upiVA");
            selected_coupon_id_list = recieverObject.getString("selectedCouponIdList");
            selectable_upi_option = recieverObject.getString("selectable_upi_option");
            mode_selected = recieverObject.getString("mode_selected");
            is_discount_enabled = recieverObject.getBoolean("is_discount_enabled");
            mode_selected_for_discount = recieverObject.getString("mode_selected_for_discount");

            boolean is_discount_applied = recieverObject.getBoolean("is_discount_applied");
            String discount_details = recieverObject.getString("discount_details");
            String discount_code = recieverObject.getString("discount_code");
            String discount_type = recieverObject.getString("discount_type");

            // Only a complete resume reapplies the saved coupon and redraws the grid with the
            // restored selectable option.
            if (mode.equals("COMPLETE_RESUME")) {
                pamtHelper.resetAppliedCouponFlag(is_discount_applied, discount_details, discount_code, discount_type);
                initializeUpiOptionAdapter();
                setBasicInfo();
            }



            if (was_transaction_pending) {
                // A pending collect request reopens the sheet in its waiting state. openBottomUPI
                // does not resend because was_transaction_pending is already true. The address is
                // restored into the free-text fields, and the PSP spinner is hidden.
                if (!was_gpay_started && !is_selected_upi_qr) {

                    openBottomUPI();
                    LinearUpiAddressHolder.setVisibility(View.VISIBLE);
                    editPsp.setVisibility(View.VISIBLE);
                    spinnerPsp.setVisibility(View.GONE);
                    etUPIAddress.setText(selected_upi_username);
                    editPsp.setText(selected_upi_psp);
                    ivSendRequest.setVisibility(View.GONE);
                    progressUpiLoader.setVisibility(View.VISIBLE);
                    tv_upi_req_text.setText(upi_request_message);
                    cancelAllowed = true;
                }
                // GPay and QR transactions are only polled; their screens are not rebuilt.
                checkUPITransactionStatus();
            } else {
                // Nothing was pending, so Proceed is enabled again.
                open_payment_option = true;
            }
        }catch (Exception e){

        }


    }


}
