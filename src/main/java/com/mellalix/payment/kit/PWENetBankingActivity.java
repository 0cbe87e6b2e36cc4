/*
 * Runs the net-banking step of a payment: it lists banks from a stored JSON string, shows the
 * amount, the convenience fee and any coupon, and launches PWEProcessPaymentActivity for the
 * chosen bank. A bank is picked either from a grid of "major" banks or from a searchable spinner
 * of the others. The two pick listeners write the gridBankCode/spinnerBankCode and
 * bankname/otherbankname fields, and setBankCode turns these into selected_net_bank_code and
 * selected_bank_id before any validation runs. Cancelling can first show a list of reasons, then
 * posts a cancel request to a web service with Retrofit, with one retry prompt before giving up. A
 * timer broadcast updates the session time in the menu or ends the screen on timeout, and static
 * fields such as trxn_status and cancellation_reason hold state that outlives a single instance.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEBankCodeHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.PWENetbankingAdapter;
import adapters.SearchableSpinnerAdapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import datamodels.NetBankingChild;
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

import listfilter.SearchableSpinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * This Activity is used to initialized and perform the payment transaction with
 * net banking.
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class PWENetBankingActivity extends AppCompatActivity implements
        View.OnClickListener {
    // Resolved by setBankCode from the grid or spinner code, and null until its first call. It is
    // sent as the "bankCode" extra, and validateCardNumber treats null or empty as no bank chosen.
    public String selected_net_bank_code = null;
    // Static, so it is shared by all instances. It is loaded from payinfoHandler in onCreate and
    // set to "completed" once a result is sent. It is saved back in onPause and onDestroy, and
    // resumeNBPayment reads it for "pending".
    public static String trxn_status = "";
    // The bank id taken from bankname or otherbankname in setBankCode. validateAllFields blocks
    // the payment while it is empty.
    public String selected_bank_id = "";
    // Values passed as extras to the payment activity. The pick listeners set access_key,
    // paymentoption, bankname, otherbankname, userAgent and device, while the card fields stay
    // null on this screen.
    public String access_key = null, paymentoption = null, bankname = null,
            card_num = null, name_on_card = null, cardType = null,
            exp_date = null, otherbankname = null, cvv = null, userAgent = null,
            device = null;
    // Static; holds the selected reason text, or what the user typed for the last ("other")
    // reason. onCreate clears it, and sendUserCancelRequest sends it.
    public static String cancellation_reason = "";
    public int ismobile = 1;
    // Set to 1 when the payment activity comes back with "invalid_input_data", and returned as
    // "continue_same_txn" in the back-press result.
    public static int do_continue_same_trxn;
    // retry_cancel_count counts failed cancel calls and is reset to 0 after the second failure.
    // status_cancel becomes 1 once the user confirms the cancel dialog, and both requests send it.
    public static int retry_cancel_count, status_cancel;
    // Becomes 1 once the options menu exists. updateRemainingTime reads pwe_net_bank_menu only
    // when this is 1, so timer ticks that arrive earlier skip the title update.
    public int create_options_menu_flag = 0;
    public int is_filter_flag = 0;
    public ExpandableHeightGridView popularBanksGrid;
    public PWENetbankingAdapter netBankingAdapter;
    // Backs the popular-banks grid adapter; it holds only entries whose eb_category is "major".
    public ArrayList<NetBankingChild> popularBankList;
    public SearchableSpinner searchSpinner;
    // Backs the spinner adapter. Index 0 is always the "Try Other Bank" placeholder, so real banks
    // start at position 1.
    public ArrayList<NetBankingChild> searchSpinnerBankList;
    public SearchableSpinnerAdapter searchSpinnerAdapter;
    public TextView tv_internet_label,
    tv_conv_fee_header, tvAvailableCodesCount,
            tvAmtPayablelabel, tvDiscountAmount, tv_total_amount_payable, tvDiscountedAmount, tvConvFeeWithDiscount;
    public ImageView imageDiscountIcon, imageDiscountIcon2, ivShowDiscountCodePopup;
    public ImageView buttonResetAppliedDiscount;

    // Loader shown while the cancel request runs and dismissed in both Retrofit callbacks.
    public Dialog pwe_progress_loader;
    public MerchentPaymentInfoHandler payinfoHandler;
    public PWEGeneralHelper generalHelper;
    public PWEtxnTimoutPreference txnTimeOutHandler;
    public Menu pwe_net_bank_menu;
    public MenuItem timerMenuItem;
    public Button proceedButton, buttonUserFail, buttonUserCancell, buttonContinue, buttonAbort;
    public LinearLayout linearAppliedDiscountCodeHolder, linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder;
    public LinearLayout linearApplyDiscountCodeHolder, payButtonHolder;
    public LinearLayoutManager layoutManager_c_rasons;
    public PayAmountHelper pamtHelper;
    public LinearLayout linear_test_env_notif_holder, nbViewHolder, linearLayoutRoot,
            linearDiscountCodeHolder, cancellationReasonHolder,
            otherReasonTextHolder;
    // Receives "pwe_timer_broad_cast" intents. It is registered in onCreate and unregistered in
    // onDestroy.
    public BroadcastReceiver timerBroadCastReciever;
    public TextView tvAppliedDiscountCode, tvAppliedDiscountType;
    public View viewDiscountDivider;
    // selectedCouponIdList comes from the launching intent and may be null if that extra is
    // missing. selected_coupon is set to the same list on each bank pick.
    public ArrayList<String> selectedCouponIdList, selected_coupon;
    public boolean is_discount_available = false,
            is_other_reason_flag;
    public PWECustomComponentHelper pwe_custom_component_helper;
    // mode_selected keys the base amount and fee lookups in PayAmountHelper, and
    // mode_selected_for_discount keys the discount lookups and the discount code list.
    public String mode_selected = "netbanking",
            mode_selected_for_discount = "netbankingview";
    public PWEDiscountCodeHelper discountCodeHelper;
    public boolean is_discount_enabled = false;
    // Both strings stay empty on this screen, yet validateApplyDiscountCode still copies them into
    // its result.
    public String bin_number = "";
    public String bank_wallet_name = "";
    public String discount_validation_error = "";
    public String txn_id = "";
    public String discount_code = "";
    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    public EditText editOtherCancelReason;
    public CancellationReasonAdapter cancellation_reason_adapter;
    // 1 when cancellation reasons are enabled. The cancel button then opens the reason panel
    // instead of going straight to the confirm dialog.
    public int cancel_rsn_en_flag;
    public RecyclerView recyclerView_cancellationReason;
    public List<CancellationReasonModel> crList = new ArrayList<CancellationReasonModel>();

    // web service base url
    public String baseUrl = "";

    // Guards against launching the payment activity twice from repeated taps. It is cleared just
    // before launch and set back to true in onResume or when there is no internet.
    public boolean open_payment_option = true;

    // At most one of gridBankCode and spinnerBankCode is non-empty, because each pick listener
    // clears the other. setBankCode prefers the grid code.
    public String gridBankCode = "";
    public String spinnerBankCode = "";
    // True when the stored NB-initialized flag was already set at onCreate. onDestroy clears that
    // flag, so it stays set only if an earlier instance ran onCreate without reaching onDestroy.
    public boolean is_reinitialized = false;

    // This and the other static helpers below give the anonymous listener classes access to this
    // instance's fields and methods.
    private static LinearLayout getLinearLayout(PWENetBankingActivity activity) {
        return activity.otherReasonTextHolder;
    }

    // Writes the static trxn_status and returns the value it was given.
    private static String setTrxnStatus(PWENetBankingActivity activity, String trxn_status) {
        activity.trxn_status = trxn_status;
        return trxn_status;
    }


    /**
     * Fills the popular banks grid and the other banks spinner from the stored bank codes.
     */

    private void SetNetBankGroups() {
        // The handler returns a JSON array string. Each object must have category, eb_category,
        // bank_name, bank_id and image, while bank_code is read with optString and becomes "" when
        // absent.
        PWEBankCodeHandler bankcodepref = new PWEBankCodeHandler(this);
        String bankcodestring = bankcodepref.getBankCodeString();

        try {

            // A parse error or a missing key jumps to the catch. Banks added before it stay in the
            // lists, but both notify calls and the placeholder insert below are then skipped.
            JSONArray bc_array = new JSONArray(bankcodestring);
            for (int i = 0; i < bc_array.length(); i++) {
                JSONObject bc_obj = bc_array.getJSONObject(i);
                // Only "Net Banking" entries are used: "major" ones go to the grid and every other
                // eb_category goes to the spinner.
                if (bc_obj.getString("category").equals("Net Banking")) {
                    if (bc_obj.getString("eb_category").equals("major")) {
                        NetBankingChild popChild = new NetBankingChild();
                        popChild.setName(bc_obj.getString("bank_name"));
                        popChild.setBankId(bc_obj.getString("bank_id"));
                        popChild.setImage_Path(bc_obj.getString("image"));
                        popChild.setBankCode(bc_obj.optString("bank_code"));
                        // The image name is the last path segment, e.g. "icons/banks/abc.png"
                        // gives "abc.png"; a path with no "/" is kept whole.
                        String[] pospath = bc_obj.getString("image").split("/");
                        popChild.setImageName(pospath[pospath.length - 1]);
                        popularBankList.add(popChild);
                    } else {
                        NetBankingChild child = new NetBankingChild();
                        child.setName(bc_obj.getString("bank_name"));
                        child.setBankId(bc_obj.getString("bank_id"));
                        child.setImage_Path(bc_obj.getString("image"));
                        child.setBankCode(bc_obj.optString("bank_code"));
                        String[] path = bc_obj.getString("image").split("/");
                        child.setImageName(path[path.length - 1]);
                        searchSpinnerBankList.add(child);
                    }
                }
            }
            netBankingAdapter.notifyDataSetChanged();

            // The placeholder is inserted at index 0 after the loop, so spinner position 0 means
            // "no spinner bank". onItemSelected handles position 0 by clearing the spinner choice.
            NetBankingChild tryOther = new NetBankingChild();
            tryOther.setName("Try Other Bank");
            tryOther.setImage(R.drawable.search_icon_grey);
            searchSpinnerBankList.add(0, tryOther);
            searchSpinnerAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Must run after payinfoHandler exists, since it reads the payment mode. It must also run
    // before configureCancellationReason and setBasicInfo, which use the views bound here.
    @TargetApi(Build.VERSION_CODES.M)
    private void initViews() {

        popularBanksGrid = (ExpandableHeightGridView) findViewById(R.id.popular_banks_grid);
        searchSpinner = (SearchableSpinner) findViewById(R.id.search_spinner);

        tv_internet_label = findViewById(R.id.no_internet_text);

        proceedButton = (Button) findViewById(R.id.button_proceed_for_payment);
        proceedButton.setOnClickListener(this);


        linearAppliedDiscountCodeHolder = findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = findViewById(R.id.linear_apply_discount_holder_n);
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

        // Puts the default close, forward and discount icons into the image cache and onto their
        // ImageViews.
        PWECacheImageManager.saveDefaultIconIntoCache(PWENetBankingActivity.this, PWENetBankingActivity.this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(PWENetBankingActivity.this, PWENetBankingActivity.this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);

        imageDiscountIcon = findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = findViewById(R.id.img_discount_icon2);

        PWECacheImageManager.saveDefaultIconIntoCache(PWENetBankingActivity.this, PWENetBankingActivity.this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(PWENetBankingActivity.this, PWENetBankingActivity.this.getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);

        linearDiscountCodeHolder = findViewById(R.id.linear_discount_code_holder);

        tvDiscountedAmount = findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = findViewById(R.id.text_amt_payable_label);

        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        // The test-environment banner is shown only when the payment mode is exactly "test".
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }


        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        // The reason list is filled later by initCancelReasonAdapter, and only when reasons are
        // enabled.
        recyclerView_cancellationReason.setHasFixedSize(true);


        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        // The fail button is hidden and gets no click listener here.
        buttonUserFail.setVisibility(View.GONE);
        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);

        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);


        cancellationReasonHolder = findViewById(R.id.linear_cancellation_reason_holder);
        nbViewHolder = findViewById(R.id.linear_nb_view_holder);
        payButtonHolder = findViewById(R.id.linear_pay_button_holder);
        editOtherCancelReason = findViewById(R.id.edit_other_reason);
        otherReasonTextHolder = findViewById(R.id.linear_other_reason_text_holder);
        // Stays hidden until the last cancellation reason, the free-text one, is picked.
        otherReasonTextHolder.setVisibility(View.GONE);

        popularBankList = new ArrayList<>();
        netBankingAdapter = new PWENetbankingAdapter(this, popularBankList);
        popularBanksGrid.setAdapter(netBankingAdapter);
        // Three columns; setExpanded(true) lets the grid grow to show all popular banks instead of
        // scrolling.
        popularBanksGrid.setNumColumns(3);
        popularBanksGrid.setExpanded(true);

        //select from dropdown
        searchSpinnerBankList = new ArrayList<>();
        searchSpinnerAdapter = new SearchableSpinnerAdapter(this, R.layout.item_netbanking_child, searchSpinnerBankList);
        searchSpinner.setAdapter(searchSpinnerAdapter);

        // Needs both lists and adapters created above, since it adds to the lists and notifies the
        // adapters.
        SetNetBankGroups();

        tv_conv_fee_header = findViewById(R.id.txt_conv_fee);
        // tv_initial_amount_to_pay is declared at the end of the class.
        tv_initial_amount_to_pay = findViewById(R.id.text_payble_amt_pay_options);
        tv_total_amount_payable = findViewById(R.id.text_total_payment_amount);
        linearLayoutRoot = findViewById(R.id.linear_root_pwenet);
        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);
    }


    // Called on each timer broadcast through dispatchRemainingTime. Minutes and seconds come from
    // static fields and are padded to two digits, e.g. 4 and 7 give " 04:07 ". Titles are set on
    // the UI thread with runOnUiThread.
    private void updateRemainingTime(boolean isSessionExpired) {

        final MenuItem timerText;
        if (create_options_menu_flag == 1) {
            timerText = pwe_net_bank_menu.findItem(R.id.menu_txn_session_time);
        } else {
            timerText = null;
        }


        // On expiry the title changes only if the menu exists, but showSessionTimeOut runs either
        // way.
        if (isSessionExpired) {
            if (create_options_menu_flag == 1) {
                final MenuItem finalTimerText = timerText;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalTimerText.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {
            String m = String.format("%02d",
                    PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            String s = String.format("%02d",
                    PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);

            final String finalM = m;
            final String finalS = s;

            if (create_options_menu_flag == 1) {
                final MenuItem finalTimerText1 = timerText;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finalTimerText1.setTitle(" " + finalM + ":"
                                + finalS + " ");
                    }
                });

            }

        }
    }

    // Finishes with result "txn_session_timeout" and result code 0. The payment_response is
    // {"error":"Transaction timeout."}.
    public void setTimoutResult() {
        JSONObject error_response = new JSONObject();
        try {
            error_response.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", error_response.toString(), 0);
    }

    public void showSessionTimeOut() {
        // Times out only while the screen is not minimized. onResume separately calls
        // setTimoutResult when the handler reports the session as expired.
        if (!txnTimeOutHandler.IsMinimize()) {
            setTimoutResult();

        }
    }


    // Recomputes every amount label from PayAmountHelper and the coupon state. It runs in
    // onCreate, after each bank change or coupon reset, and from the discount helper's
    // setBasicPaymentInfo callback. Discount values default to "0.0".
    private void setBasicInfo() {
        String tv_discount_amount = "0.0", tv_discounted_amount_payble = "0.0", tv_discounted_conv_fee = "0.0", tv_discount_code = "",
                tv_label_amount_payable = " Payable Amount";
        // The discount type is shown in brackets, e.g. " (flat)", even when no coupon is applied.
        String discObj = " (" + payinfoHandler.getAppliedDiscountType() + ")";

        // Without a coupon, the first and total amounts both use the plain payment amount for the
        // current mode.
        String paymentAmount = pamtHelper.getPaymentAmountStr(mode_selected);
        String totalPayableAmount = pamtHelper.getPaymentAmountStr(mode_selected);
        String convenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);

        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            // The count comes from the list loaded in onCreate, e.g. 3 codes gives "3 discount
            // code available".
            tvAvailableCodesCount.setText(discount_list.size() + " discount code available");

            if (payinfoHandler.getIsDiscountCouponApplied()) {

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);

                linearApplyDiscountCodeHolder.setVisibility(View.GONE);

                // With a coupon, the first line shows the initial amount and the total switches to
                // the discounted payment amount.
                paymentAmount = pamtHelper.getInitialPaymentAmountStr();
                tv_discount_code = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                tv_discount_amount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                tv_discounted_amount_payble = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                totalPayableAmount = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                tv_discounted_conv_fee = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);
                // Assigning "0.0" hides the plain fee header below. With a
                // coupon, the fee shows in the discounted-fee row instead.
                convenienceFee = "0.0";
                tv_label_amount_payable = "Transaction Amount";

            } else {
                // No coupon yet: hide the applied rows and offer the apply-code row.
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
            }

        } else {
            // Discounts disabled: the whole discount block and its divider are hidden.
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
        }


        tv_initial_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees)
                + " " + paymentAmount );

        // Only the exact string "0.0" hides the header, so a zero in another format from the
        // helper would still show it.
        if ("0.0".equals(convenienceFee)){
            tv_conv_fee_header.setVisibility(View.GONE);
        }else{
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header
                    .setText(getApplicationContext().getString(R.string.rupees) + " "
                            + convenienceFee +" ( Convenience fee )");
        }


        tvAppliedDiscountCode.setText(tv_discount_code);
        tvAppliedDiscountType.setText(discObj);

        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + tv_discount_amount);


        // Without a coupon, tv_discounted_conv_fee keeps its "0.0" default, so this row is always
        // hidden then.
        if ("0.0".equals(tv_discounted_conv_fee)){
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        }else{
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + tv_discounted_conv_fee);
        }
        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + tv_discounted_amount_payble);

        // The total line starts with a space, the rupee string and a space, matching the other
        // amount lines.
        tv_total_amount_payable.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + totalPayableAmount );
        tvAmtPayablelabel.setText(tv_label_amount_payable);


    }


    /**
     * This method is used when user select any bank and than click
     * on payment button then this method is used to perform the user action.
     *
     * @param accesskey      This parameter have String value of the access key.
     * @param paymentoption  This parameter have string of the paramenter.
     * @param bank_code      This Parameter have string of bank code.
     * @param card_num       This parameter have string of card number
     * @param name_on_card   This parameter have String of Name on card.
     * @param cardType       This parameter have String of cardtype.
     * @param expmon         This parameter have string of Expiry month
     * @param selectedCoupon This parameter have ArrayList of selected coupons
     * @param otherbankname  This parameter have String of other bank Name.
     * @param cvv            This parameter have String of CVV.
     * @param userAgent      This parameter have String of user Agent.
     * @param device         This parameter have String of device.
     * @param ismobile       This parameter have Integer of ismobile.
     */

    private void sendNetBankPaymentRequest(String accesskey,
                                           String paymentoption, String bank_code, String card_num,
                                           String name_on_card, String cardType, String expmon,
                                           ArrayList<String> selectedCoupon, String otherbankname, String cvv,
                                           String userAgent, String device, int ismobile) {
        // Launches the payment screen with request code 100, which onActivityResult matches. Note
        // that the resolved bank code goes in "bankCode", while "bankname" carries the bank id.
        Intent i = new Intent(PWENetBankingActivity.this,
                PWEProcessPaymentActivity.class);
        i.putExtra("access_key", accesskey);
        i.putExtra("paymentoption", paymentoption);
        i.putExtra("bankname", bank_code);
        i.putExtra("card_num", card_num);
        i.putExtra("name_on_card", name_on_card);
        i.putExtra("cardType", cardType);
        i.putExtra("exp_date", expmon);
        i.putExtra("selected_coupon", selectedCoupon);
        // For Other bank
        i.putExtra("otherbankname", otherbankname);
        i.putExtra("cvv", cvv);
        i.putExtra("userAgent", userAgent);
        i.putExtra("device", device);
        i.putExtra("ismobile", ismobile);
        // Not used because of only netbank
        i.putExtra("flag_save_card", "");
        i.putExtra("saved_card_cvv", "");
        i.putExtra("card_id", "");

        // The coupon id list goes both as "selected_coupon" (the parameter) and as
        // "selectedCouponIdList" (the field). Both are the same list when set by the pick
        // listeners.
        i.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        i.putExtra("bankCode", selected_net_bank_code);

        startActivityForResult(i, 100);
    }

    /**
     * Sends the user cancel request of the transaction to the web service.
     */

    private void sendUserCancelRequest() {

        // Read again here so the cancel call works even if no bank was picked.
        access_key = payinfoHandler.getMerchantAccessKey();

        // Any exception from showing the loader is ignored so the request is still sent.
        try {
            pwe_progress_loader.show();
        } catch (Exception e) {

        }
        // ToStringConverterFactory lets the call return the raw response body as a String.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI service = retrofit.create(RetroAPI.class);

        // Sends the static status_cancel and cancellation_reason values set by the dialogs and the
        // reason list.
        Call<String> resultCall = service.userCancelRequest(access_key,
                PWENetBankingActivity.status_cancel,
                PWENetBankingActivity.cancellation_reason);
        resultCall.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                if (getProgressLoader(PWENetBankingActivity.this) != null) {
                    getProgressLoader(PWENetBankingActivity.this).dismiss();
                }
                // The first failure raises the count to 1 and retryCancelRequest offers a retry.
                // The second raises it to 2, where retryCancelRequest resets it to 0 and ends the
                // transaction.
                retry_cancel_count++;

                if (retry_cancel_count <= 2) {
                    dispatchRetryCancelRequest(PWENetBankingActivity.this);
                }

            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (getProgressLoader(PWENetBankingActivity.this) != null) {
                    getProgressLoader(PWENetBankingActivity.this).dismiss();
                }

                try {
                    // A missing body throws here, and the catch shows a retry toast instead of
                    // finishing.
                    String res_str = response.body().toString();
                    dispatchUserCancelResponse(PWENetBankingActivity.this, res_str);
                } catch (Exception e) {
                    getGeneralHelper(PWENetBankingActivity.this).showPweToast("Please try again.");
                }

            }
        });

    }

    private static void dispatchUserCancelResponse(PWENetBankingActivity activity, String response) {
        activity.handleUserCancelResponse(response);

    }

    // The result is always "user_cancelled". If the body is not JSON or lacks "final_response", a
    // null payment_response is sent.
    private void handleUserCancelResponse(String response) {
        JSONObject object = null;
        String result = "user_cancelled";
        String finalresponse = null;
        try {
            object = new JSONObject(response);
            finalresponse = object.getString("final_response");
        } catch (JSONException e) {

            e.printStackTrace();
        }

        sendResponseToMerchant(result, finalresponse, 0);
    }

    private void retryCancelRequest() {

        // Count 1: offer a retry. OK checks the reason again and resends with the status_cancel
        // value already set.
        if (retry_cancel_count == 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            if (validateCancellation()) {
                                dispatchUserCancelRequest(PWENetBankingActivity.this);
                            }

                            dialog.dismiss();

                        }
                    });

            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                        }
                    });
            builder.show();

        }

        // Count 2: reset the counter, then on OK finish with "user_cancelled" and a connection
        // error JSON.
        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            JSONObject obj = new JSONObject();

                            try {
                                obj.put("error",
                                        "This transaction is dropped because weak internet connection.");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            dispatchResponseToMerchant(PWENetBankingActivity.this, "user_cancelled", obj.toString(), 0);

                            dialog.dismiss();

                        }
                    });

            builder.show();

        }
    }

    private static void dispatchRetryCancelRequest(PWENetBankingActivity activity) {
        activity.retryCancelRequest();
    }

    private void showUserCancelDialog() {
        // setCancelable(false) forces the user to choose OK or Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // status_cancel is set only after the reason check passes, so a failed
                        // check sends nothing.
                        if (validateCancellation()) {
                            status_cancel = 1;
                            dispatchUserCancelRequest(PWENetBankingActivity.this);
                        }

                        dialog.dismiss();

                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                });
        builder.show();
    }

    private static void dispatchUserCancelRequest(PWENetBankingActivity activity) {
        activity.sendUserCancelRequest();
    }


    /**
     * This method checks that a bank is selected and that discount codes
     * are available before a discount code is applied.
     *
     * @return JSONObject with the status and the error message
     */
    public JSONObject validateCardNumber() {
        // Checks run in order and the first failure sets the message. For example, a chosen bank
        // with an empty discount_list gives the "not available" message.
        JSONObject object = new JSONObject();
        boolean status = false;
        String error_message = "";

        if (selected_net_bank_code == null || selected_net_bank_code.equals("")) {
            error_message = "Please select bank before applying discount code";
        } else if (discount_list.size() < 1) {
            error_message = "Discount codes are not available for this payment mode";
        } else {
            status = true;
        }

        // The result has "status" and "error_message", and onClick reads both.
        try {
            object.put("status", status);
            object.put("error_message", error_message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * This method is used to check cancellation for reason.
     *
     */
    public boolean validateCancellation() {

        boolean status = false;

        // Returns true at once when reasons are disabled, so the cancel request goes without a
        // reason.
        if (payinfoHandler.getIsCReasonEabled() == 1) {

            status = true;
            // For the "other" reason the typed text becomes the reason, and an empty box sets an
            // error on the field.
            if (is_other_reason_flag) {
                PWENetBankingActivity.cancellation_reason = editOtherCancelReason
                        .getText().toString();
                if (PWENetBankingActivity.cancellation_reason == null
                        || PWENetBankingActivity.cancellation_reason.equals("")
                        || PWENetBankingActivity.cancellation_reason.isEmpty()) {
                    editOtherCancelReason.setError("Please enter reason");
                    status = false;
                }
            } else {
                // For a listed reason, the value stored by the reason listener must be non-empty.
                if (PWENetBankingActivity.cancellation_reason == null
                        || PWENetBankingActivity.cancellation_reason.equals("")
                        || PWENetBankingActivity.cancellation_reason.isEmpty()) {
                    generalHelper.showPweToast("Please select cancellation reason.");
                    status = false;
                }
            }

            return status;
        }

        return true;
    }


    /**
     * @return boolean value of the data
     */
    public boolean validateAllFields() {
        boolean status = true;

        // Run after setBankCode so it checks the latest pick; an empty id shows "Please select
        // bank.".
        if (selected_bank_id == null || selected_bank_id.equals("")) {

            status = false;
            generalHelper.showPweToast("Please select bank.");
        }

        return status;
    }

    public void setBankCode() {

        // The grid code wins over the spinner code. The discount helper is updated only when a
        // code is found, so on "" it keeps its earlier code.
        if (!gridBankCode.equals("")) {
            selected_net_bank_code = gridBankCode;
            discountCodeHelper.setBankCode(selected_net_bank_code);
        } else if (!spinnerBankCode.equals("")) {
            selected_net_bank_code = spinnerBankCode;
            discountCodeHelper.setBankCode(selected_net_bank_code);
        } else {
            selected_net_bank_code = "";
        }

        // Nulls become "" so the equals checks below can run.
        if (bankname == null) {
            bankname = "";
        }
        if (otherbankname == null) {
            otherbankname = "";
        }
        // Tracing the picks: a grid bank "X" gives selected_bank_id "X", and a spinner bank gives
        // bankname "otherbank" and its id. Spinner position 0 leaves bankname alone, so a grid
        // pick survives it.
        if (!bankname.equals("")
                && !bankname.equals(null)
                && !bankname.equals("otherbank")) {
            selected_bank_id = bankname;
        } else if (!otherbankname.equals("") && !otherbankname.equals(null)
                && bankname.equals("otherbank")) {
            selected_bank_id = otherbankname;
        } else {
            selected_bank_id = "";
        }

    }


    private void resumeNBPayment() {

        // Runs only on reinitialization. A stored "pending" status ends this screen with
        // "error_noretry" instead of letting a second payment start.
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        //for pending txn
        if (trxn_status.equals("pending")) {

            JSONObject error_response = new JSONObject();
            try {
                error_response.put("error", "Transaction failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendResponseToMerchant("error_noretry", error_response.toString(), 0);
        }

    }

    @Override
    public void onBackPressed() {

        // setCancelResult already calls finish, so the result is set before the default back
        // handling runs.
        setCancelResult();
        super.onBackPressed();
    }

    private void sendResponseToMerchant(String resultCode, String response, int resultfrom) {

        // Marking the status "completed" makes onPause and onDestroy save that state.
        trxn_status = "completed";
        Intent in = new Intent();
        in.putExtra("result", resultCode);
        in.putExtra("payment_response", response);
        // resultfrom becomes the activity result code, and every caller in this class passes 0.
        setResult(resultfrom, in);
        finish();

    }

    private void setCancelResult() {
        Intent in = new Intent();
        in.putExtra("result", "back_pressed");
        // Tells the caller whether the same transaction can go on, which is 1 after an
        // "invalid_input_data" return.
        in.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(0, in);
        finish();
    }


    private static Dialog getProgressLoader(PWENetBankingActivity activity) {
        return activity.pwe_progress_loader;
    }

    private static CancellationReasonAdapter getCancellationReasonAdapter(PWENetBankingActivity activity) {
        return activity.cancellation_reason_adapter;
    }

    private static PWEGeneralHelper getGeneralHelper(
            PWENetBankingActivity activity) {
        return activity.generalHelper;
    }


    private static void dispatchResponseToMerchant(PWENetBankingActivity activity, String transactionStatusResponse, String response, int resultfrom) {
        activity.sendResponseToMerchant(transactionStatusResponse, response, resultfrom);
        }

    private static boolean setOtherReasonFlag(PWENetBankingActivity activity, boolean status) {
        activity.is_other_reason_flag = status;
        return status;
    }

    private static void dispatchRemainingTime(PWENetBankingActivity activity, boolean isSessionExpired) {
        activity.updateRemainingTime(isSessionExpired);
    }

    private static String setCancellationReason(String reason) {
        PWENetBankingActivity.cancellation_reason = reason;
        return reason;
    }

    private static List getCrList(PWENetBankingActivity activity) {
        return activity.crList;
    }

    private void configureCancellationReason() {
        // A value of 1 from the handler turns on both the reason list and the reason panel flow.
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag = 1;
            crList = new ArrayList<CancellationReasonModel>();
            // The list from the helper replaces the new empty list assigned just above.
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag = 0;
        }
    }

    private void initCancelReasonAdapter() {

        cancellation_reason_adapter = new CancellationReasonAdapter(crList, this.getApplicationContext(), PWENetBankingActivity.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter
                .setCancelReasonListener(new CancelReasonListener() {
                    @Override
                    public void selectReason(CancellationReasonModel crModel,
                                             boolean isChecked, int index) {

                        // Only the tapped index stays selected; all the others are cleared before
                        // the adapter refreshes.
                        for (int i = 0; i < getCrList(PWENetBankingActivity.this).size(); i++) {
                            CancellationReasonModel cModel = (CancellationReasonModel) getCrList(PWENetBankingActivity.this).get(i);
                            if (i == index) {
                                cModel.setSelected_flag(true);
                            } else {
                                cModel.setSelected_flag(false);
                            }
                        }
                        getCancellationReasonAdapter(PWENetBankingActivity.this).notifyDataSetChanged();


                        // the last reason is the free text "other" reason
                        if (index == getCrList(PWENetBankingActivity.this).size() - 1) {
                            getLinearLayout(PWENetBankingActivity.this).setVisibility(View.VISIBLE);
                            setOtherReasonFlag(PWENetBankingActivity.this, true);
                            setCancellationReason("");
                        } else {
                            getLinearLayout(PWENetBankingActivity.this).setVisibility(View.GONE);
                            setOtherReasonFlag(PWENetBankingActivity.this, false);
                            setCancellationReason(crModel.getReason());
                        }
                    }

                });
    }


    @Override
    public void onClick(View v) {
        int view_id = v.getId();
        // These are separate ifs on the view id, so exactly the matching branch runs. With reasons
        // enabled, cancel swaps to the reason panel; otherwise it asks for confirmation directly.
        if (view_id == R.id.button_cancel_trxn) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(false);
            } else {
                showUserCancelDialog();
            }

        }

        if (view_id == R.id.btn_continue_txn) {
            if (cancel_rsn_en_flag == 1) {
                doContinueTransaction(true);
            }

        }

        // Abort is on the reason panel and leads to the same confirmation dialog.
        if (view_id == R.id.btn_abort_txn) {
            showUserCancelDialog();
        }

        if (view_id == R.id.image_apply_discount_forward
                || view_id == R.id.text_applied_discount_code_n
                || view_id == R.id.linear_apply_discount_holder_n) {


            // Resolve the bank first so the discount check sees the current grid or spinner pick.
            setBankCode();

            JSONObject jsonObject = validateCardNumber();
            try {
                if (jsonObject.getBoolean("status") == true) {
                    discountCodeHelper
                            .openBottomSheetApplyCoupon(PWENetBankingActivity.this);
                } else {
                    generalHelper.showPweToast(jsonObject.getString("error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        if (view_id == R.id.btn_reset_applied_discount_code_n) {
            // Clears the applied coupon in the amount helper, then redraws the amounts without it.
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            setBasicInfo();
        }


        if (view_id == R.id.button_proceed_for_payment) {

            // Same resolve step as for discounts, so validation uses the latest pick.
            setBankCode();

            // validate data
            boolean form_validation_flag = validateAllFields();

            if (form_validation_flag == true) {
                ConnectionDetector con = new ConnectionDetector(
                        PWENetBankingActivity.this);
                if (con.isConnectingToInternet()) {

                    // The first tap clears the flag before launching, so later taps do nothing
                    // until onResume sets it back.
                    if (open_payment_option == true) {
                        open_payment_option = false;
                        sendNetBankPaymentRequest(access_key, paymentoption, bankname, card_num,
                                name_on_card, cardType, exp_date, selected_coupon,
                                otherbankname, cvv, userAgent, device, ismobile);

                    }

                } else {
                    // With no connection the flag stays true and a snackbar is shown on the root
                    // layout.
                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }
            }
        }

    }

    // true shows the bank list and the pay button again; false swaps them for the reason panel.
    private void doContinueTransaction(boolean is_continue) {

        if (is_continue) {
            nbViewHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
            payButtonHolder.setVisibility(View.VISIBLE);

        } else {
            nbViewHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
            payButtonHolder.setVisibility(View.GONE);

        }

    }

    private static ArrayList getSelectedCouponIdList(PWENetBankingActivity activity) {
        return activity.selectedCouponIdList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // "invalid_input_data" keeps this screen open for another try; any other result is passed
        // to the caller and this screen finishes. A null intent or null "result" throws and is
        // ignored.
        if (requestCode == 100) {
            try {
                if (data.getStringExtra("result").equals("invalid_input_data")) {
                    do_continue_same_trxn = 1;
                } else {
                    setTrxnStatus(PWENetBankingActivity.this, "completed");
                    setResult(resultCode, data);

                    finish();
                }

            } catch (Exception e) {
                // nothing to do
            }
        }
    }


    // Setup order matters: the helpers are created first, initViews and the reason list need
    // payinfoHandler, and setBasicInfo needs the views and discount_list.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwenet_banking);

        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        // Loader style comes from a static setting and is used by the cancel request.
        pwe_progress_loader = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);

        payinfoHandler = new MerchentPaymentInfoHandler(this);
        // Loaded before the reinit check so resumeNBPayment can compare it against "pending".
        trxn_status = payinfoHandler.getPweLastTransactionStatus();

        //for restart only, not for resume of the app
        if (payinfoHandler.getNBInitializedFlag()) {
            // The flag is true here only if an earlier instance never reached onDestroy, which
            // clears it.
            is_reinitialized = true;
        }
        // Set on every create so a later restart without onDestroy can be detected.
        payinfoHandler.setNBInitializedFlag(true);

        generalHelper = new PWEGeneralHelper(this);
        pamtHelper = new PayAmountHelper(this);

        txnTimeOutHandler = new PWEtxnTimoutPreference(this);
        // Both timeout flags start false for this screen.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        txnTimeOutHandler.setIsMinimize(false);


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        generalHelper.setPWEActionBar(getSupportActionBar(), true);


        mode_selected = "netbanking";
        //flag fn
        open_payment_option = true;

        is_discount_enabled = false;
        // Clears any coupon left from earlier before reading whether discounts are enabled.
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
        is_discount_enabled = payinfoHandler.getIsDiscountCouponEnabled();

        discountCodeHelper = new PWEDiscountCodeHelper(PWENetBankingActivity.this, mode_selected_for_discount, mode_selected);
        // Codes for net banking; setBasicInfo shows their count and validateCardNumber needs at
        // least one.
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        txn_id = payinfoHandler.getMerchantTxnId();
        // Links the discount helper back to this screen: amounts are redrawn through setBasicInfo
        // and code checks go to validateApplyDiscountCode.
        discountCodeHelper.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel discountCodeDataModel, int status) {


            }

            @Override
            public void setBasicPaymentInfo() {

                setBasicInfo();

            }

            @Override
            public JSONObject validateApplyDiscount(String discountCode) {
                return validateApplyDiscountCode(discountCode);
            }
        });


        // The base URL ends in "/webservice/", as Retrofit requires for relative paths.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST
                    + "/webservice/";
        } else {
            baseUrl = PWEStaticDataModel.REST_BASE_URL
                    + "/webservice/";
        }

        generalHelper.setPWEActionBarTitle();

        // /////////// set timer////////////////
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;

        // The static reason may hold a value from an earlier instance, so it is cleared before the
        // reason list is built.
        cancellation_reason = "";
        initViews();
        configureCancellationReason();

        Intent in = getIntent();
        // May be null if the launching intent has no such extra.
        selectedCouponIdList = in
                .getStringArrayListExtra("selectedCouponIdList");

        // Static counters are reset so an earlier instance's cancel retries do not carry over.
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;

        create_options_menu_flag = 0;
        is_filter_flag = 0;

        setBasicInfo();

        timerBroadCastReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // false when the extra is missing, so a plain tick only updates the time.
                boolean is_session_expired = intent.getBooleanExtra(
                        "is_session_expired", false);
                dispatchRemainingTime(PWENetBankingActivity.this, is_session_expired);

            }
        };
        // From Android 13, dynamic receivers must state whether they are exported;
        // RECEIVER_NOT_EXPORTED takes broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter(
                    "pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter(
                    "pwe_timer_broad_cast"));
        }

        // A grid pick highlights the bank, resets the spinner to its placeholder, clears any
        // coupon and redraws the amounts before the bank data is stored.
        popularBanksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                netBankingAdapter.setSelectedPosition(position);
                searchSpinner.setSelection(0);
                pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                setBasicInfo();

                ConnectionDetector cons = new ConnectionDetector(
                        PWENetBankingActivity.this);

                NetBankingChild selectedItem = (NetBankingChild) parent.getItemAtPosition(position);
                // The code is stored before the connection check, but offline bankname becomes
                // null, so setBankCode yields an empty bank id and the payment is blocked.
                gridBankCode = selectedItem.getBankCode();
                spinnerBankCode = "";

                if (cons.isConnectingToInternet()) {

                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "netbankingview";
                    bankname = selectedItem.getBankId();
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;

                    // The same intent list is reused for every pick.
                    selected_coupon = getSelectedCouponIdList(PWENetBankingActivity.this);

                    otherbankname = null;

                } else {
                    bankname = null;
                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(linearLayoutRoot);
                }
            }
        });

        searchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ConnectionDetector cons = new ConnectionDetector(
                        PWENetBankingActivity.this);
                if (cons.isConnectingToInternet()) {

                    // Position 0 is the placeholder: it clears only the spinner choice and the
                    // coupon, leaving any grid pick in bankname.
                    if (position == 0) {
                        otherbankname = null;
                        spinnerBankCode = "";
                        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                        setBasicInfo();
                    } else {
                        // -1 removes the grid highlight so only the spinner choice shows as
                        // picked.
                        netBankingAdapter.setSelectedPosition(-1);
                        pamtHelper.resetAppliedCouponFlag(false, "", "", "");
                        setBasicInfo();

                        access_key = payinfoHandler.getMerchantAccessKey();
                        paymentoption = "netbankingview";
                        bankname = "otherbank";
                        // Lists match positions one to one, since the spinner adapter is built on
                        // searchSpinnerBankList.
                        otherbankname = searchSpinnerBankList.get(position).getBankId();
                        userAgent = "android";
                        device = "mobile";
                        ismobile = 1;

                        selected_coupon = getSelectedCouponIdList(PWENetBankingActivity.this);

                        gridBankCode = "";
                        spinnerBankCode = searchSpinnerBankList.get(position).getBankCode();
                    }


                } else {

                    open_payment_option = true;
                    generalHelper.showNotInternetSnack(linearLayoutRoot);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs last, after the views and listeners are set up.
        if (is_reinitialized) {
            resumeNBPayment();
        }

    }


    // Checks run one after another and the last failing check sets the message. For example, an
    // empty code together with an empty txn_id gives "Invalid transaction id".
    public JSONObject validateApplyDiscountCode(String discountCode) {
        JSONObject object = new JSONObject();
        boolean status = false;
        discount_validation_error = "";
        try {
            // Only JSONException is caught, so trim must get a non-null code.
            discountCode = discountCode.trim();
            status = true;
            if (discountCode == null
                    || discountCode.isEmpty()
                    || discountCode.equals("")) {
                discount_validation_error = "Please enter valid discount code";
                status = false;
            }
            if (payinfoHandler.getIsDiscountCouponApplied() == true) {
                discount_validation_error = "Remove existing discount code";
                status = false;
            }
            if (txn_id == null
                    || txn_id.isEmpty()
                    || txn_id.equals("")) {
                discount_validation_error = "Invalid transaction id";
                status = false;
            }
            object.put("status", status);
            object.put("bin_number", bin_number);
            object.put("bank_wallet_name", bank_wallet_name);
            object.put("card_id", "");
            object.put("error_message", discount_validation_error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);


        // Stored so the timer can update the session item; the flag lets updateRemainingTime use
        // it.
        pwe_net_bank_menu = menu;

        create_options_menu_flag = 1;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up button behaves like back, giving the "back_pressed" result.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        payinfoHandler.setAppSwipeFlag(false);

        // Clearing the flag means the next onCreate is not treated as a reinitialization.
        payinfoHandler.setNBInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);

        // Unregistering is wrapped so any exception or error raised here does not block
        // super.onDestroy.
        try {
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception ignored) {

        } catch (Error ignored) {

        }
        super.onDestroy();

    }


    @Override
    public void onPause() {

        // The status is saved on every pause, and the timeout handler is told the screen is
        // minimized.
        payinfoHandler.setPweLastTransactionStatus(trxn_status);

        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }


    @Override
    public void onResume() {

        // Re-allows a payment launch, including after returning from the payment activity with
        // "invalid_input_data".
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeOutHandler.setIsMinimize(false);

        // Ends the screen with a timeout if the session expired while it was in the background.
        if (txnTimeOutHandler.IsTxnSessionExpire()) {

            setTimoutResult();

        }
        super.onResume();

    }

    // Keeps the menu reference current whenever the menu is prepared again.
    public boolean onPrepareOptionsMenu(Menu menu) {

        pwe_net_bank_menu = menu;
        create_options_menu_flag = 1;

        return super.onPrepareOptionsMenu(menu);
    }


    // Shows the first amount line, filled by setBasicInfo and bound in initViews.
    public TextView tv_initial_amount_to_pay;
}
