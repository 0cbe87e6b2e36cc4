/*
 * Collects debit card details on one screen, checks them, RSA-encrypts them and hands them to
 * PWEProcessPaymentActivity, then passes that activity's outcome back to its own caller as an
 * activity result. A TextWatcher on the card number groups digits with dashes, picks the card type
 * from regex models, caps the CVV length and clears any applied discount. setBasicInfo redraws the
 * amount, fee and discount panels from PayAmountHelper and MerchentPaymentInfoHandler. Cancelling
 * goes through a confirm dialog, an optional reason list, and a Retrofit call with up to two
 * failure prompts. A timer broadcast drives the session countdown in the menu, and state in
 * MerchentPaymentInfoHandler and several static fields carries the transaction status across
 * pauses and restarts.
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
 * Acts as its own click listener; onClick dispatches on view id for the pay, cancel, continue,
 * abort, discount and reset-discount controls.
 */
public class PWEDebitCardActivity extends AppCompatActivity implements View.OnClickListener{

    public LinearLayout layoutRootDebitCard,linearExpDateHolder,linearSaveCardHolder;
    public Button buttonProceedForPayment,buttonUserCancell,buttonUserFail,buttonContinue,buttonAbort;
    public EditText editCardNumber,editNameOnCard,editCvvNumber;
    /**
     * Card type patterns from generalHelper.getCardTypeExpressionsList(), assigned in onCreate;
     * the card number watcher uses the first one whose regex matches the dash-free number.
     */
    public ArrayList<CardValidationModel> cardValidationModels = new ArrayList<>();
    /**
     * Index 0 is "None", followed by the current year and the next 50, so 52 entries;
     * validateAllFields reads the selected text back as the year.
     */
    public ArrayList<String> expiryYears=new ArrayList<>();
    /**
     * Index 0 is "None" and index n is month n, so the spinner position doubles as the month
     * number when exp_date is built.
     */
    public ArrayList<String> expiryMonths=new ArrayList<String>();
    public CheckBox chechebox_no_cvv,chechebox_save_card;
    public String access_key=null;
    public String paymentoption=null;
    public String bankname="";
    public String card_num="";
    public String name_on_card="";
    public String cardType="";
    public String exp_date="";
    public String selected_coupon=null;
    public String otherbankname= null;
    public String cvv="";
    public String userAgent= null;
    public String device= null;
    public int ismobile=1;
    /**
     * Static, so shared by every instance: 1 when the user will enter CVV and expiry, 0 once the
     * no-CVV box is checked; onCreate resets it to 1.
     */
    public static int is_cvv=1;
    public String selected_card_type="";
    /**
     * Sent as the iscvv extra: "off" when CVV and expiry are entered, "on" when the no-CVV box is
     * checked.
     */
    public String is_cvv_param=null;
    public TextView tvNameOnCardError,tvCardNumberError,tvExpMonthError,tvExpYearError,tvCvvError,tvAmtPayablelabel;
    public TextView tv_initial_amount_to_pay,tv_conv_fee_header,tv_total_amount_payable,tvCardDetailsLabel,tv_internet_label;
    public int current_year,current_month;
    public ImageView iv_card_type;
    public PWESpinnerAdapter monthAdapter,yearAdapter;
    /**
     * Becomes 1 once the options menu exists; updateRemainingTime only touches the countdown item
     * after that, because pwe_pay_opt_menu is null before.
     */
    public int create_options_menu_flag=0;
    public Spinner spinnerExpMonth, spinnerExpYear;
    public MerchentPaymentInfoHandler payinfoHandler;
    public Menu pwe_pay_opt_menu;
    /**
     * Either "true" or empty, set by the save-card checkbox or setSaveCardFlag, and sent as
     * flag_save_card.
     */
    public String save_card_flag="";
    /**
     * Taken from the saved_card_flag intent extra; only the value 1 shows the save-card checkbox.
     */
    public int is_save_card=0;
    /**
     * Static reason sent with the cancel request; filled by selecting a list item, by the
     * other-reason text box inside validateCancellation, or by setCancellationReason.
     */
    public static String cancellation_reason="";
    /**
     * Static status sent with the cancel request; the confirm dialog sets it to 1 before sending.
     */
    public static int status_cancel= 0;
    public String txn_id="";
    /**
     * mode_selected keys the plain amount and fee lookups, while mode_selected_for_discount keys
     * the discount lookups; its value matches the paymentoption sent to the payment screen.
     */
    public String mode_selected = "debitcard" ;
    public ArrayList<String> selectedCouponIdList;
    public String mode_selected_for_discount = "debitcardview";
    public boolean is_user_cancelled;
    public View viewDiscountDivider;
    public EditText editOtherCancelReason;
    public String webserviceUrl="";
    /**
     * Static count of failed cancel requests; 1 shows a retry prompt, 2 shows the final failure
     * dialog and sets it back to 0.
     */
    public static int retry_cancel_count=0;
    public boolean is_other_reason_flag;
    /**
     * Static copy of the last transaction status; loaded in onCreate, written to
     * MerchentPaymentInfoHandler in onPause and onDestroy, and set to "completed" whenever a
     * result is returned.
     */
    public static String trxn_status = "";
    public LinearLayout linearCancellationReasonHolder,linearDcViewHolder,linearOtherReasonTextHolder;
    /**
     * Static; set to 1 when the payment screen returns invalid_input_data, and sent as
     * continue_same_txn when the user backs out.
     */
    public static int do_continue_same_trxn = 0;
    public List< CancellationReasonModel> crList = new ArrayList<>();
    public RsaHelper rsaHelper;
    public RecyclerView recyclerView_cancellationReason;
    public PWEGeneralHelper generalHelper;
    public CancellationReasonAdapter cancellation_reason_adapter;
    public LinearLayoutManager layoutManager_c_rasons;
    public PayAmountHelper pamtHelper;
    /**
     * 1 when cancellation reasons are enabled; the cancel button then switches to the reason panel
     * instead of opening the confirm dialog.
     */
    public int cancel_rsn_en_flag;
    public LinearLayout linear_test_env_notif_holder;
    /**
     * Stops repeated taps from launching the payment screen twice; cleared on launch and set again
     * after failed validation and in onResume.
     */
    public boolean open_payment_option = true;
    public PWEtxnTimoutPreference txnTimeoutPreference;
    /**
     * True when the DC-initialized flag was already set at onCreate, meaning an earlier instance
     * set it and its onDestroy had not cleared it.
     */
    public boolean is_reinitialized = false;
    public BroadcastReceiver timerBroadCastReciever;
    public LinearLayout linearDiscountCodeHolder,linearDiscountedAmountHolder,linearConvFeeWithDiscountHolder;
    public LinearLayout linearApplyDiscountCodeHolder,linearAppliedDiscountCodeHolder;
    public TextView tvAvailableCodesCount,tvAppliedDiscountCode,tvAppliedDiscountType;
    public TextView tvDiscountAmount,tvDiscountedAmount,tvConvFeeWithDiscount;
    public ImageView buttonResetAppliedDiscount,ivShowDiscountCodePopup,imageDiscountIcon,imageDiscountIcon2;
    public PWEDiscountCodeHelper discountCodeHelper;
    public PWECustomComponentHelper pwe_custom_component_helper;
    public boolean is_discount_enabled=false;
    public String discount_validation_error= "";
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    /**
     * Set by validateApplyDiscountCode to the RSA-encrypted, Base64 dash-free card number and
     * returned in its result.
     */
    public String bin_number="";
    public String bank_wallet_name="";

    @Override
    public void onBackPressed() {
        // Sets a RESULT_CANCELED result with back_pressed and the continue flag, and finishes,
        // before the default back handling runs.
        setCancelResult();
        super.onBackPressed();
    }

    /**
     * Fills the spinner lists by appending without clearing, so it must run once per instance,
     * which the single initViews call from onCreate gives.
     */
    private void setExpiryDateInputs() {
        Calendar calendar = Calendar.getInstance();
        current_year = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so adding 1 gives 1 to 12 to line up with the spinner
        // positions; validateAllFields compares against these two values.
        current_month = calendar.get(Calendar.MONTH)+1;

        expiryYears.add("None");
        // Fifty-one years from the current year inclusive: with current year Y the list runs from
        // Y to Y+50.
        for(int i= current_year ; i <= (current_year+50) ; i++ )
        {
            expiryYears.add(Integer.toString(i));
        }

        expiryMonths.add("None");
        expiryMonths.add("Jan (01)");
        expiryMonths.add("Feb (02)");
        expiryMonths.add("Mar (03)");
        expiryMonths.add("Apr (04)");
        expiryMonths.add("May (05)");
        expiryMonths.add("June (06)");
        expiryMonths.add("July (07)");
        expiryMonths.add("Aug (08)");
        expiryMonths.add("Sep (09)");
        expiryMonths.add("Oct (10)");
        expiryMonths.add("Nov (11)");
        expiryMonths.add("Dec (12)");
    }

    /**
     * Binds views and listeners; it must run after setContentView and after generalHelper,
     * pamtHelper, is_save_card, discount_list and is_discount_enabled are set, because
     * setBasicInfo and the watcher read them.
     */
    private void initViews() {
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        iv_card_type = (ImageView) findViewById(R.id.imgv_card_type);
        tvCardDetailsLabel = (TextView) findViewById(R.id.text_card_type_label);
        tvCardDetailsLabel.setText(" Debit Card Details");
        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);
        tvCardNumberError= (TextView) findViewById(R.id.text_card_no_error);
        tvNameOnCardError = (TextView) findViewById(R.id.text_name_on_card_error);
        tvExpMonthError = (TextView) findViewById(R.id.text_exp_month_error);
        tvExpYearError = (TextView) findViewById(R.id.text_exp_year_error);
        tvCvvError = (TextView) findViewById(R.id.text_cvv_error);

        // The lists must be filled before the spinner adapters below are built from them.
        setExpiryDateInputs();
        payinfoHandler = new MerchentPaymentInfoHandler(PWEDebitCardActivity.this);
        layoutRootDebitCard = (LinearLayout) findViewById(R.id.root_linear_debit_card);

        linearSaveCardHolder = (LinearLayout) findViewById(R.id.linear_check_save_card_holder);
        LinearLayout linearCheckCvvHolder = (LinearLayout) findViewById(R.id.linear_check_cvv_holder);
        linearExpDateHolder = (LinearLayout) findViewById(R.id.linear_exp_date_holder_dc);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        // Test mode shows a notice banner; any other value from getPaymentMode hides it.
        if(payinfoHandler.getPaymentMode().equals("test")){
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        }else{
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);

        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        buttonUserFail.setVisibility(View.GONE);
        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);
        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);

        linearCancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        linearDcViewHolder = (LinearLayout) findViewById(R.id.linear_dc_view_holder);
        editOtherCancelReason = findViewById(R.id.edit_other_reason);
        linearOtherReasonTextHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        linearOtherReasonTextHolder.setVisibility(View.GONE);

        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        linearApplyDiscountCodeHolder.setOnClickListener(this);
        viewDiscountDivider = (View)findViewById(R.id.view_divider_discount_code);
        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount= (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);
        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount  = (TextView) findViewById(R.id.text_discount_amount);
        buttonResetAppliedDiscount= (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);
        PWECacheImageManager.saveDefaultIconIntoCache(this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon),PWEStaticDataModel.PWEDefaultCloseIcon,buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon),PWEStaticDataModel.PWEDefaultForwardIcon,ivShowDiscountCodePopup);

        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
        PWECacheImageManager.saveDefaultIconIntoCache(this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this,this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon),PWEStaticDataModel.PWEDefaultDiscountIcon,imageDiscountIcon2);

        linearDiscountCodeHolder= (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);

        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);

        buttonProceedForPayment = (Button) findViewById(R.id.button_proceed_for_payment);
        editCvvNumber = (EditText) findViewById(R.id.edit_cvv_number);
        chechebox_no_cvv = (CheckBox) findViewById(R.id.check_dont_have_cvv);
        chechebox_save_card = (CheckBox) findViewById(R.id.check_save_card);
        // Reads is_save_card, which onCreate takes from the intent before calling this method.
        if(is_save_card==1){
            linearSaveCardHolder.setVisibility(View.VISIBLE);
        }else{
            linearSaveCardHolder.setVisibility(View.GONE);
        }

        editNameOnCard = (EditText) findViewById(R.id.edit_name_on_card);
        buttonProceedForPayment.setOnClickListener(this);
        editCardNumber = (EditText) findViewById(R.id.edit_card_number);

        buttonUserCancell = (Button)findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);

        spinnerExpMonth = (Spinner) findViewById(R.id.spin_deb_exp_month);
        spinnerExpYear = (Spinner) findViewById(R.id.spin_deb_exp_yr);

        // setDropDownVerticalOffset exists from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            spinnerExpYear.setDropDownVerticalOffset(30);
        }

        monthAdapter = new PWESpinnerAdapter(PWEDebitCardActivity.this,expiryMonths,"Month");
        spinnerExpMonth.setAdapter(monthAdapter);
        yearAdapter = new PWESpinnerAdapter(PWEDebitCardActivity.this,expiryYears,"Year");
        spinnerExpYear.setAdapter(yearAdapter);

        // Draws the amounts first, then attaches the card number watcher, then the checkbox
        // listeners.
        setBasicInfo();
        validateCardDetails();
        oncheckChange();
    }

    /**
     * Wires the two checkboxes; their state goes into is_cvv and save_card_flag, which onClick and
     * processPayment read later.
     */
    private void oncheckChange() {
        chechebox_no_cvv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checking no-CVV hides the CVV field, its error and the expiry row, so
                // validateAllFields stops after the name check and onClick sends empty expiry and
                // CVV.
                if (chechebox_no_cvv.isChecked()) {
                    is_cvv =0;
                    editCvvNumber.setVisibility(View.GONE);
                    tvCvvError.setVisibility(View.GONE);
                }
                else {
                    // Unchecking leaves tvCvvError hidden; it shows again only on the next failed
                    // validation.
                    is_cvv =1;
                    editCvvNumber.setVisibility(View.VISIBLE);
                }

                linearExpDateHolder.setVisibility(is_cvv == 0 ? View.GONE : View.VISIBLE);
            }
        });

        chechebox_save_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chechebox_save_card.isChecked()) {
                    save_card_flag = "true";
                }
                else {
                    save_card_flag = "";
                }

            }
        });
    }

    /**
     * Attaches the watcher that formats the card number, detects its type and resets discounts on
     * every change.
     */
    private void validateCardDetails(){
        editCardNumber.addTextChangedListener(new TextWatcher() {
            public static final char space = '-';

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text puts back the default card type icon; onTextChanged runs before
                // afterTextChanged on each edit.
                if (s.toString().isEmpty()) {
                    generalHelper.setImageToImageView("", iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();

                // groups the card number in blocks of four digits separated by dashes
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    // A length of 5, 10, 15 and so on ending in a dash occurs after deleting the
                    // digit that followed it, e.g. "1234-5678-9" becomes "1234-5678-", so the dash
                    // is removed too, giving "1234-5678".
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }

                // Typing the fifth character of a group, e.g. "12345", puts a dash before it,
                // giving "1234-5". The insert edits the Editable, so the watcher fires again, but
                // the new length 6 is not a multiple of 5 and nothing more changes. Insertion
                // stops once four dashes exist, since a fifth would need more than four blocks
                // before it.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    if (space != s.charAt(s.length() - 1) && Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 4) {
                        s.insert(s.length() - 1, String.valueOf(space));
                    }
                }
                // input was read before these edits, but stripping dashes leaves the same digits
                // for matching.
                input = input.replaceAll("-", "");

                InputFilter[] inputfilter = new InputFilter[1];
                // The first model whose regex matches the whole number wins; if none matches, the
                // CVV filter, icon and selected_card_type keep their earlier values.
                for (CardValidationModel cvm : cardValidationModels) {
                    boolean isCardValid = input.matches(cvm.getCard_reg_exp());
                    if (isCardValid) {
                        // amex allows a four digit CVV and every other matched type three;
                        // validateAllFields still requires at least three characters.
                        if (cvm.getCard_type().equals("amex")) {
                            inputfilter[0] = new InputFilter.LengthFilter(4);
                        } else {
                            inputfilter[0] = new InputFilter.LengthFilter(3);
                        }
                        editCvvNumber.setFilters(inputfilter);

                        String imageUrl = PWEStaticDataModel.REST_BASE_URL + cvm.getCard_type_image();

                        generalHelper.setImageToImageView(imageUrl, iv_card_type, PWEStaticDataModel.PWEDefaultCardTypeIcon);

                        if (cvm.getCard_type() != null) {
                            selected_card_type = cvm.getCard_type();
                        }

                        break;
                    }
                }
                // Any edit clears an applied discount code, so a code validated against the
                // earlier number does not stay applied.
                resetDiscounts();
            }
        });
    }

    /**
     * Packs the encrypted card fields and plain options into extras for PWEProcessPaymentActivity
     * and starts it with request code 100, which onActivityResult matches. save_card_flag is read
     * from the field rather than a parameter, and saved_card_cvv and card_id are sent empty on
     * this path.
     */
    private void processPayment(String access_key, String paymentoption, String bankname,String card_num,String name_on_card,String cardType,String exp_date , ArrayList<String> selected_coupon , String otherbankname,String cvv,String userAgent,String device,int ismobile,String is_cvv_param) {
        Intent intent  = new Intent(PWEDebitCardActivity.this,PWEProcessPaymentActivity.class);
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
        intent.putExtra("userAgent", userAgent);
        intent.putExtra("device", device);
        intent.putExtra("ismobile", ismobile);
        intent.putExtra("iscvv", is_cvv_param);
        intent.putExtra("flag_save_card", save_card_flag);
        intent.putExtra("saved_card_cvv","");
        intent.putExtra("card_id","");
        intent.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        startActivityForResult(intent,100);
    }

    /**
     * Every branch needs a connection according to ConnectionDetector; without one only the
     * no-internet snackbar appears. The ids are tested in separate ifs, and a click runs the
     * branch whose id matches.
     */
    @Override
    public void onClick(View v) {
        ConnectionDetector cd_card = new ConnectionDetector(PWEDebitCardActivity.this);
        int id = v.getId();
        if (cd_card.isConnectingToInternet()) {
            if (id == R.id.button_proceed_for_payment) {
                String cardNumber = editCardNumber.getText().toString();

                // Dashes from the watcher's grouping are removed before the validatePweCardByLunh
                // check and before encryption.
                cardNumber = cardNumber.replaceAll("-","");

                boolean validate_card = generalHelper.validatePweCardByLunh(cardNumber);
                // validatePweCardByLunh runs first, so validateAllFields and its error labels are
                // skipped when the number fails it.
                if (validate_card && validateAllFields()) {
                    tvCardNumberError.setVisibility(View.GONE);

                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "debitcardview";

                    card_num = cardNumber;
                    name_on_card = editNameOnCard.getText().toString();
                    cardType = selected_card_type ;
                    // The spinner position is the month number; position 7 becomes "07".
                    String expMonth = Integer.toString(spinnerExpMonth.getSelectedItemPosition());
                    if(expMonth.length() == 1){
                        expMonth = "0" + expMonth;
                    }
                    String expYear = spinnerExpYear.getSelectedItem().toString();

                    // With CVV, exp_date is the padded month, a slash and the year text, e.g.
                    // "07/" followed by the selected year; without CVV both exp_date and cvv are
                    // empty and iscvv is "on".
                    if(is_cvv==1){
                        exp_date = expMonth + "/"+ expYear ;
                        cvv = editCvvNumber.getText().toString();
                        is_cvv_param = "off";
                    }else{
                        is_cvv_param = "on";
                        exp_date = "";
                        cvv = "";
                    }

                    String encryptedCard= "",encryptedName= "",encryptedCardType= "",encryptedExpDate = "",encryptedCvv= "";
                    try {
                        // Each field is RSA-encrypted with the key loaded from
                        // PWEStaticDataModel.public_key_for_rsa and Base64-encoded without line
                        // breaks. If a call throws, the trace is printed and the fields not yet
                        // reached keep their empty initial values.
                        encryptedCard = Base64.encodeToString(rsaHelper.RSAEncrypt(card_num, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedName = Base64.encodeToString(rsaHelper.RSAEncrypt(name_on_card, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedCardType = Base64.encodeToString(rsaHelper.RSAEncrypt(cardType, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedExpDate = Base64.encodeToString(rsaHelper.RSAEncrypt(exp_date, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                        encryptedCvv = Base64.encodeToString(rsaHelper.RSAEncrypt(cvv, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                    } catch (GeneralSecurityException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    // Only the first valid tap launches the payment screen; open_payment_option
                    // stays false until onResume or a failed validation.
                    if(open_payment_option) {
                        open_payment_option = false;
                        // the card type is sent unencrypted
                        processPayment(access_key, paymentoption, bankname, encryptedCard, encryptedName, cardType, encryptedExpDate, selectedCouponIdList, otherbankname, encryptedCvv, userAgent, device, ismobile, is_cvv_param);
                    }
                }
                else
                {
                    // Failed validation allows launching again; validateAllFields already showed
                    // its own errors, and the card number label is set here only when
                    // validatePweCardByLunh fails.
                    open_payment_option = true;
                    if(!generalHelper.validatePweCardByLunh(cardNumber))
                    {
                        tvCardNumberError.setText("Invalid Card Number");
                        tvCardNumberError.setVisibility(View.VISIBLE);
                    }
                }
            }
            // With reasons enabled, cancel first swaps the card form for the reason panel;
            // Continue swaps back and Abort opens the confirm dialog.
            if (id == R.id.button_cancel_trxn) {
                if(cancel_rsn_en_flag == 1){
                    doContinueTransaction(false);
                }else{
                    showUserCancelDialog();
                }
            }
            if (id == R.id.btn_continue_txn) {
                if(cancel_rsn_en_flag == 1) {
                    doContinueTransaction(true);
                }
            }
            if (id == R.id.btn_abort_txn) {
                showUserCancelDialog();
            }

            // The discount entry points open the coupon sheet only after validateCardNumber
            // passes. Otherwise the toast is shown, and the card error label only when textError
            // is non-empty, which is not the case when no codes exist.
            if(id == R.id.image_apply_discount_forward || id == R.id.text_applied_discount_code_n || id == R.id.linear_apply_discount_holder_n){
                JSONObject op = validateCardNumber();
                try {
                    if(op.getBoolean("status")){
                        discountCodeHelper.openBottomSheetApplyCoupon(this);
                    }else{
                        String textError =  op.getString("text_error_message");
                        String toastError =  op.getString("toast_error_message");
                        generalHelper.showPweToast(toastError);
                        if(!textError.equals("") && !textError.isEmpty()){
                            tvCardNumberError.setText(textError);
                            tvCardNumberError.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Clears the applied coupon in PayAmountHelper and redraws the amounts, as
            // resetDiscounts does.
            if(id == R.id.btn_reset_applied_discount_code_n){
                pamtHelper.resetAppliedCouponFlag(false, "", "","");
                setBasicInfo();
            }

        } else {
            generalHelper.showNotInternetSnack(layoutRootDebitCard);
        }
    }

    /**
     * Returns status, toast_error_message and text_error_message. Checks run in order and the
     * first failure decides: no discount codes for this mode, an empty number, then a failing
     * validatePweCardByLunh. Only a pass hides the card error label.
     */
    public JSONObject validateCardNumber(){
        String cardNumber = editCardNumber.getText().toString();
        String toastError = "";
        String textError = "";
        cardNumber = cardNumber.replaceAll("-","");
        JSONObject jopt = new JSONObject();
        boolean status = false;

        if(discount_list.size() < 1){
            // With no codes only the toast message is set; the text message stays empty.
            toastError = "Discount codes are not available for this payment mode";
        }else if( cardNumber ==null || cardNumber.isEmpty() || cardNumber.equals("")){
            textError = "Enter card number";
            toastError = "Please enter card number before applying discount code";
        }else if(!generalHelper.validatePweCardByLunh(cardNumber)) {
            textError = "Invalid card number";
            toastError = "Please enter valid card number before applying discount code";
        }else{
            status = true;
        }

        if(status){
            tvCardNumberError.setVisibility(View.GONE);
        }

        try {
            jopt.put("status", status);
            jopt.put("toast_error_message", toastError);
            jopt.put("text_error_message", textError);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jopt;
    }

    /**
     * Reached through the DiscountCodeListener set in onCreate; returns status, bin_number,
     * bank_wallet_name, an empty card_id and error_message. The checks are independent ifs, so the
     * last failing one sets the message: an empty code together with an empty txn_id reports
     * "Invalid transaction id".
     */
    public JSONObject validateApplyDiscountCode(String discountCode){
        discount_validation_error = "";

        discountCode = discountCode.trim();
        String cardNumber = editCardNumber.getText().toString();
        cardNumber = cardNumber.replaceAll("-","");
        boolean status = true;
        JSONObject object = new JSONObject();

        try {
            if( discountCode ==null || discountCode.isEmpty() || discountCode.equals("")){
                status = false;
                discount_validation_error = "Please enter valid discount code";
            }
            if( payinfoHandler.getIsDiscountCouponApplied()){
                status = false;
                discount_validation_error = "Remove existing discount code";
            }
            if( cardNumber ==null || cardNumber.isEmpty() || cardNumber.equals("")){
                status = false;
                discount_validation_error = "Enter card number";
            }else if( !generalHelper.validatePweCardByLunh(cardNumber)) {
                status = false;
                discount_validation_error = "Enter valid card number";
            }
            if( txn_id ==null || txn_id.isEmpty() || txn_id.equals("")){
                status = false;
                discount_validation_error = "Invalid transaction id";
            }
            // bin_number is replaced only when every check passes, with the RSA-encrypted, Base64
            // dash-free card number; otherwise the result carries whatever bin_number already
            // held. An encryption error turns status false.
            if(status){
                try {
                    bin_number = Base64.encodeToString(rsaHelper.RSAEncrypt(cardNumber, RsaHelper.loadPublicKey(PWEStaticDataModel.public_key_for_rsa)), Base64.NO_WRAP);
                }catch (GeneralSecurityException e) {
                    status = false;
                    discount_validation_error = "Invalid bin number";
                } catch (IOException e) {
                    status = false;
                    discount_validation_error = "Invalid bin number";
                }
            }

            object.put("status",status);
            object.put("bin_number",bin_number);
            // bank_wallet_name is not assigned in this class, so it goes out as its initial empty
            // string.
            object.put("bank_wallet_name",bank_wallet_name);
            object.put("card_id","");
            object.put("error_message",discount_validation_error);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Checks in order and returns at the first failure: card number non-empty, name non-empty,
     * then, only when is_cvv is 1, the expiry selection and date, then the CVV. Each check shows
     * or hides its own error label.
     */
    public boolean validateAllFields() {
        if (editCardNumber.getText().toString().isEmpty()) {
            tvCardNumberError.setText("Enter card number");
            tvCardNumberError.setVisibility(View.VISIBLE);

            return false;
        }else{
            tvCardNumberError.setVisibility(View.GONE);
        }

        if (editNameOnCard.getText().toString().isEmpty()) {
            tvNameOnCardError.setText("Enter name");
            tvNameOnCardError.setVisibility(View.VISIBLE);

            return false;
        }else{
            tvNameOnCardError.setVisibility(View.GONE);
        }

        // No-CVV mode skips expiry and CVV checks, matching the empty exp_date and cvv that
        // onClick sends.
        if(is_cvv == 0){
            return true;
        }

        boolean valid = true;
        int expMonth = spinnerExpMonth.getSelectedItemPosition();
        String expYear = spinnerExpYear.getSelectedItem().toString();

        // Either placeholder fails; both labels are set here so a missing month and a missing year
        // are reported together.
        if(expYear.equals("None") || expMonth <= 0){
            if(expYear.equals("None")){
                tvExpYearError.setText("Select expiry year");
                tvExpYearError.setVisibility(View.VISIBLE);
            }
            else{
                tvExpYearError.setVisibility(View.GONE);
            }
            if(expMonth > 0){
                tvExpMonthError.setVisibility(View.GONE);
            }
            else{
                tvExpMonthError.setText("Select expiry month");
                tvExpMonthError.setVisibility(View.VISIBLE);
            }
            valid = false;
        }
        else{
            int expYearInt = Integer.parseInt(expYear);

            // The selection passes when the year is later than current_year or the month number is
            // at least current_month. With current_month 6 in the current year, month 5 fails and
            // month 6 passes.
            if(expYearInt > current_year || expMonth >= current_month){
                tvExpMonthError.setVisibility(View.GONE);
                tvExpYearError.setVisibility(View.GONE);
            }
            else{
                // Only a year before current_year gets its own error; the month label is shown in
                // every failing case.
                if(expYearInt < current_year ){
                    tvExpYearError.setText("Select valid year");
                    tvExpYearError.setVisibility(View.VISIBLE);
                }
                else{
                    tvExpYearError.setVisibility(View.GONE);
                }
                tvExpMonthError.setText("Select valid month");
                tvExpMonthError.setVisibility(View.VISIBLE);

                valid = false;
            }
        }

        if(!valid){
            return valid;
        }

        String cvv = editCvvNumber.getText().toString();
        // The CVV must contain a digit and be at least three characters long; the watcher's
        // LengthFilter caps it at 3, or 4 for amex.
        Pattern p = Pattern.compile("[0-9]+");

        if(p.matcher(cvv).find()){
            tvCvvError.setVisibility(View.GONE);

            if(editCvvNumber.getText().toString().isEmpty()){
                tvCvvError.setText("Enter CVV Number");
                tvCvvError.setVisibility(View.VISIBLE);
                return false;
            }
            else{
                if(editCvvNumber.getText().toString().length() < 3){
                    tvCvvError.setText("Invalid CVV Number");
                    tvCvvError.setVisibility(View.VISIBLE);
                    return false;
                }
                else{
                    tvCvvError.setVisibility(View.GONE);
                }
            }
        }
        else{
            tvCvvError.setText("Enter valid CVV number");
            tvCvvError.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    /**
     * Non-cancelable confirm dialog; Ok sends the cancel request only if validateCancellation
     * passes, and the dialog closes either way.
     */
    private void showUserCancelDialog(){
        AlertDialog.Builder confirmationAlert  = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        confirmationAlert.setCancelable(false);
        confirmationAlert.setMessage("Do you really want to cancel the transaction ?");

        confirmationAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(validateCancellation()){
                    is_user_cancelled = true;
                    // sendUserCancelRequest sends this 1 as the cancel status.
                    status_cancel = 1;
                    sendUserCancelRequest();
                }

                dialog.dismiss();
            }
        });
        confirmationAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmationAlert.show();
    }

    /**
     * Sends the access key, status_cancel and cancellation_reason through
     * RetroAPI.userCancelRequest on a Retrofit instance for webserviceUrl with
     * ToStringConverterFactory, so the body arrives as a raw String. A loader dialog covers the
     * call and is dismissed in both callbacks.
     */
    private void sendUserCancelRequest(){
        access_key = payinfoHandler.getMerchantAccessKey();
        final Dialog loaderDialog = pwe_custom_component_helper.getPWELoader(PWEDebitCardActivity.this,PWEStaticDataModel.PWE_LOADER_STYLE);
        loaderDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webserviceUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI apiService = retrofit.create(RetroAPI.class);

        Call<String> call = apiService.userCancelRequest(access_key,status_cancel,cancellation_reason);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> jsonCall, Response<String> response) {
                // A null body makes toString throw; that and any error while handling become a
                // retry toast, and the screen stays open.
                if(loaderDialog != null){
                    loaderDialog.dismiss();
                }
                try{
                    String rspns = response.body().toString();
                    handleUserCancelResponse(rspns);
                }catch (Exception ex){
                    generalHelper.showPweToast("Please try again.");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if(loaderDialog != null){
                    loaderDialog.dismiss();
                }
                // Counts failures: the first shows a retry prompt and the second the final dialog,
                // which sets the count back to 0, so the limit of 2 is met each time.
                retry_cancel_count = retry_cancel_count+1;
                if(retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * Reads final_response from the JSON body and returns it with result user_cancelled; if
     * parsing fails, txn_response stays null and is still returned.
     */
    private void handleUserCancelResponse(String rspns) {
        String txn_response=null;
        try {
            JSONObject jopt = new JSONObject(rspns);
            txn_response = jopt.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", txn_response, 0);
    }

    /**
     * Two stages keyed on retry_cancel_count: after one failure, Ok re-validates and resends;
     * after two, the count resets and Ok ends the screen as user_cancelled with a connection error
     * JSON. Cancel on the first prompt leaves the count at 1.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder confirmationAlert = new AlertDialog.Builder(PWEDebitCardActivity.this);
            confirmationAlert.setCancelable(false);
            confirmationAlert.setMessage("Please retry ");

            confirmationAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(validateCancellation()){
                        sendUserCancelRequest();
                    }
                    dialog.dismiss();
                }
            });

            confirmationAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            confirmationAlert.show();
        }

        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;

            AlertDialog.Builder confirmationAlert = new AlertDialog.Builder(PWEDebitCardActivity.this);
            confirmationAlert.setCancelable(false);
            confirmationAlert.setTitle("Failed");
            confirmationAlert.setMessage("Please check your internet connection !");

            confirmationAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JSONObject final_object = new JSONObject();
                    try {
                        final_object.put("error","This transaction is dropped because weak internet connection.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResponseToMerchant("user_cancelled", final_object.toString(), 0);
                    dialog.dismiss();
                }
            });
            confirmationAlert.show();
        }
    }

    /**
     * Enforced only when reasons are enabled: with the other option chosen, the typed text must be
     * non-empty, otherwise a list item must have been selected. Returns true when reasons are
     * disabled.
     */
    public boolean validateCancellation(){
        boolean status = true;

        if(payinfoHandler.getIsCReasonEabled() == 1){
            if(is_other_reason_flag){
                // Copies the typed text into the static reason, which is what
                // sendUserCancelRequest sends.
                cancellation_reason = editOtherCancelReason.getText().toString();
                if(cancellation_reason==null || cancellation_reason.equals("") || cancellation_reason.isEmpty()){
                    status = false;
                    editOtherCancelReason.setError("Please enter reason.");
                }
            }else{
                if(cancellation_reason==null || cancellation_reason.equals("") || cancellation_reason.isEmpty()){
                    status = false;
                    generalHelper.showPweToast("Please select cancellation reason.");
                }
            }
        }
        return status;
    }

    /**
     * Clears the swipe and DC-initialized flags so the next onCreate does not treat itself as
     * reinitialized, and stores the last status.
     */
    @Override
    public void onDestroy() {
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setDCInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        try {
            // unregisterReceiver throws if the receiver was never registered; any exception or
            // error here is ignored.
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception | Error ignored) {

        }
        super.onDestroy();
    }

    /**
     * Order matters: helpers and payinfoHandler first, then the reinitialization check, discount
     * state, intent extras and card patterns, then initViews, which reads them, then the
     * cancellation reasons, which need the RecyclerView from initViews, then the timer receiver
     * and finally the pending-transaction check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwedebit_card);
        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        payinfoHandler = new MerchentPaymentInfoHandler(PWEDebitCardActivity.this);
        trxn_status = payinfoHandler.getPweLastTransactionStatus();

        // A flag already true means an earlier instance set it and its onDestroy did not clear it;
        // it is set again right after for this instance.
        if(payinfoHandler.getDCInitializedFlag()){
            is_reinitialized = true;
        }
        payinfoHandler.setDCInitializedFlag(true);

        generalHelper = new PWEGeneralHelper(PWEDebitCardActivity.this);
        pamtHelper = new PayAmountHelper(PWEDebitCardActivity.this);
        txnTimeoutPreference = new PWEtxnTimoutPreference(PWEDebitCardActivity.this);
        // A new screen starts with the session neither expired nor minimized, so onResume does not
        // report a timeout at once.
        txnTimeoutPreference.setIsTxnSessionExpire(false);
        txnTimeoutPreference.setIsMinimize(false);

        mode_selected = "debitcard" ;
        open_payment_option = true;
        rsaHelper = new RsaHelper();
        txn_id = payinfoHandler.getMerchantTxnId();

        // The helper calls back into this activity: setBasicPaymentInfo redraws the amounts and
        // validateApplyDiscount runs validateApplyDiscountCode; applySelectedDiscountCode does
        // nothing here.
        discountCodeHelper = new PWEDiscountCodeHelper(this,mode_selected_for_discount,mode_selected);
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountDataModel, int resultCode) {

            }

            @Override
            public void setBasicPaymentInfo() {
                setBasicInfo();
            }

            @Override
            public JSONObject validateApplyDiscount(String code) {
                return validateApplyDiscountCode(code);
            }
        });

        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        is_discount_enabled  = payinfoHandler.getIsDiscountCouponEnabled();
        // Any coupon left applied is cleared before the first draw.
        pamtHelper.resetAppliedCouponFlag(false, "" , "","");

        // Test mode uses the test base URL; both get /webservice/ appended for the cancel call.
        webserviceUrl = payinfoHandler.getPaymentMode().equals("test") ?  PWEStaticDataModel.REST_BASE_URL_TEST+"/webservice/" :  PWEStaticDataModel.REST_BASE_URL+"/webservice/";
        // These static fields keep values from earlier instances, so each new screen resets them.
        retry_cancel_count=0;
        do_continue_same_trxn=0;
        create_options_menu_flag=0;
        is_cvv =1;

        Intent intent = getIntent();
        // The list is passed on as is to the payment screen, including when the extra is absent
        // and it is null.
        selectedCouponIdList = intent.getStringArrayListExtra("selectedCouponIdList");
        is_save_card = intent.getIntExtra("saved_card_flag",0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        generalHelper.setPWEActionBar(getSupportActionBar(),true);
        generalHelper.setPWEActionBarTitle();

        cardValidationModels = new ArrayList<CardValidationModel>();
        cardValidationModels = generalHelper.getCardTypeExpressionsList();
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        cancellation_reason = "";

        initViews();
        configureCancellationReason();

        // Each timer broadcast carries is_session_expired, which the receiver forwards to
        // updateRemainingTime.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean session_flag = intent.getBooleanExtra("is_session_expired",false);
                updateRemainingTime(session_flag);
            }
        };
        // From API 33 a context-registered receiver can be marked not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs last, after the views exist, because it may finish the activity at once.
        if(is_reinitialized){
            resumeDCPayment();
        }
    }

    /**
     * When a restarted screen finds the stored status "pending", it ends with error_noretry and a
     * "Transaction failed." JSON instead of offering the form; other statuses leave the form
     * usable.
     */
    private void resumeDCPayment(){
        trxn_status = payinfoHandler.getPweLastTransactionStatus();

        if(trxn_status.equals("pending")){
            JSONObject final_object = new JSONObject();
            try {
                final_object.put("error","Transaction failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendResponseToMerchant("error_noretry", final_object.toString(), 0);
        }
    }

    /**
     * Loads the reasons and attaches the adapter only when enabled; cancel_rsn_en_flag records the
     * choice for onClick.
     */
    private void configureCancellationReason(){
        if(payinfoHandler.getIsCReasonEabled() == 1){
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<CancellationReasonModel>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        }else{
            cancel_rsn_en_flag = 0;
        }
    }

    /**
     * Selection is single-choice: the tapped position is marked, all others are cleared, and the
     * adapter redraws.
     */
    private void initCancelReasonAdapter(){
        cancellation_reason_adapter = new CancellationReasonAdapter(crList,getApplicationContext(),PWEDebitCardActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);

        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel item, boolean is_other, int pos) {
                for(int i=0;i<crList.size();i++){
                    CancellationReasonModel itemn = crList.get(i);

                    if(i == pos){
                        itemn.setSelected_flag(true);
                    }else{
                        itemn.setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();

                // The last list position acts as the other option: it shows the text box and
                // clears the reason, so validateCancellation then requires typed text.
                if(pos == crList.size()-1){
                    linearOtherReasonTextHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    cancellation_reason = "";
                }else{
                    linearOtherReasonTextHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    cancellation_reason =item.getReason();
                }
            }
        });
    }


    /**
     * true shows the card form and hides the reason panel; false does the reverse.
     */
    private void doContinueTransaction(boolean flag){
        if(flag){
            linearDcViewHolder.setVisibility(View.VISIBLE);
            linearCancellationReasonHolder.setVisibility(View.GONE);
        }else{
            linearDcViewHolder.setVisibility(View.GONE);
            linearCancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the broadcast receiver or updateSessionTimer. The menu item is looked up only
     * after onCreateOptionsMenu or onPrepareOptionsMenu has run, and title changes go through
     * runOnUiThread.
     */
    private void updateRemainingTime(boolean session_flag){
        MenuItem cd_item = null;
        if(create_options_menu_flag==1){
            cd_item = pwe_pay_opt_menu.findItem(R.id.menu_txn_session_time);
        }
        if(session_flag){
            if(create_options_menu_flag==1) {
                final MenuItem finalCd_item = cd_item;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalCd_item.setTitle("Session Expired");
                    }
                });
            }
            // Expiry starts the timeout path even before the menu exists.
            showSessionTimeOut();
        }else{
            // Minutes and seconds come from PWEStaticDataModel, zero-padded: 4 and 7 give " 04:07
            // ".
            final String cd_min = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String cd_sec = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

            if (create_options_menu_flag == 1) {
                final MenuItem finalCd_item1 = cd_item;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalCd_item1.setTitle(" " + cd_min + ":" + cd_sec + " ");
                    }
                });
            }
        }
    }

    /**
     * Does nothing while minimized; onResume reports the timeout if IsTxnSessionExpire is true by
     * then.
     */
    public void showSessionTimeOut(){
        if(!txnTimeoutPreference.IsMinimize()){
            setTimoutResult();
        }
    }

    /**
     * Handles only request code 100. invalid_input_data keeps this screen open and marks the
     * transaction for continuation; any other result is passed to this activity's caller with the
     * same code and intent. A null intent or missing result throws and is ignored, leaving the
     * screen open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if(requestCode==100){
            try {
                String result = intent.getStringExtra("result");

                if(result.equals("invalid_input_data")){
                    do_continue_same_trxn=1;
                }else{
                    trxn_status = "completed";
                    setResult(resultCode, intent);
                    finish();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Ends the screen with txn_session_timeout and a "Transaction timeout" error JSON.
     */
    public void setTimoutResult() {
        JSONObject final_object = new JSONObject();
        try {
            final_object.put("error","Transaction timeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendResponseToMerchant("txn_session_timeout",final_object.toString(),0);
    }

    /**
     * Returns RESULT_CANCELED with result back_pressed and continue_same_txn, which is 1 only
     * after an invalid_input_data return.
     */
    private void setCancelResult(){
        Intent intent = new Intent();
        intent.putExtra("result","back_pressed");
        intent.putExtra("continue_same_txn",do_continue_same_trxn);
        setResult (RESULT_CANCELED,intent);
        finish();

    }

    /**
     * Common exit for cancel, timeout and error results: marks the status completed so onPause and
     * onDestroy store it, then finishes with the given code; every caller in this class passes 0,
     * the value of RESULT_CANCELED.
     */
    private void sendResponseToMerchant(String result, String txn_response,int result_code) {
        trxn_status = "completed";
        Intent intent = new Intent();
        intent.putExtra("result", result);
        intent.putExtra("payment_response", txn_response);
        setResult (result_code,intent);
        finish();
    }

    /**
     * Allows launching again after returning from the payment screen, and catches a session that
     * expired while the app was in the background.
     */
    @Override
    public void onResume() {
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeoutPreference.setIsMinimize(false);
        if(txnTimeoutPreference.IsTxnSessionExpire()){
            setTimoutResult();
        }
        super.onResume();
    }

    /**
     * Marks the screen minimized so a timer expiry does not end it in the background, and stores
     * trxn_status for the restart check in onCreate.
     */
    @Override
    public void onPause() {
        txnTimeoutPreference.setIsMinimize(true);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        super.onPause();
    }

    /**
     * Keeps the menu so the timer can write the countdown into menu_txn_session_time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_pay_opt_menu = menu;
        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button behaves like back and returns the back_pressed result.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        pwe_pay_opt_menu = menu;
        create_options_menu_flag = 1;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Clears any applied coupon and redraws; runs on every card number edit and through
     * resetDiscountState.
     */
    private void resetDiscounts(){
        pamtHelper.resetAppliedCouponFlag(false, "", "","");
        setBasicInfo();
    }

    /**
     * Redraws the amount area from PayAmountHelper and MerchentPaymentInfoHandler. With no coupon
     * it shows the plain amount, fee and total for mode_selected; with a coupon it shows the
     * initial amount, the discount, the discounted amount and fee, and the total from the
     * discount-mode lookups. It only writes views, so repeated calls are harmless.
     */
    private void setBasicInfo() {
        String conv_fee = "0.0";
        String amt_pay = pamtHelper.getPaymentAmountStr(mode_selected);
        String pay_amount_with_conv_fee = "";

        // Built on every call and always wrapped in parentheses, even when no coupon is applied.
        String applied_coupon_type = " ("+payinfoHandler.getAppliedDiscountType()+")";
        String disocunt_code_txt = "";
        String discount_amount = "0.0";
        String discounted_conv_fee= "0.0";
        String discounted_amount_payable= "0.0";
        boolean is_coupon_applied = false;

        String tv_transaction_amouunt_str="";
        // With discounts disabled the whole discount area, including its divider, is hidden, and
        // the applied-coupon rows are never shown.
        if(is_discount_enabled){
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            tvAvailableCodesCount.setText(discount_list.size()+" discount code available");

            if(payinfoHandler.getIsDiscountCouponApplied()){
                is_coupon_applied = true;
                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                tv_transaction_amouunt_str="Transaction Amount";
                amt_pay = pamtHelper.getInitialPaymentAmountStr();
                disocunt_code_txt = payinfoHandler.getAppliedDiscountCouponCode()+" Applied";
                discount_amount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                discounted_amount_payable= pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                pay_amount_with_conv_fee = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                discounted_conv_fee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
            }else{
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
            }
        }else{
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
        }

        // Without a coupon the total and fee come from mode_selected; with one, conv_fee stays
        // "0.0", so the plain fee line is hidden and the discounted fee line is used.
        if(!is_coupon_applied){
            pay_amount_with_conv_fee = pamtHelper.getPaymentAmountStr(mode_selected);
            conv_fee = pamtHelper.getConvenienceFeeStr(mode_selected);
            tv_transaction_amouunt_str=" Payable Amount";
        }

        tv_initial_amount_to_pay.setText(" "+getApplicationContext().getString(R.string.rupees) +" "+ amt_pay);
        // The comparison is on text: only the exact string "0.0" hides the fee line.
        if("0.0".equals(conv_fee)){
            tv_conv_fee_header.setVisibility(View.GONE);
        }else{
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) +" "+ conv_fee + " ( Convenience fee )");
        }

        tvAppliedDiscountCode.setText(disocunt_code_txt);
        tvAppliedDiscountType.setText(applied_coupon_type);
        tvDiscountAmount.setText("- "+getApplicationContext().getString(R.string.rupees) +" "+ discount_amount);
        // A zero discounted fee hides both the fee text and its holder row, even when a coupon is
        // applied.
        if("0.0".equals(discounted_conv_fee)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else{
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ "+getApplicationContext().getString(R.string.rupees) + " " + discounted_conv_fee);
        }

        tvDiscountedAmount.setText(" "+getApplicationContext().getString(R.string.rupees) +" "+ discounted_amount_payable);
        tv_total_amount_payable.setText(" "+getApplicationContext().getString(R.string.rupees) +" "+ pay_amount_with_conv_fee);
        buttonProceedForPayment.setText(" Pay ");
        tvAmtPayablelabel.setText(tv_transaction_amouunt_str);
    }

    /**
     * Static setter for the shared reason; returns the value just stored.
     */
    public static String setCancellationReason(String reason){
        cancellation_reason = reason;
        return cancellation_reason;
    }

    /**
     * The static methods from here on let code holding an instance reach its private methods and
     * its fields.
     */
    public static void refreshBasicInfo(PWEDebitCardActivity ct){
        ct.setBasicInfo();
    }

    public static ImageView getCardTypeIcon(PWEDebitCardActivity ct){
        return ct.iv_card_type;
    }

    public static CheckBox getNoCvvCheckBox(PWEDebitCardActivity ct){
        return ct.chechebox_no_cvv;
    }

    public static void onUserCancelResponse(PWEDebitCardActivity ct,String rspns){
        ct.handleUserCancelResponse(rspns);
    }

    public static void updateSessionTimer(PWEDebitCardActivity ct,boolean session_flag){
        ct.updateRemainingTime(session_flag);
    }

    public static void retryCancel(PWEDebitCardActivity ct){
        ct.retryCancelRequest();
    }

    public static CheckBox getSaveCardCheckBox(PWEDebitCardActivity ct){
        return ct.chechebox_save_card;
    }

    public static String setSaveCardFlag(PWEDebitCardActivity ct, String flag){
        ct.save_card_flag = flag;
        return ct.save_card_flag;
    }

    public static boolean setOtherReasonFlag(PWEDebitCardActivity ct, boolean flag){
        ct.is_other_reason_flag = flag;
        return ct.is_other_reason_flag;
    }

    public static List getCrList(PWEDebitCardActivity ct){
        return ct.crList;
    }

    /**
     * Sets the shared cancel status that the next cancel request sends.
     */
    public static int setStatusCancel(int num){
        status_cancel = num;
        return status_cancel;
    }

    /**
     * Sends the cancel request directly, without the confirm dialog or validateCancellation.
     */
    public static void requestUserCancel(PWEDebitCardActivity pwCrdD){
        pwCrdD.sendUserCancelRequest();
    }

    public static CancellationReasonAdapter getCancellationReasonAdapter(PWEDebitCardActivity ct){
        return ct.cancellation_reason_adapter;
    }

    /**
     * Ends the given screen through sendResponseToMerchant, so trxn_status becomes "completed" as
     * well.
     */
    public static void sendResponseFor(PWEDebitCardActivity ct,String result,String txn_response,int result_code){
        ct.sendResponseToMerchant(result,txn_response,result_code);
    }

    public static void resetDiscountState(PWEDebitCardActivity ct){
        ct.resetDiscounts();
    }

    public static PWEGeneralHelper getGeneralHelper(PWEDebitCardActivity ct){
        return ct.generalHelper;
    }
}
