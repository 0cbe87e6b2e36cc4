/*
 * Shows a searchable list of cash-card wallets built from stored bank code data, lets the user
 * pick one and optionally apply a discount code, then starts PWEProcessPaymentActivity with
 * request code 100 and passes its result back to the caller. Cancelling can first collect a
 * reason, then posts a cancel request through Retrofit to the REST base chosen by payment mode and
 * returns "user_cancelled" with the server's reply. A receiver on "pwe_timer_broad_cast" shows the
 * remaining session time in the menu and ends the screen with a timeout result when told the
 * session expired. Static fields such as trxn_status, cancellation_reason and retry_cancel_count
 * are shared by every instance, and trxn_status is stored on pause and destroy so a re-created
 * screen can fail a transaction left "pending".
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEBankCodeHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.WalletListAdapter;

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
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CashCardWalletDataModel;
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
import listeners.DiscountCodeListener;
import listeners.PWEWalletListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One onClick handles every registered button by comparing view ids, and all fields are public, so
 * other code may read or change them.
 */
public class PWEWalletActivity extends AppCompatActivity implements View.OnClickListener {

    public ListView listviewWalletType;
    public EditText edit_text_search_cash_card;
    public WalletListAdapter walletListAdapter;
    /**
     * Filled once by prepareCashCardNames with the "Cash Card" entries only; the same list is
     * handed to WalletListAdapter, which filters it for the search box.
     */
    public ArrayList<CashCardWalletDataModel> cash_card_names = new ArrayList<>();
    public MerchentPaymentInfoHandler payinfoHandler;

    public LinearLayout linearLayoutRoot;
    public Button buttonProceedForPayment;
    public TextView tv_initial_amount_to_pay;
    public TextView tv_total_amount_payable;


    /**
     * Request values copied into the intent extras by sendWalletPaymentRequest; access_key,
     * paymentoption, bankname, userAgent, device and ismobile are filled when a wallet is
     * selected.
     */
    public String access_key = null;
    public String paymentoption = null;

    public String bankname = null;
    public String card_num = null;
    public String name_on_card = null;
    public String cardType = null;

    public String exp_date = null;
    public String selected_coupon = null;
    public String otherbankname = null;
    public String cvv = null;
    public String userAgent = null;
    public String device = null;
    public int ismobile = 1;

    public LinearLayoutManager layoutManager_c_rasons;
    public RecyclerView recyclerView_cancellationReason;
    public Button buttonUserFail;
    public List<CancellationReasonModel> crList = new ArrayList<>();
    public Button buttonContinue;
    public Button buttonAbort;
    public LinearLayout cancellationReasonHolder;
    public LinearLayout walletViewHolder;
    /**
     * Static, so it is reset to "" in onCreate; it is set by picking a reason or from the
     * other-reason text and sent with the cancel request.
     */
    public static String cancellation_reason = "";
    public EditText editOtherCancelReason;
    public LinearLayout otherReasonTextHolder;
    public CancellationReasonAdapter cancellation_reason_adapter;

    /**
     * Set to 1 just before sendUserCancelRequest, which sends it as the cancel status.
     */
    public static int status_cancel;
    /**
     * Read from the stored last status in onCreate, set to "completed" whenever a result is
     * returned, and stored again in onPause and onDestroy.
     */
    public static String trxn_status = "";
    /**
     * Becomes 1 when the payment screen reports "invalid_input_data"; it is returned as
     * "continue_same_txn" when the user backs out.
     */
    public static int do_continue_same_trxn = 0;

    public Menu pwe_net_bank_menu;
    public Dialog pwe_progress_loader;

    public PWECustomComponentHelper pwe_custom_component_helper;
    /**
     * Becomes 1 once the menu exists; updateRemainingTime checks it before touching
     * pwe_net_bank_menu, which is null until then.
     */
    public int create_options_menu_flag = 0;
    public TextView tv_conv_fee_header;
    public TextView tv_internet_label;

    public LinearLayout linear_test_env_notif_holder;

    public TextView tvAmtPayablelabel;

    //------------------------------- discount code views
    public LinearLayout linearAppliedDiscountCodeHolder;
    public LinearLayout linearApplyDiscountCodeHolder;
    public View viewDiscountDivider;
    public TextView tvAvailableCodesCount;
    public TextView tvAppliedDiscountCode;
    public TextView tvAppliedDiscountType;
    public ImageView ivShowDiscountCodePopup;
    public TextView tvDiscountAmount;
    public ImageView imageDiscountIcon;
    public ImageView imageDiscountIcon2;
    public ImageView buttonResetAppliedDiscount;
    public LinearLayout linearDiscountCodeHolder;
    public LinearLayout linearDiscountCodeParentHolder;
    public TextView tvDiscountedAmount;
    public TextView tvConvFeeWithDiscount;
    public LinearLayout linearDiscountedAmountHolder;
    public LinearLayout linearConvFeeWithDiscountHolder;

    /**
     * Mode keys passed to the discount and amount helpers; the discount key matches the
     * "cashcardview" payment option sent with the request.
     */
    public String mode_selected_for_discount = "cashcardview";
    public String mode_selected = "cashcard";
    public PayAmountHelper pamtHelper;
    public PWEGeneralHelper generalHelper;

    public PWEtxnTimoutPreference txnTimeOutHandler;
    public BroadcastReceiver timerBroadCastReciever;

    /**
     * Chosen in onCreate from the payment mode and used as the Retrofit base for the cancel
     * request.
     */
    public String baseUrl = "";

    /**
     * One-shot guard for the proceed button: cleared when the payment screen is started, set back
     * to true in onResume and whenever there is no internet.
     */
    public boolean open_payment_option = true;

    /**
     * True when the stored wallet initialized flag was still set at creation, meaning an earlier
     * instance set it and onDestroy did not clear it.
     */
    public boolean is_reinitialized = false;

    /**
     * Stays null until a wallet is tapped while online; validateCashCardId and validateCardNumber
     * both refuse to go on while it is null.
     */
    public String selectedCashCardId = null;
    /**
     * Copied from the handler in configureCancellationReason; 1 makes the cancel button open the
     * reason panel instead of the confirmation dialog.
     */
    public int cancel_rsn_en_flag;
    /**
     * True while the last reason in crList, the free-text one, is selected.
     */
    public boolean is_other_reason_flag;
    public PWEDiscountCodeHelper discountCodeHelper;
    /**
     * Bank code of the selected wallet, sent as the "bankCode" extra and given to the discount
     * helper.
     */
    public String selected_bank_code = "";

    /**
     * Counts failed cancel requests; reset in onCreate and when it reaches 2 in
     * retryCancelRequest.
     */
    public static int retry_cancel_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwewallet);

        // The loader must exist before sendUserCancelRequest can show it.
        pwe_custom_component_helper = new PWECustomComponentHelper(PWEWalletActivity.this);
        pwe_progress_loader = pwe_custom_component_helper.getPWELoader(PWEWalletActivity.this,
                PWEStaticDataModel.PWE_LOADER_STYLE);

        payinfoHandler = new MerchentPaymentInfoHandler(PWEWalletActivity.this);
        // Read before the initialized flag is written, so resumeWalletPayment sees the status the
        // previous instance stored.
        trxn_status = payinfoHandler.getPweLastTransactionStatus();

        if (payinfoHandler.getWALLETInitializedFlag())
            is_reinitialized = true;

        // Cleared again in onDestroy; if this screen ends without onDestroy, the next onCreate
        // finds it still set.
        payinfoHandler.setWALLETInitializedFlag(true);

        pamtHelper = new PayAmountHelper(PWEWalletActivity.this);
        discountCodeHelper = new PWEDiscountCodeHelper(PWEWalletActivity.this, mode_selected_for_discount, mode_selected);
        generalHelper = new PWEGeneralHelper(PWEWalletActivity.this);


        // Both flags are cleared before onResume reads IsTxnSessionExpire, so a fresh screen
        // starts neither expired nor minimized.
        txnTimeOutHandler = new PWEtxnTimoutPreference(PWEWalletActivity.this);
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        txnTimeOutHandler.setIsMinimize(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        generalHelper.setPWEActionBarTitle();

        // Both bases end with "/webservice/"; Retrofit needs a base URL that ends with a slash.
        if (payinfoHandler.getPaymentMode().equals("test"))
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        else
            baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";

        open_payment_option = true;

        // Must be set before any discount validation, since validateApplyDiscountCode rejects an
        // empty txn_id.
        txn_id = payinfoHandler.getMerchantTxnId();
        // Lets the discount helper refresh the amounts through setBasicInfo and validate a typed
        // code through validateApplyDiscountCode.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCodeDataModel, int position) {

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

        // Any coupon left applied by an earlier screen is cleared, so every new screen starts from
        // the undiscounted amounts.
        is_discount_enabled = false;
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        // The list size is shown as the available count and an empty list blocks the discount
        // sheet in validateCardNumber.
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);

        // Set to 1 again in onPause.
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";

        // Must run before configureCancellationReason and setBasicInfo, because both write to
        // views that initViews looks up; it also builds walletListAdapter, which searchCashCards
        // needs.
        initViews();

        configureCancellationReason();

        retry_cancel_count = 0;
        do_continue_same_trxn = 0;


        // Passed through unchanged to the payment screen as the same extra.
        selectedCouponIdList = getIntent().getStringArrayListExtra("selectedCouponIdList");


        setBasicInfo();
        searchCashCards();


        // Each tick carries "is_session_expired", read as false when absent.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean is_session_expired = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(is_session_expired);
            }
        };

        // From API 33 the export flag can be given; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs last, after the receiver is registered, because it may finish the screen at once.
        if (is_reinitialized)
            resumeWalletPayment();

    }

    // Fails a still pending transaction when this screen is initialized again

    private void resumeWalletPayment() {

        // Only a stored status of exactly "pending" ends the screen with "error_noretry" and
        // RESULT_CANCELED; any other status leaves the wallet list open.
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (trxn_status.equals("pending")) {
            JSONObject pwe_response = new JSONObject();
            try {
                pwe_response.put("error", "Transaction failed.");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            sendResponseToMerchant("error_noretry", pwe_response.toString(), RESULT_CANCELED);
        }

    }


    private void initViews() {
        tv_internet_label = findViewById(R.id.no_internet_text);
        tv_conv_fee_header = findViewById(R.id.txt_conv_fee);

        buttonProceedForPayment = (Button) findViewById(R.id.button_proceed_for_payment);
        buttonProceedForPayment.setOnClickListener(this);

        listviewWalletType = (ListView) findViewById(R.id.list_cash_card);

        edit_text_search_cash_card = (EditText) findViewById(R.id.edit_searchview_cash_card);

        // The search box starts unfocusable so it does not take focus on entry; the first touch
        // makes it focusable, and returning false lets the normal touch handling then focus it.
        edit_text_search_cash_card.setFocusable(false);
        edit_text_search_cash_card.clearFocus();
        edit_text_search_cash_card.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edit_text_search_cash_card.setFocusableInTouchMode(true);
                return false;
            }
        });

        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_total_amount_payable = findViewById(R.id.text_total_payment_amount);

        linearLayoutRoot = (LinearLayout) findViewById(R.id.linear_root_wallet);


        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);


        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        // Hidden for the whole life of this screen; it gets no click listener here.
        buttonUserFail.setVisibility(View.GONE);

        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);

        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);

        cancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        walletViewHolder = (LinearLayout) findViewById(R.id.linear_wallet_view_holder);

        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        otherReasonTextHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // Shown only when the last cancellation reason is selected.
        otherReasonTextHolder.setVisibility(View.GONE);


        linearAppliedDiscountCodeHolder = findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = findViewById(R.id.linear_apply_discount_holder_n);
        // The apply holder and the forward icon both lead to the discount check in onClick.
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);

        tvAppliedDiscountCode = findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = findViewById(R.id.text_applied_discount_type);

        tvDiscountAmount = findViewById(R.id.text_discount_amount);

        buttonResetAppliedDiscount = findViewById(R.id.btn_reset_applied_discount_code_n);

        buttonResetAppliedDiscount.setOnClickListener(this);


        // Each call hands the default icon's resource name and id to the cache manager together
        // with the view that shows it.
        PWECacheImageManager.saveDefaultIconIntoCache(PWEWalletActivity.this,
                getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),
                PWEStaticDataModel.PWEDefaultCloseIcon,
                buttonResetAppliedDiscount);

        PWECacheImageManager.saveDefaultIconIntoCache(PWEWalletActivity.this,
                getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),
                PWEStaticDataModel.PWEDefaultForwardIcon,
                ivShowDiscountCodePopup);


        imageDiscountIcon = findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = findViewById(R.id.img_discount_icon2);

        PWECacheImageManager.saveDefaultIconIntoCache(PWEWalletActivity.this,
                getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
                PWEStaticDataModel.PWEDefaultDiscountIcon,
                imageDiscountIcon);

        PWECacheImageManager.saveDefaultIconIntoCache(PWEWalletActivity.this,
                getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),
                PWEStaticDataModel.PWEDefaultDiscountIcon,
                imageDiscountIcon2);


        linearDiscountCodeHolder = findViewById(R.id.linear_discount_code_holder);
        linearDiscountCodeParentHolder = findViewById(R.id.linear_discount_code_parent_holder);

        tvDiscountedAmount = findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = findViewById(R.id.text_discounted_conv_fee);

        linearDiscountedAmountHolder = findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = findViewById(R.id.linear_discounted_conv_fee_holder);


        tvAmtPayablelabel = findViewById(R.id.text_amt_payable_label);


        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        // The test banner appears only when the payment mode is exactly "test".
        if (payinfoHandler.getPaymentMode().equals("test"))
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        else
            linear_test_env_notif_holder.setVisibility(View.GONE);

        buttonUserCancell = findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);


        // The list must be filled before the adapter is built from it.
        prepareCashCardNames();
        setCashCardListAdapter();

    }


    public String discount_code = "";
    public String txn_id = "";
    public String bin_number = "";
    public String bank_wallet_name = "";


    public boolean is_discount_available = false;
    public boolean is_discount_enabled = false;
    public String discount_validation_error = "";

    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    public Button buttonUserCancell;
    public ArrayList<String> selectedCouponIdList;


    private void configureCancellationReason() {

        // The reason list and its adapter are built only when the handler returns 1; otherwise
        // crList stays empty and cancel goes straight to the dialog.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();

        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    private void prepareCashCardNames() {

        // Expected to be a JSON array string; each entry needs category, bank_name, image, bank_id
        // and bank_code.
        String bank_codes_data = new PWEBankCodeHandler(PWEWalletActivity.this).getBankCodeString();

        try {

            JSONArray bankCodeArray = new JSONArray(bank_codes_data);

            for (int index = 0; index < bankCodeArray.length(); index++) {

                JSONObject bank_detail_object = bankCodeArray.getJSONObject(index);

                // Entries of any other category are skipped, and the kept ones keep their order
                // from the array.
                if (bank_detail_object.getString("category").equals("Cash Card")) {

                    String bank_name = bank_detail_object.getString("bank_name");
                    String bank_url = bank_detail_object.getString("image");
                    String cash_card_id = bank_detail_object.getString("bank_id");

                    String code = bank_detail_object.getString("bank_code");

                    int defaultCardIcon = PWEStaticDataModel.PWEDefaultWalletIcon;

                    // Keeps the last path segment: "a/b/icon.png" gives "icon.png", and a value
                    // with no slash is kept whole.
                    String[] bank_image_path_parts = bank_detail_object.getString("image").split("/");
                    String bank_image_file_name = bank_image_path_parts[bank_image_path_parts.length - 1];

                    CashCardWalletDataModel item = new CashCardWalletDataModel(bank_name,
                            cash_card_id,
                            bank_url,
                            defaultCardIcon,
                            code,
                            bank_image_file_name,
                            false);

                    cash_card_names.add(item);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void sendWalletPaymentRequest(String access_key, String paymentoption,
                                          String bankname, String card_num,
                                          String name_on_card, String cardType,
                                          String exp_date, String selected_coupon,
                                          String otherbankname, String cvv,
                                          String useragent, String device, int ismobile) {

        // The wallet flow has no saved card, so the saved-card extras are empty strings.
        Intent intent = new Intent(PWEWalletActivity.this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key", access_key);
        intent.putExtra("paymentoption", paymentoption);
        intent.putExtra("bankname", bankname);
        intent.putExtra("card_num", card_num);
        intent.putExtra("name_on_card", name_on_card);
        intent.putExtra("cardType", cardType);
        intent.putExtra("exp_date", exp_date);
        intent.putExtra("selected_coupon", selected_coupon);
        intent.putExtra("otherbankname", otherbankname);
        intent.putExtra("cvv", cvv);
        intent.putExtra("userAgent", useragent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", ismobile);

        intent.putExtra("flag_save_card", "");
        intent.putExtra("saved_card_cvv", "");
        intent.putExtra("card_id", "");
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        intent.putExtra("bankCode", selected_bank_code);
        // onActivityResult acts only on request code 100.
        startActivityForResult(intent, 100);

    }


    /**
     * Fills the amount views from pamtHelper and shows or hides the discount rows; it is called on
     * create, after a wallet tap, after a coupon reset and by the discount helper.
     */
    private void setBasicInfo() {

        String org_conv_fee = null;
        String discountAmount = "0.0";
        String discount_convenience_fees = "0.0";
        String discountPayAmount = "0.0";
        String final_payment_amount = null;
        String amount_payable_label = " Payable Amount";
        boolean is_coupon_applied = false;
        // Without a coupon this is the payment amount for the mode; with a coupon it is replaced
        // by the initial amount.
        String card_type = pamtHelper.getPaymentAmountStr(mode_selected);
        String discountCodeType = "";

        // Built even without a coupon, giving text like " (flat)" from whatever type the handler
        // stores.
        discountCodeType = " (" + payinfoHandler.getAppliedDiscountType() + ")";

        String applied_discount_code = "";

        if (is_discount_enabled) {

            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            linearDiscountCodeParentHolder.setVisibility(View.VISIBLE);

            // For a list of 3 this reads "3 discount code available".
            tvAvailableCodesCount.setText(discount_list.size()
                    + " discount code available");


            // With a coupon the amount, fee and payable values all come from the discounted
            // getters and the label becomes "Transaction Amount".
            if (payinfoHandler.getIsDiscountCouponApplied()) {

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                card_type = pamtHelper.getInitialPaymentAmountStr();
                applied_discount_code = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";


                discountAmount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discountPayAmount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);

                final_payment_amount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);

                discount_convenience_fees = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);

                amount_payable_label = "Transaction Amount";
                // "0.0" hides the plain fee line, because the discounted fee has its own row.
                org_conv_fee = "0.0";
                is_coupon_applied = true;

            } else {

                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
            }
        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeParentHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);

        }

        // without an applied coupon the plain amounts are shown
        if (!is_coupon_applied) {
            // Only reached without a coupon, including when discounts are disabled.
            final_payment_amount = pamtHelper.getPaymentAmountStr(mode_selected);
            org_conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
        }

        tv_initial_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + card_type);

        TextView tv_conv_fee = tv_conv_fee_header;

        // A plain string compare: only exactly "0.0" hides the fee, so "0" or "0.00" would still
        // show it.
        if ("0.0".equals(org_conv_fee))
            tv_conv_fee.setVisibility(View.GONE);
        else {

            tv_conv_fee.setVisibility(View.VISIBLE);
            tv_conv_fee.setText(getApplicationContext().getString(R.string.rupees) + " " +
                    org_conv_fee + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(applied_discount_code);
        tvAppliedDiscountType.setText(discountCodeType);
        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " +
                discountAmount);


        // The discounted fee stays "0.0" unless a coupon is applied, so without one this row is
        // always hidden.
        if ("0.0".equals(discount_convenience_fees)) {
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " +
                    discount_convenience_fees);
        }

        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " +
                discountPayAmount);
        // Shows the discounted total with a coupon and the plain payment amount without one.
        tv_total_amount_payable.setText(" " + getApplicationContext().getString(R.string.rupees) + " " +
                final_payment_amount);
        tvAmtPayablelabel.setText(amount_payable_label);

    }


    /**
     * Runs every check and keeps the last failing message, so an empty code with a coupon already
     * applied reports "Remove existing discount code"; the result carries status, bin_number,
     * bank_wallet_name, an empty card_id and the message.
     */
    public JSONObject validateApplyDiscountCode(String discount_code) {

        JSONObject validation_response = new JSONObject();
        boolean status = true;
        discount_validation_error = "";

        try {

            // After trimming, a code of only spaces becomes empty and fails the first check.
            discount_code = discount_code.trim();

            if (discount_code == null || discount_code.isEmpty() || discount_code.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                status = false;
            }

            if (payinfoHandler.getIsDiscountCouponApplied()) {       // if existing discount applied then remove it first
                discount_validation_error = "Remove existing discount code";
                status = false;
            }

            // txn_id comes from the merchant transaction id read in onCreate.
            if (txn_id == null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                status = false;
            }

            validation_response.put("status", status);
            validation_response.put("bin_number", bin_number);
            validation_response.put("bank_wallet_name", bank_wallet_name);
            validation_response.put("card_id", "");
            validation_response.put("error_message", discount_validation_error);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return validation_response;

    }


    private void setCashCardListAdapter() {
        // The adapter wraps the same cash_card_names list that the search filters.
        walletListAdapter = new WalletListAdapter(this, cash_card_names);
        listviewWalletType.setAdapter(walletListAdapter);
        // The list is sized to all its rows right after the adapter is set.
        setListViewHeightBasedOnChildren(listviewWalletType);

        // One detector is made here and reused for every wallet tap.
        final ConnectionDetector connectionDetector = new ConnectionDetector(PWEWalletActivity.this);


        walletListAdapter.setPWEWalletListener(new PWEWalletListener() {
            @Override
            public void selectWallet(CashCardWalletDataModel selected_wallet, int selected_position) {

                // With internet the pick resets any applied coupon, because the discount depends
                // on the bank code; without it nothing changes and an earlier pick is kept.
                if (connectionDetector.isConnectingToInternet()) {

                    selectedCashCardId = selected_wallet.cash_card_id;

                    pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                    setBasicInfo();

                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "cashcardview";
                    bankname = selectedCashCardId;
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    // The helper needs the bank code before a discount code can be applied to this
                    // wallet.
                    selected_bank_code = selected_wallet.bank_code;     // set bank code for discount code apply

                    discountCodeHelper.setBankCode(selected_bank_code);


                } else {
                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }

            }
        });

    }


    /**
     * Shows a toast and returns false while no wallet has been picked.
     */
    private boolean validateCashCardId() {

        boolean status = true;

        if (selectedCashCardId == null) {
            status = false;
            generalHelper.showPweToast("Please select wallet.");
        }

        return status;
    }


    // filters the wallet list as the user types


    private void searchCashCards() {
        edit_text_search_cash_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

                // Each edit filters the list and re-measures it, since its height is fixed to the
                // shown rows.
                String text = editable.toString();
                walletListAdapter.filter(text);
                setListViewHeightBasedOnChildren(listviewWalletType);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });

    }

    /**
     * Sets the ListView height to the sum of all row heights plus one divider per row; for 3 rows
     * of 60 px and a 2 px divider it becomes 180 + 6 = 186.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // An UNSPECIFIED spec built from the current width lets each row measure to its natural
        // size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // One row view is reused as the convertView for the next, so only one view is made for
            // the measuring.
            view = listAdapter.getView(i, view, listView);
            // Only the first row gets layout params, and the reused view keeps them for the rows
            // after it.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.MATCH_PARENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Returns RESULT_CANCELED with "back_pressed" and the continue flag, then finishes.
     */
    private void setCancelResult() {

        Intent intent = new Intent();
        intent.putExtra("result", "back_pressed");
        intent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, intent);
        finish();
    }


    private void sendResponseToMerchant(String result, String payment_response, int response_code) {
        // Marking the status "completed" means onPause and onDestroy store it, so a re-created
        // screen does not treat this transaction as pending.
        trxn_status = "completed";

        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", payment_response);
        setResult(response_code, intent);
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // "invalid_input_data" keeps this screen open and sets the continue flag; any other result
        // is passed back unchanged and the screen finishes.
        if (requestCode == 100) {

            try {

                if (data.getStringExtra("result").equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    trxn_status = "completed";
                    setResult(resultCode, data);
                    finish();

                }

            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set and the screen finishing before the default back handling runs.
        setCancelResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Cancel opens the reason panel when reasons are enabled, otherwise the confirmation
        // dialog.
        if (view.getId() == R.id.button_cancel_trxn) {

            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);
            } else
                showUserCancelDialog();

        }

        // Continue hides the reason panel and shows the wallet list again.
        if (view.getId() == R.id.btn_continue_txn) {


            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(true);
            }
        }

        // Abort from the reason panel goes to the confirmation dialog, whose OK first checks the
        // reason.
        if (view.getId() == R.id.btn_abort_txn) {

            showUserCancelDialog();

        }

        // The discount sheet opens only when a wallet is picked and codes exist; otherwise the
        // message from validateCardNumber is shown.
        if (view.getId() == R.id.image_apply_discount_forward ||
                view.getId() == R.id.text_applied_discount_code_n ||
                view.getId() == R.id.linear_apply_discount_holder_n) {

            JSONObject validation_response = validateCardNumber();

            try {
                if (validation_response.getBoolean("status")) {
                    discountCodeHelper.openBottomSheetApplyCoupon(PWEWalletActivity.this);
                } else {
                    generalHelper.showPweToast(validation_response.getString("error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Clears the coupon and redraws the plain amounts.
        if (view.getId() == R.id.btn_reset_applied_discount_code_n) {
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            setBasicInfo();
        }

        // Proceeding needs a picked wallet and internet, and open_payment_option lets only one
        // payment start until onResume sets it back.
        if (view.getId() == R.id.button_proceed_for_payment) {

            if (validateCashCardId()) {

                ConnectionDetector connectionDetector = new ConnectionDetector(PWEWalletActivity.this);

                if (connectionDetector.isConnectingToInternet()) {

                    if (open_payment_option) {
                        open_payment_option = false;


                        sendWalletPaymentRequest(access_key, paymentoption, bankname, card_num,
                                name_on_card, cardType, exp_date, selected_coupon, otherbankname, cvv,
                                userAgent, device, ismobile);


                    }
                } else {
                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }
            }
        }


    }

    @Override
    public void onResume() {
        // Returning from the payment screen resumes this one, which enables the proceed button
        // again.
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeOutHandler.setIsMinimize(false);

        // A session that expired while the app was minimized was not ended by showSessionTimeOut,
        // so it is ended here on return.
        if (txnTimeOutHandler.IsTxnSessionExpire())
            setTimoutResult();

        super.onResume();

    }

    @Override
    public void onPause() {
        // Stored so resumeWalletPayment in a later onCreate can see "pending".
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        PWEStaticDataModel.IS_APP_MINIMIZE = 1;
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();


    }

    @Override
    public void onDestroy() {
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        payinfoHandler.setAppSwipeFlag(false);
        // Clearing this makes the next onCreate start without is_reinitialized.
        payinfoHandler.setWALLETInitializedFlag(false);

        try {
            // A failure to unregister, such as a receiver never registered, is ignored.
            unregisterReceiver(timerBroadCastReciever);

        } catch (Exception e) {

        } catch (Error e) {

        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        // Kept so timer ticks can update the session time item.
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar home button acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Non-cancelable dialog; OK sends the cancel request only if validateCancellation passes, and
     * the dialog closes either way.
     */
    private void showUserCancelDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(PWEWalletActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (validateCancellation()) {
                    status_cancel = 1;
                    sendUserCancelRequest();
                }

                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * Builds a new Retrofit client on each call with a string converter and posts the access key,
     * status_cancel and cancellation_reason.
     */
    private void sendUserCancelRequest() {

        access_key = payinfoHandler.getMerchantAccessKey();
        pwe_progress_loader.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();


        RetroAPI retroAPI = retrofit.create(RetroAPI.class);
        Call<String> callUserCancel = retroAPI.userCancelRequest(access_key, status_cancel, cancellation_reason);


        callUserCancel.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (pwe_progress_loader != null)
                    pwe_progress_loader.dismiss();

                // First failure makes count 1 and offers a retry; second makes it 2, which shows
                // the failure dialog and resets it to 0.
                retry_cancel_count++;

                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (pwe_progress_loader != null)
                    pwe_progress_loader.dismiss();

                try {

                    // A null body throws here and only shows the retry toast, leaving the screen
                    // open.
                    String final_response = response.body().toString();

                    handleUserCancelResponse(final_response);

                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }

            }
        });
    }


    private void retryCancelRequest() {

        // Asks the user to retry; OK checks the reason again before resending.
        if (retry_cancel_count == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(PWEWalletActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    if (validateCancellation()) {
                        sendUserCancelRequest();
                    }

                    dialogInterface.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();


        }

        if (retry_cancel_count == 2) {

            // Reset before the dialog, so a later cancel starts counting again.
            retry_cancel_count = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(PWEWalletActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    JSONObject pwe_response = new JSONObject();
                    try {
                        pwe_response.put("error", "This transaction is dropped because weak internet connection.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ends the screen as "user_cancelled" with an error JSON as the payment
                    // response.
                    sendResponseToMerchant("user_cancelled", pwe_response.toString(), RESULT_CANCELED);

                    dialogInterface.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }


    /**
     * Passes the "final_response" string back; if the body is not such JSON, null is sent as the
     * payment response.
     */
    private void handleUserCancelResponse(String response) {

        String view_html = null;

        try {
            JSONObject final_response_objeject = new JSONObject(response);
            view_html = final_response_objeject.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", view_html, RESULT_CANCELED);
    }


    private void initCancelReasonAdapter() {

        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), PWEWalletActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);


        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cancellationReasonModel, boolean status, int position) {

                // Keeps exactly one reason selected by clearing every other row's flag.
                for (int index = 0; index < crList.size(); index++) {
                    CancellationReasonModel m = crList.get(index);
                    if (index == position) {
                        m.setSelected_flag(true);
                    } else {
                        m.setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();

                // The last row is the free-text reason, so its text is read from the edit box in
                // validateCancellation instead of from the model.
                if (position == crList.size() - 1) {     // check in last

                    otherReasonTextHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                } else {
                    otherReasonTextHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason = cancellationReasonModel.getReason();
                }


            }
        });
    }

    /**
     * true shows the wallet list and hides the reason panel; false does the reverse.
     */
    private void doContinueTransaction(boolean flag) {
        if (flag) {
            walletViewHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        } else {
            walletViewHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes at once when reasons are disabled; otherwise the free text or the picked reason must
     * be non-empty, so "" fails and a lone space passes.
     */
    public boolean validateCancellation() {

        boolean status = true;

        if (payinfoHandler.getIsCReasonEabled() == 1) {


            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();

                if (cancellation_reason == null ||
                        cancellation_reason.equals("") ||
                        cancellation_reason.isEmpty()) {

                    status = false;
                    editOtherCancelReason.setError("Please enter reason");

                }

            } else {

                if (cancellation_reason == null ||
                        cancellation_reason.equals("") ||
                        cancellation_reason.isEmpty()) {

                    status = false;
                    generalHelper.showPweToast("Please select cancellation reason.");

                }

            }

        }
        return status;
    }

    /**
     * Formats the stored minutes and seconds with "%02d", so 5 and 9 show " 05:09 ", and updates
     * the menu item only once the menu exists.
     */
    private void updateRemainingTime(boolean is_session_exipre) {

        MenuItem temp_item;

        if (create_options_menu_flag == 1) {
            final MenuItem item = pwe_net_bank_menu.findItem(R.id.menu_txn_session_time);
            temp_item = item;
        } else
            temp_item = null;

        final MenuItem item_menu = temp_item;
        if (is_session_exipre) {
            if (create_options_menu_flag == 1)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item_menu.setTitle("Session Expired");
                    }
                });

            // Called on expiry even when the menu was never created.
            showSessionTimeOut();
        } else {
            final String minute = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String second = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

            if (create_options_menu_flag == 1)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item_menu.setTitle(" " + minute + ":" + second + " ");
                    }
                });
        }
    }

    public void showSessionTimeOut() {
        // While minimized nothing is sent; onResume ends the screen when the user returns.
        if (!txnTimeOutHandler.IsMinimize())
            setTimoutResult();

    }

    public void setTimoutResult() {

        JSONObject pwe_response = new JSONObject();
        try {
            pwe_response.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned as "txn_session_timeout" with RESULT_CANCELED.
        sendResponseToMerchant("txn_session_timeout", pwe_response.toString(), RESULT_CANCELED);

    }

    /**
     * Checks only that a wallet is picked and that the discount list is not empty; the wallet
     * check comes first, so its message wins.
     */
    public JSONObject validateCardNumber() {

        JSONObject validation_response = new JSONObject();
        boolean status = true;
        String message = "";

        if (selectedCashCardId == null) {
            status = false;
            message = "Please select wallet before applying discount code";
        } else if (discount_list.size() < 1) {
            message = "Discount codes are not available for this payment mode";
            status = false;
        }
        try {
            validation_response.put("status", status);
            validation_response.put("error_message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return validation_response;
    }
}
