/*
 * Android screen for paying by debit card with ATM PIN. It reads a stored bank-code JSON, keeps
 * the "Debit Card" entries and lists them with a search filter. Tapping a bank starts
 * PWEProcessPaymentActivity with request code 100, and that activity's result is passed back to
 * this screen's caller. It also shows the amount, convenience fee and discount summary, and
 * updates a session timer in the menu from the "pwe_timer_broad_cast" broadcast. It runs a
 * user-cancel flow that can ask for a reason, posts the cancel request with Retrofit and offers a
 * retry when the call fails. Several static fields and flags persisted through payinfoHandler
 * carry state across instances, so onCreate must set up the handlers before it binds the views,
 * configures the reasons and fills the summary.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEBankCodeHandler;
import ZenteTra.PWEtxnTimoutPreference;

import adapters.CancellationReasonAdapter;
import adapters.DebitAtmPinAdapter;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clientRequestsApi.RetroAPI;

import datamodels.CancellationReasonModel;
import datamodels.DebitAtmPinBankModel;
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
import java.util.Locale;

import listeners.CancelReasonListener;
import listeners.ConnectionDetector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One activity handles every button and icon click in onClick, which branches on the view id; list
 * taps, text changes and the timer broadcast use anonymous listeners registered in onCreate.
 */
public class PWEDebitAtmPin extends AppCompatActivity implements View.OnClickListener {


    public PWEGeneralHelper generalHelper;
    public MerchentPaymentInfoHandler payinfoHandler;
    public PayAmountHelper pamtHelper;
    public PWECustomComponentHelper pwe_custom_component_helper;
    public PWEDiscountCodeHelper discountCodeHelper;
    public PWEtxnTimoutPreference txnTimeOutHandler;
    public Menu pwe_debit_atm_menu;

    public TextView tv_internet_label, tv_initial_amount_to_pay, tv_total_amount_payable, tvAmtPayablelabel, tv_conv_fee_header;
    public EditText edittext_search_bank_list, editOtherCancelReason;
    public LinearLayout rootLayout, linear_test_env_notif_holder, otherReasonHolder, cancellationReasonHolder, debitAtmHolder;
    public ListView listviewDebitAtmPinBanks;
    public DebitAtmPinAdapter adapterBankList;
    public BroadcastReceiver timerBroadCastReciever;
    public Button buttonUserCancell, buttonUserFail, buttonContinue, buttonAbort, buttonProccedPay;
    public RecyclerView recyclerView_cancellationReason;
    public LinearLayoutManager layoutManager_c_rasons;
    public CancellationReasonAdapter cancellation_reason_adapter;

    /**
     * Filled by prepareBankNameList before the list adapter is built, and handed to that adapter
     * as the same list reference; onItemClick reads the tapped bank from here by position.
     */
    public ArrayList<DebitAtmPinBankModel> bankNames = new ArrayList<DebitAtmPinBankModel>();
    /**
     * Only access_key, paymentoption and bankname are assigned, when a bank is tapped; the card
     * fields are never set in this class, so they go to the payment activity as null extras.
     */
    public String access_key = null, paymentoption = null, bankname = null, card_num = null, name_on_card = null, cardType = null,
            exp_date = null, selected_coupon = null, otherbankname = null, cvv = null, userAgent = null, device = null;
    public int ismobile = 1;
    /**
     * Static fields outlive this instance: status_cancel is set to 1 just before a confirmed
     * cancel request, cancellation_reason holds the chosen or typed reason, and trxn_status is
     * written to payinfoHandler in onPause and onDestroy.
     */
    public static int status_cancel;
    public static String cancellation_reason = "", trxn_status = "";
    /**
     * is_other_reason_flag is true while the last "other" reason is selected.
     * create_options_menu_flag becomes 1 once the menu exists. cancel_rsn_en_flag copies the
     * merchant's reason-enabled setting.
     */
    public boolean is_other_reason_flag;
    public int create_options_menu_flag=0,cancel_rsn_en_flag;
    public List<CancellationReasonModel> crList = new ArrayList<>();


    /**
     * mode_selected keys the plain amount and fee lookups, and mode_selected_for_discount keys the
     * discount list and the discounted amounts.
     */
    public String discount_code = "", txn_id = "", mode_selected = "debitatm", mode_selected_for_discount = "debitatmview", bin_number = "", bank_wallet_name = "";
    public boolean is_discount_available = false, is_discount_enabled = false;

    public ArrayList<DiscountCodeDataModel> discount_list = new ArrayList<>();
    public ArrayList<String> selectedCouponIdList;
    public String baseUrl = "";
    /**
     * Gate that lets a bank tap launch payment only once; it is re-armed in onResume and when a
     * tap finds no internet.
     */
    public boolean open_payment_option = true;
    /**
     * Set in onCreate when the persisted debit-ATM initialized flag is already true, meaning
     * onDestroy did not clear it; it then triggers resumeDebitAtmPayment.
     */
    public boolean is_reinitialized = false;

    /**
     * do_continue_same_trxn becomes 1 when the payment activity returns "invalid_input_data" and
     * is reported by setCancelResult. retry_cancel_count counts failed cancel calls, 1 or 2.
     */
    public static int do_continue_same_trxn;
    public static int retry_cancel_count;


    public TextView tvAppliedDiscountCode, tvAppliedDiscountType, tvDiscountAmount, tvDiscountedAmount, tvConvFeeWithDiscount, tvAvailableCodesCount;
    public ImageView buttonResetAppliedDiscount, ivShowDiscountCodePopup, imageDiscountIcon, imageDiscountIcon2;
    public LinearLayout linearAppliedDiscountCodeHolder, linearApplyDiscountCodeHolder, linearDiscountCodeHolder,
            linearDiscountedAmountHolder, linearConvFeeWithDiscountHolder, linearDiscountCodeParentHolder;
    public View viewDiscountDivider;

    /**
     * true shows the bank list and hides the reason panel, and false does the reverse; the cancel
     * button passes false and the continue button passes true.
     */
    private void doContinueTransaction(boolean status) {
        if (status) {
            debitAtmHolder.setVisibility(View.VISIBLE);
            cancellationReasonHolder.setVisibility(View.GONE);
        } else {
            debitAtmHolder.setVisibility(View.GONE);
            cancellationReasonHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs recyclerView_cancellationReason, so it must run after initViews. The listener keeps a
     * single selection and copies the choice into the static cancellation_reason.
     */
    private void initCancelReasonAdapter() {


        cancellation_reason_adapter = new CancellationReasonAdapter(crList, getApplicationContext(), PWEDebitAtmPin.this);
        recyclerView_cancellationReason.setAdapter(cancellation_reason_adapter);
        cancellation_reason_adapter.setCancelReasonListener(new CancelReasonListener() {
            @Override
            public void selectReason(CancellationReasonModel crm, boolean fromUser, int position) {

                // Clears every other entry's flag so that only the tapped position stays selected,
                // then redraws the list.
                for (int i = 0; i < crList.size(); i++) {
                    CancellationReasonModel reason = crList.get(i);
                    if (i == position) {
                        reason.setSelected_flag(true);
                    } else {
                        reason.setSelected_flag(false);
                    }
                }
                cancellation_reason_adapter.notifyDataSetChanged();
                String selected_reason = "";

                // The last entry stands for a free-text "other" reason
                if (position == crList.size() - 1) {
                    otherReasonHolder.setVisibility(View.VISIBLE);
                    is_other_reason_flag = true;
                    selected_reason = "";
                } else {
                    otherReasonHolder.setVisibility(View.GONE);
                    is_other_reason_flag = false;
                    selected_reason = crm.getReason();
                }
                // sendUserCancelRequest reads this static value.
                cancellation_reason = selected_reason;

            }
        });
    }

    /**
     * Builds the reason list only when the merchant setting equals 1; otherwise the flag stays 0
     * and the cancel button goes straight to the confirm dialog.
     */
    private void configureCancellationReason() {
        if (payinfoHandler.getIsCReasonEabled() == 1) {
            cancel_rsn_en_flag=1;
            crList = new ArrayList<>();
            crList = generalHelper.getCancellationsReasonList();
            initCancelReasonAdapter();
        } else {
            cancel_rsn_en_flag=0;
        }
    }


    /**
     * Method to initialize UI components.
     */
    private void initViews() {

        // Binds all views, so it must run after setContentView. The discount icons and the cancel,
        // continue and abort buttons register this activity as their click listener.
        tv_internet_label = (TextView) findViewById(R.id.no_internet_text);
        rootLayout = (LinearLayout) findViewById(R.id.root_linear_debit_atm_pin);
        listviewDebitAtmPinBanks = (ListView) findViewById(R.id.list_atm_debit_pin_banks);
        tv_initial_amount_to_pay = (TextView) findViewById(R.id.text_payble_amt_pay_options);
        tv_conv_fee_header = (TextView) findViewById(R.id.txt_conv_fee);
        tv_total_amount_payable = (TextView) findViewById(R.id.text_total_payment_amount);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);

        // Shows the test-environment banner only when the payment mode equals "test".
        MerchentPaymentInfoHandler payinfoHandler = new MerchentPaymentInfoHandler(this);
        if (payinfoHandler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }
        linearAppliedDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_applied_discount_code_holder_n);
        linearApplyDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_apply_discount_holder_n);
        viewDiscountDivider = (View) findViewById(R.id.view_divider_discount_code);

        ivShowDiscountCodePopup = (ImageView) findViewById(R.id.image_apply_discount_forward);
        tvAvailableCodesCount = (TextView) findViewById(R.id.text_available_discount_count);
        ivShowDiscountCodePopup.setOnClickListener(this);

        tvAppliedDiscountCode = (TextView) findViewById(R.id.text_applied_discount_code_n);
        tvAppliedDiscountType = (TextView) findViewById(R.id.text_applied_discount_type);
        tvDiscountAmount = (TextView) findViewById(R.id.text_discount_amount);

        buttonResetAppliedDiscount = (ImageView) findViewById(R.id.btn_reset_applied_discount_code_n);
        buttonResetAppliedDiscount.setOnClickListener(this);

        // Puts the default close, forward and discount icons into the image cache and onto their
        // image views.
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultCloseIcon), PWEStaticDataModel.PWEDefaultCloseIcon, buttonResetAppliedDiscount);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultForwardIcon), PWEStaticDataModel.PWEDefaultForwardIcon, ivShowDiscountCodePopup);
        imageDiscountIcon = (ImageView) findViewById(R.id.img_discount_icon1);
        imageDiscountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);

        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon);
        PWECacheImageManager.saveDefaultIconIntoCache(this, getResources().getResourceName(PWEStaticDataModel.PWEDefaultDiscountIcon), PWEStaticDataModel.PWEDefaultDiscountIcon, imageDiscountIcon2);
        linearDiscountCodeHolder = (LinearLayout) findViewById(R.id.linear_discount_code_holder);
        linearDiscountCodeParentHolder = (LinearLayout) findViewById(R.id.linear_discount_code_parent_holder);

        tvDiscountedAmount = (TextView) findViewById(R.id.text_discounted_amount);
        tvConvFeeWithDiscount = (TextView) findViewById(R.id.text_discounted_conv_fee);
        linearDiscountedAmountHolder = (LinearLayout) findViewById(R.id.linear_discounted_amount_holder);
        linearConvFeeWithDiscountHolder = (LinearLayout) findViewById(R.id.linear_discounted_conv_fee_holder);
        tvAmtPayablelabel = (TextView) findViewById(R.id.text_amt_payable_label);


        buttonUserCancell = (Button) findViewById(R.id.button_cancel_trxn);
        buttonUserCancell.setOnClickListener(this);


        // The fail and proceed buttons are not used on this screen and stay hidden.
        buttonUserFail = (Button) findViewById(R.id.button_fail_txn);
        buttonUserFail.setVisibility(View.GONE);


        // The reasons are shown in a vertical list, and the fixed-size hint lets the RecyclerView
        // skip relayout when the adapter contents change.
        layoutManager_c_rasons = new LinearLayoutManager(this);
        recyclerView_cancellationReason = (RecyclerView) findViewById(R.id.rvCancellationReasons);
        recyclerView_cancellationReason.setLayoutManager(layoutManager_c_rasons);
        recyclerView_cancellationReason.setHasFixedSize(true);


        buttonContinue = (Button) findViewById(R.id.btn_continue_txn);
        buttonContinue.setOnClickListener(this);


        buttonAbort = (Button) findViewById(R.id.btn_abort_txn);
        buttonAbort.setOnClickListener(this);


        buttonProccedPay = (Button) findViewById(R.id.button_proceed_for_payment);
        buttonProccedPay.setVisibility(View.GONE);

        cancellationReasonHolder = (LinearLayout) findViewById(R.id.linear_cancellation_reason_holder);
        debitAtmHolder = (LinearLayout) findViewById(R.id.linear_deb_atm_holder);

        editOtherCancelReason = (EditText) findViewById(R.id.edit_other_reason);
        otherReasonHolder = (LinearLayout) findViewById(R.id.linear_other_reason_text_holder);
        // The free-text reason box stays hidden until the last reason is picked.
        otherReasonHolder.setVisibility(View.GONE);

        // The order matters: the bank list must be filled before the adapter that wraps it is
        // created.
        prepareBankNameList();
        setBankNameAdpter();

        edittext_search_bank_list = (EditText) findViewById(R.id.edit_searchview_atm_debit_pin);
        // The search box starts unfocusable so no keyboard appears on open. The first touch makes
        // it focusable, and returning false lets the normal touch handling focus it.
        edittext_search_bank_list.setFocusable(false);
        edittext_search_bank_list.clearFocus();
        edittext_search_bank_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edittext_search_bank_list.setFocusableInTouchMode(true);
                return false;
            }
        });

    }

    /**
     * Setting Item click listener for every bank.
     */
    private void onDebitAtmBankItemClick() {
        // Connectivity is checked on each tap. Without internet the tap re-arms the launch gate,
        // shows a snackbar and sends nothing.
        ConnectionDetector connectionDetector = new ConnectionDetector(PWEDebitAtmPin.this);
        // Connectivity is checked on each tap.
            listviewDebitAtmPinBanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                    if (!connectionDetector.isConnectingToInternet()) {
                        open_payment_option = true;
                        generalHelper.showNotInternetSnack(rootLayout);
                        return;
                    }

                    // The bank_id, not the display name, is what goes to the payment request as
                    // "bankname".
                    String banknmae = bankNames.get(position).bank_id;

                    access_key = payinfoHandler.getMerchantAccessKey();
                    paymentoption = "debitatmview";
                    bankname = banknmae;
                    userAgent = "android";
                    device = "mobile";
                    ismobile = 1;
                    // Clearing the gate before the launch stops a second tap from starting another
                    // payment activity until onResume runs.
                    if (open_payment_option) {
                        open_payment_option = false;
                        sendDebitAtmPaymentRequest(access_key, paymentoption, bankname, card_num, name_on_card, cardType, exp_date, selected_coupon, otherbankname, cvv, userAgent, device, ismobile);
                    }
                }
            });
    }

    /**
     * Method to convert bank names json string into Array list.
     */
    private void prepareBankNameList() {
        // Keeps only the entries whose "category" equals "Debit Card"; for example, from one
        // "Debit Card" entry and one "Net Banking" entry, one model is added. A missing "image"
        // becomes "NA". Any parse error stops the loop and keeps the banks added so far.
        PWEBankCodeHandler payInfo = new PWEBankCodeHandler(this);
        String bankcodes = payInfo.getBankCodeString();
        try {
            JSONArray node = new JSONArray(bankcodes);
            for (int i = 0; i < node.length(); i++) {
                JSONObject bankobject = node.getJSONObject(i);
                if (bankobject.getString("category").equals("Debit Card")) {
                    String bankname = bankobject.getString("bank_name");
                    String bankimgurl = bankobject.optString("image", "NA");
                    String bankid = bankobject.getString("bank_id");
                    DebitAtmPinBankModel atmPinBankModel = new DebitAtmPinBankModel(bankname, bankid, bankimgurl);
                    bankNames.add(atmPinBankModel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Runs only on a re-created screen. If the persisted last status is "pending", it ends at once
     * with "error_noretry" and a "Transaction failed." error.
     */
    private void resumeDebitAtmPayment() {
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        if (trxn_status.equals("pending")) {
            JSONObject finalresultobject = new JSONObject();
            try {
                finalresultobject.put("error", "Transaction failed.");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendResponseToMerchant("error_noretry", finalresultobject.toString(), 0);
        }
    }

    /**
     * Called from onFailure. On the first failure (count 1), the dialog's Ok checks the reason
     * again and resends with the same status_cancel. On the second failure (count 2), the count
     * resets to 0 and Ok ends the screen as "user_cancelled". If the user taps Cancel on the first
     * dialog, the count stays at 1, so the next failure goes straight to the final dialog.
     */
    private void retryCancelRequest() {
        if (retry_cancel_count == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PWEDebitAtmPin.this);
            builder.setCancelable(false);
            builder.setMessage("Please retry ");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    boolean Validation = validateCancellation();
                    if (Validation) {
                        sendUserCancelRequest();
                    }
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        if (retry_cancel_count == 2) {
            retry_cancel_count = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(PWEDebitAtmPin.this);
            builder.setCancelable(false);
            builder.setTitle("Failed");
            builder.setMessage("Please check your internet connection !");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    JSONObject finalresultobject = new JSONObject();
                    try {
                        finalresultobject.put("error", "This transaction is dropped because weak internet connection");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    sendResponseToMerchant("user_cancelled", finalresultobject.toString(), 0);
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Method to search banks from search view.
     */
    private void searchForBank() {

        // Filters after each edit, using the whole lowercased text in the default locale;
        // adapterBankList must already exist, and initViews creates it.
        edittext_search_bank_list.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before,
                                          int count) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = edittext_search_bank_list.getText().toString().toLowerCase(Locale.getDefault());
                adapterBankList.filter(text);
            }
        });

    }

    /**
     * Method to send debit card details to the PWEProcessPaymentActivity class.
     *
     * @param access_key is an API key of a merchant.
     * @param paymentoption is a user selected payment option.
     * @param bankname is selected bank name.
     * @param card_num is the number of the selected card.
     * @param name_on_card is the name printed on the card.
     * @param cardType is an other card type if user selects it from other banks.
     * @param exp_date is card expiration date.
     * @param selected_coupon is any selected coupon code by the user.
     * @param otherbankname is any other bank name selected by the user.
     * @param cvv is the CVV number of an entered card.
     * @param userAgent is the browser from where the transaction is being  initiated.
     * @param device is a platform where the transaction is initiated i.e. mobile or web.
     * @param ismobile is an integer, it indicates whether the transaction is initiated form mobile platform or not.
     */
    private void sendDebitAtmPaymentRequest(String access_key, String paymentoption, String bankname, String card_num,
                                            String name_on_card, String cardType, String exp_date, String selected_coupon,
                                            String otherbankname, String cvv, String userAgent, String device, int ismobile) {

        // Request code 100 must match the check in onActivityResult. The saved-card extras are
        // always empty strings here, and the coupon id list is the one received in this screen's
        // starting intent.
        Intent i = new Intent(PWEDebitAtmPin.this, PWEProcessPaymentActivity.class);
        i.putExtra("access_key", access_key);
        i.putExtra("paymentoption", paymentoption);
        i.putExtra("bankname", bankname);
        i.putExtra("card_num", card_num);
        i.putExtra("name_on_card", name_on_card);
        i.putExtra("cardType", cardType);
        i.putExtra("exp_date", exp_date);
        i.putExtra("selected_coupon", selected_coupon);
        i.putExtra("otherbankname", otherbankname);
        i.putExtra("cvv", cvv);
        i.putExtra("userAgent", userAgent);
        i.putExtra("device", device);
        i.putExtra("ismobile", ismobile);
        i.putExtra("flag_save_card", "");
        i.putExtra("saved_card_cvv", "");
        i.putExtra("card_id", "");
        i.putStringArrayListExtra("selectedCouponIdList", selectedCouponIdList);
        startActivityForResult(i, 100);

    }

    /**
     * send final response to the merchant in the callback method.
     *
     * @param finalresult is the final_result string giving result of transaction.
     * @param payment_response is the payment response string passed to the merchant.
     * @param resultCode is the integer value supposed to be set as result code.
     */
    private void sendResponseToMerchant(String finalresult, String payment_response, int resultCode) {
        // Marking the status "completed" means onPause and onDestroy persist it, so a later screen
        // does not take the transaction as pending. A result code of 0 equals RESULT_CANCELED.
        trxn_status = "completed";
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", finalresult);
        returnIntent.putExtra("payment_response", payment_response);
        setResult(resultCode, returnIntent);
        finish();
    }


    /**
     * Method to setting cancel result
     */
    private void setCancelResult() {
        // Returned on back press. continue_same_txn carries 1 if the payment activity reported
        // invalid input, otherwise 0.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", "back_pressed");
        returnIntent.putExtra("continue_same_txn", do_continue_same_trxn);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    /**
     * Method to send user cancel request to the server.
     */
    private void sendUserCancelRequest() {
        // Shows a loader, builds Retrofit on the baseUrl chosen in onCreate, and uses
        // ToStringConverterFactory so the body arrives as a String. It sends the access key,
        // status_cancel and cancellation_reason.
        access_key = payinfoHandler.getMerchantAccessKey();
        final Dialog pd = pwe_custom_component_helper.getPWELoader(this, PWEStaticDataModel.PWE_LOADER_STYLE);
        pd.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new ToStringConverterFactory())
                .build();
        RetroAPI retroAPI = retrofit.create(RetroAPI.class);
        Call<String> call = retroAPI.userCancelRequest(access_key, status_cancel, cancellation_reason);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (pd != null) {
                    pd.dismiss();
                }
                try {
                    // A null body throws here; the catch only shows a toast and leaves the retry
                    // count unchanged.
                    String serverresponse = response.body().toString();
                    handleUserCancelResponse(serverresponse);
                } catch (Exception e) {
                    generalHelper.showPweToast("Please try again.");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (pd != null) {
                    pd.dismiss();
                }
                // Each network failure raises the count, and retryCancelRequest picks its dialog
                // from the new value.
                retry_cancel_count++;
                if (retry_cancel_count <= 2) {
                    retryCancelRequest();
                }
            }
        });
    }

    /**
     * Method to handle the server response to the user cancel request.
     */
    private void handleUserCancelResponse(String serverResponse) {
        // If the JSON cannot be parsed or has no "final_response", full_response stays null, and
        // the screen still finishes as "user_cancelled" with that null payload.
        String full_response = null;
        try {
            JSONObject user_cancel_object = new JSONObject(serverResponse);
            full_response = user_cancel_object.getString("final_response");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("user_cancelled", full_response, 0);
    }

    private void setBankNameAdpter() {

        // The adapter holds the same bankNames list that onItemClick indexes.
        adapterBankList = new DebitAtmPinAdapter(this, bankNames);
        listviewDebitAtmPinBanks.setAdapter(adapterBankList);
    }

    /**
     * Chooses the summary strings from the discount state. With discounts off, only the plain
     * total and fee are shown. With discounts on and a coupon applied, the initial amount appears
     * under "Transaction Amount" together with the discount, the discounted subtotal, the total
     * and the fee. With discounts on and no coupon applied, the plain total and fee are shown next
     * to the apply-code row. Any value not filled stays "0.0".
     */
    private void setBasicInfo() {

        String AmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
        String ConvenienceFee = "0.0";
        String DiscountType = " (" + payinfoHandler.getAppliedDiscountType() + ")";
        String DiscountAmount = "0.0";
        String AmountPayableAfterDiscount = "0.0";
        String TotalAmountPayable = "0.0";
        String ConvenienceFeeAfterDiscount = "0.0";
        String TxtApplyedDiscountCode = "";
        String AmtPayableLabelText = " Payable Amount";

        if (is_discount_enabled) {
            linearDiscountCodeHolder.setVisibility(View.VISIBLE);
            linearDiscountCodeParentHolder.setVisibility(View.VISIBLE);
            int discount_code_count = discount_list.size();
            tvAvailableCodesCount.setText(discount_code_count + " discount code available");

            if (payinfoHandler.getIsDiscountCouponApplied()) {

                linearAppliedDiscountCodeHolder.setVisibility(View.VISIBLE);
                linearConvFeeWithDiscountHolder.setVisibility(View.VISIBLE);
                linearDiscountedAmountHolder.setVisibility(View.VISIBLE);
                linearApplyDiscountCodeHolder.setVisibility(View.GONE);
                AmtPayableLabelText = "Transaction Amount";
                AmountPayable = pamtHelper.getInitialPaymentAmountStr();
                TxtApplyedDiscountCode = payinfoHandler.getAppliedDiscountCouponCode() + " Applied";
                DiscountAmount = pamtHelper.getDiscountAmountStr(mode_selected_for_discount);
                AmountPayableAfterDiscount = pamtHelper.getDiscountedAmountPayableStr(mode_selected_for_discount);
                TotalAmountPayable = pamtHelper.getDiscountedPaymentAmountStr(mode_selected_for_discount);
                ConvenienceFeeAfterDiscount = pamtHelper.getDiscountedConvenienceFeeStr(mode_selected_for_discount);

            } else {
                linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
                linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
                linearDiscountedAmountHolder.setVisibility(View.GONE);
                linearApplyDiscountCodeHolder.setVisibility(View.VISIBLE);
                TotalAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
                ConvenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);
            }

        } else {
            linearApplyDiscountCodeHolder.setVisibility(View.GONE);
            linearAppliedDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeHolder.setVisibility(View.GONE);
            linearDiscountCodeParentHolder.setVisibility(View.GONE);
            viewDiscountDivider.setVisibility(View.GONE);
            TotalAmountPayable = pamtHelper.getPaymentAmountStr(mode_selected);
            ConvenienceFee = pamtHelper.getConvenienceFeeStr(mode_selected);
        }

        tv_initial_amount_to_pay.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + AmountPayable);

        // The check is a plain string comparison: only exactly "0.0" hides the fee line, so a
        // value like "0.00" would still be shown.
        if ("0.0".equals(ConvenienceFee)) {
            tv_conv_fee_header.setVisibility(View.GONE);
        } else {
            tv_conv_fee_header.setVisibility(View.VISIBLE);
            tv_conv_fee_header.setText(getApplicationContext().getString(R.string.rupees) + " " + ConvenienceFee + " ( Convenience fee )");
        }
        tvAppliedDiscountCode.setText(TxtApplyedDiscountCode);
        tvAppliedDiscountType.setText(DiscountType);
        tvDiscountAmount.setText("- " + getApplicationContext().getString(R.string.rupees) + " " + DiscountAmount);

        // Without an applied coupon this stays "0.0", so the discounted-fee row is hidden.
        if ("0.0".equals(ConvenienceFeeAfterDiscount)) {
            tvConvFeeWithDiscount.setVisibility(View.GONE);
            linearConvFeeWithDiscountHolder.setVisibility(View.GONE);
        } else {
            tvConvFeeWithDiscount.setVisibility(View.VISIBLE);
            tvConvFeeWithDiscount.setText("+ " + getApplicationContext().getString(R.string.rupees) + " " + ConvenienceFeeAfterDiscount);
        }
        tvDiscountedAmount.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + AmountPayableAfterDiscount);
        tv_total_amount_payable.setText(" " + getApplicationContext().getString(R.string.rupees) + " " + TotalAmountPayable);
        tvAmtPayablelabel.setText(AmtPayableLabelText);
    }


    /**
     * Finishes only while the app is in the foreground; when it is minimized, onResume finishes
     * instead if the stored expiry flag is set.
     */
    public void showSessionTimeOut() {
        if (!txnTimeOutHandler.IsMinimize()) {
            setTimoutResult();
        }
    }

    public void setTimoutResult() {
        JSONObject finalresultobject = new JSONObject();
        try {
            finalresultobject.put("error", "Transaction timeout.");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendResponseToMerchant("txn_session_timeout", finalresultobject.toString(), 0);

    }


    /**
     * Method to update transaction session time.
     *
     * @param issessionexpire is the boolean value to check whether session has expired or not.
     */
    private void updateRemainingTime(boolean issessionexpire) {
        // The menu item is looked up only after the menu exists; before that the title updates are
        // skipped, but an expiry still leads to showSessionTimeOut. Example: 4 minutes and 7
        // seconds show as " 04:07 ".
        final MenuItem menuItem;

        if (create_options_menu_flag == 1) {
            menuItem = pwe_debit_atm_menu.findItem(R.id.menu_txn_session_time);
        } else {
            menuItem = null;
        }
        if (issessionexpire) {
            if (create_options_menu_flag == 1) {
                // Menu titles are changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuItem.setTitle("Session Expired");
                    }
                });
            }
            showSessionTimeOut();
        } else {

            final String minute = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_MINUTES);
            final String second = String.format("%02d", PWEStaticDataModel.TXN_SESSION_UPDATED_SECONDS);
            if (create_options_menu_flag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menuItem.setTitle(" " + minute + ":" + second + " ");
                    }
                });
            }
        }

    }

    /**
     * The id checks are separate ifs, so the branches are tested one after another.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.button_cancel_trxn) {
            // When reasons are enabled, cancelling first swaps in the reason panel; the abort
            // button there opens the confirm dialog.
            if(cancel_rsn_en_flag == 1){
                doContinueTransaction(false);
            }else {
                showUserCancelDialog();
            }
        }
        if (id == R.id.btn_continue_txn) {
            if(cancel_rsn_en_flag == 1){
                doContinueTransaction(true);
            }
        }
        if (id == R.id.btn_abort_txn) {

            showUserCancelDialog();
        }
        if (id == R.id.image_apply_discount_forward || id == R.id.text_applied_discount_code_n) {
            // The coupon sheet opens only when this mode has at least one discount code; otherwise
            // the returned message is shown as a toast.
            JSONObject resp = validateCardNumber();
            try {
                if (resp.getBoolean("status")) {
                    discountCodeHelper.openBottomSheetApplyCoupon(this);
                } else {
                    generalHelper.showPweToast(resp.getString("error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (id == R.id.btn_reset_applied_discount_code_n) {
            // Clears the applied coupon and redraws the amounts without a discount.
            pamtHelper.resetAppliedCouponFlag(false, "", "", "");
            setBasicInfo();
        }
    }

    /**
     * Method to check whether discount codes are available for this payment mode.
     */
    public JSONObject validateCardNumber() {
        // Checks only whether any discount code exists for this mode and returns {status,
        // error_message}; for example, an empty list gives status false with the "not available"
        // message.
        boolean status = true;
        String error_message = "";
        JSONObject response_data = new JSONObject();


        if (discount_list.size() < 1) {
            status = false;
            error_message = "Discount codes are not available for this payment mode";
        }

        try {
            response_data.put("status", status);
            response_data.put("error_message", error_message);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response_data;


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwedebit_atm_pin);

        // payinfoHandler must exist before anything else because the status, the reinit flag and
        // the payment mode are all read from it.
        mode_selected = "debitatm";
        payinfoHandler = new MerchentPaymentInfoHandler(PWEDebitAtmPin.this);
        trxn_status = payinfoHandler.getPweLastTransactionStatus();
        // The initialized flag is set here and cleared in onDestroy, so finding it already true
        // marks this screen as re-created.
        if (payinfoHandler.getDEBATMInitializedFlag()) {
            is_reinitialized = true;
        }
        payinfoHandler.setDEBATMInitializedFlag(true);

        generalHelper = new PWEGeneralHelper(this);
        pamtHelper = new PayAmountHelper(this);
        pwe_custom_component_helper = new PWECustomComponentHelper(this);
        txnTimeOutHandler = new PWEtxnTimoutPreference(this);
        // Each new screen starts with the session not expired and the app not minimized.
        txnTimeOutHandler.setIsTxnSessionExpire(false);
        txnTimeOutHandler.setIsMinimize(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        generalHelper.setPWEActionBar(actionBar, true);

        // baseUrl must be set before any cancel request is built.
        if (payinfoHandler.getPaymentMode().equals("test")) {
            baseUrl = PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/";
        } else {
            baseUrl = PWEStaticDataModel.REST_BASE_URL + "/webservice/";
        }

        open_payment_option = true;
        discountCodeHelper = new PWEDiscountCodeHelper(this, mode_selected_for_discount, mode_selected);
        is_discount_enabled = false;
        // Fetches this mode's discount codes and clears any applied coupon, so each visit starts
        // with no coupon.
        discount_list = discountCodeHelper.getDiscountCodeList(mode_selected_for_discount);
        pamtHelper.resetAppliedCouponFlag(false, "", "", "");

        generalHelper.setPWEActionBarTitle();


        // The static fields outlive instances, so they are reset for each new screen.
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        retry_cancel_count = 0;
        do_continue_same_trxn = 0;
        create_options_menu_flag=0;
        cancellation_reason = "";

        // initViews binds the views that configureCancellationReason and setBasicInfo use, so it
        // must run first.
        initViews();
        configureCancellationReason();

        selectedCouponIdList = getIntent().getStringArrayListExtra("selectedCouponIdList");

        setBasicInfo();
        searchForBank();
        onDebitAtmBankItemClick();

        // Each timer broadcast carries "is_session_expired", defaulting to false, and passes it to
        // updateRemainingTime.
        timerBroadCastReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean issessionexpire = intent.getBooleanExtra("is_session_expired", false);
                updateRemainingTime(issessionexpire);

            }
        };
        // From Android 13 on, the receiver is registered with RECEIVER_NOT_EXPORTED, so it does
        // not get this action from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerBroadCastReciever, new IntentFilter("pwe_timer_broad_cast"));
        }

        // Runs last so the views, helpers and receiver are ready before it may finish the screen.
        if (is_reinitialized) {
            resumeDebitAtmPayment();
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // "invalid_input_data" keeps this screen open and flags the same transaction to continue.
        // Any other result is passed on unchanged and finishes. A null data or result throws, the
        // exception is ignored, and the screen stays.
        if (requestCode == 100) {
            try {
                String finalresult = data.getStringExtra("result");
                if (finalresult.equals("invalid_input_data")) {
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
        // setCancelResult sets the result and finishes before the default back handling runs.
        setCancelResult();
        super.onBackPressed();
    }


    private void showUserCancelDialog() {
        // The dialog cannot be dismissed by tapping outside it. Ok sends the cancel request only
        // if validateCancellation passes, with status_cancel set to 1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to cancel the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                boolean Validation = validateCancellation();
                if (Validation) {
                    status_cancel = 1;
                    sendUserCancelRequest();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow behaves like back, returning "back_pressed".
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        // Clearing the initialized flag keeps the next onCreate from being treated as a
        // re-creation, and the current status is persisted. Any exception or error from
        // unregistering is ignored.
        payinfoHandler.setAppSwipeFlag(false);
        payinfoHandler.setDEBATMInitializedFlag(false);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);

        try {
            unregisterReceiver(timerBroadCastReciever);
        } catch (Exception | Error e){}
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Re-arms the bank-tap gate, marks the app as in the foreground, and finishes with a
        // timeout result if the session expired while it was away.
        open_payment_option = true;
        payinfoHandler.setAppSwipeFlag(true);
        txnTimeOutHandler.setIsMinimize(false);
        if (txnTimeOutHandler.IsTxnSessionExpire()) {
            setTimoutResult();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks the app as minimized so that a timeout broadcast does not finish it in the
        // background, and persists the current status.
        txnTimeOutHandler.setIsMinimize(true);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Storing the menu and setting the flag lets updateRemainingTime change the session-time
        // item.
        getMenuInflater().inflate(R.menu.pwe_menu, menu);
        pwe_debit_atm_menu = menu;
        create_options_menu_flag=1;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the stored menu reference current each time the menu is prepared.
        pwe_debit_atm_menu = menu;
        create_options_menu_flag=1;
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Always true when reasons are disabled. For "other", the typed text becomes the reason, and
     * empty text puts an error on the field. Otherwise a reason must already be selected; for
     * example, picking "X" from the list sets the reason to "X" and returns true.
     */
    public boolean validateCancellation() {

        boolean status = true;

        if(payinfoHandler.getIsCReasonEabled()== 1) {
            if (is_other_reason_flag) {
                cancellation_reason = editOtherCancelReason.getText().toString();
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    editOtherCancelReason.setError("Please enter reason.");
                    status = false;
                }
            } else {
                if (cancellation_reason == null || cancellation_reason.equals("") || cancellation_reason.isEmpty()) {
                    generalHelper.showPweToast("Please select cancellation reason.");
                    status = false;
                }
            }
        }
        return status;
    }

}
