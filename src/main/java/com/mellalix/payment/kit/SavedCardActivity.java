/*
 * Shows the stored cards for the current payment, collects the CVV for the chosen card, lets a
 * discount coupon be applied, and then either hands the payment to PWEProcessPaymentActivity or
 * ends with a cancel, timeout or error result. Preference-backed handlers supply the amounts,
 * saved cards and flags. onCreate builds the views, parses the saved-card JSON into the adapter
 * and registers a receiver for timer broadcasts. Selecting a card, toggling the no-CVV box or
 * typing a CVV each call resetDiscounts, which clears any applied coupon and redraws the amounts
 * through setBasicInfo. Cancel requests and card deletions go to the web service through
 * asynchronous Retrofit callbacks, and every exit sets an Intent result and finishes.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.CardsAdapter;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardDataModel;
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
import java.util.List;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.CvvListener;
import listeners.DiscountCodeListener;
import listeners.KeyBoardListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This activity is used to show Saved Cards
 * Shows Transaction charging details
 * Allow to enter cvv number for selected saved card
 * Apply Discount Codes if available for payment mode
 * Proceed for payment for selected Card
 * Cancel and abort transaction
 */
public class SavedCardActivity extends AppCompatActivity implements View.OnClickListener {


    // shared preference
    public MerchentPaymentInfoHandler payinfoHandler;
    /**
     * Session-timer preferences. The minimize flag is set on pause and cleared on resume, and
     * onResume and showSessionTimeOut consult this handler before ending the transaction.
     */
    public PWEtxnTimoutPreference txnTimeOutHandler;

    // initialize layout Objects
    public LinearLayout saveCardViewHolder, cancellationReasonHolder;

    /**
     * Listens for pwe_timer_broad_cast. It is registered in onCreate and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver timerBroadCastReciever;

    public TextView tv_internet_label, tv_auto_debit_note, tv_initial_amount_to_pay, tv_total_amount_payable;

    /**
     * Holds the menu so timer updates can retitle the session-time item. create_options_menu_flag
     * becomes 1 once the menu is stored, and updateRemainingTime checks that flag before it
     * touches the menu.
     */
    public Menu pwe_pay_opt_menu;
    public int create_options_menu_flag = 0;

    /**
     * Merchant access key. It is read from payinfoHandler just before each payment or cancel
     * request.
     */
    public String access_key = "";

    // for Stored Cards
    public ArrayList<CardDataModel> cardDataList = new ArrayList<>();
    public RecyclerView recyclerView_Cards;
    public LinearLayoutManager layoutManager_cards, layoutManager_c_rasons;
    /**
     * Adapter over cardDataList. Both share the same list object, so removals in
     * handleDeleteCardResponse change what the adapter holds.
     */
    public CardsAdapter card_list_adapter;
    public boolean userCancelRequested;

    // selected saved card
    public LinearLayout linearNocardsLayout, linearSelectedSavedCardLayout, linear_test_env_notif_holder;
    public ImageView imgSelectedCardType;

    public TextView tvSelectedCard, tvSelectedCardLabel, tvCvvError, tv_conv_fee_header;
    public CheckBox checkDontHaveCVVSelectedCard;
    public EditText editCVVSelectedCard;
    // variables for selected card
    public String card_id = "", card_type = "", cvv = "";
    /**
     * Is 1 while a CVV is required for the selected card and 0 after the no-CVV box is checked. It
     * drives CVV validation and the iscvv request value.
     */
    public int is_cvv = 1;
    /**
     * onClick fills these request values before processPayment. exp_date, bankname and
     * otherbankname keep their initial defaults in this class.
     */
    public String saved_card = "", paymentoption = "", is_cvv_param = "", exp_date = "", selected_coupon = null, otherbankname = "", userAgent = "", device = "", bankname = "";
    public int ismobile = 1;
    public PayAmountHelper pamtHelper;
    /**
     * Coupon ids passed in by the launching Intent and forwarded to the payment screen. The value
     * is null if that extra was absent.
     */
    public ArrayList<String> selectedCouponIdList;

    // cancellation
    public EditText editOtherCancelReason;
    /**
     * Static, so all instances share one value. onCreate clears it, and the reason list or the
     * free-text box sets it before a cancel request.
     */
    public static String cancellation_reason = "";
    /**
     * Static status that is persisted on pause and on destroy. resumeSCPayment treats a stored
     * pending value as an unfinished payment, and the result paths set it to completed.
     */
    public static String trxn_status = "";
    /**
     * status_cancel is set to 1 on confirmation and is sent with the cancel request.
     * do_continue_same_trxn becomes 1 after the payment screen reports invalid_input_data, and it
     * is returned with the back-press result.
     */
    public static int status_cancel, do_continue_same_trxn;
    /**
     * Counts failed cancel requests. A count of 1 offers a retry, and a count of 2 ends the
     * transaction and resets the count to 0. onCreate also resets it.
     */
    public static int retry_cancel_count;
    /**
     * True when the last reason in the list is chosen. The reason is then read from
     * editOtherCancelReason at validation time.
     */
    public boolean is_other_reason_flag;
    public CancellationReasonAdapter cancellation_reason_adapter;
    public List<CancellationReasonModel> crList = new ArrayList<>();
    public RecyclerView recyclerView_cancellationReason;
    public LinearLayout otherReasonHolder;
    /**
     * Is 1 when cancellation reasons are enabled. This makes the cancel button open the reason
     * panel instead of the confirm dialog.
     */
    public int cancel_rsn_en_flag;

    // Discount Code
    public LinearLayout linearApplyDiscountCodeHolder, linearAppliedDiscountCodeHolder, linearDiscountCodeHolder;
    public LinearLayout linearConvFeeWithDiscountHolder, linearDiscountedAmountHolder;
    public TextView tvAppliedDiscountCode, tvAppliedDiscountType, tvDiscountedAmount, tvConvFeeWithDiscount;
    public ImageView ivShowDiscountCodePopup, imageDiscountIcon, imageDiscountIcon2, buttonResetAppliedDiscount;
    public TextView tvDiscountAmount, tvAvailableCodesCount;

    //request
    public Dialog pwe_progress_loader;
    public PWECustomComponentHelper pwe_custom_component_helper;
    //encrpt
    public RsaHelper rsaHelper;

    // for Transaction Details
    public String txn_id = "", mode_selected  =  "savedcard", mode_selected_for_discount =  "savedcardview", bin_number =  "", bank_wallet_name  =  "";
    public Button proceedButton, cancelButton, buttonContinue, buttonAbort, failButton;
    /**
     * Read once in onCreate. When it is false, setBasicInfo hides every discount view.
     */
    public boolean is_discount_enabled  =  false;
    public TextView tvAmtPayablelabel;
    public View viewDiscountDivider;
    /**
     * Codes available for savedcardview, loaded once in onCreate. An empty list stops the coupon
     * sheet from opening.
     */
    public ArrayList<DiscountCodeDataModel> discount_list =  new ArrayList<>();
    /**
     * Last error from validateApplyDiscountCode. A later failing check overwrites an earlier one.
     */
    public String discount_validation_error  = "";
    public PWEDiscountCodeHelper discountCodeHelper;

    // for other information
    public KeyBoardListener keyBoardListener;
    /**
     * Base URL for cancel and delete requests, taken from the test or live REST base according to
     * the payment mode. It ends with a slash, as Retrofit requires of a base URL.
     */
    public String webserviceUrl = "";
    // guards against opening the payment screen more than once
    public boolean open_payment_option  = true;
    /**
     * True when an earlier instance left the saved-card initialized flag set. onCreate then runs
     * resumeSCPayment.
     */
    public boolean is_reinitialized  = false;
    public PWEGeneralHelper generalHelper;
    public LinearLayout root_layout;

    /**
     * This function initializes all the required variables.
     * It is called on onCreate() event of the activity.
     *
     * @param savedInstanceState this is bundle saved of activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters here. payinfoHandler must exist before the status and flags are read, and
        // initViews must run before showSelectedCard and configureCancellationReason, which use
        // its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_card);
        keyBoardListener  =  new KeyBoardListener();
        // These statics outlive an instance, so each new screen starts with no retries and without
        // the continue-same-transaction flag.
        retry_cancel_count  =  0;
        do_continue_same_trxn  =  0;
        create_options_menu_flag  =  0;
        is_cvv = 1;
        open_payment_option = true;
        rsaHelper = new RsaHelper();

        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        pwe_progress_loader = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        payinfoHandler = new MerchentPaymentInfoHandler(this);

        // The initialized flag is read before it is set to true below. A true value means an
        // earlier instance set it and its onDestroy has not yet cleared it.
        trxn_status  =  payinfoHandler.getPweLastTransactionStatus();
        if (payinfoHandler.getSCInitializedFlag())
            is_reinitialized = true;

        payinfoHandler.setSCInitializedFlag(true);
        generalHelper = new PWEGeneralHelper(this);
        txnTimeOutHandler = new PWEtxnTimoutPreference(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(), true);
        generalHelper.setPWEActionBarTitle();

        pamtHelper = new PayAmountHelper(this);
        // getStringArrayListExtra yields null when the launching Intent lacks this extra. The
        // value is passed on unchanged.
        selectedCouponIdList  =  getIntent().getStringArrayListExtra("selectedCouponIdList");

        saved_card  =  payinfoHandler.getSavedCards();

        // Only the exact string test selects the test base URL. Any other mode uses the live one.
        if (payinfoHandler.getPaymentMode().equals("test"))
            webserviceUrl  =  PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        else
            webserviceUrl  =  PWEStaticDataModel.REST_BASE_URL + "/webservice/";

        txn_id = payinfoHandler.getMerchantTxnId();
        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, "creditcard");
        // The coupon helper calls back into this screen. validateApplyDiscount runs this screen's
        // checks on a typed code, and setBasicPaymentInfo redraws the amounts and the card-list
        // state after a coupon change.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discount_code_data, int position) {

            }
            @Override
            public JSONObject validateApplyDiscount(String discountCode) {
                return validateApplyDiscountCode(discountCode);
            }
            @Override
            public void setBasicPaymentInfo() {
                setBasicInfo();
                setCardView();
            }
        });

        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();
        // Clears any coupon left over from an earlier screen before the discount codes are listed.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        discount_list =  discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);

        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";
        initViews();
        showSelectedCard(false);
        configureCancellationReason();

        // registering broadcast receiver
        timerBroadCastReciever = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                boolean is_session_expired = (boolean) intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(is_session_expired);
            }
        };
        // From API level TIRAMISU (33), a runtime receiver must declare whether it is exported.
        // NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs after the receiver and views exist, because it may finish the activity at once.
        if (is_reinitialized) {
            resumeSCPayment();
        }
    }

    /**
     * This function ends the transaction with an error if the last transaction is still pending.
     */
    private void resumeSCPayment() {
        // Re-reads the stored status instead of using the static copy. Only a pending value ends
        // the screen, returning error_noretry with a Transaction failed message and result code 0.
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (trxn_status.equals("pending")) {
            JSONObject errorResponse = new JSONObject();
            try {
                errorResponse.put("error",  "Transaction failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendResponseToMerchant("error_noretry",  errorResponse.toString(), 0);
        }
    }

    /**
     * This function initializes all the views / layouts.
     * It is called from onCreate()
     */
    private void initViews() {

        // Binds every view and listener, then fills the amounts, parses the cards and sets list
        // visibility. The last three calls need all views to be bound first.
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        tv_auto_debit_note = (TextView) findViewById(R.id.text_auto_debit_note);

        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);

        tvCvvError = (TextView) findViewById(R.id.text_cvv_error);
        recyclerView_Cards = (RecyclerView) findViewById(R.id.rvCards);
        layoutManager_cards = new LinearLayoutManager(this);
        recyclerView_Cards.setLayoutManager(layoutManager_cards);
        recyclerView_Cards.setHasFixedSize(true);

        root_layout  =  (LinearLayout) findViewById(R.id.root_linear_saved_card);
        linear_test_env_notif_holder  =  (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        linearSelectedSavedCardLayout  =  (LinearLayout) findViewById(R.id.linear_selected_card_layout);
        linearNocardsLayout  =  (LinearLayout) findViewById(R.id.linear_no_saved_cards);

        imgSelectedCardType  =  (ImageView) findViewById(R.id.img_selected_card_type);
        tvSelectedCard  =  (TextView) findViewById(R.id.text_selected_saved_card_no);
        tvSelectedCardLabel  =  (TextView) findViewById(R.id.text_selected_card_check_label);
        checkDontHaveCVVSelectedCard  =  (CheckBox) findViewById(R.id.selected_check_dont_have_cvv);
        editCVVSelectedCard  =  (EditText) findViewById(R.id.selected_edit_cvv_number);

        // Checking the box clears the CVV, hides the field and its error, sets is_cvv to 0 and
        // hides the keyboard. Unchecking shows the field again and sets is_cvv to 1. Either way
        // resetDiscounts drops any applied coupon.
        checkDontHaveCVVSelectedCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editCVVSelectedCard.setText("");
                resetDiscounts();
                if (checkDontHaveCVVSelectedCard.isChecked()) {
                    editCVVSelectedCard.setVisibility(View.GONE);
                    tvCvvError.setVisibility(View.GONE);
                    is_cvv = 0;
                    cvv = "";
                    keyBoardListener.hideKeyboard(SavedCardActivity.this);
                } else {
                    editCVVSelectedCard.setVisibility(View.VISIBLE);
                    is_cvv = 1;
                }
            }
        });

        editCVVSelectedCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, including a setText call from code, resets the applied coupon
                // and redraws the amounts. As a result a coupon never survives a CVV edit.
                resetDiscounts();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The card detail views start invisible, which keeps their space, until a card is chosen.
        // showSelectedCard later switches them to GONE or VISIBLE.
        tvSelectedCard.setVisibility(View.INVISIBLE);
        imgSelectedCardType.setVisibility(View.INVISIBLE);
        checkDontHaveCVVSelectedCard.setVisibility(View.INVISIBLE);
        editCVVSelectedCard.setVisibility(View.INVISIBLE);
        tvSelectedCardLabel.setVisibility(View.INVISIBLE);


        // discount layouts
        linearAppliedDiscountCodeHolder  =  (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder  =  (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);

        viewDiscountDivider = (View) findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup  =  (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount  =  (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);

        // for applied discount code
        tvAppliedDiscountCode  =  (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType  =  (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount  =  (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount  =  (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        // Loads the bundled close, forward and discount icons into their image views through the
        // cache manager, keyed by resource name.
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);
        imageDiscountIcon  =  (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        // text and layout for Discounted Amount and convenience fee, total amount payable
        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount  =  (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount  =  (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);

        // The banner is shown only for the exact test payment mode.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        // for Cancellation
        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonContinue  =  (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);

        buttonAbort  =  (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);

        cancellationReasonHolder  =  (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        saveCardViewHolder  =  (LinearLayout) findViewById(R.id.linear_save_cardview_holder);
        editOtherCancelReason  =  (EditText) findViewById(R.id.edit_other_reason);
        otherReasonHolder  =  (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason box stays hidden until the last reason in the list is picked.
        otherReasonHolder.setVisibility(View.GONE);


        //for transaction details
        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.button_cancel_trxn);
        cancelButton.setOnClickListener(this);
        failButton = (Button) findViewById(R.id.button_fail_txn);
        failButton.setVisibility(View.GONE);

        // setBasicInfo runs first so the amounts exist. showCards then builds the adapter, and
        // setCardView follows because it depends on the parsed list size.
        setBasicInfo();
        showCards();
        setCardView();

    }

    /**
     * This loads the cancellation reasons if they are enabled
     */
    private void configureCancellationReason() {

        // Any value other than 1 leaves reasons off, so the cancel button goes straight to the
        // confirm dialog. When reasons are on, the list comes from generalHelper and the adapter
        // is built over it.
        if (payinfoHandler.getIsCReasonEabled() ==  1) {
            cancel_rsn_en_flag  =  1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag  =  0;
        }
    }

    /**
     * This function initialize Cancellation Reason recyclerview and its Adapter
     */
    private void initCancelReasonAdapter() {
        // The adapter reports a tapped row through selectReason. The listener is set right after
        // construction so that it is in place before any tap.
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);

        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cr_model, boolean other, int index) {

                // Single selection: only the row at index is marked, and then the whole list is
                // redrawn.
                for (int i = 0; i < crList.size(); i++) {
                    CancellationReasonModel m = crList.get(i);
                    if (i == index)
                        m.setSelected_flag(true);
                    else
                        m.setSelected_flag(false);
                }
                cancellation_reason_adapter.notifyDataSetChanged();

                // The last row is the free-text option. For example, with 5 reasons, index 4 shows
                // the text box and clears cancellation_reason, so validation reads the typed text
                // instead. Indices 0 to 3 store the row's reason directly.
                if (index == crList.size() - 1) {
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag  = true;
                    cancellation_reason  = "";
                } else {
                    otherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag  =  false;
                    cancellation_reason = cr_model.getReason();
                }
            }
        });
    }

    /**
     * This function checks if saved card is selectd or not
     */
    private boolean checkIfCardSelected() {
        // Also copies the typed CVV into the cvv field for onClick to use. The result depends only
        // on is_cvv and that text, and card_id is not checked. It is false only when a CVV is
        // required and empty; length is not checked, so a single digit passes.
        cvv = editCVVSelectedCard.getText().toString();
        boolean flag = true;
        if (is_cvv == 1 && (cvv.equals("") || cvv.isEmpty())) {
            flag = false;
        } else if (is_cvv == 0) {
        }
        if (flag) {
            tvCvvError.setVisibility(View.GONE);
        }
        return flag;
    }

    /**
     * Adopts the given list as cardDataList, so the adapter and this activity share one list
     * object. Selecting a card shows its details and resets the coupon. Deleting a card starts the
     * web request and hides the detail panel at once, before the server answers.
     */
    private void initializeAdapter(ArrayList<CardDataModel> cards) {
        cardDataList = cards;
        card_list_adapter = new CardsAdapter(cardDataList, getApplicationContext(), this);
        recyclerView_Cards.setAdapter(card_list_adapter);

        card_list_adapter.setSelectedCvvListener(new CvvListener() {
            @Override
            public void selectCard(CardDataModel card, int index) {
                showSelectedCard(true);
                setSelectedCardDetails(card);
                resetDiscounts();
            }

            @Override
            public void deleteCard(CardDataModel card, int index) {
                String id = Integer.toString(card.card_id);
                deleteSavedCard(id, index);
                showSelectedCard(false);
                resetDiscounts();
            }
        });
    }

    /**
     * Set saved card details of selected card
     */
    private void setSelectedCardDetails(CardDataModel card) {
        // Stores the card id and type for the payment request and the discount checks. The image
        // URL is always the live REST base plus the type's image path, whatever the payment mode,
        // and a default card-type icon resource is passed along.
        card_id = Integer.toString(card.card_id);
        card_type = card.card_type;
        tvSelectedCard.setText(""+card.card_str);
        CardValidationModel card_type_object = generalHelper.getCardTypeObject(card_type);
        String card_image = PWEStaticDataModel.REST_BASE_URL + card_type_object.getCard_type_image();
        generalHelper.setImageToImageView(card_image, imgSelectedCardType, PWEStaticDataModel.PWEDefaultCardTypeIcon);
    }

    /**
     * Load the saved cards and show them in the list
     */
    private void showCards() {
        // Each stored entry needs saved_card_id as an int, plus saved_card_number and card_type.
        // Invalid JSON or the first malformed entry stops parsing, and the cards read up to that
        // point are kept. The adapter is built in every case, possibly over an empty list.
        cardDataList.clear();
        JSONArray array = null;
        try {
            array = new JSONArray(saved_card);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json_object = array.getJSONObject(i);
                cardDataList.add(new CardDataModel(json_object.getInt("saved_card_id"), json_object.getString("saved_card_number"), json_object.getString("card_type")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initializeAdapter(cardDataList);
    }

    /**
     * With no cards, the discount section and the list are hidden and the empty-state layout is
     * shown. It runs after every redraw, so a delete or reset that empties the list switches to
     * this state.
     */
    private void setCardView() {
        if (cardDataList.size() == 0) {
            hideDiscountCodeLayout();
            recyclerView_Cards.setVisibility(View.GONE);
            linearNocardsLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView_Cards.setVisibility(View.VISIBLE);
            linearNocardsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passing true shows the selected-card panel, and false hides it together with the CVV error.
     * In both cases the no-CVV box is unchecked and the CVV is cleared. If the box was checked,
     * its listener fires and sets is_cvv back to 1, and clearing the text triggers the CVV
     * watcher, so both paths reset the coupon.
     */
    public void showSelectedCard(boolean value) {
        if (value) {
            linearSelectedSavedCardLayout.setVisibility(View.VISIBLE);
            tvSelectedCard.setVisibility(View.VISIBLE);
            imgSelectedCardType.setVisibility(View.VISIBLE);
            checkDontHaveCVVSelectedCard.setVisibility(View.VISIBLE);
            tvSelectedCardLabel.setVisibility(View.VISIBLE);
            editCVVSelectedCard.setVisibility(View.VISIBLE);

        } else {
            linearSelectedSavedCardLayout.setVisibility(View.GONE);
            tvSelectedCard.setVisibility(View.GONE);
            imgSelectedCardType.setVisibility(View.GONE);
            checkDontHaveCVVSelectedCard.setVisibility(View.GONE);
            editCVVSelectedCard.setVisibility(View.GONE);
            tvCvvError.setVisibility(View.GONE);
            tvSelectedCardLabel.setVisibility(View.GONE);
        }
        checkDontHaveCVVSelectedCard.setChecked(false);
        editCVVSelectedCard.setText("");
    }

    /**
     * This function processes to Payment for preferred payment options
     */
    private void processPayment(String card_id, String access_key, String paymentoption, String bankname, String card_num, String name_on_card, String card_type, String exp_date, ArrayList<String> selectedCouponIdList, String otherbankname, String cvv, String userAgent, String device, int ismobile, String iscvv) {
        // Launches the payment screen with request code 100, which onActivityResult matches. The
        // exp_date and selected_coupon extras come from fields, not from the arguments. The plain
        // cvv extra is always empty, and the cvv argument, which is the encrypted value from
        // onClick, travels as saved_card_cvv.
        Intent intent = new Intent(this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key", access_key);
        intent.putExtra("paymentoption", paymentoption);
        intent.putExtra("bankname", bankname);
        intent.putExtra("card_num", card_num);
        intent.putExtra("name_on_card", name_on_card);
        intent.putExtra("cardType", card_type);
        intent.putExtra("exp_date", this.exp_date);
        intent.putExtra("selected_coupon", this.selected_coupon);
        intent.putExtra("otherbankname", otherbankname);
        intent.putExtra("cvv", "");
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", ismobile);
        intent.putExtra("iscvv", iscvv);
        intent.putExtra("flag_save_card", "");
        intent.putExtra("saved_card_cvv", cvv);
        intent.putExtra("card_id", card_id);
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        startActivityForResult(intent, 100);
    }

    /**
     * Handling result when clicking cancel button
     */
    private void setCancelResult() {
        // Returns RESULT_CANCELED with result back_pressed and the continue_same_txn flag. This
        // tells the caller whether the payment screen earlier reported invalid input. Unlike
        // sendResponseToMerchant, it leaves trxn_status unchanged.
        Intent intent = new Intent();
        intent.putExtra("result", "back_pressed");
        intent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Shows the amount to pay, the convenience fee and the discount details
     * Shows the direct debit note if enabled
     */
    private void setBasicInfo() {

        // Selects the surcharge mode. It is creditcard by default, and savedcard only when
        // customer surcharge is 1 and the surcharge JSON has a savedcard key. Malformed JSON falls
        // back to creditcard. This mode prices the no-coupon amounts, while coupon amounts always
        // use savedcardview.
        mode_selected  =  "creditcard";
        int is_customer_surcharge = payinfoHandler.getIsCustomerSurcharge();
        if (is_customer_surcharge  ==  1) {
            String customer_surcharge = payinfoHandler.getCustomerSurchargeDetails();
            try {
                JSONObject surcharge_obj = new JSONObject(customer_surcharge);
                if (surcharge_obj.has("savedcard"))
                    mode_selected  =  "savedcard";
                else
                    mode_selected  =  "creditcard";
            } catch (JSONException e) {
                mode_selected  =  "creditcard";
                e.printStackTrace();
            }
        }

        String amt_label  =  pamtHelper.getPaymentAmountStr(mode_selected);
        String conv_fees_label  =  "0.0";


        String tv_dc_coupon_label = "";
        // These 0.0 defaults keep the coupon rows at zero and the convenience-fee lines hidden,
        // unless a branch below replaces them.
        String discounted_conv_fees = "0.0", amount_to_pay_after_discount = "0.0", total_amt_to_pay_after_discount = "0.0", total_discount_label  =  "0.0";
        String discount_type = " (" + payinfoHandler.getAppliedDiscountType() + ")", amt_payable_label  =  "";
        // There are three states. With coupons off, the whole discount section is hidden. With
        // coupons on and none applied, the apply row and the plain amounts show. With a coupon
        // applied, the applied code, discounted amount and fee show, and the top amount becomes
        // the initial amount before discount.
        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discount_list.size() + " discount code available");
            if (payinfoHandler.getIsDiscountCouponApplied()) {
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                total_discount_label  = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                amt_label  =  pamtHelper.getInitialPaymentAmountStr();
                amount_to_pay_after_discount  = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                discounted_conv_fees  =  pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                total_amt_to_pay_after_discount  = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                tv_dc_coupon_label  =  payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                amt_payable_label  =  "Transaction Amount";
            } else {
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);

                conv_fees_label = pamtHelper.getConvenienceFeeStr(mode_selected);
                total_amt_to_pay_after_discount  = pamtHelper.getPaymentAmountStr(mode_selected);
                amt_payable_label  =  " Payable Amount";
            }
        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            conv_fees_label = pamtHelper.getConvenienceFeeStr(mode_selected);
            total_amt_to_pay_after_discount  = pamtHelper.getPaymentAmountStr(mode_selected);
            amt_payable_label  =  " Payable Amount";
        }

        tv_initial_amount_to_pay.setText(" "+ getApplicationContext().getString(R.string.rupees) + " " + amt_label);
        // Compared as text, so only the exact string 0.0 hides the line. With a coupon applied,
        // conv_fees_label stays 0.0, so this header hides and the discounted fee row below shows
        // the fee instead.
        if ("0.0".equals(conv_fees_label))
            tv_conv_fee_header.setVisibility(View.GONE);
        else {
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) + " " + conv_fees_label + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(tv_dc_coupon_label);
        tvAppliedDiscountType.setText(discount_type);
        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + total_discount_label);
        // Same text test for the discounted fee. A value of 0.0 hides both the value and its row,
        // overriding the VISIBLE state set earlier.
        if ("0.0".equals(discounted_conv_fees)) {
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + discounted_conv_fees);
        }
        tvDiscountedAmount.setText(" "+ getApplicationContext().getString(R.string.rupees) + " " + amount_to_pay_after_discount);
        tv_total_amount_payable.setText(" "+ getApplicationContext().getString(R.string.rupees) + " " + total_amt_to_pay_after_discount);
        proceedButton.setText(" Pay ");
        tvAmtPayablelabel.setText(amt_payable_label);
        // The note is only ever made visible here and never hidden in this class, so once enabled
        // it stays shown.
        int is_auto_debit = payinfoHandler.getIsDirectDebitEnabled();
        if (is_auto_debit ==  1) {
            tv_auto_debit_note.setVisibility(View.VISIBLE);
            tv_auto_debit_note.setText(payinfoHandler.getDirectDebitNote());
        }
    }

    /**
     * This function hides all discount coupon layout
     */
    public void hideDiscountCodeLayout() {
        // setCardView calls this when the card list is empty. It hides the apply and applied
        // layouts, the holder and the divider, but leaves the discounted amount rows as
        // setBasicInfo set them.
        linearApplyDiscountCodeHolder.setVisibility(View.GONE);
        linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
        linearDiscountCodeHolder.setVisibility(View.GONE);
        viewDiscountDivider.setVisibility(View.GONE);
    }

    /**
     * This function validate data for Apply Discount Code
     * discount code, transaction id, selected card and cvv
     */
    public JSONObject validateApplyDiscountCode(String discount_code) {
        // Runs every check in order without stopping, and each failure overwrites
        // discount_validation_error, so the message names the last failing check. For example, an
        // empty code with no card selected reports Select saved card. The CVV is checked for
        // presence only while is_cvv is 1, and its length is not checked.
        JSONObject discount_code_json = new JSONObject();
        boolean flag = true;
        try {
            String d_cd  =  discount_code.trim();

            discount_validation_error = "";
            d_cd = d_cd.trim();
            if (d_cd  ==  null || d_cd.isEmpty() || d_cd.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                flag  =  false;
            }

            if (payinfoHandler.getIsDiscountCouponApplied()) {
                discount_validation_error = "Remove existing discount code";
                flag = false;
            }

            if (txn_id ==  null || txn_id.isEmpty() || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                flag = false;
            }

            if (card_id  ==  null || card_id.isEmpty() || card_id.equals("")) {
                discount_validation_error = "Select saved card";
                flag = false;
            }

            if (is_cvv ==  1) {
                this.cvv  =  editCVVSelectedCard.getText().toString();
                if (this.cvv == null || this.cvv.isEmpty() || this.cvv.equals("")) {
                    discount_validation_error = "Enter CVV number";
                    flag = false;
                }
            }

            if (flag) {
                tvCvvError.setVisibility(View.GONE);
            }

            // The caller reads status, error_message and the card fields. bin_number and
            // bank_wallet_name are never assigned in this class, so they keep their initial
            // values.
            discount_code_json.put("status", flag);
            discount_code_json.put("bin_number", bin_number);
            discount_code_json.put("bank_wallet_name", bank_wallet_name);
            discount_code_json.put("card_id", card_id);
            discount_code_json.put("error_message", discount_validation_error);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return discount_code_json;
    }

    /**
     * This function check discount coupon is valid for card or not after entering cvv
     */
    public JSONObject validateCardNumber() {
        // Decides whether the coupon sheet may open. An empty code list fails at once with only a
        // toast message and an empty title. Otherwise a missing card sets its messages, and the
        // CVV checks may then overwrite them. For example, with a card chosen and CVV 12, the
        // result is Invalid CVV number, since 2 < 3, and the CVV error line is shown too.
        JSONObject discount_code_json = new JSONObject();
        boolean flag = true;
        String title = "", msg = "";
        if (discount_list.size() < 1) {
            flag  =  false;
            msg  =  "Discount codes are not available for this payment mode";
        } else {
            if (card_id  ==  null || card_id.isEmpty() || card_id.equals("")) {
                flag  =  false;
                msg   =  "Please select saved card";
                title   =  "Select saved card";
            }

            if (is_cvv ==  1) {
                this.cvv  =  editCVVSelectedCard.getText().toString();
                if (this.cvv == null || this.cvv.isEmpty() || this.cvv.equals("")) {
                    flag  =  false;
                    msg  =  "Please enter CVV number before applying discount code";
                    tvCvvError.setText("Please enter CVV number before applying discount code");
                    tvCvvError.setVisibility(View.VISIBLE);
                    title  =  "Enter CVV number";
                } else if (this.cvv.length() < 3) {
                    flag  =  false;
                    msg  =  "Please enter valid CVV number before applying discount code";
                    tvCvvError.setText("Please enter valid CVV number before applying discount code");
                    tvCvvError.setVisibility(View.VISIBLE);
                    title  =  "Invalid CVV number";
                } else {
                    tvCvvError.setVisibility(View.GONE);
                }
            }
        }

        // On success, any earlier CVV error line is cleared.
        if (flag) {
            tvCvvError.setVisibility(View.GONE);
        }
        try {
            discount_code_json.put("status", flag);
            discount_code_json.put("toast_error_message", msg);
            discount_code_json.put("text_error_message", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return discount_code_json;
    }

    /**
     * Reset all discount changes
     */
    private void resetDiscounts() {
        // Clears the applied coupon in the stored payment info, then redraws the amounts and the
        // list state. It is called on a card change, a CVV change, the no-CVV toggle and the reset
        // button.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        setBasicInfo();
        setCardView();
    }

    /**
     * this function delete stored card
     * @param card_id
     * @param index
     */
    public void deleteSavedCard(String card_id, final int index) {
        // Shows the loader and sends the delete asynchronously with the merchant key and the card
        // id. A missing body makes response.body() null, and the exception path then dismisses the
        // loader and shows a retry toast. On a parsed reply, handleDeleteCardResponse dismisses
        // the loader. index is final so the callback can pass it on.
        pwe_progress_loader.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webserviceUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI api = retrofit.create(RetroAPI.class);
        Call<String> callback = api.deleteSavedCard(payinfoHandler.getMerchantAccessKey(), card_id);
        callback.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    String response_string = response.body().toString();
                    handleDeleteCardResponse(response_string, index);
                } catch (Exception e) {
                    if (pwe_progress_loader != null && pwe_progress_loader.isShowing())
                        pwe_progress_loader.dismiss();
                    generalHelper.showPweToast("Please try again.");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pwe_progress_loader != null && pwe_progress_loader.isShowing())
                    pwe_progress_loader.dismiss();
                generalHelper.showPweToast("Please try again.");
            }
        });
    }

    /**
     * this function handles delete card request response
     * @param response_string
     * @param index
     */
    private void handleDeleteCardResponse(String response_string, int index) {
        // When status is true, the card at index is removed from both the in-memory list and the
        // stored JSON array. This relies on both holding the cards in the same order, which
        // showCards sets up by parsing in array order. For example, stored [A,B,C] with index 1
        // leaves [A,C]. A false status or an unparsable reply keeps the card and shows a toast.
        try {
            JSONObject response = new JSONObject(response_string);
            boolean status = response.getBoolean("status");
            if (status) {
                cardDataList.remove(index);
                card_list_adapter.removeCard(cardDataList);
                JSONArray old_cards_arr = new JSONArray(payinfoHandler.getSavedCards());
                JSONArray new_cards_arr = new JSONArray();
                int size = old_cards_arr.length();
                for (int j = 0; j < size; j++) {
                    if (j != index) {
                        new_cards_arr.put(old_cards_arr.get(j));
                    }
                }
                payinfoHandler.setSavedCards(new_cards_arr.toString());
                setCardView();
            } else {
                generalHelper.showPweToast("Unable to delete the card, Please try again.");
            }
        } catch (JSONException e) {
            generalHelper.showPweToast("Exception occured, Please try again.");
        }
        // The loader is dismissed after the success, refusal and JSON-error paths alike.
        if (pwe_progress_loader != null && pwe_progress_loader.isShowing())
            pwe_progress_loader.dismiss();
    }

    /**
     * Every click first requires a connection; without one, only the no-internet snackbar appears.
     * The view ids are then tested in separate if statements, one for each control.
     */
    @Override
    public void onClick(View v) {

        ConnectionDetector cd = new ConnectionDetector(this);
        //get the id of the view from which this method is called
        int id = v.getId();
        if (cd.isConnectingToInternet()) {
            if (id == R.id.button_proceed_for_payment) {
                // click on pay button to proceed for payment
                boolean flag = checkIfCardSelected();
                if (flag) {
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption  =  "savedcardview";
                    // iscvv is off when a CVV is required and on when the no-CVV box is checked;
                    // for example, is_cvv 1 sends off.
                    is_cvv_param = is_cvv  ==  1 ? "off" : "on";
                    String encrypted_cvv;
                    try {
                        // The CVV is RSA-encrypted with the bundled public key and Base64-encoded
                        // without line breaks. A key or cipher failure sends an empty string
                        // instead. With the no-CVV box checked, cvv is empty text, and that is
                        // what gets encrypted.
                        encrypted_cvv  =  Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        encrypted_cvv  =  "";
                        e.printStackTrace();
                    } catch (IOException e) {
                        encrypted_cvv  =  "";
                        e.printStackTrace();
                    }
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    // open_payment_option blocks a second launch from repeated taps. onResume sets
                    // it back to true when the activity returns to the foreground.
                    if (open_payment_option) {
                        open_payment_option = false;
                        processPayment(card_id, access_key, paymentoption, bankname, "", "", card_type, "", selectedCouponIdList, otherbankname, encrypted_cvv, userAgent, device, ismobile, is_cvv_param);
                    }
                } else {
                    // A failed check allows launching again and shows the CVV prompt.
                    open_payment_option = true;
                    tvCvvError.setText("Enter CVV number");
                    tvCvvError.setVisibility(View.VISIBLE);
                }
            }

            // click on cancel button
            if (id ==  R.id.button_cancel_trxn) {
                // With reasons enabled, cancel first replaces the card view with the reason panel.
                // Abort there opens the confirm dialog, and Continue switches back to the card
                // view.
                if (cancel_rsn_en_flag ==  1)
                    doContinueTransaction(false);
                else
                    showUserCancelDialog();
            }

            // click on CONTINUE button
            if (id ==  R.id.btn_continue_txn) {
                if (cancel_rsn_en_flag ==  1)
                    doContinueTransaction(true);
            }

            // click on ABORT button
            if (id ==  R.id.btn_abort_txn) {
                showUserCancelDialog();
            }

            // click to show apply discount layout
            if (id ==  R.id.image_apply_discount_forward || id ==  R.id.text_applied_discount_code_n || id ==  R.id.linear_apply_discount_holder_n) {
                // All three discount ids share this path. validateCardNumber decides between
                // opening the coupon sheet and showing its toast, and it also shows the CVV error
                // line when a title is set.
                JSONObject jsonObject = validateCardNumber();

                try {
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        discountCodeHelper.openBottomSheetApplyCoupon(this);
                    } else {
                        String title = jsonObject.getString("text_error_message");
                        String msg = jsonObject.getString("toast_error_message");
                        generalHelper.showPweToast(msg);
                        if (!title.equals("") && !title.isEmpty()) {
                            tvCvvError.setText(title);
                            tvCvvError.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // click to reset discount coupon applied
            if (id ==  R.id.btn_reset_applied_discount_code_n) {
                resetDiscounts();
            }

        } else {
            generalHelper.showNotInternetSnack(root_layout);
        }

    }


    /**
     * Ends with a timeout only while the activity is not minimized. While it is paused, the expiry
     * is left to onResume, which checks the timer preference.
     */
    public void showSessionTimeOut() {
        if (!txnTimeOutHandler.IsMinimize()) {
            setTimoutResult();
        }
    }

    /**
     * Handling result when session expires or Timer equls to 00:00
     */
    public void setTimoutResult() {
        // Returns txn_session_timeout with a Transaction timeout error and result code 0, the
        // value of RESULT_CANCELED.
        JSONObject error_res = new JSONObject();
        try {
            error_res.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", error_res.toString(), 0);
    }

    /**
     * Re-enables the pay button and marks the app as in the foreground and not minimized. It then
     * finishes with a timeout if the session expired while the screen was away.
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

    @Override
    public void onDestroy() {
        // Persists the status so a later instance's resumeSCPayment can see it. It clears the
        // initialized flag so the next onCreate is not treated as a reinitialization.
        // unregisterReceiver throws when the receiver is not registered; that and any other
        // throwable are ignored, so super.onDestroy still runs.
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setSCInitializedFlag(false);
        try {
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception ex) {
        } catch (Error err) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts like back and returns the back_pressed result.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // setCancelResult sets the result and calls finish before the superclass handles back.
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Stores the menu and sets the flag so timer broadcasts may retitle the session-time item.
     * Both menu callbacks refresh the stored reference.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        //getting the menu from xml file
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_pay_opt_menu  =  menu;
        create_options_menu_flag  =  1;
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_pay_opt_menu  =  menu;
        create_options_menu_flag  =  1;
        return super.onPrepareOptionsMenu(menu);
    }

    private void updateRemainingTime(boolean is_txn_session_expired) {

        // The menu item is looked up only after the menu exists. Before that, the countdown is
        // skipped, but an expiry still ends the transaction through showSessionTimeOut.
        MenuItem item = create_options_menu_flag ==  1 ? pwe_pay_opt_menu.findItem(R.id.menu_txn_session_time) : null;

        if (is_txn_session_expired) {
            if (create_options_menu_flag ==  1) {
                final MenuItem menu_item  =  item;
                // Menu titles are changed on the UI thread, since the broadcast handler may run
                // elsewhere.
                runOnUiThread(new Runnable() {
                    public void run() {
                        menu_item.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {
            // Minutes and seconds come from PWEStaticDataModel and are zero-padded to two digits.
            // For example, 4 and 7 give the title 04:07 with a space on each side.
            String time_rem_min = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            String time_rem_sec = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

            if (create_options_menu_flag ==  1) {
                final MenuItem menu_item  =  item;
                final String min  =  time_rem_min, sec  =  time_rem_sec;
                runOnUiThread(new Runnable() {
                    public void run() {
                        menu_item.setTitle(" " + min + ":" + sec + " ");
                    }
                });
            }
        }
    }

    /**
     * Saves the status and marks the screen minimized. This makes showSessionTimeOut ignore an
     * expiry until onResume checks again.
     */
    @Override
    public void onPause() {
        // set whether activity is minimize or not
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 100, from processPayment, is handled. invalid_input_data keeps this screen
        // open and sets do_continue_same_trxn for a later back-press result. Any other result
        // marks the transaction completed and passes the payment screen's code and Intent straight
        // to the caller. A null Intent or a missing result extra throws inside the try and is
        // ignored, leaving the screen open.
        if (requestCode ==  100) {
            try {
                String result  =  intent.getStringExtra("result");
                if (result.equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    trxn_status = "completed";
                    setResult(resultCode, intent);    // forward payment response to merchant
                    finish();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Passing true shows the card view and hides the reason panel, and false does the reverse. It
     * is reached only when reasons are enabled.
     */
    private void doContinueTransaction(boolean flag) {
        if (flag) {
            saveCardViewHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        } else {
            saveCardViewHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    private void showUserCancelDialog() {
        // A confirm dialog that cannot be dismissed by tapping outside. Ok sends the cancel
        // request only if validateCancellation passes, but the dialog closes either way, so a
        // missing reason needs another tap on cancel or abort.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // set dialog message
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage("Do you really want to cancel the transaction ?");
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (validateCancellation()) {
                    userCancelRequested = true;
                    status_cancel = 1;
                    sendUserCancelRequest();
                }
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * With reasons disabled, it always passes. With the free-text option selected, the typed text
     * becomes cancellation_reason and must not be empty; otherwise a list reason must have been
     * picked. Nothing is trimmed, so whitespace-only text passes.
     */
    public boolean validateCancellation() {
        boolean validated = true;
        int cancel_reason_enabled = payinfoHandler.getIsCReasonEabled();
        if (cancel_reason_enabled == 1) {
            if (is_other_reason_flag) {
                //true for cancellation
                cancellation_reason  =  editOtherCancelReason.getText().toString();
                if (cancellation_reason  ==  null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    validated  = false;
                    editOtherCancelReason.setError("Please enter reason");
                }
            } else {
                // not other reason
                if (cancellation_reason  ==  null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    validated  = false;
                    generalHelper.showPweToast("Please select cancellation reason.");
                }
            }
        }
        return validated;
    }

    /**
     * http request for cancellation of transaction
     */
    private void sendUserCancelRequest() {
        // Sends status_cancel and cancellation_reason with the merchant key. A reply goes to
        // handleUserCancelResponse, and a missing body only shows a toast while the screen stays
        // open. A network failure increments retry_cancel_count and calls retryCancelRequest when
        // the count is 1 or 2.
        access_key = payinfoHandler.getMerchantAccessKey();
        pwe_progress_loader.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webserviceUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI api = retrofit.create(RetroAPI.class);
        Call<String> callback = api.userCancelRequest(access_key, status_cancel, cancellation_reason);
        callback.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pwe_progress_loader != null)
                    pwe_progress_loader.dismiss();
                try {
                    String response_string = response.body().toString();
                    handleUserCancelResponse(response_string);
                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pwe_progress_loader != null)
                    pwe_progress_loader.dismiss();
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * After the first failure, a retry dialog appears whose Ok validates again and resends. After
     * the second failure, the count resets to 0 and Ok ends the transaction as user_cancelled with
     * a connection error. Choosing Cancel on the first dialog leaves the count at 1, so the next
     * failed request goes to the second branch.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count ==  1) {
            // build alert dialog
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            String msg  =  "Please retry ";
            alertDialogBuilder.setMessage(msg);
            // Setting positive button
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (validateCancellation()) {
                        sendUserCancelRequest();
                    }
                    dialog.dismiss();
                }
            });
            // Setting negative button
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            alertDialogBuilder.show();
        }

        if (retry_cancel_count ==  2) {
            retry_cancel_count  =  0;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            String title  =  "Failed";
            String msg  =  "Please check your internet connection !";
            alertDialogBuilder.setTitle(title);
            alertDialogBuilder.setMessage(msg);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    JSONObject error_res = new JSONObject();
                    try {
                        error_res.put("error", "This transaction is dropped because weak internet connection.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResponseToMerchant("user_cancelled", error_res.toString(), 0);
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.show();
        }
    }

    /**
     * Forwards the server's final_response text as the payment response. If the reply is not JSON
     * or lacks that key, msg stays null and user_cancelled is still returned.
     */
    private void handleUserCancelResponse(String response_string) {
        String msg  =  null;
        try {
            JSONObject response = new JSONObject(response_string);
            msg  =  response.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", msg, 0);
    }

    /**
     * Common exit for merchant-facing outcomes. It marks the transaction completed, so onDestroy
     * persists completed and a later instance will not send the pending failure. It then returns
     * result and payment_response with the given code and finishes.
     */
    private void sendResponseToMerchant(String result  , String msg  , int result_code) {
        trxn_status  =  "completed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", msg);
        setResult(result_code, intent); // forward payment response to merchant
        finish();
    }
}
