/*
 * Runs an instalment (EMI) card payment screen in three steps: it fetches banks and their plans
 * from a web service, the user picks a bank and then a plan, and then enters credit card details.
 * The card fields are validated, RSA-encrypted and Base64-encoded, then handed to
 * PWEProcessPaymentActivity through startActivityForResult with request code 100. showEMIBanks,
 * showEMIPlans and showEMICreditCards switch which panel is visible, and a cancellation-reason
 * panel can replace the whole main view. Every exit path reports to the caller through setResult
 * followed by finish. Static fields such as is_cvv, retry_cancel_count, cancellation_reason and
 * trxn_status are shared by every instance of this screen.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.EMIBanksGridAdapter;
import adapters.EmiOtherBanksAdapter;
import adapters.EmiPlansAdapter;
import adapters.PWESpinnerAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.CardValidationModel;
import datamodels.DiscountCodeDataModel;
import datamodels.EmiBanksModel;
import datamodels.EmiPlansModel;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;
import listeners.EmiPlanListener;

import listfilter.SearchableSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Implements View.OnClickListener so that onClick can handle every view registered in initViews,
 * telling them apart by view id.
 */
public class PWEEmiActivity extends AppCompatActivity implements View.OnClickListener {
    public Button buttonBackToPaymentOptions;
    public TextView tvCardDetailsLabel;
    public EditText editCardNumber, editNameOnCard, editCvvNumber;
    public ImageView iv_card_type, ivShowDiscountCodePopup, buttonResetAppliedDiscount, imageDiscountIcon, imageDiscountIcon2;
    public Button buttonProceedForPayment, buttonToCreditCard, buttonChangeBank, buttonChangePlan, buttonContinue, buttonUserFail, buttonUserCancell, buttonAbort;
    public Spinner spinnerExpYear, spinnerExpMonth;
    public PWESpinnerAdapter monthAdapter, yearAdapter;
    public CancellationReasonAdapter cancellation_reason_adapter;
    public PWEtxnTimoutPreference txnTimeoutPreference;
    public MerchentPaymentInfoHandler payinfoHandler;
    public PWEGeneralHelper generalHelper;
    public PWEDiscountCodeHelper discountCodeHelper;
    public LinearLayoutManager emiPlansLayoutManager;
    public PayAmountHelper pamtHelper;
    public EmiOtherBanksAdapter otherBanksAdapter;
    public GridView gridPopularBanks;
    public SearchableSpinner searchSpinner;
    public EMIBanksGridAdapter emiBanksGridAdapter;
    public List<EmiPlansModel> emiPlansList;
    public RecyclerView recyclerViewEMIPlans, recyclerView_cancellationReason;
    public EmiPlansAdapter emiPlansAdapter;
    public TextView tv_selected_bank, tv_emi_option_error, tvCardNumberError, tvNameOnCardError, tvExpMonthError, tvExpYearError, tvCvvError, tv_total_amount_payable, tv_initial_amount_to_pay, tv_conv_fee_header;
    public String selected_bank_name = "", selected_bank_code = "", access_key = "", paymentoption = "", bankname = "", card_num = "", name_on_card = "", cardType = "", exp_date = "", otherbankname = "", cvv = "", userAgent = "", device = "";
    /**
     * create_options_menu_flag stays 0 until onCreateOptionsMenu or onPrepareOptionsMenu stores
     * the menu and sets it to 1. updateRemainingTime reads pwe_net_bank_menu only while the flag
     * is 1.
     */
    public int ismobile = 1, currentYear, currentMonth, create_options_menu_flag = 0;
    public List<CancellationReasonModel> crList = new ArrayList<>();
    public ArrayList<String> yearList = new ArrayList<>();
    public ArrayList<String> monthList = new ArrayList<>();
    /**
     * is_cvv_param is set in onClick with the opposite sense to is_cvv: it is "off" when is_cvv is
     * 1 and "on" otherwise. save_card_flag is either "true" or "", and is set by the checkbox
     * listener.
     */
    public String selected_card_type = "", is_cvv_param = "", save_card_flag = "";
    public ArrayList<CardValidationModel> cardValidationList = new ArrayList<>();

    /**
     * popularBanksList holds only the first five banks from the response. allBanksList holds a
     * "Select bank" placeholder at index 0 and then every bank, so a spinner position is also an
     * index into this list.
     */
    public ArrayList<EmiBanksModel> popularBanksList = new ArrayList<>(), allBanksList = new ArrayList<>();
    /**
     * Set from selectedEmiPlan when the user moves from the plan panel to the card panel. It is
     * passed to the payment screen as emi_id.
     */
    public String selectedEmiPlanId = "";
    public LinearLayout LinearNoEmiOptionsError, linearLayoutRoot, linearMainViewHolder, linearEmiBanksHolder, linearEmiPlansHolder, linearEmiCreditCardHolder, linearCancellationReason, linearOtherReasonHolder, linearNoCvvHolder, linear_test_env_notif_holder, linearSaveCardHolder, linearDiscountCodeHolder, linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public Dialog pwe_progress_loader;
    public int cancel_rsn_en_flag;
    /**
     * These static ints are shared across instances. onCreate resets is_cvv to 1, and onCreate
     * also zeroes retry_cancel_count and do_continue_same_trxn. showUserCancelDialog sets
     * status_cancel to 1 before it sends the cancel request.
     */
    public static int is_cvv = 1, retry_cancel_count, do_continue_same_trxn, status_cancel;
    public CheckBox chechebox_save_card;
    /**
     * Holds the amount string that setBasicInfo writes last. getEmiOptions sends this value as the
     * amount for the EMI options request, which is why onCreate calls setBasicInfo before it
     * starts that task.
     */
    public String  amount_str_ = "0.0";
    public LinearLayoutManager layoutManager_c_rasons;
    public EditText editOtherCancelReason;
    public boolean is_other_reason_flag;
    public int is_save_card = 0;
    public String discount_code = "", txn_id = "";
    public String mode_selected = "emi", mode_selected_for_discount = "emiview", bin_number = "", bank_wallet_name = "";

    /**
     * trxn_status is saved through payinfoHandler in onPause and onDestroy. sendResponseToMerchant
     * and onActivityResult set it to "completed". resumeEMIPayment ends the flow when the saved
     * status is "pending".
     */
    public static String cancellation_reason = "", trxn_status = "";

    public boolean is_discount_available = false, is_discount_enabled = false;
    public  String discount_validation_error = "";
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    public TextView tvAvailableCodesCount, tvAppliedDiscountCode, tvAppliedDiscountType, tvDiscountAmount, tvDiscountedAmount, tvConvFeeWithDiscount, tvAmtPayablelabel;
    public View viewDiscountDivider;

    public EmiPlansModel selectedEmiPlan = null;
    public String baseUrl = "";
    public double amount_;
    /**
     * open_payment_option lets one Pay tap start the payment screen only once. It is set back to
     * true in onResume and on every failed validation or offline check. is_reinitialized records
     * that the EMI flag was already set when onCreate ran.
     */
    public boolean open_payment_option = true, is_reinitialized =false;
    public PWECustomComponentHelper pwe_custom_component_helper;
    public TextView tvTotalEmiAmount, tv_internet_label;

    /**
     * Set from onCreateOptionsMenu and onPrepareOptionsMenu. The timer title is written to the
     * R.id.menu_txn_session_time item in this menu.
     */
    public Menu pwe_net_bank_menu;
    public BroadcastReceiver timerBroadCastReciever;
    public ArrayList<String> selectedCouponIdList;
    public RsaHelper rsaHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwe_emi);
        // Custom component helper
        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        pwe_progress_loader = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (payinfoHandler.getEMIInitializedFlag()){
            is_reinitialized = true;
        }
        payinfoHandler.setEMIInitializedFlag(true);
        generalHelper = new PWEGeneralHelper(this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(this);
        // Clears the session-expired and minimized markers so that a stale timeout from an earlier
        // screen does not end this one in onResume.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        generalHelper.setPWEActionBar(getSupportActionBar(),true);
        generalHelper.setPWEActionBarTitle();

        pamtHelper=new PayAmountHelper(this);
        mode_selected="emi";
        chechebox_save_card = findViewById(R.id.check_save_card);
        open_payment_option = true;

        rsaHelper = new RsaHelper();

        // The helper is built with the "emiview" discount mode and the "emi" payment mode.
        // is_discount_enabled is forced to false just after, so setBasicInfo takes its no-discount
        // branch unless that field is changed.
        discountCodeHelper = new PWEDiscountCodeHelper(this,mode_selected_for_discount, mode_selected);
        is_discount_enabled = false;
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        // Clears any coupon left applied, so the amounts that setBasicInfo reads start without a
        // discount.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        // The payment mode "test" selects the test REST host; any other value selects the live
        // host. Both have "/webservice/" appended, which Retrofit needs as a base URL ending in a
        // slash.
        baseUrl = payinfoHandler.getPaymentMode().equals("test")? PWEStaticDataModel.REST_BASE_URL_TEST+"/webservice/" :PWEStaticDataModel.REST_BASE_URL+"/webservice/";

        paymentoption = "emiview";
        is_cvv = 1;

        cardValidationList = new ArrayList<>();
        // The card-type regular expressions from the helper are matched against the typed card
        // number by the watcher added in validateCardDetails.
        cardValidationList = generalHelper.getCardTypeExpressionsList();
        PWEStaticDataModel.IS_APP_MINIMIZE =0;
        cancellation_reason = "";
        // initViews must run before configureCancellationReason, because the reason adapter is
        // attached to recyclerView_cancellationReason, which initViews looks up. It must also run
        // before the save-card holder below is used.
        initViews();
        configureCancellationReason();
        Intent in_data = getIntent();
        selectedCouponIdList = in_data.getStringArrayListExtra("selectedCouponIdList");
        // A saved_card_flag extra of 1 shows the save-card checkbox row. A missing extra defaults
        // to 0, which hides it.
        is_save_card = in_data.getIntExtra("saved_card_flag",0);
        if(is_save_card==1){
            linearSaveCardHolder.setVisibility(View.VISIBLE);

        } else {
            linearSaveCardHolder.setVisibility(View.GONE);
        }
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;

        create_options_menu_flag =0;
        onCheckChange();
        setBasicInfo();
        // Receives the "pwe_timer_broad_cast" ticks; the is_session_expired extra defaults to
        // false. Each tick either refreshes the countdown title or ends the flow as a timeout.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean is_expired = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(is_expired);
            }
        };

        // From API 33, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps from sending it this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }
        new getEmiOptions().execute();

        // Runs after the options request has only been queued, so a pending transaction left by an
        // earlier instance can finish this screen before any banks are shown.
        if(is_reinitialized){
            resumeEMIPayment();
        }
    }

    /**
     * Wraps an asynchronous Retrofit call: doInBackground only enqueues the request. The callbacks
     * then rebuild the bank lists, or show an error panel, when the response arrives.
     */
    public class getEmiOptions extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            if(pwe_progress_loader !=null){ pwe_progress_loader.show(); }
        }
        @Override
        public String doInBackground(String... param) {
            access_key = payinfoHandler.getMerchantAccessKey();
            // ToStringConverterFactory makes the response body arrive as a raw String, which is
            // then parsed with org.json.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
            RetroAPI cr = retrofit.create(RetroAPI.class);
            String amt = amount_str_;
            Call<String> call = cr.getEMIOptions(access_key,amt);


            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        String jsonObject = response.body().toString();
                        JSONObject mJsonObject = new JSONObject(jsonObject);

                        // getBoolean throws JSONException when "status" is missing or not a
                        // boolean, so such a response also lands in the catch block.
                        Boolean status = mJsonObject.getBoolean("status");

                        if(status){
                            popularBanksList = new ArrayList<>();
                            allBanksList = new ArrayList<>();
                            // This placeholder with id "-1" occupies index 0 of allBanksList. The
                            // spinner therefore starts on "Select bank", and the selection
                            // listener ignores position 0.
                            EmiBanksModel chooseFirst = new EmiBanksModel();
                            chooseFirst.setId("-1");
                            chooseFirst.setBank_code("NA");
                            chooseFirst.setBank_logo("NA");
                            chooseFirst.setBank_display_name("Select bank");
                            ArrayList<EmiPlansModel> temp = new ArrayList<>();
                            chooseFirst.setEmi_list(temp);
                            allBanksList.add(chooseFirst);

                            if(mJsonObject.has("data")  ){

                                JSONArray emiDataArray = mJsonObject.getJSONArray("data");

                                // Each entry of "data" becomes one bank whose id is its index as a
                                // string, for example "0" for the first. Any missing key throws
                                // JSONException and stops parsing the rest.
                                for(int i =0; i < emiDataArray.length(); i++){
                                    JSONObject emiBankDataObj =  emiDataArray.getJSONObject(i);
                                    EmiBanksModel new_bank = new EmiBanksModel();
                                    new_bank.setId(Integer.toString(i));
                                    new_bank.setBank_code(emiBankDataObj.getString("bank_code"));
                                    new_bank.setBank_logo(emiBankDataObj.getString("bank_logo"));
                                    new_bank.setBank_display_name(emiBankDataObj.getString("display_name"));

                                    ArrayList<EmiPlansModel> emi_options_list = new ArrayList<>();
                                    JSONArray banks_emi_options = emiBankDataObj.getJSONArray("emis");

                                    // Each object in the bank's "emis" array becomes one plan. All
                                    // the numeric fields are read with getDouble, so the server
                                    // may send them as numbers or as numeric strings.
                                    for(int j=0;j<banks_emi_options.length();j++){
                                        EmiPlansModel temp_obj = new EmiPlansModel();
                                        JSONObject single_emi_obj = banks_emi_options.getJSONObject(j);
                                        temp_obj.setEmi_plan_id(single_emi_obj.getString("emi_id"));
                                        temp_obj.setEmi_desc(single_emi_obj.getString("description"));


                                        double emi_amt = single_emi_obj.getDouble("emi_amount");
                                        temp_obj.setEmi_amount(emi_amt);
                                        temp_obj.setPrincipal_amount(single_emi_obj.getDouble("principal_amount"));
                                        double tenure = single_emi_obj.getDouble("emi_tenure");
                                        temp_obj.setEmi_tenure(tenure);
                                        temp_obj.setEmi_roi(single_emi_obj.getDouble("rate_of_interest"));
                                        temp_obj.setEmi_process_flat(single_emi_obj.getDouble("is_flat_rate"));
                                        temp_obj.setEmi_discount(single_emi_obj.getDouble("discount"));
                                        temp_obj.setEmi_interest(single_emi_obj.getDouble("total_interest"));
                                        // The total cost is computed here rather than read from
                                        // the response. For example, a tenure of 6 and an
                                        // emi_amount of 1750.5 give 10503.0, which selectPlan
                                        // later shows as the total EMI amount.
                                        temp_obj.setEmi_total_cost((tenure*emi_amt));
                                        emi_options_list.add(temp_obj);

                                    }

                                    String bank_logo = emiBankDataObj.getString("bank_logo");
                                    // The image name is the last "/"-separated segment of the logo
                                    // URL, for example "x/y/hdfc.png" gives "hdfc.png". A logo
                                    // with no "/" is used whole.
                                    String[] bank_arr = bank_logo.split("/");
                                    String bank_logo_name = bank_arr[bank_arr.length-1];
                                    new_bank.setBank_image_name(bank_logo_name);
                                    new_bank.setEmi_list(emi_options_list);

                                    // Indices 0 to 4 also go to the popular grid, so those five
                                    // banks appear both in the grid and in the spinner list.
                                    if(i<5){
                                        popularBanksList.add(new_bank);
                                    }
                                    allBanksList.add(new_bank);
                                }
                            }

                        }else{
                            // Status false from response: show message
                            String error_message ="Unable to get emi options, Please try again";

                            // The server's msg_desc, when present, replaces the default text in
                            // both the toast and the error panel.
                            if(mJsonObject.has("msg_desc")){ error_message = mJsonObject.getString("msg_desc"); }

                            generalHelper.showPweToast(error_message);

                            showNoEmiError(error_message);
                        }

                        // The adapters are built only when at least one bank was parsed. With
                        // status false or an empty "data" array, the grid and spinner keep their
                        // previous adapters.
                        if(popularBanksList.size() > 0 && popularBanksList.size() > 0) {
                            initializeBanksAdapter();
                        }


                    } catch (JSONException | NullPointerException e) {
                        generalHelper.showPweToast("Please try again");
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network or conversion failure only shows a toast; the bank panel stays as
                    // it was.
                    generalHelper.showPweToast("Failed, Please try again");
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            if(pwe_progress_loader != null && pwe_progress_loader.isShowing()){ pwe_progress_loader.dismiss(); }
            super.onPostExecute(result);
        }
    }

    /**
     * A value of 1 from getIsCReasonEabled sets cancel_rsn_en_flag and loads the reasons. onClick
     * then routes the cancel button to the reason panel instead of the confirm dialog.
     */
    private void configureCancellationReason(){
        // Cancellation setting
        if(payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    /**
     * true shows the main EMI view and hides the reason panel, and false does the opposite. Only
     * one of the two is visible after a call.
     */
    private void doContinueTransaction(boolean continue_txn){
        if(continue_txn) {
            linearMainViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReason.setVisibility(View.GONE);
        } else {
            linearMainViewHolder.setVisibility(View.GONE);
            linearCancellationReason.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The listener keeps a single selection: only the tapped row is flagged. cancellation_reason
     * takes that row's text, except for the last row, which reveals the free-text box.
     */
    private void initCancelReasonAdapter(){
        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel cReasonModelObject, boolean add_or_remove, int position) {
                CancellationReasonModel rm;
                for (int i = 0; i < crList.size(); i++) {

                    rm = crList.get(i);
                    if(i == position){
                        rm.setSelected_flag(true);
                    } else {
                        rm.setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                String r = "";
                // The last row counts as the "other" reason. cancellation_reason stays "" here,
                // and validateCancellation later fills it from editOtherCancelReason.
                if(position == crList.size()-1){
                    linearOtherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag=true;
                } else {
                    linearOtherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag=false;
                    r = cReasonModelObject.getReason();
                }
                cancellation_reason = r;
            }
        });
    }

    /**
     * Looks up and wires every view, fills the expiry lists and attaches the card watchers, then
     * shows the bank panel. The lookups must come before the listeners and adapters that use them.
     */
    @TargetApi(23)
    private void initViews(){
        gridPopularBanks = (GridView) findViewById(R.id.popular_banks_grid);
        searchSpinner    = (SearchableSpinner) findViewById(R.id.search_spinner);

        tv_internet_label =(TextView) findViewById(R.id.no_internet_text);
        tv_selected_bank =(TextView) findViewById(R.id.txt_selected_bank);
        tv_emi_option_error =(TextView) findViewById(R.id.text_emi_option_error);
        tvCardNumberError=(TextView) findViewById(R.id.text_card_no_error);
        tvNameOnCardError=(TextView) findViewById(R.id.text_name_on_card_error);
        tvExpMonthError =(TextView) findViewById(R.id.text_exp_month_error);
        tvExpYearError =(TextView) findViewById(R.id.text_exp_year_error);
        tvCvvError =(TextView) findViewById(R.id.text_cvv_error);


        iv_card_type = findViewById(R.id.imgv_card_type);
        tvCardDetailsLabel = findViewById(R.id.text_card_type_label);
        tvCardDetailsLabel.setText(" Credit Card Details");
        linearNoCvvHolder = (LinearLayout) findViewById(R.id.linear_check_cvv_holder);
        linearNoCvvHolder.setVisibility(View.GONE);
        linear_test_env_notif_holder=(LinearLayout) findViewById(R.id.linear_test_notification_holder);
        linearEmiBanksHolder = (LinearLayout) findViewById(R.id.linear_emi_banks_holder);
        linearEmiPlansHolder = (LinearLayout) findViewById(R.id.linear_emi_plans_holder);
        linearEmiCreditCardHolder = (LinearLayout) findViewById(R.id.linear_emi_credit_layout_holder);
        LinearNoEmiOptionsError = (LinearLayout) findViewById(R.id.linear_no_emi_options_error);
        linearSaveCardHolder = (LinearLayout) findViewById(R.id.linear_check_save_card_holder);
        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = (View) findViewById(R.id.view_divider_discount_code);

        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);
        // Loads the bundled close, forward and discount icons into their ImageViews through the
        // image cache helper, keyed by each resource's name.
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);

        imageDiscountIcon =  (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 =  (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this,getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder= (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);
        // Check if the mode test else hide the text label
        if(payinfoHandler.getPaymentMode().equals("test")){ linear_test_env_notif_holder.setVisibility(View.VISIBLE); } else { linear_test_env_notif_holder.setVisibility(View.GONE); }

        // EMI plans
        emiPlansLayoutManager = new LinearLayoutManager(this);
        recyclerViewEMIPlans = (RecyclerView) findViewById(R.id.rv_emi_plans);
        recyclerViewEMIPlans.setLayoutManager(emiPlansLayoutManager);
        recyclerViewEMIPlans.setHasFixedSize(true);

        //Choose Reason for cancellation
        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);
        buttonContinue =(Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonUserFail =(Button) findViewById(R.id.button_fail_txn);
        // The fail button is hidden and gets no click listener in this screen.
        buttonUserFail.setVisibility(View.GONE);
        buttonAbort =(Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);
        buttonToCreditCard =(Button) findViewById(R.id.btn_next_emi);
        buttonToCreditCard.setOnClickListener(this);
        buttonChangeBank =(Button) findViewById(R.id.btn_change_bank);
        buttonChangeBank.setOnClickListener(this);
        buttonChangePlan =(Button) findViewById(R.id.btn_change_plan);
        buttonChangePlan.setOnClickListener(this);

        buttonBackToPaymentOptions=(Button) findViewById(R.id.button_back_to_payment_option);
        buttonBackToPaymentOptions.setOnClickListener(this);
        linearCancellationReason = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearMainViewHolder = (LinearLayout) findViewById(R.id.linear_emi_holder);
        editOtherCancelReason=(EditText) findViewById(R.id.edit_other_reason);
        linearOtherReasonHolder=(LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        linearOtherReasonHolder.setVisibility(View.GONE);


        // The grid adapter is built from popularBanksList, so a grid position indexes the same
        // list. With no connection, the bank name and code are still stored, but the plan panel is
        // not opened.
        gridPopularBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ConnectionDetector cd = new ConnectionDetector(PWEEmiActivity.this);
                EmiBanksModel emi_model_item = (EmiBanksModel) parent.getItemAtPosition(position);
                selected_bank_name = emi_model_item.getBank_display_name();
                selected_bank_code = emi_model_item.getBank_code();
                if (cd.isConnectingToInternet()){
                    emiPlansList = new ArrayList<EmiPlansModel>();
                    emiPlansList = popularBanksList.get(position).getEmi_list();
                    showEMIPlans();
                } else {
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }

            }
        });

        // Position 0 is the "Select bank" placeholder and does nothing. Any other position loads
        // that bank's plans from allBanksList and opens the plan panel.
        searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent , View view , int position , long id) {

                ConnectionDetector cd = new ConnectionDetector(PWEEmiActivity.this);
                if (cd.isConnectingToInternet()){
                    if(position != 0){

                        emiPlansList = new ArrayList<EmiPlansModel>();

                        selected_bank_name = allBanksList.get(position).getBank_display_name();
                        selected_bank_code = allBanksList.get(position).getBank_code();

                        emiPlansList = allBanksList.get(position).getEmi_list();

                        showEMIPlans();
                    }

                } else {
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);
        linearLayoutRoot =(LinearLayout) findViewById(R.id.linear_root_pwenet);
        buttonUserCancell =(Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
        setExpiryDateInputs();
        editCvvNumber=(EditText) findViewById(R.id.edit_cvv_number);
        editNameOnCard=(EditText) findViewById(R.id.edit_name_on_card);
        editCardNumber=(EditText) findViewById(R.id.edit_card_number);
        spinnerExpMonth=(Spinner) findViewById(R.id.spin_deb_exp_month);
        spinnerExpYear=(Spinner) findViewById(R.id.spin_deb_exp_yr);
        buttonProceedForPayment =(Button) findViewById(R.id.button_proceed_for_payment);
        tvTotalEmiAmount = (TextView) findViewById(R.id.txt_total_emi_amount);
        buttonProceedForPayment.setOnClickListener(this);
        // Shifts the year dropdown 30 pixels down; the vertical offset setter is used only on API
        // 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { spinnerExpYear.setDropDownVerticalOffset(30); }
        yearAdapter=new PWESpinnerAdapter(this, yearList,"Year");
        spinnerExpYear.setAdapter(yearAdapter);

        monthAdapter=new PWESpinnerAdapter(this, monthList,"Month");
        spinnerExpMonth.setAdapter(monthAdapter);

        // The watchers need editCardNumber and editCvvNumber, which are looked up just above.
        // showEMIBanks then makes the bank panel the starting view.
        validateCardDetails();
        showEMIBanks();
    }

    /**
     * Builds fresh adapters from the current lists. The options callback calls it after parsing,
     * and "Change bank" calls it to reset the grid and spinner.
     */
    private void initializeBanksAdapter(){

        emiBanksGridAdapter = new EMIBanksGridAdapter(this, popularBanksList);
        gridPopularBanks.setAdapter(emiBanksGridAdapter);

        otherBanksAdapter = new EmiOtherBanksAdapter(this, R.layout.item_netbanking_child, allBanksList);
        searchSpinner.setAdapter(otherBanksAdapter);
        showEMIBanks();
    }

    /**
     * Chooses which amounts and discount rows to show, then writes them to the header and total
     * views. amount_str_ ends as chargesDisplay, the total payment amount for the current state.
     */
    private void setBasicInfo(){

        String paymentAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
        // update values based on discount flag

        String appAppliedDiscountCode ="", appliedDiscountAmount="0.0",payableAmountDisplay ="0.0", chargesDisplay="0.0", convFeeDisplay="0.0", discountAmountPayabled="0.0", discountCouponText = payinfoHandler.getAppliedDiscountType();
        // Wraps the applied discount type in parentheses, for example "flat" becomes " (flat)".
        discountCouponText = " ("+discountCouponText+")";
        String amtLabel=" Payable Amount";
        if(is_discount_enabled){
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discount_list.size()+" discount code available");

            // With a coupon applied, the header shows the initial amount, the convenience-fee
            // header is hidden by setting convFeeDisplay to "0.0", and the total shows the
            // discounted payment amount.
            if(payinfoHandler.getIsDiscountCouponApplied()){

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);

                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                paymentAmountPayable = pamtHelper.getInitialPaymentAmountStr();
                appAppliedDiscountCode=payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                appliedDiscountAmount=pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                payableAmountDisplay = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                chargesDisplay=pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discountAmountPayabled = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                convFeeDisplay="0.0";
                amtLabel="Transaction Amount";

            }else{

                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                chargesDisplay = pamtHelper.getPaymentAmountStr(mode_selected);
                convFeeDisplay = pamtHelper.getConvenienceFeeStr(mode_selected);

            }

        }else{

            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            chargesDisplay = pamtHelper.getPaymentAmountStr(mode_selected);
            convFeeDisplay = pamtHelper.getConvenienceFeeStr(mode_selected);

        }

        tv_initial_amount_to_pay.setText(" "+getApplicationContext().getString(R.string.rupees) + " " + paymentAmountPayable);
        // The convenience-fee header is hidden only when the fee string is exactly "0.0". For
        // example, "12.5" shows "₹ 12.5 ( Convenience fee )", using the rupees string resource.
        if("0.0".equals(convFeeDisplay)){
            tv_conv_fee_header.setVisibility(View.GONE);
        } else {
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) +" " + convFeeDisplay + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(appAppliedDiscountCode);
        tvAppliedDiscountType.setText(discountCouponText);
        tvDiscountAmount.setText("- "+ getApplicationContext().getString(R.string.rupees) + " " + appliedDiscountAmount);

        // The discounted convenience-fee row is shown only when a non-"0.0" fee was computed,
        // which happens only in the coupon-applied branch.
        if("0.0".equals(discountAmountPayabled)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);

        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ "+ getApplicationContext().getString(R.string.rupees) + " " +discountAmountPayabled);

        }
        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees) + " " + payableAmountDisplay);

        tv_total_amount_payable.setText(" "+getApplicationContext().getString(R.string.rupees) + " " + chargesDisplay);

        buttonProceedForPayment.setText(" Pay ");
        tvAmtPayablelabel.setText(amtLabel);

        // The EMI options request and setBasicInfo share this value, so whatever total is on
        // screen is also the amount used to fetch plans.
        amount_str_ = chargesDisplay;
    }


    /**
     * Fills the spinner data with "None" plus 51 years, from the current year to the current year
     * plus 50. The month list has "None" plus twelve months.
     */
    private void setExpiryDateInputs(){
        final Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to get 1–12. This matches the month spinner,
        // where "None" sits at position 0 and January at position 1.
        currentMonth = c.get(Calendar.MONTH) + 1;

        yearList.add("None");
        for(int i=currentYear;i<=(currentYear+50);i++)
            yearList.add(Integer.toString(i));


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

    private void validateCardDetails() {
        editCardNumber.addTextChangedListener(new TextWatcher() {
            // Despite its name, the separator inserted between the digit groups is '-'.
            public static final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is emptied, the card-type icon goes back to the default icon.
                if (s.toString().isEmpty()) {
                    generalHelper.setImageToImageView("", iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remove spacing char
                String str = s.toString();
                // When the text length is a multiple of five and ends in '-', that dash is
                // removed, so backspacing "1234-5" to "1234-" leaves "1234".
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
                // str was read before the dash edits above. Only dashes change in those edits, so
                // stripping them still gives the typed digits.
                String card_num = str.replaceAll("-","");

                InputFilter[] FilterArray = new InputFilter[1];

                // The first pattern that matches wins. "amex" limits the CVV to 4 characters and
                // every other type to 3, and the icon is loaded from the REST host plus the type's
                // image path. If no pattern matches, the previous filter, icon and
                // selected_card_type are left as they are.
                for (CardValidationModel cv : cardValidationList) {
                    String card_reg_exp = cv.getCard_reg_exp();
                    if (card_num .matches(card_reg_exp)) {
                        String card_type = cv.getCard_type();
                        if(card_type.equals("amex")){
                            FilterArray[0] = new InputFilter.LengthFilter(4);
                        } else {
                            FilterArray[0] = new InputFilter.LengthFilter(3);
                        }
                        editCvvNumber.setFilters(FilterArray);

                        String card_type_image =  PWEStaticDataModel.REST_BASE_URL +cv.getCard_type_image();
                        generalHelper.setImageToImageView(card_type_image, iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);

                        if(null != cv.getCard_type()){
                            selected_card_type = cv.getCard_type();
                        }
                        break;
                    }
                }

            } });

        editCvvNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Validation for :  shold be only digits
                try {
                    // Only the character at start, the first one just typed or pasted, is checked.
                    // A non-digit clears the whole CVV and shows an error. A deletion makes start
                    // equal the new length, for example start 2 for "12" after deleting from
                    // "123", so charAt throws and the exception is caught.
                    if (Character.isDigit(s.toString().charAt(start))) {
                        tvCvvError.setText("");
                        tvCvvError.setVisibility(View.GONE);
                        editCvvNumber.refreshDrawableState();

                    } else {
                        tvCvvError.setText("Please enter valid CVV number");
                        tvCvvError.setVisibility(View.VISIBLE);
                        editCvvNumber.setText("");
                    }
                }catch (StringIndexOutOfBoundsException exception){
                    exception.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * When the app is minimized, nothing is done here. onResume later calls setTimoutResult if the
     * timeout preference reports the session as expired.
     */
    public void showSessionTimeOut(){
        if(!txnTimeoutPreference.IsMinimize()){
            setTimoutResult();
        }
    }


    //Process Emi payment
    private void processPayment(String access_key, String paymentoption, String bankname, String card_num, String name_on_card, String cardType, String exp_date, ArrayList<String> selectedCouponIdList, String otherbankname, String cvv, String userAgent, String device, int ismobile, String is_cvv, String emi_bank, String emi_id, JSONObject emi_dict) {
        Intent intent = new Intent(PWEEmiActivity.this, PWEProcessPaymentActivity.class);
        intent.putExtra("access_key",access_key);
        intent.putExtra("paymentoption",paymentoption);
        intent.putExtra("bankname",bankname);
        intent.putExtra("card_num",card_num);
        intent.putExtra("name_on_card",name_on_card);
        intent.putExtra("cardType",cardType);
        intent.putExtra("exp_date",exp_date);
        intent.putExtra("selected_coupon",selectedCouponIdList);
        intent.putExtra("otherbankname",otherbankname);
        intent.putExtra("cvv",cvv);
        intent.putExtra("userAgent",userAgent);
        intent.putExtra("device",device);
        intent.putExtra("ismobile",ismobile);
        intent.putStringArrayListExtra("selectedCouponIdList",selectedCouponIdList);
        intent.putExtra("iscvv",is_cvv);
        intent.putExtra("flag_save_card",save_card_flag);

        intent.putExtra("saved_card_cvv","");
        intent.putExtra("card_id","");
        intent.putExtra("emi_bank",emi_bank);
        intent.putExtra("emi_id",emi_id);
        intent.putExtra("emi_dict",emi_dict.toString());

        startActivityForResult(intent, 100);
    }
    /**
     * Finishes with the result "txn_session_timeout", a JSON body {"error":"Transaction timeout."}
     * and result code 0, which is the value of RESULT_CANCELED.
     */
    public void setTimoutResult(){
        JSONObject body_data = new JSONObject();

        try {
            body_data.put("error","Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", body_data.toString(), 0);

    }

    /**
     * The menu item is looked up only once the options menu exists. When the flag is 0, the title
     * updates are skipped, but an expired session still ends the flow through showSessionTimeOut.
     */
    private void updateRemainingTime(boolean is_session_expired){

        MenuItem item=null;
        if(create_options_menu_flag == 1)
            item = pwe_net_bank_menu.findItem(R.id.menu_txn_session_time);

        if(is_session_expired){
            final MenuItem i = item;
            if(create_options_menu_flag == 1){ runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    i.setTitle("Session Expired");}
                }); }
            showSessionTimeOut();
        } else {

            // Display the updated timer
            String min1 = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            String sec1 = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            final MenuItem i = item;
            final String t = min1+":"+sec1;
            if(create_options_menu_flag == 1){
                runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    i.setTitle(" "+t+" ");
                }
            }); }
        }
    }

    private void onCheckChange() {
        chechebox_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public  void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The payment screen receives this value as "flag_save_card": "true" when checked
                // and "" otherwise.
                save_card_flag = chechebox_save_card.isChecked()?"true":"";
            }
        });

    }

    /**
     * A new adapter is built from emiPlansList on every call. Picking a plan stores it for the
     * "Next" button and shows its tenure times EMI amount as the total.
     */
    public void initializeEMIPlansAdapter(){
        emiPlansAdapter = new EmiPlansAdapter(emiPlansList, this);
        recyclerViewEMIPlans.setAdapter(emiPlansAdapter);
        emiPlansAdapter.setEmiPlanListener(new EmiPlanListener() {
            @Override
            public void selectPlan(EmiPlansModel emi_model_item, int position) {

                //setting the values
                selectedEmiPlan = null;
                selectedEmiPlan = emi_model_item;
                tvTotalEmiAmount.setText(" "+getApplicationContext().getString(R.string.rupees) + " "+selectedEmiPlan.getEmi_total_cost());

            }
        });
    }

    /**
     * Sends status_cancel and the chosen reason to the web service. A network failure, or a
     * response that cannot be handed on, adds one to retry_cancel_count. Only counts 1 and 2 lead
     * to retryCancelRequest, which shows a dialog.
     */
    private void sendUserCancelRequest() {
        access_key = payinfoHandler.getMerchantAccessKey();
        pwe_progress_loader.show();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(new ToStringConverterFactory()).build();
        RetroAPI cr = retrofit.create(RetroAPI.class);
        Call<String> call = cr.userCancelRequest(access_key, status_cancel, cancellation_reason);
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (pwe_progress_loader!=null)
                    pwe_progress_loader.dismiss();
                retry_cancel_count++;
                if (retry_cancel_count<=2)
                    retryCancelRequest();

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pwe_progress_loader!=null)
                    pwe_progress_loader.dismiss();

                try {
                    // A null body throws here and is counted as a failed attempt. A body that
                    // cannot be parsed is handled inside handleUserCancelResponse and still
                    // finishes the screen.
                    String jsonObject = response.body().toString();
                    handleUserCancelResponse(jsonObject);
                } catch (Exception e) {
                    retry_cancel_count++;
                    if (retry_cancel_count<=2)
                        retryCancelRequest();
                }
            }
        });
    }

    /**
     * On the first failure, the user can retry after the cancellation reason is checked again. On
     * the second failure, the count goes back to 0 and the screen finishes as "user_cancelled"
     * with a connection error body. For example, a second network failure leads to the final
     * "Failed" dialog.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count==1)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (validateCancellation()){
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
        if (retry_cancel_count==2) // if two attempt is end
        {
            retry_cancel_count=0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    JSONObject body_data = new JSONObject();
                    try {
                        body_data.put("error","This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResponseToMerchant("user_cancelled",body_data.toString(), 0);
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    }

    /**
     * Returns RESULT_CANCELED with "back_pressed" and do_continue_same_trxn. That value is 1 when
     * the payment screen reported invalid_input_data and 0 otherwise.
     */
    private void setCancelResult() {

        // update the final response
        Intent in_rdata = new Intent();
        in_rdata.putExtra("result","back_pressed");
        in_rdata.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult(RESULT_CANCELED, in_rdata);
        finish();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. On confirm, the request is sent only
     * when validateCancellation passes, with status_cancel set to 1.
     */
    private void showUserCancelDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (validateCancellation()){
                    status_cancel = 1;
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

    /*
    * General function
    * */

    private void showEMICreditCards(){
        // The card step shows only the card form, "Change plan" and "Pay". The bank and plan
        // panels and "Change bank" are hidden.
        linearEmiCreditCardHolder.setVisibility(View.VISIBLE);
        buttonChangePlan.setVisibility(View.VISIBLE);
        buttonProceedForPayment.setVisibility(View.VISIBLE);
        linearEmiBanksHolder.setVisibility(View.GONE);
        linearEmiPlansHolder.setVisibility(View.GONE);
        buttonChangeBank.setVisibility(View.GONE);
        tv_selected_bank.setText("Bank : "+selected_bank_name);
    }

    /**
     * The plan step shows the plan list and "Change bank". It clears the previous total, and the
     * adapter is rebuilt so no earlier plan selection is carried over in the view.
     */
    public void showEMIPlans(){
        linearEmiCreditCardHolder.setVisibility(View.GONE);
        buttonChangePlan.setVisibility(View.GONE);
        buttonProceedForPayment.setVisibility(View.GONE);
        linearEmiBanksHolder.setVisibility(View.GONE);
        buttonChangeBank.setText("Change bank");

        linearEmiPlansHolder.setVisibility(View.VISIBLE);
        buttonChangeBank.setVisibility(View.VISIBLE);
        tv_selected_bank.setText("Bank : "+selected_bank_name);
        tvTotalEmiAmount.setText("");
        // Init the recyler and the initial adapter
        initializeEMIPlansAdapter();
    }

    /**
     * The bank step hides every other panel and button, and the heading goes back to "Select
     * bank".
     */
    public void showEMIBanks(){
        linearEmiCreditCardHolder.setVisibility(View.GONE);
        linearEmiPlansHolder.setVisibility(View.GONE);
        buttonProceedForPayment.setVisibility(View.GONE);
        buttonChangeBank.setVisibility(View.GONE);
        buttonChangePlan.setVisibility(View.GONE);
        linearEmiBanksHolder.setVisibility(View.VISIBLE);
        tv_selected_bank.setText("Select bank");
    }

    /**
     * Called when the server reports status false. Every step panel and navigation button is
     * hidden and the error panel shows the message.
     */
    public void showNoEmiError(String error_message){

        linearEmiBanksHolder.setVisibility(View.GONE);
        linearEmiCreditCardHolder.setVisibility(View.GONE);
        buttonProceedForPayment.setVisibility(View.GONE);
        buttonChangePlan.setVisibility(View.GONE);

        linearEmiPlansHolder.setVisibility(View.GONE);
        buttonChangeBank.setVisibility(View.GONE);
        LinearNoEmiOptionsError.setVisibility(View.VISIBLE);

        tv_emi_option_error.setText(error_message);
        tv_selected_bank.setText("");
        tvTotalEmiAmount.setText("");
        buttonChangeBank.setText("");
    }

    /**
     * Used by "Change plan": it clears the plan and the card inputs but keeps the selected bank.
     */
    public void clearSelectedCardData(){
        selectedEmiPlan = null;
        editCardNumber.setText("");
        editCvvNumber.setText("");
        editNameOnCard.setText("");

        spinnerExpMonth.setSelection(0);
        spinnerExpYear.setSelection(0);
    }
    /**
     * Used by "Change bank": it clears the same card fields as clearSelectedCardData and also the
     * bank name and code.
     */
    public void clearSelectedPlanData(){

        selectedEmiPlan = null;
        editCardNumber.setText("");
        editCvvNumber.setText("");
        editNameOnCard.setText("");

        spinnerExpMonth.setSelection(0);
        spinnerExpYear.setSelection(0);

        selected_bank_name = "";
        selected_bank_code = "";



    }

    /**
     * When the status saved by an earlier instance is "pending", the screen finishes at once with
     * "error_noretry" and a "Transaction failed." body. Any other status leaves the screen open.
     */
    private void resumeEMIPayment(){

            trxn_status = payinfoHandler.getPweLastTransactionStatus();

            if(trxn_status.equals("pending")) {

            String pay_response = "";
            JSONObject body_data = new JSONObject();
            try {
            body_data.put("error","Transaction failed.");
            } catch (JSONException e) {
            e.printStackTrace();
            }

            pay_response = body_data.toString();
            sendResponseToMerchant("error_noretry",pay_response,0);

            }

    }
    /**
     * Marking the transaction "completed" before finish means onPause and onDestroy save that
     * status, so a later instance does not treat it as pending.
     */
    private void sendResponseToMerchant(String result, String payment_response, int result_code){

        trxn_status = "completed";
        // update the final response
        Intent in_rdata = new Intent();
        in_rdata.putExtra("result",result);
        in_rdata.putExtra("payment_response",payment_response);
        setResult(result_code, in_rdata);
        finish();

    }

    /**
     * Forwards the server's "final_response" string as the payment response. If parsing fails,
     * null is sent, but the screen still finishes as "user_cancelled".
     */
    private void handleUserCancelResponse(String response){

        String resString = null;
        try {
            JSONObject jsonObject;
            jsonObject = new JSONObject(response);
            resString = jsonObject.getString("final_response");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", resString, 0);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // With cancellation reasons enabled, the cancel button only reveals the reason panel,
        // where "Abort" brings up the confirm dialog. Otherwise the confirm dialog is shown
        // directly.
        if (vId == R.id.button_cancel_trxn) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);

            } else {
                // show dialog and if confirmed then
                showUserCancelDialog();
            }
        }

        if (vId == R.id.btn_continue_txn) {
            if(cancel_rsn_en_flag ==1 ) {
                doContinueTransaction(true);
            }
        }
        if (vId == R.id.btn_abort_txn) {
            // show dialog and if confirmed then
            showUserCancelDialog();
        }

        // The plan data is cleared before the adapters are rebuilt and the bank panel is shown, so
        // the next plan step starts from a fresh bank choice.
        if (vId == R.id.btn_change_bank){
            clearSelectedPlanData();
            initializeBanksAdapter();
            showEMIBanks();
        }
        if (vId == R.id.btn_change_plan){
            clearSelectedCardData();
            showEMIPlans();
        }

        if (vId == R.id.button_back_to_payment_option){
            onBackPressed();
        }

        // "Next" moves to the card form only once a plan has been picked in the plan list.
        if(vId == R.id.btn_next_emi){

            if(selectedEmiPlan != null) {
                selectedEmiPlanId = selectedEmiPlan.getEmi_plan_id();
                showEMICreditCards();
            } else {
                generalHelper.showPweToast("Please select plan");
            }
        }

        if (vId == R.id.button_proceed_for_payment) {

            ConnectionDetector cd = new ConnectionDetector(this);

            if (cd.isConnectingToInternet()) {

                String excard_number = editCardNumber.getText().toString();
                String filtered_txt = excard_number.replaceAll("-","");

                // The && means validateAllFields runs only when the Luhn check passes. An invalid
                // number shows only the card number error, not the other field errors.
                if (generalHelper.validatePweCardByLunh(filtered_txt) && validateAllFields()) {
                    tvCardNumberError.setVisibility(View.GONE);

                    // Initializing the values
                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "emiview";
                    card_num = filtered_txt;
                    name_on_card = editNameOnCard.getText().toString();
                    cardType = selected_card_type;
                    // The month is the spinner position, zero-padded. For example, position 3
                    // ("Mar (03)") gives "03", and with year "2031" the expiry becomes "03/2031".
                    String exp_month = Integer.toString(spinnerExpMonth.getSelectedItemPosition());
                    exp_month = exp_month.length() == 1 ? "0" + exp_month : exp_month;
                    String exp_yr = spinnerExpYear.getSelectedItem().toString();

                    // With is_cvv 1, the real expiry and CVV are sent. Otherwise the fixed values
                    // "00/0000" and "0" are sent with is_cvv_param "on".
                    if (is_cvv == 1) {
                        exp_date = exp_month + "/" + exp_yr;
                        cvv = editCvvNumber.getText().toString();
                        is_cvv_param = "off";
                    } else {
                        is_cvv_param = "on";
                        exp_date = "00" + "/" + "0000";
                        cvv = "0";
                    }


                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    String f_card_num = "", f_name_on_card = "", f_exp_date = "", f_cvv = "";
                    try {
                        // Each field is RSA-encrypted with the public key from PWEStaticDataModel
                        // and Base64-encoded without line breaks. An exception is only printed,
                        // and any field not yet assigned stays "".
                        f_card_num = Base64.encodeToString(rsaHelper.RSAEncrypt(card_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        f_name_on_card = Base64.encodeToString(rsaHelper.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        f_exp_date = Base64.encodeToString(rsaHelper.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        f_cvv = Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The JSON object repeats the selected plan's fields and adds the bank code.
                    // The payment screen receives it as a string under "emi_dict".
                    JSONObject emi_dict = new JSONObject();

                    try {
                        if(selectedEmiPlan != null) {

                            emi_dict.put("rate_of_interest", selectedEmiPlan.getEmi_roi());
                            emi_dict.put("emi_amount", selectedEmiPlan.getEmi_amount());
                            emi_dict.put("is_flat_rate", selectedEmiPlan.getEmi_process_flat());
                            emi_dict.put("emi_id", selectedEmiPlan.getEmi_plan_id());
                            emi_dict.put("discount", selectedEmiPlan.getEmi_discount() );
                            emi_dict.put("principal_amount", selectedEmiPlan.getPrincipal_amount());
                            emi_dict.put("emi_tenure", selectedEmiPlan.getEmi_tenure() );
                            emi_dict.put("total_interest", selectedEmiPlan.getEmi_interest());
                            emi_dict.put("description", selectedEmiPlan.getEmi_desc());
                            emi_dict.put("bank_code", selected_bank_code);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Clearing the flag before launching keeps a second tap from opening a second
                    // payment screen. onResume sets it back when this screen returns to the
                    // foreground.
                    if(open_payment_option){
                        open_payment_option = false;
                        processPayment(access_key, paymentoption, bankname, f_card_num, f_name_on_card, cardType, f_exp_date, selectedCouponIdList, otherbankname, f_cvv, userAgent, device, ismobile, is_cvv_param, selected_bank_code, selectedEmiPlanId, emi_dict);
                    }

                }else {
                    open_payment_option = true;
                    if (!generalHelper.validatePweCardByLunh(filtered_txt)) {
                        tvCardNumberError.setText("Invalid card number");
                        tvCardNumberError.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                open_payment_option = true;
                generalHelper.showNotInternetSnack(linearLayoutRoot);
            }


        }
        // The coupon sheet opens only when discount codes exist and the card number passes the
        // Luhn check. Otherwise a toast is shown, plus an inline card error when one applies.
        if (vId == R.id.image_apply_discount_forward || vId == R.id.text_applied_discount_code_n || vId == R.id.linear_apply_discount_holder_n) {

            JSONObject return_object = validateCardNumber();

            try
            {
                if(return_object.getBoolean("status")) {
                    discountCodeHelper.openBottomSheetApplyCoupon(this);
                } else {

                    String error_msg = return_object.getString("text_error_message");
                    String toast_msg = return_object.getString("toast_error_message");

                    generalHelper.showPweToast(toast_msg);

                    if (!error_msg.equals("") && !error_msg.isEmpty()) {
                        tvCardNumberError.setVisibility(View.VISIBLE);
                        tvCardNumberError.setText(error_msg);
                    }
                }


            }catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        // Removes the applied coupon and redraws the amounts, which also updates amount_str_.
        if (vId == R.id.btn_reset_applied_discount_code_n) {
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            setBasicInfo();
        }
    }



    /**
     * Checks the fields in order (card number, name, expiry, CVV) and returns false at the first
     * failure, with that field's error message shown.
     */
    public boolean validateAllFields(){

        if(editCardNumber.getText().toString().isEmpty()){
            tvCardNumberError.setVisibility(View.VISIBLE);
            tvCardNumberError.setText("Enter card number");
            return false;
        } else { tvCardNumberError.setVisibility(View.GONE); }

        if(editNameOnCard.getText().toString().isEmpty()){
            tvNameOnCardError.setText("Enter name");
            tvNameOnCardError.setVisibility(View.VISIBLE);
            return false;
        } else { tvNameOnCardError.setVisibility(View.GONE); }

        int selected_month = spinnerExpMonth.getSelectedItemPosition();
        String selected_year = spinnerExpYear.getSelectedItem().toString();

        boolean is_month_year_select = false;

        // A later year is accepted for any month. In the current year, a month before the current
        // one is rejected: if the current month is 5, picking 4 shows "Select valid month".
        if(!selected_year.equals("None") && selected_month > 0) {

            int temp_year_selected = Integer.parseInt(selected_year);
            if (temp_year_selected <= currentYear) {
                if (selected_month < currentMonth) {
                    if (temp_year_selected < currentYear) {
                        tvExpYearError.setText("Select valid year");
                        tvExpYearError.setVisibility(View.VISIBLE);
                    } else {
                        tvExpYearError.setVisibility(View.GONE);
                    }
                    tvExpMonthError.setText("Select valid month");
                    tvExpMonthError.setVisibility(View.VISIBLE);

                } else {
                    is_month_year_select =true;
                    tvExpYearError.setVisibility(View.GONE);
                    tvExpMonthError.setVisibility(View.GONE);
                }

            } else {
                is_month_year_select =true;
                tvExpYearError.setVisibility(View.GONE);
                tvExpMonthError.setVisibility(View.GONE);
            }

        } else {
            if (selected_year.equals("None")) {
                tvExpYearError.setText("Select expiry year");
                tvExpYearError.setVisibility(View.VISIBLE);
            } else {
                tvExpYearError.setVisibility(View.GONE);
            }
            if (selected_month > 0) {

                tvExpMonthError.setVisibility(View.GONE);

            } else {
                tvExpMonthError.setText("Select expiry month");
                tvExpMonthError.setVisibility(View.VISIBLE);
            }
        }

        if(!is_month_year_select){
            return false;
        }



        // The CVV must contain at least one digit, be non-empty and have at least 3 characters.
        // For example, "12" fails with "Invalid CVV number".
        if(is_cvv!=0){
            Pattern intgerPattern=Pattern.compile("[0-9]+");
            Matcher matcher = intgerPattern.matcher(editCvvNumber.getText().toString());
            if(!matcher.find()) {
                tvCvvError.setText("Enter valid CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else { tvCvvError.setVisibility(View.GONE); }

            if(editCvvNumber.getText().toString().isEmpty()){
                tvCvvError.setText("Enter CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else if(editCvvNumber.getText().toString().length() < 3) {
                tvCvvError.setText("Invalid CVV number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            } else { tvCvvError.setVisibility(View.GONE); }
        }

        return true;
    }

    /**
     * Returns a JSON object with "status" and two messages, checked in this order: no discount
     * codes, empty card number, then failed Luhn check. A non-empty text_error_message is shown
     * under the card field by onClick.
     */
    public JSONObject validateCardNumber(){

        String excard_number = editCardNumber.getText().toString();
        String filtered_txt = excard_number.replaceAll("-","");
        String toast_error_message ="", text_error_message ="";
        boolean status = false;

        if(discount_list.size()<1){
            toast_error_message = "Discount codes are not available for this payment mode";
        }else if(filtered_txt == null || filtered_txt.isEmpty() || filtered_txt.equals("")){
            toast_error_message = "Please enter card number before applying discount code";
            text_error_message = "Enter card number";
        } else if (!generalHelper.validatePweCardByLunh(filtered_txt)) {
            toast_error_message = "Please enter valid card number before applying discount code";
            text_error_message = "Invalid card number";
        } else {
            status = true;
        }

        if(status){
           tvCardNumberError.setVisibility(View.GONE);
        }

        JSONObject return_object = new JSONObject();
        try {
            return_object.put("status",status);
            return_object.put("toast_error_message",toast_error_message );
            return_object.put("text_error_message",text_error_message);


        } catch (JSONException e) { e.printStackTrace(); }

        return return_object;
    }
    /**
     * Without cancellation reasons enabled, the result is always true. With reasons enabled,
     * "other" requires text in the box, and any other choice requires that a reason row has been
     * picked.
     */
    public boolean validateCancellation() {
        boolean status = true;
        if(payinfoHandler.getIsCReasonEabled() == 1) {

            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("")|| cancellation_reason.isEmpty()) {
                    editOtherCancelReason.setError("Please enter reason.");
                    status = false;
                }
            } else {
                if(cancellation_reason == null || cancellation_reason.equals("")|| cancellation_reason.isEmpty()){
                    status = false;
                    generalHelper.showPweToast("Please select cancellation reason.");
                }
            }
        }

        return status;
    }


     /*
    * General activity/lifecycle callbacks
    * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "invalid_input_data" keeps this screen open so the user can correct the card, and sets
        // the continue flag for a later back press. Any other result is passed straight through to
        // the caller. If data or its result is missing, the exception is swallowed and nothing
        // happens.
        if (requestCode == 100) {
            try {
                String r = data.getStringExtra("result");
                if(r.equals("invalid_input_data")){
                    do_continue_same_trxn = 1;
                } else {
                    trxn_status = "completed";
                    // update the final response
                    setResult(resultCode, data);
                    finish();
                }

            } catch (Exception e) { }

        }
    }
    @Override
    public void onBackPressed() {
        // update the final response
        setCancelResult();
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        // Returning true shows the inflated menu. The flag lets updateRemainingTime write the
        // timer into it.
        return true; // true -> we create the menu , false -> no menubar created
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks
        int id = item.getItemId();
        // The toolbar's home arrow behaves like the back key.
        if (id == android.R.id.home  ) {
            onBackPressed();
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // Re-enables Pay and clears the minimized marker. If the session expired while the app was
        // in the background, the screen finishes as a timeout here.
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeoutPreference.setIsMinimize(false);
        if(txnTimeoutPreference.IsTxnSessionExpire()){
            setTimoutResult();
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        // Saves the current transaction status so that a new instance can check for "pending" in
        // resumeEMIPayment. Setting the minimized marker stops showSessionTimeOut from finishing
        // while the app is away.
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        txnTimeoutPreference.setIsMinimize(true);
        super.onPause();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Clearing the EMI-initialized flag means the next onCreate does not treat itself as
        // reinitialized. Unregistering is wrapped in a catch in case the receiver is not
        // registered.
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setEMIInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        try{
            unregisterReceiver(timerBroadCastReciever);
        }catch (Exception | Error e){// Receiver not registered
        }
        super.onDestroy();

    }

}
