/*
 * Runs a card or bank payment inside a WebView. onCreate copies the payment fields from the
 * launching intent, and initViews loads a bundled HTML form that reads those fields back through
 * the JavaScript bridge named PwePayStatus and submits itself. The page reports the outcome
 * through onResponse, which finishes the activity with a result string and the raw response. When
 * an OTP script URL, a regex and the per-mode check are all present, an SMS consent listener
 * captures the bank message, the regex extracts the code, and a chain of script calls and bridge
 * callbacks fills, counts down and submits it. Any failed step falls back to a copy-and-close
 * sheet.
 */
package com.mellalix.payment.kit;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWEtxnTimoutPreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import custom_ui_components.loader.PWELoader;
import custom_ui_components.loader.PWELoaderAnimation;
import custom_ui_components.loader.PWELoaderFactory;

import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PWEProcessPaymentActivity extends AppCompatActivity {

    /**
     * Created when the activity is constructed, so posts from the thread in startProgressAnimation
     * reach the main thread that owns circularProgressBar.
     */
    public final Handler progressHandler = new Handler();
    public ProgressBar circularProgressBar;
    public WebView webView;
    public LinearLayout linear_test_env_notif_holder;
    public MerchentPaymentInfoHandler payinfoHandler;
    // this flag is used to keep track of transaction status even we do not initialize the view
    public static String trxn_status = "";
    /**
     * Set by shouldOverrideUrlLoading and cleared at every page start. onPageFinished hides the
     * page loader only while it is false.
     */
    public boolean isRedirected;
    // True while the page shown is the kit's own auto-submit form, the one page that reads the card
    public volatile boolean formShown = true;
    public PWEGeneralHelper generalHelper;
    public ArrayList<String> selectedCouponIdList;
    public PWELoader pwe_page_loader;
    public PWEtxnTimoutPreference txnTimeOutHandler;
    public Toolbar toolbar;
    /**
     * onCreate overwrites this with the intent extra, defaulting to 0. The page is still always
     * told "1" by getisMobileFromApp.
     */
    public int ismobile = 1;
    public String save_card_flag = "";
    public String card_id = "";
    public String saved_card_cvv = "";
    public String emibank = "";
    public String emiid = "";
    public String access_key = "";
    public String paymentoption = "";
    public String bankname = "";
    public String card_num = "";
    public String name_on_card = "";
    public String cardType = "";
    public String emi_dict = "";
    public String exp_date = "";
    public String otherbankname = "";
    public String userAgent = "";
    public String device = "";
    /**
     * Stays "off" when the "iscvv" extra is missing or null. It reaches the page through
     * getCheckBoxDebitFromAPP.
     */
    public String is_cvv_param = "off";
    public String cvv_string = "";
    public String coupon_code = "";

    /**
     * auto otp related code start here
     */
    public static final int SMS_CONSENT_REQUEST = 2;  // Set to an unused request code
    /**
     * Passed with paymentoption both to the helper's auto-OTP mode check and to the page's
     * pwe_check_for_otp_field call.
     */
    public String bank_code = "";
    /**
     * Built only by openApproveOtpPopup, after an OTP has been parsed. Until then it is null, so
     * dismissAutoOtpSheet checks for null first.
     */
    public Dialog bottom_sheet_auto_otp;
    public TextView tv_bank_otp, tv_time_to_submit_otp;
    public RelativeLayout otpProgressBarHolder;
    /**
     * Per-second countdown started from pweApproveOtpStep4. It is cancelled when the count runs
     * out, by pweApproveOtpFailed, or by the sheet's close button.
     */
    public Timer otpTimer;
    /**
     * Set once a consent result carries a message. After that, the receiver stops opening consent
     * dialogs and onActivityResult ignores further results.
     */
    public boolean otp_received_flag = false;
    public Handler otpHandler ;
    /**
     * onCreate resets this to 15. Each countdown tick shows the value and then decrements it.
     */
    public int otp_rem_timer_count = 10;
    /**
     * onCreate sets this to 8. Starting at 15, the tick that shows 9 leaves the count at 8 and
     * triggers the existence check. The tick that shows 1 leaves 0, and the next tick, about 15
     * seconds after the first, submits.
     */
    public int check_otp_existance_break_count = 5;
    public Button btn_confirm_otp, btn_close_otp_popup;
    public LinearLayout linear_copy_otp;
    public TimerTask otpTimerTask;
    /**
     * Built with += in initViews, so it holds the base URL plus the submit path by the time the
     * form asks for it through getPweAction.
     */
    public String pwe_action = "";
    /**
     * "NA" means no SMS has been captured yet. find_and_submit_otp polls until onActivityResult
     * replaces it with the message text.
     */
    public String otp_message = "NA";
    /**
     * Remains "NA" until parsePWEOTP finds a regex match. The popup opens only when this differs
     * from "NA".
     */
    public String otp_code = "NA";
    /**
     * Makes the script import and the popup happen at most once per activity. It also tells any
     * later poll started by a page load to stop at once.
     */
    public boolean import_script_called = false;
    public String otp_js_url = "";
    public String auto_otp_reg_ex = "";
    public boolean auto_otp_flag = false;
    public int progressCount = 0;
    /**
     * Filled on a background thread by getOptJSString. importAutoOtpScript2 injects it when the
     * script tag fails to load.
     */
    public String javascring = "";
    /**
     * Set only by importAutoOtpScript2. pweSrptLoaded proceeds only when the script came from this
     * injected text, not from the script tag.
     */
    public boolean is_js_loaded_from_reader = false;
    /**
     * Passed as the argument of pwe_submit_otp and replaced by the step name the page returns in
     * pweApproveOtpStep5. "first_step_submit" starts the countdown, and "second_step_submit"
     * submits at once.
     */
    public String otp_submit_current_step = "first_step_submit";
    public String pwe_otp_extra_data = "";
    public boolean check_if_auto_otp = false;
    /**
     * Kept so initViews, which runs after super.onCreate, can restore the WebView instead of
     * loading the form again.
     */
    public Bundle instance_state = null;
    /**
     * Set only after successful registration, so onDestroy unregisters the receiver only when it
     * was actually registered.
     */
    private boolean sms_receiver_registered = false;
    /**
     * Holds the most recent OTP poll timer, so a new page load or onDestroy can cancel it before
     * it runs again.
     */
    private Timer findOtpTimer;

    public TextView statusText;
    /**
     * Reset to 0 by every onCreate. Being static, it is shared by all instances of the activity.
     */
    public static int retry_cancel_count = 0;
    public static int status_cancel = 0;

    // Construct a BroadcastReceiver that receives the SMS user consent broadcast.
    public BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once a failure has turned auto OTP off, any later broadcast does nothing.
            if(!isAutoOtpEnabled()) return;
            try {
                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    switch (smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Guards against a second consent dialog once a message is already
                            // held.
                            if (!isOtpReceived()) {
                                // Get consent intent
                                Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                                try {
                                    // Start activity to show consent dialog to user
                                    startActivityForResult(consentIntent, SMS_CONSENT_REQUEST);
                                } catch (ActivityNotFoundException e) {
                                }

                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            break;
                    }
                }
            }catch(Exception e){
                // do not use otp auto read where an error occurs on the current device,
                // this keeps the rest of the features functional even if we do not receive OTP automatically
            }
        }

    };

    /**
     * auto otp related code end here
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate so that initViews can later choose between restoreState and
        // a fresh form load.
        this.instance_state = savedInstanceState;
        super.onCreate(instance_state);
        setContentView(R.layout.activity_pweprocess_payment);
        payinfoHandler = new MerchentPaymentInfoHandler(this);
        generalHelper = new PWEGeneralHelper(this);
        Intent triggerdIntent = getIntent();
        //retrieving the info, using intent,
        trxn_status = "pending"; //initializing the transaction status as pending
        payinfoHandler = new MerchentPaymentInfoHandler(PWEProcessPaymentActivity.this);
        payinfoHandler.setPweLastTransactionStatus(trxn_status);  //setting transaction as pending
        generalHelper = new PWEGeneralHelper(this);
        txnTimeOutHandler = new PWEtxnTimoutPreference(this);
        txnTimeOutHandler.setIsTxnSessionExpire(false); //setting session expire false if it is true by chacnce
        txnTimeOutHandler.setIsMinimize(false);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        generalHelper.setPWEActionBar(getSupportActionBar(), false);
        //important :  setting title color white of activity
        generalHelper.setPWEActionBarTitle();

        //change activity status to 0 for other flag and functionalities
        PWEStaticDataModel.IS_APP_MINIMIZE = 0;
        // A fresh payment must not reuse the flag from an earlier activity, otherwise
        // pweSrptLoaded would act before the fallback script is injected.
        retry_cancel_count = 0;
        is_js_loaded_from_reader = false;


        //retrieving data in the form of key values using the triggerd intent
        this.selectedCouponIdList = triggerdIntent.getStringArrayListExtra("selectedCouponIdList");
        // With no coupon list, the list holds one empty string. ArrayList.toString then renders it
        // as "[]" for getSelectedCouponFromApp.
        if (this.selectedCouponIdList == null) {
            this.selectedCouponIdList = new ArrayList<>();
            this.selectedCouponIdList.add(""); //fallback if list does not contain any coupon
        }
        // Most extras follow this read-then-null-default pattern, so the bridge returns "" or
        // "off" instead of null. card_id and bank_code get no null default.
        try {
            this.access_key = triggerdIntent.getStringExtra("access_key");
        } catch (Exception e) {
            this.access_key = "";
        }
        if (this.access_key == null) this.access_key = "";
        try {
            this.paymentoption = triggerdIntent.getStringExtra("paymentoption");
        } catch (Exception e) {
            this.paymentoption = "";
        }
        if (this.paymentoption == null) this.paymentoption = "";
        try {
            this.bankname = triggerdIntent.getStringExtra("bankname");
        } catch (Exception e) {
            this.bankname = "";
        }
        if (this.bankname == null) this.bankname = "";
        try {
            this.card_num = triggerdIntent.getStringExtra("card_num");
        } catch (Exception e) {
            this.card_num = "";
        }
        if (this.card_num == null) this.card_num = "";
        try {
            this.name_on_card = triggerdIntent.getStringExtra("name_on_card");
        } catch (Exception e) {
            this.name_on_card = "";
        }
        if (this.name_on_card == null) this.name_on_card = "";
        try {
            this.cardType = triggerdIntent.getStringExtra("cardType");
        } catch (Exception e) {
            this.cardType = "";
        }
        if (this.cardType == null) this.cardType = "";
        try {
            this.exp_date = triggerdIntent.getStringExtra("exp_date");
        } catch (Exception e) {
            this.exp_date = "";
        }
        if (this.exp_date == null) this.exp_date = "";
        try {
            this.is_cvv_param = triggerdIntent.getStringExtra("iscvv");
        } catch (Exception e) {
            this.is_cvv_param = "off";
        }
        if (this.is_cvv_param == null) this.is_cvv_param = "off";
        try {
            this.save_card_flag = triggerdIntent.getStringExtra("flag_save_card");
        } catch (Exception e) {
            this.save_card_flag = "";
        }

        // Missing extra yields 0.
        this.ismobile = triggerdIntent.getIntExtra("ismobile", 0);
        // Both are fixed literals, returned unchanged by getUserAgentFromApp and getDeviceFromApp.
        this.userAgent = "userAgent";
        this.device = "device";
        if (this.save_card_flag == null) this.save_card_flag = "";
        try {
            this.card_id = triggerdIntent.getStringExtra("card_id");
        } catch (Exception e) {
            this.card_id = "";
        }
        try {
            this.saved_card_cvv = triggerdIntent.getStringExtra("saved_card_cvv");
        } catch (Exception e) {
            this.saved_card_cvv = "";
        }
        if (this.saved_card_cvv == null) this.saved_card_cvv = "";
        try {
            this.emibank = triggerdIntent.getStringExtra("emi_bank");
        } catch (Exception e) {
            this.emibank = "";
        }
        if (this.emibank == null) this.emibank = "";

        try {
            this.emiid = triggerdIntent.getStringExtra("emi_id");
        } catch (Exception e) {
            this.emiid = "";
        }
        if (this.emiid == null) this.emiid = "";
        try {
            this.otherbankname = triggerdIntent.getStringExtra("otherbankname");
        } catch (Exception e) {
            this.otherbankname = "";
        }
        if (this.otherbankname == null) this.otherbankname = "";
        try {
            this.cvv_string = triggerdIntent.getStringExtra("cvv");
        } catch (Exception e) {
            this.cvv_string = "";
        }
        if (this.cvv_string == null) this.cvv_string = "";
        try {
            this.emi_dict = triggerdIntent.getStringExtra("emi_dict");
        } catch (Exception e) {
            this.emi_dict = "";
        }
        if (this.emi_dict == null) this.emi_dict = "";
        try {
            this.bank_code = triggerdIntent.getStringExtra("bankCode");
        } catch (Exception e) {
            this.bank_code = "";
        }
        /**
         * auto otp related work
         */
        otp_js_url = generalHelper.validateJS(payinfoHandler.getAutoOtpJURL());
        auto_otp_reg_ex = payinfoHandler.getAutoOtpRegEx();
        pwe_otp_extra_data = payinfoHandler.getAutoOtpExtraData();
        check_if_auto_otp = generalHelper.checkAutoOtpEnableForMode(pwe_otp_extra_data,paymentoption, bank_code);
        coupon_code = payinfoHandler.getAppliedDiscountCouponCode();

        /**
         * auto otp related work end here
         */

        /**
         * init calls for auto otp related functions
         */
        otp_received_flag = false;
        otp_rem_timer_count = 15; // total time out
        check_otp_existance_break_count = 8; // the OTP existence check runs when the countdown reaches this value


        // Removes every cookie before the form loads, so the gateway pages start without cookies
        // from earlier sessions.
        removeCookies();
        // Loads the form before any auto-OTP setup. The OTP poll only starts when a page finishes
        // and auto_otp_flag is already true.
        initViews();

        // Auto OTP needs all three conditions: a non-empty script URL, a non-empty regex, and the
        // mode check passing. Otherwise auto_otp_flag stays false and every OTP callback reports
        // failure.
        if(!otp_js_url.equals("") && !auto_otp_reg_ex.equals("") && check_if_auto_otp) {
            auto_otp_flag = true;
            otp_submit_current_step = "first_step_submit";
            // The script text is downloaded early in the background, so it is ready if the script
            // tag later fires its onerror fallback.
            new getOptJSString().execute();
            // Started after auto_otp_flag is set, because the receiver and onActivityResult drop
            // everything while the flag is false.
            startSmsConsentListener();
        }
    }

    @Override
    public void onDestroy() {
        // Writes the latest status to the handler before teardown, whether the payment completed
        // or is still pending.
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        payinfoHandler.setAppSwipeFlag(false);
        super.onDestroy();
        // The sheet is dismissed last because it throws when no sheet was ever created. The timer
        // cancel and receiver unregistration come first so they still run, and the catch absorbs
        // the failure.
        try {
            if(findOtpTimer != null) findOtpTimer.cancel();
            if(sms_receiver_registered) this.unregisterReceiver(smsVerificationReceiver);
            bottom_sheet_auto_otp.dismiss();
        }catch (Exception e){

        }
    }

    @Override
    public void onPause() {
        // Records the status and marks the transaction as minimized whenever the screen leaves the
        // foreground. onResume clears the mark.
        payinfoHandler.setPweLastTransactionStatus(trxn_status);
        txnTimeOutHandler.setIsMinimize(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        txnTimeOutHandler.setIsMinimize(false);
        payinfoHandler.setAppSwipeFlag(true);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The WebView history is saved into the same bundle that onCreate later passes to
        // restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It asks for confirmation, and confirming sends
        // the bank_back_pressed cancel result.
        showStopTransactionDialog();
    }

    /**
     * the below method will be called when we receive otp from sms or call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A consent result stores the message only when auto OTP is on, the user allowed access,
        // and no message is held yet. Request code 100 sets the result, finishes, and then
        // continues into default, which does the same again. Any other code also passes its result
        // back and finishes.
        switch (requestCode) {
            case SMS_CONSENT_REQUEST:
                try {
                    if (auto_otp_flag && resultCode == RESULT_OK && !otp_received_flag) {
                        // Get SMS message content
                        otp_received_flag = true;
                        otp_message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    }
                }catch (Exception e){
                    // for any unhandled exception
                }
                break;
            case 100:
                try {
                    setResult(resultCode, data);
                    finish();
                }catch (Exception e){
                }
                // falls through to default
            default:
                setResult(resultCode, data);
                finish();
        }
    }

    /**
     * Used when the page reports a card validation error. The caller gets RESULT_CANCELED with
     * result "invalid_input_data".
     */
    public void backToPaymentOptions(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","invalid_input_data");
        setResult(Activity.RESULT_CANCELED,returnIntent);
        finish();
    }

    public void dismissAutoOtpSheet(){
        try{
            if(bottom_sheet_auto_otp != null){
                bottom_sheet_auto_otp.dismiss();
            }
        }catch (Exception e){

        }
    }


    /**
     * starts the SMS user consent flow and registers the receiver once it has started
     */
    public void startSmsConsentListener(){
        // A null sender number lets the consent API match an OTP message from any sender. The
        // receiver is registered only when the start task succeeds. Failure of the task turns auto
        // OTP off, and a synchronous exception clears the flag directly.
        try {

            // Get an instance of SmsRetrieverClient, used to start listening for a matching
            // SMS message.
            SmsRetrieverClient client = SmsRetriever.getClient(this);

            // The matching SMS message will be sent via a Broadcast Intent with
            // action SmsRetriever#SMS_RETRIEVED_ACTION.
            Task<Void> task = client.startSmsUserConsent(null);

            // Listen for success/failure of the start Task.
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try{
                        IntentFilter smsFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                        // The send permission limits delivery to broadcasters holding the
                        // SmsRetriever permission. Registration failure, including an Error, is
                        // swallowed and leaves sms_receiver_registered false.
                        PWEProcessPaymentActivity.this.registerReceiver(smsVerificationReceiver, smsFilter, SmsRetriever.SEND_PERMISSION, null);
                        sms_receiver_registered = true;
                    }catch(Exception | Error e){

                    }
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Turning the flag off makes every later OTP step report failure instead of
                    // acting.
                    setAutoOtpEnabled(false);
                }
            });
        }catch(Exception e){
            auto_otp_flag = false;
        }


    }

    /**
     * Each second the timer thread posts to otpHandler, which runs the tick on the UI thread. The
     * tick updates both countdown texts, decrements the count, asks for the existence check at the
     * break count, and at zero submits (if still enabled) and stops.
     */
    private void startOtpTimer(){
        try {
            otpHandler = new Handler();
            otpTimer = new Timer();
            otpTimerTask = new TimerTask() {
                @Override
                public void run() {
                    otpHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Trace with 15: the first tick shows "15s", leaving 14. The
                                    // tick showing "9s" leaves 8 and fires the existence check.
                                    // The tick showing "1s" leaves 0, and the next tick submits.
                                    if (otp_rem_timer_count > 0) {
                                        String otp_msg_temp = "OTP will be submitted automatically in <b>" + String.valueOf(otp_rem_timer_count) + "s</b> ";
                                        getTimeToSubmitOtpView().setText(Html.fromHtml(otp_msg_temp));
                                        statusText.setText("" + otp_rem_timer_count + "s\nLeft");
                                        otp_rem_timer_count -= 1;
                                        //   initiate a call to bank to check OTP exists
                                        if (otp_rem_timer_count == check_otp_existance_break_count) {
                                            triggerOtpExistenceCheck();
                                        }
                                    } else {
                                        // A failure during the countdown disables nothing by
                                        // itself, but pweApproveOtpFailed cancels this timer, so
                                        // this branch runs only if no step failed.
                                        if (isAutoOtpEnabled()) {
                                            triggerOtpSubmit();
                                        }
                                        getOtpTimer().cancel();
                                    }
                                }
                            });
                        }
                    });
                }
            };
            // A delay of 0 makes the first tick run immediately, so the full count shows before
            // any decrement is visible.
            otpTimer.scheduleAtFixedRate(otpTimerTask, 0, 1000);
        }catch(Exception e){
            dismissAutoOtpSheet();
        }

    }

    /**
     * Fills the sheet's circular bar from the current progressCount to 100, one step every 170 ms,
     * which is about 17 seconds for a full sweep. It depends on circularProgressBar, which exists
     * only after openApproveOtpPopup.
     */
    public void startProgressAnimation(){
        Drawable removeDrawable = this.getResources().getDrawable(R.drawable.pwe_custom_progressbar);
        circularProgressBar.setProgress(0);   // Main Progress
        circularProgressBar.setSecondaryProgress(100); // Secondary Progress
        circularProgressBar.setMax(100); // Maximum Progress
        circularProgressBar.setProgressDrawable(removeDrawable);
        // the progress is advanced on a separate thread
        Thread progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
               // progressCount is a field that is never reset here, so the loop continues from
               // wherever an earlier run stopped.
               while(progressCount < 100) {
                   progressCount = progressCount + 1;
                   progressHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           circularProgressBar.setProgress(progressCount);
                       }
                   });
                   try {
                       Thread.sleep(170);
                   } catch (InterruptedException e) {
                       e.printStackTrace();
                   }
               }
            }
        });
        // start auto progress of the progress bar
        progressThread.start();
    }

    /**
     * Asks the injected script to look for the OTP field on the current bank page. It passes the
     * payment option, bank code and extra data inside single quotes, and routes script errors back
     * through pweExceptionFound.
     */
    public void loadedPweJsFromFile(){
        final String pwe_check_otp = "try { pwe_check_for_otp_field('" + paymentoption + "', '" + bank_code +
                "', '" + pwe_otp_extra_data +
                "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
        // Posted to the WebView because evaluateJavascript must run on its UI thread. This method
        // is reached from the bridge thread.
        webView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(pwe_check_otp, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }else{
                        webView.loadUrl(pwe_check_otp);
                    }
                }catch(Exception e){
                }
            }
        });
    }
    /**
     * Builds {"error": BANK_BACK_PRESSED_STR} and ends the activity with result
     * "bank_back_pressed" and RESULT_CANCELED.
     */
    private void setCancelResult(){

        JSONObject resultObj = new JSONObject();

        try {
            resultObj.put("error",PWEStaticDataModel.BANK_BACK_PRESSED_STR);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        sendResponseToMerchant("bank_back_pressed",resultObj.toString(),RESULT_CANCELED);

    }

    /**
     * Tracks page loads. It recomputes formShown per page, keeps the loader visible across
     * redirects, and starts the OTP poll after each finished page while auto OTP is enabled.
     */
    public class PWEWebViewClient extends WebViewClient {

        public String url = "";
        public PWEWebViewClient(AppCompatActivity context) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recomputed at every page start, so card data is served only while a data: URL is
            // loading. For any gateway or bank page the card getters return "".
            formShown = url.startsWith("data:");
            boolean flag = isRedirected();
            // Clearing here means onPageFinished sees the flag set only if another navigation was
            // requested after this page started.
            setRedirected(false);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            this.url = url;
            setRedirected(true);
            // Returning false lets the WebView load the URL itself. This method only records the
            // URL and the redirect.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page that finishes without a pending redirect ends the loading state.
            if (!isRedirected()) {
                stoploader();

            }

            super.onPageFinished(view, url);

            // Each finished page starts a fresh poll. find_and_submit_otp cancels the previous
            // poll first, so at most one runs.
            if(isAutoOtpEnabled()) {
                PWEProcessPaymentActivity.this.triggerFindAndSubmitOtp();
            }
        }

    }

    private boolean isRedirected() {
        return isRedirected;
    }

    private boolean setRedirected(boolean b) {
        isRedirected = b;
        return b;
    }

    /**
     * Object exposed to page scripts as PwePayStatus. Its methods run on the WebView's JavaScript
     * thread, so anything touching views goes through runOnUiThread or webView.post. It serves the
     * form's input values and receives the OTP step results and the final payment response.
     */
    public class PWEPaymentStatus {

        public AppCompatActivity activityPWE = null;

        public PWEPaymentStatus(AppCompatActivity activity) {
            activityPWE = activity;
        }

        public PWEPaymentStatus(AppCompatActivity activity, WebView webView) {
            activityPWE = activity;
        }

        @JavascriptInterface
        public void OTPPWEJsLoaded(){
            if(isAutoOtpEnabled()) {
                final String pwe_check_otp = "try { pwe_check_for_otp_field('" + getPaymentOption() + "', '" + getBankCode() +
                        "', '" + getOtpExtraData() +
                        "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                                webView.evaluateJavascript(pwe_check_otp, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }else{
                                webView.loadUrl(pwe_check_otp);
                            }
                        }catch(Exception e){
                        }
                    }
                });
            }else{
                pweApproveOtpFailed("FIRST");
            }
        }

        @JavascriptInterface
        public void OTPPWEJsNotLoaded(){
            if(isAutoOtpEnabled()) {
                PWEProcessPaymentActivity.this.triggerAutoOtpScriptImport();
            }else{
                pweApproveOtpFailed("FIRST");
            }
        }

        @JavascriptInterface
        public String getBankNameFromApp() {
            return getBankName();
        }

        @JavascriptInterface
        public String getCardTypeFromApp() {
            return getCardType();
        }

       @JavascriptInterface
        public String getCVVFromApp() {
            // Like the other card getters guarded by formShown, this returns "" once the WebView
            // has moved off the data: page.
            return formShown ? getCvvString() : "";
        }
       @JavascriptInterface
       public String getSavedCardIdFromApp() {
            return getCardId();
       }

       @JavascriptInterface
       public String getSavedCardCVVFromApp() {
            return formShown ? getSavedCardCvv() : "";
       }

       @JavascriptInterface
        public String getDeviceFromApp() {
            return getDevice();
       }

       @JavascriptInterface
        public String getUserAgentFromApp() {
            return getUserAgent();
       }

       @JavascriptInterface
        public String getOtherBankNameFromApp() {
            return getOtherBankName();
       }

       @JavascriptInterface
        public String getCheckBoxDebitFromAPP(){
            return getIsCvvParam();
       }

       @JavascriptInterface
        public String getCardNumFromApp() {
            return formShown ? getCardNum() : "";
       }

      @JavascriptInterface
        public String getAccessKeyFromApp() {
            return formShown ? getAccessKey() : "";
      }

      @JavascriptInterface
        public String getSelectedCouponFromApp() {
            // Renders the list with ArrayList.toString, for example "[]" for the single empty
            // fallback entry or "[a, b]" for two ids.
            return getSelectedCouponIdList() +"";
       }

       @JavascriptInterface
        public String getEMIDictFromApp() {
            return getEmiDict();
       }

       @JavascriptInterface
        public String getDiscountCodeFromApp() {
            return getCouponCode();
       }

       @JavascriptInterface
        public String getNameOnCardFromApp() {
            return getNameOnCard();
       }

       @JavascriptInterface
        public String getExpDateFromApp() {
            return formShown ? getExpDate() : "";
       }

       @JavascriptInterface
        public String getCheckBoxCardDetailFromApp() {
            return getSaveCardFlag();
       }

       @JavascriptInterface
       public String getisMobileFromApp() {
            // Ignores the ismobile field.
            return "1"; // by default app is mobile
       }

       @JavascriptInterface
        public String getBankCodeFromApp() {
            return getBankCode();
       }

       @JavascriptInterface
        public String getPaymentOptionFromApp() {
            return getPaymentOption();
       }

       @JavascriptInterface
        public String getPweAction() {
            return getPweAction2();
       }

        @JavascriptInterface
        public void pweSrptLoaded(){
            if(isAutoOtpEnabled()) {
                // only continue when the script was injected from the downloaded text
                if(isJsLoadedFromReader()){
                    PWEProcessPaymentActivity.this.loadedPweJsFromFile();
                }
            }else {
                pweApproveOtpFailed("FIRST");
            }

        }

        @JavascriptInterface
        public void pweApproveOtpStep2( int otpLength ) {
            // here i am verifying the total length of the auto fill otp  with the otp code received to varify the correct funcationality
            if(isAutoOtpEnabled() && (otpLength == 1 || otpLength== otp_code.length())) {
                startProgressAnimation();
                triggerOtpViewState("PROCEED");
                triggerOtpFill(otp_code);
            }else {
                pweApproveOtpFailed("SECOND");
            }
        }

        @JavascriptInterface
        public void pweApproveOtpStep3( boolean isSubmitFieldFound) {
            try {
                if (isAutoOtpEnabled() && isSubmitFieldFound) {
                    triggerOtpSubmitFieldSearch();
                } else {
                    pweApproveOtpFailed("THIRD");
                }
            }catch(Exception e){
                pweApproveOtpFailed("THIRD");
            }
        }

        @JavascriptInterface
        public void pweApproveOtpStep4( boolean isSubmit2Found ) {
            try {
                if (isAutoOtpEnabled() && isSubmit2Found) {
                    if(getOtpSubmitStep().equals("first_step_submit")) {
                        // step 1 of 2
                        triggerOtpTimerStart();
                    }else if(getOtpSubmitStep().equals("second_step_submit") && isAutoOtpEnabled() ){
                        // step 2, submitted without the timer
                        // do not change if condition sequence
                        triggerOtpSubmit();
                    }else {
                        pweApproveOtpFailed("FOUR");
                    }

                } else {
                    pweApproveOtpFailed("FOUR");
                }
            }catch(Exception e){
                pweApproveOtpFailed("FOUR");
            }

        }

        @JavascriptInterface
        public void pweApproveOtpStep5( boolean otpSubmitted, String otpStep) {
            //here if otp not submitted with 1st step then we need to show approve/cancel button
            //for step 2 its fine if not otp submitted
            if (getOtpSubmitStep().equals("second_step_submit") && !otpSubmitted) {
                setOtpSubmitStep(otpStep);
                pweApproveOtpFailed("SEVENTH");
                return;
            }

            setOtpSubmitStep(otpStep);
            try {
                if (isAutoOtpEnabled()) {
                    if(!otpSubmitted && getOtpSubmitStep().equals("second_step_submit")) {
                        //  two step OTP case - will invoke the submit with wait time 4 seconds
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                triggerOtpSubmitFieldSearch();
                            }
                        }, 4000);
                        return;
                    }else if(otpSubmitted || !getOtpSubmitStep().equals("completed")) {
                        // this is applicable for two step OTP submission
                        dismissAutoOtpSheet();
                        return;
                    }
                }

                // Reached when auto OTP is off, or when nothing was submitted and the page reports
                // "completed".
                pweApproveOtpFailed("FIVE");
            } catch (Exception e) {
                pweApproveOtpFailed("FIVE");
            }
        }



        @JavascriptInterface
        public void onResponse(String response) {
            Activity context = this.activityPWE;
            //haved changed from pending to complered as response is triggered

            setTrxnStatus("completed");
            payinfoHandler.setPweLastTransactionStatus(getTrxnStatus());
            String resString = response;  //result string can be taken from the callback of JS. But no profound benefit
            try {
                JSONObject json = new JSONObject(resString);
                String flag = json.getString("flag");

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // flag "1" means the gateway refused the request. A card validation error
                        // returns to the payment options. Any other error shows a dialog using msg
                        // and msg_desc, or their defaults.
                        if (flag.equals("1")) {
                            String msg_title = "";
                            String msg_desc = "";
                            try {
                                String error_type = json.getString("error_status"); // cardvalidation
                                if (error_type.equals("cardvalidation")) {
                                    backToPaymentOptions();
                                } else {
                                    msg_title = json.optString("msg", "Transaction failed");
                                    msg_desc = json.optString("msg_desc", PWEStaticDataModel.ERROR_DESC_STR);
                                    showErrorDialog(msg_title, msg_desc,"trxn_not_allowed");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            String status_string = "";
                            try {
                                status_string = json.getString("status");
                            } catch (Exception e) {
                                status_string = "";
                                e.printStackTrace();
                            }
                            // Only status "success" yields RESULT_OK with "payment_successfull".
                            // Any other or missing status yields RESULT_CANCELED with
                            // "payment_failed". Both pass the raw response string.
                            if (status_string.equals("success")) {
                                sendResponseToMerchant("payment_successfull", response, Activity.RESULT_OK);
                            } else {
                                sendResponseToMerchant("payment_failed", response, Activity.RESULT_CANCELED);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void pweExceptionFound(String errorMsg) {
            setAutoOtpEnabled(false);
            pweApproveOtpFailed("FIRST");
        }
        @JavascriptInterface
        public void pweOtpExistsSign(boolean isOtpExists) {

            try {
                if (!isOtpExists || !isAutoOtpEnabled()) {
                    pweApproveOtpFailed("SIXTH");
                }

            } catch (Exception e) {
                pweApproveOtpFailed("SIXTH");
            }
        }
    }

    /**
     * Non-cancelable error dialog. Pressing OK ends the activity with errorCode as the result
     * string, for example "trxn_not_allowed" from onResponse, and a JSON holding the header and
     * description.
     */
    public void showErrorDialog(String header, String desc, String errorCode) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pwe_error_dialog,null);
        alertBuilder.setView(view);
        alertBuilder.setCancelable(false);

        TextView titleText = (TextView) view.findViewById(R.id.text_error_title);
        TextView descText = (TextView) view.findViewById(R.id.text_error_desc);
        Button alertOK = (Button) view.findViewById(R.id.btn_alert_ok);

        final AlertDialog alertbox = alertBuilder.create();
        alertbox.show();
        titleText.setText(header);
        descText.setText(desc);
        alertOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                sendFailedResponseMerchant(header,desc,errorCode);
                alertbox.dismiss();
            }
        });
    }

    /**
     * Every normal exit passes through here. It sets the static status to completed, puts the
     * result and payment_response extras, and finishes.
     */
    private void sendResponseToMerchant(String result, String response, int resultCode) {
        // Prepare data intent
        trxn_status = "completed";
        Intent i = new Intent();
        i.putExtra("result", result);
        i.putExtra("payment_response", response);
        setResult(resultCode, i);
        finish();
    }

    /**
     * Produces {"error": header, "error_msg": desc}. A JSONException leaves whatever was put
     * before it.
     */
    private void sendFailedResponseMerchant(String header, String desc, String errorCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("error",header);
            object.put("error_msg",desc);
        } catch (JSONException e) {
        }
        sendResponseToMerchant(errorCode,object.toString(),RESULT_CANCELED);
    }

    private void initViews() {

        // If a coupon screen is recorded as the top activity, its session timer is stopped before
        // the payment page takes over.
        PWECouponsActivity coupActivity = PWEStaticDataModel.topActivityCoup;
        if (coupActivity != null) {
            coupActivity.stopSessionTimer();
        }

        webView = (WebView) findViewById(R.id.webview_process_payment);
        linear_test_env_notif_holder = (LinearLayout) findViewById(R.id.linear_test_notification_holder);
        MerchentPaymentInfoHandler pwe_merch_payment_info_handler = new MerchentPaymentInfoHandler(this);
        // The test-environment banner is shown only when the payment mode is exactly "test".
        if (pwe_merch_payment_info_handler.getPaymentMode().equals("test")) {
            linear_test_env_notif_holder.setVisibility(View.VISIBLE);
        } else {
            linear_test_env_notif_holder.setVisibility(View.GONE);
        }

        // Initialize PWE page loader
        pwe_page_loader = (PWELoader) this.findViewById(R.id.process_payment_circular_progress_bar);
        // Get PWE loader animation style
        PWELoaderAnimation pwe_page_loader_animation = PWELoaderFactory.create(PWEStaticDataModel.PWE_LOADER_STYLE);
        // Set PWE loader animation color
        pwe_page_loader_animation.setColor(this.getResources().getColor(R.color.pwe_loader_color));
        // Set PWE page loader animation
        pwe_page_loader.setIndeterminateDrawable(pwe_page_loader_animation);
        pwe_page_loader.setVisibility(View.VISIBLE);

        WebSettings webSettings = this.webView.getSettings();
        // JavaScript is needed both for the form's auto-submit and for the PwePayStatus bridge.
        // DOM storage is enabled for the gateway pages.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Never allowing mixed content blocks plain-HTTP resources on HTTPS pages.
        if(Build.VERSION.SDK_INT >= 21) webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // LOAD_NO_CACHE makes every page fetch from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);



        //Initializing the PWE WEBVIEW CLIENT
        PWEWebViewClient theWebViewClient = new PWEWebViewClient(this);
        // The client and the bridge are attached before any load, so the first onPageStarted
        // already sets formShown and the form can read its values.
        this.webView.setWebViewClient(theWebViewClient);
        //binding the JS, creating the PWE Payment status
        PWEPaymentStatus pweJsPaymentStatus = new PWEPaymentStatus(this, this.webView);
        // This name must match the PwePayStatus object used in every injected script and its catch
        // handler.
        this.webView.addJavascriptInterface(pweJsPaymentStatus, "PwePayStatus");

        // The form HTML is read first, then pwe_action is completed with the test or live base
        // URL. Both are ready before the form loads and asks for getPweAction.
        String pweAutoSubmitForm = this.getAutoSubmitFormFromAssets();
        if (payinfoHandler.getPaymentMode().equals("test")) {
            this.pwe_action += PWEStaticDataModel.REST_BASE_URL_TEST + "/webservice/submitInitiatePayment";
        } else {
            this.pwe_action += PWEStaticDataModel.REST_BASE_URL + "/webservice/submitInitiatePayment";
        }

        /**
         * if bundle is not null then
         *  view restore state is called
         */

        if(this.instance_state != null) {
            // On recreation the saved WebView history is restored instead of loading and
            // submitting the form again. Otherwise the bundled form loads as text/html data.
            webView.restoreState(this.instance_state);
        }else {
            //Loading the form, which is automatically submitted and opens the payment gateway
            this.webView.loadData(pweAutoSubmitForm, "text/html", "UTF-8");
        }
    }

    private void initializeOTPView(String step){
        // Sets the sheet to one of three layouts on the UI thread, so bridge callbacks may call
        // it. READY shows only Close. PROCEED adds the progress bar, the countdown text, Confirm
        // and Cancel. Any other value shows the copy instruction with Close.
        if(step.equals("READY"))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTimeToSubmitOtpView().setText("Submitting the OTP, Please wait....");
                    getOtpProgressBarHolder().setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    getConfirmOtpButton().setVisibility(View.GONE);
                    getCloseOtpButton().setText("Close");
                    getCloseOtpButton().setVisibility(View.VISIBLE);
                }
            });
        else if(step.equals("PROCEED"))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTimeToSubmitOtpView().setText("Submitting the OTP, Please wait....");
                    getOtpProgressBarHolder().setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    getConfirmOtpButton().setVisibility(View.VISIBLE);
                    getCloseOtpButton().setText("Cancel");
                    getCloseOtpButton().setVisibility(View.VISIBLE);
                }
            });
        else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTimeToSubmitOtpView().setText("Copy OTP and close the popup.");
                    getOtpProgressBarHolder().setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    getConfirmOtpButton().setVisibility(View.GONE);
                    getCloseOtpButton().setText("Close");
                    getCloseOtpButton().setVisibility(View.VISIBLE);
                }
            });
    }

    /**
     * Reads the asset line by line and joins the lines without separators. On an IOException,
     * whatever was read so far is returned, which is "" if the open itself failed.
     */
    private String getAutoSubmitFormFromAssets() {
        String htmlContent = "";
        try {
            InputStream inputStream = getAssets().open("pwe-auto-submit.html");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            while ((str = reader.readLine()) != null) {
                htmlContent += str;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return htmlContent;
    }

    private boolean isAutoOtpEnabled(){
        return auto_otp_flag;
    }

    private boolean setAutoOtpEnabled(boolean status){
        auto_otp_flag = status;
        return auto_otp_flag;
    }

    private boolean isOtpReceived(){
        return otp_received_flag;
    }

    /**
     * Collapses runs of two spaces in one pass, so four spaces become two. It keeps the last regex
     * match as the code. On the first match it imports the OTP script and opens the approval
     * sheet. Later calls do neither, because import_script_called is already set.
     */
    private void parsePWEOTP(){
        try {
            otp_message = otp_message.replace("  ", " ");
            Pattern pattrn = Pattern.compile(auto_otp_reg_ex);
            Matcher mtchr = pattrn.matcher(otp_message);
            while (mtchr.find()){
                otp_code = mtchr.group(0);
            }
            if(!otp_code.equals("NA") && !import_script_called){
                import_script_called = true;
                importAutoOtpScript();
                openApproveOtpPopup(otp_code);
            }
        }catch(Exception e){

        }

    }

    /**
     * Hands the code to the page's pwe_fill_otp. The page answers through pweApproveOtpStep3, or
     * through pweExceptionFound on error.
     */
    private void pweFillOtp(final String otp){
        final String pwe_check_otp = "try { pwe_fill_otp('" + otp + "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
        webView.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript(pwe_check_otp, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }else{
                        webView.loadUrl(pwe_check_otp);
                    }
                }catch(Exception e){
                }
            }
        });
    }

    private void triggerOtpFill(final String otp){
            pweFillOtp(otp);
    }

    /**
     * The answer comes back asynchronously through pweOtpExistsSign, not through the
     * evaluateJavascript value, which is ignored.
     */
    private void checkExistanceOfOTP(){
        // asks the page script whether the OTP is present in the field
        webView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    } else {
                        webView.loadUrl("try { pwe_check_otp_exists_in_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};");
                    }
                }catch(Exception e){

                }
            }
        });
    }

    private void triggerOtpExistenceCheck(){
        checkExistanceOfOTP();
    }

    /**
     * The page reports the outcome only through bridge callbacks. The evaluateJavascript value is
     * ignored, and outer errors are swallowed.
     */
    private void findOTPSubmitField(){
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        } else {
                            webView.loadUrl("try{ pwe_find_submit_field(); } catch(error){ PwePayStatus.pweExceptionFound(error);};");
                        }
                    }catch(Exception e){

                    }
                }
            });
        }catch (Exception e){

        }

    }

    private void triggerOtpSubmitFieldSearch(){
        findOTPSubmitField();
    }

    /**
     * The step name is read inside the posted runnable, so the call uses the step current when it
     * actually runs.
     */
    private void submitPWEOTP(){
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String pwe_check_otp = "try { pwe_submit_otp('" + getOtpSubmitStep() + "'); } catch(error){ PwePayStatus.pweExceptionFound(error);};";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(pwe_check_otp, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        } else {
                            webView.loadUrl(pwe_check_otp);
                        }
                    }catch(Exception e){
                    }
                }
            });
        }catch (Exception e){

        }

    }

    private void triggerOtpSubmit(){
        submitPWEOTP();
    }

    private void triggerOtpTimerStart(){
        startOtpTimer();
    }

    /**
     * Runs on the UI thread, because the handler is created in onPageFinished. Each second it
     * stops if the script was already imported. Otherwise, once a message is held, it parses it
     * once and stops. With no message it keeps polling until replaced or destroyed.
     */
    private void find_and_submit_otp() {
        // polls every second until an OTP message has arrived, then parses it once
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        if(findOtpTimer != null) findOtpTimer.cancel();
        findOtpTimer = timer;
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if(import_script_called){
                            timer.cancel();
                        }else if(!otp_message.equals("NA")){
                            triggerOtpParsing();
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void triggerFindAndSubmitOtp(){
        find_and_submit_otp();
    }

    public void removeCookies() {
        // Uses the global CookieManager, so all WebView cookies in the app are removed, not just
        // this page's.
        CookieManager.getInstance().removeAllCookie();
    }

    public void stoploader(){
        pwe_page_loader.setVisibility(View.GONE);
    }

    private void triggerOtpViewState(String stepFrom){
        initializeOTPView(stepFrom);
    }

    private void triggerOtpParsing(){
        parsePWEOTP();
    }

    /**
     * Maps each failed step to a message. FIRST to THIRD mean the fill failed, FOUR to SIXTH mean
     * the submit failed, and SEVENTH asks for a manual submit. It stops the countdown and leaves
     * the sheet showing only Close.
     */
    private void pweApproveOtpFailed(String reportMsg){

        try {

            String marqueeMSG;
            if (reportMsg.equals("FIRST") || reportMsg.equals("SECOND") || reportMsg.equals("THIRD")) {
                marqueeMSG = "Sorry,  we are unable to fill OTP, Copy OTP and Submit.";
            } else if (reportMsg.equals("FOUR") || reportMsg.equals("FIVE") || reportMsg.equals("SIXTH")) {
                marqueeMSG = "Sorry,  we are unable to submit OTP, Copy OTP and Submit.";
            }else {
                marqueeMSG = "Copy OTP";
            }

            // SEVENTH matches neither group above, so it first gets "Copy OTP" and is replaced
            // here.
            if(reportMsg.equals("SEVENTH")) {
                marqueeMSG = "Sorry,  We are unable to submit OTP, Submit manually";
            }

            final String finalMarqueeMSG = marqueeMSG;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (getOtpTimer() != null) {
                        getOtpTimer().cancel();
                    }

                    getTimeToSubmitOtpView().setText(finalMarqueeMSG);
                    getOtpProgressBarHolder().setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    getConfirmOtpButton().setVisibility(View.GONE);
                    getCloseOtpButton().setText("Close");
                    getCloseOtpButton().setVisibility(View.VISIBLE);
                }
            });
        }catch (Exception e){
            dismissAutoOtpSheet();
        }

    }

    /**
     * Adds a script tag for otp_js_url to the current page. Its onload and onerror report back
     * through OTPPWEJsLoaded and OTPPWEJsNotLoaded, which decide between the direct path and the
     * downloaded-text fallback.
     */
    private void importAutoOtpScript(){
        String jsImporter = "javascript:" + "var otpjs = document.createElement(\"script\");otpjs.src='" + otp_js_url + "';";
        jsImporter += "otpjs.onload=function(){PwePayStatus.OTPPWEJsLoaded();};";
        jsImporter += "otpjs.onerror=function(){PwePayStatus.OTPPWEJsNotLoaded();};";
        jsImporter += "document.body.appendChild(otpjs);";
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            final String jsImporter_final = jsImporter;
            webView.evaluateJavascript(jsImporter_final, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }else{
            final String jsImporter_final = jsImporter;
            webView.loadUrl(jsImporter_final);
        }
    }

    /**
     * fallback when the script tag could not load: injects the script text
     * that was downloaded from otp_js_url
     */
    private void importAutoOtpScript2(){

        final String jsImporter = "javascript:" + javascring;
        is_js_loaded_from_reader = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(jsImporter, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }else{
                    webView.loadUrl(jsImporter);
                }
            }
        });
    }

    private void triggerAutoOtpScriptImport(){
        importAutoOtpScript2();

    }

    /**
     * Builds the approval sheet and binds the views the countdown and progress animation use.
     * Those steps therefore depend on this having run first. Confirm submits immediately when auto
     * OTP is on, then closes. Close stops the countdown and closes. The copy row puts the OTP on
     * the clipboard.
     */
    public void openApproveOtpPopup(String bankOTP){
        try {
            View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_sheet_approve_otp, null);
            bottom_sheet_auto_otp = new Dialog(this, R.style.MaterialDialogSheet);
            bottom_sheet_auto_otp.setContentView(sheetView);
            bottom_sheet_auto_otp.setCancelable(true);
            bottom_sheet_auto_otp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            btn_confirm_otp = sheetView.findViewById(R.id.btn_confirm_otp);
            btn_close_otp_popup = sheetView.findViewById(R.id.btn_close_otp_popup);
            linear_copy_otp = sheetView.findViewById(R.id.copy_otp_close_popup);

            PWELoaderAnimation pwe_page_loader_animation = PWELoaderFactory.create(PWEStaticDataModel.PWE_LOADER_STYLE);
            pwe_page_loader_animation.setColor(this.getResources().getColor(R.color.pwe_loader_color));
            tv_bank_otp = sheetView.findViewById(R.id.txt_bnk_otp);
            tv_bank_otp.setText(bankOTP);
            tv_time_to_submit_otp = sheetView.findViewById(R.id.txt_rem_submit_time);
            /**
             * init the progress bar and statustext
             */
            otpProgressBarHolder = (RelativeLayout) sheetView.findViewById(R.id.progress_bar_holder);
            circularProgressBar  = (ProgressBar) sheetView.findViewById(R.id.circularProgressbar);
            statusText = (TextView) sheetView.findViewById(R.id.textPStatus);

            // bottom sheet to the very bottom
            bottom_sheet_auto_otp.getWindow().setGravity(Gravity.BOTTOM);
            // disable the bottomsheet by touching about or below the pop up
            bottom_sheet_auto_otp.setCancelable(false);

            // on load initialize the view
            initializeOTPView("READY");
            btn_confirm_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAutoOtpEnabled()){
                        triggerOtpSubmit();
                    }
                    dismissAutoOtpSheet();

                }
            });
            btn_close_otp_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(getOtpTimer()!=null){
                            getOtpTimer().cancel();
                        }
                        dismissAutoOtpSheet();
                    }catch(Exception e){

                    }
                }
            });
            linear_copy_otp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copy", ""+bankOTP);
                    clipboard.setPrimaryClip(clip);
                    getGeneralHelper().showPweToast("OTP Copied");
                }
            });
            bottom_sheet_auto_otp.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isJsLoadedFromReader(){
        return is_js_loaded_from_reader;
    }

    /**
     * Downloads the OTP script text from otp_js_url on a background thread, keeping line breaks.
     * Any failure leaves javascring holding whatever was read so far, often empty. The result is
     * passed through the field, not the return value.
     */
    public class getOptJSString extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {}
        @Override
        public String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(getOtpJsUrl());
                URLConnection conn = url.openConnection();

                // open the stream and put it into BufferedReader
                try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {

                    String inputLine;

                    // read each line from stream till end
                    while ((inputLine = br.readLine()) != null) {
                        result.append(inputLine + "\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            javascring = result.toString();
            return null;
        }
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private TextView getTimeToSubmitOtpView(){
        return tv_time_to_submit_otp;
    }

    private RelativeLayout getOtpProgressBarHolder(){
        return otpProgressBarHolder;
    }

    private Button getConfirmOtpButton(){
        return btn_confirm_otp;
    }

    private Button getCloseOtpButton(){
        return btn_close_otp_popup;
    }

    private Timer getOtpTimer() {
        return otpTimer;
    }

    private PWEGeneralHelper getGeneralHelper(){
        return generalHelper;
    }

    private String getUserAgent(){
        return userAgent;
    }

    private String getDevice(){
        return device;
    }

    //start of methods to supply value to JS

    private String getBankName() {
        return this.bankname;
    }

    private String getCardType() {
        return this.cardType;
    }

    private String getPaymentOption() {
        return this.paymentoption;
    }

    private String getAccessKey() {
        return this.access_key;
    }

    private String getNameOnCard() {
        return this.name_on_card;
    }

    private String getExpDate() {
        return this.exp_date;
    }

    private String getSaveCardFlag(){
        return this.save_card_flag;
    }

    private String getCardNum() {
        return this.card_num;
    }

    private String getCvvString(){
        return this.cvv_string;
    }

    private String getIsCvvParam(){
        return this.is_cvv_param;
    }


    private String getOtpJsUrl(){
        return this.otp_js_url;
    }

    private String getOtpExtraData(){
        return this.pwe_otp_extra_data;
    }

    private String getBankCode(){
        return this.bank_code;
    }

    private String getPweAction2(){
        return this.pwe_action;
    }

    private String getOtherBankName(){
        return this.otherbankname;
    }

    private String getEmiDict(){
        return this.emi_dict;
    }

    private String getCouponCode(){
        return this.coupon_code;
    }

    private String getCardId(){
        return this.card_id;
    }

    private String getSavedCardCvv(){
        return this.saved_card_cvv;
    }

    /**
     * Records the step name the page returned, which decides between countdown and immediate
     * submit in pweApproveOtpStep4.
     */
    private String setOtpSubmitStep(String stepName){
        this.otp_submit_current_step = stepName;
        return this.otp_submit_current_step;
    }

    private String getOtpSubmitStep(){
        return this.otp_submit_current_step;
    }

    private ArrayList getSelectedCouponIdList(){
        return this.selectedCouponIdList;
    }

    /**
     * Static because trxn_status is shared by all instances of this activity.
     */
    private static String getTrxnStatus() {
        return trxn_status;
    }

    private static String setTrxnStatus(String status) {
        trxn_status =  status;
        return trxn_status;
    }

    // Method used to show stop Transaction Dialog
    private void showStopTransactionDialog() {
        // Not cancelable, so only Ok or Cancel closes it. Ok ends the payment with the
        // bank_back_pressed result, and Cancel keeps the current page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setMessage("Do you really want to stop the transaction ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                triggerCancelResult();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.show();
    }

    private void triggerCancelResult(){
        setCancelResult();
    }


}
