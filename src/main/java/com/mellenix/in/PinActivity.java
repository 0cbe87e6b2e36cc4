/*
 * Collects a new app PIN twice and, once both entries match, posts it with the stored employee id
 * and mobile to a set endpoint. The reply's "msg" becomes refNo and opens an OTP dialog, whose
 * entry is posted back with the PIN to an add endpoint. A status of "1" plays a sound and restarts
 * the task at MainActivityPin. SendSms and SendOtp read the activity's shared fields (employeeId,
 * mobile, confirmPin, token, refNo, otp) and share one loaderDialog field. A connectivity
 * receiver, live between onResume and onPause, drives a snackbar and connectionState, and a lost
 * connection sends the user to InternetGone.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinActivity extends Activity
{
    /**
     * refNo comes from the "msg" of a successful SendSms reply and is sent back by SendOtp.
     * otpStatus and smsStatus keep the last "status" each task parsed.
     */
    public String mobile,employeeId,pin,confirmPin,otp,refNo,otpStatus,smsStatus;
    public EditText pin1Input,pin2Input,otpInput;
    public AlertDialog loaderDialog;
    public SessionManager sessionManager;
    public TextView resendText;
    public Snackbar snackbar;
    /**
     * The three TYPE_ values are what getConnectivityStatus returns and what
     * getConnectivityStatusString maps to text.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED =0;
    /**
     * The value is 1 while connected and 0 after a loss. The OTP verify button only proceeds at 1,
     * and it starts at 1 so verification works before any broadcast arrives.
     */
    public int connectionState=1;
    public CoordinatorLayout coordinatorLayout;
    public String token;
    /**
     * The snackbar is shown only when this flag flips, so repeated broadcasts of the same state
     * stay silent. Starting at true means a first "connected" broadcast shows nothing.
     */
    public boolean internetConnected = true;
    /**
     * Turns the current network into a status string and hands it on. The false argument has no
     * effect, because setSnackbarMessage ignores showBar.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg) {
            String status = getConnectivityStatusString(context);
            handleConnectivityChange(PinActivity.this,status,false);

        }
    };
    public MediaPlayer successSound;
    /**
     * Returns the latest snackbar, so the action listener dismisses whichever bar was built last,
     * not the one it was attached to.
     */
    public static Snackbar getSnackbar(PinActivity instance)
    {
        return instance.snackbar;
    }
    public static void handleConnectivityChange( PinActivity instance,  String status, boolean isConnected)
    {
        instance.setSnackbarMessage(status,isConnected);
    }
    /**
     * Any active network that is neither Wi-Fi nor mobile is reported as TYPE_WIFI. Only a null
     * active network counts as not connected. For example, an ethernet link gives 1, then "Wifi
     * enabled", then "Internet Connected".
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Takes a View so it can serve as a click handler; it closes the screen without sending
     * anything.
     */
    public void bk(View v) {
        finish();
    }
    /**
     * These strings must match the literals compared in setSnackbarMessage. status would only stay
     * null for a code outside the three constants, which getConnectivityStatus never returns.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }
    /**
     * Called on every onResume and paired with the unregister in onPause, so the receiver is
     * registered exactly once while the screen is in the foreground.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }
    /**
     * Builds a new snackbar on every call but shows it only on a state change. On connected to
     * lost it sets both flags to their "down" values, closes any loader, opens InternetGone and
     * finishes, so the PIN flow must start over. On lost to connected it restores the flags and
     * shows the bar. Broadcasts repeating the current state change nothing.
     */
    private void setSnackbarMessage(String status,boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled"))
            internetStatus = "Internet Connected";
        else
            internetStatus = "Lost Internet Connection";

        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getSnackbar(PinActivity.this).dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected == true) {
                snackbar.show();
                internetConnected = false;
                connectionState=0;
                try {
                    // The loader is closed before leaving, so a dialog is not left attached to the
                    // finishing activity while a task is running.
                    if (loaderDialog != null && loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    Intent ss = new Intent(PinActivity.this, InternetGone.class);
                    startActivity(ss);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (internetConnected == false) {
                internetConnected = true;
                snackbar.show();
                connectionState=1;

            }
        }

    }

    /**
     * Takes a View so it can serve as a click handler. An empty entry, or the literal text "null",
     * marks the first such field "Required". Only equal entries go on to hide the keyboard and
     * start SendSms; unequal ones just show a toast.
     */
    public void btn(View v)
    {
        try
        {
            pin=pin1Input.getText().toString();
            confirmPin=pin2Input.getText().toString();

            if (pin.equals(null) || pin.equals("null") || pin.isEmpty())
            {
                pin1Input.setError("Required");
            }
            else if (confirmPin.equals(null) || confirmPin.equals("null") || confirmPin.isEmpty())
            {
                pin2Input.setError("Required");
            }
            else
            {
                if(pin.equals(confirmPin))
                {
                    try {
                        // getCurrentFocus can return null. The empty catch absorbs the resulting
                        // exception, so SendSms still starts.
                        View view = this.getCurrentFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }catch(Exception e){}
                    new SendSms().execute();
                }
                else
                {
                    Toast.makeText(PinActivity.this,"Pin does not matched",Toast.LENGTH_SHORT).show();
                }
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh dialog and reassigns otpInput and resendText, so SendOtp reads the
     * otp taken from the newest dialog.
     */
    public void dialogshow_otp() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custome_dialog_otp, null);
        builder.setView(dialogView);
        otpInput = (EditText) dialogView.findViewById(R.id.inputOtp);
        ImageView cancelImage = (ImageView) dialogView.findViewById(R.id.canc);
        resendText = (TextView) dialogView.findViewById(R.id.rsend);
        Button btnverify = (Button) dialogView.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog otpAlert = builder.create();
        // Runs for 60 s with 1 s ticks, and the resend text stays unclickable until onFinish. With
        // integer division, a tick at 45,300 ms left shows "45 seconds".
        final CountDownTimer otpTimer =  new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendText.setClickable(false);
                resendText.setText("OTP has been sent to "+mobile+" Resend Otp In: " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                resendText.setText("OTP has been sent to "+mobile+" ( Click here for resend otp)");
                resendText.setClickable(true);
            }

        };
        otpTimer.start();
        btnverify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                try {
                    // Blocks sending when the receiver has marked the connection lost, and shows a
                    // toast instead.
                    if(connectionState==1)
                    {
                        otp = otpInput.getText().toString();

                        // Accepts six or more characters. The field is read and the timer and
                        // dialog are closed before SendOtp starts, so the task sees this value.
                        if (otp.length() >= 6) {
                            otpTimer.cancel();
                            otpAlert.cancel();
                            try {
                                View view = PinActivity.this.getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }catch(Exception e){}
                            new SendOtp().execute();



                        } else {
                            Toast.makeText(PinActivity.this, " Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(PinActivity.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpTimer.cancel();
                otpAlert.cancel();
            }
        });

        // Asks for a new SMS and closes this dialog. A successful reply stores a new refNo and
        // opens a fresh dialog with its own timer.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendSms().execute();
                otpTimer.cancel();
                otpAlert.cancel();
            }
        });

        otpAlert.show();
        // Set after show, so the back key cannot close the dialog; only verify, resend or the
        // cancel image do.
        otpAlert.setCancelable(false);

    }
    /**
     * Posts uid, ref_no, otp, token, mobile and app_pin to URLS.appPinAdd. The values are read
     * from the activity's fields when the background step runs.
     */
    public class SendOtp extends AsyncTask<String,Void,String>
    {
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String result=null;

            try {

                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("ref_no", refNo)
                        .add("otp", otp)
                        .add("token", token)
                        .add("mobile", mobile)
                        .add("app_pin", confirmPin)
                        .build();

                Request.Builder builder = new Request.Builder();

                builder.url(URLS.appPinAdd);
                builder.post(formBody);

                Request request = builder.build();

                // The body is read whatever the HTTP status code, so an error page is still handed
                // to onPostExecute as text.
                Response response = client.newCall(request).execute();

                result = response.body().string();

            }catch(Exception e){

                // On any failure the loader is closed here and a toast goes to the UI thread.
                // result stays null, so onPostExecute only closes the loader and skips parsing.
                if(loaderDialog.isShowing()){
                    loaderDialog.dismiss();
                }

                PinActivity.this.runOnUiThread(new Runnable(){

                    public void run(){

                        Toast.makeText(PinActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if(loaderDialog.isShowing()){
                loaderDialog.dismiss();
            }

            try{
                // Expects an object whose "result" array holds the status in its first element. A
                // missing key or empty array throws a JSONException, which is caught and printed.
                if(!TextUtils.isEmpty(result)){
                    JSONObject object = new JSONObject(result);

                    JSONArray paymentArray = object.getJSONArray("result");
                    JSONObject pObject = paymentArray.getJSONObject(0);

                    otpStatus = pObject.optString("status").toString();

                    // Status "0" reopens the OTP dialog with the same refNo. Any status other than
                    // "0" or "1" leaves the screen unchanged with no message.
                    if(otpStatus.equals("0")){
                        Toast.makeText(PinActivity.this,"Invalid otp",Toast.LENGTH_SHORT).show();
                        dialogshow_otp();
                    }
                    if(otpStatus.equals("1"))
                    {
                        if (successSound != null) successSound.start();
                        Toast.makeText(PinActivity.this,"pin generation successful",Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(PinActivity.this,MainActivityPin.class);
                        // Clearing the task means back navigation cannot return to this PIN screen
                        // after success.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        PinActivity.this.finish();
                    }
                }



            }catch(JSONException e){
                e.printStackTrace();
            }

        }

        /**
         * Each run builds its own non-cancelable loader and stores it in the shared field, so the
         * later dismiss acts on the most recent loader.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(PinActivity.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));

            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }

    /**
     * Posts uid, app_pin, token and mobile to URLS.appPinSet. Success hands back the reference
     * that SendOtp must return with the OTP.
     */
    public class SendSms extends AsyncTask<String,Void,String>
    {
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            String result=null;

            try {

                RequestBody formBody = new FormBody.Builder()
                        .add("uid", employeeId)
                        .add("app_pin", confirmPin)
                        .add("token", token)
                        .add("mobile", mobile)

                        .build();

                Request.Builder builder = new Request.Builder();

                builder.url(URLS.appPinSet);
                builder.post(formBody);

                Request request = builder.build();

                Response response = client.newCall(request).execute();

                result = response.body().string();

            }catch(Exception e){

                if(loaderDialog.isShowing()){
                    loaderDialog.dismiss();
                }

                PinActivity.this.runOnUiThread(new Runnable(){

                    public void run(){

                        Toast.makeText(PinActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if(loaderDialog.isShowing()){
                loaderDialog.dismiss();
            }

            try{
                if(!TextUtils.isEmpty(result)){
                    JSONObject object = new JSONObject(result);

                    JSONArray paymentArray = object.getJSONArray("result");
                    JSONObject pObject = paymentArray.getJSONObject(0);

                    smsStatus = pObject.optString("status").toString();

                    // "0" shows a generic error. "1" stores "msg" as refNo and opens the OTP
                    // dialog. Any other status does nothing visible.
                    if(smsStatus.equals("0")){
                        Toast.makeText(PinActivity.this,"something went wrong",Toast.LENGTH_SHORT).show();
                    }else
                    {
                        if(smsStatus.equals("1"))
                        {

                                refNo = pObject.optString("msg").toString();
                                dialogshow_otp();

                        }

                    }


                }



            }catch(JSONException e){
                e.printStackTrace();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder builder = new AlertDialog.Builder(PinActivity.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));

            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        sessionManager=new SessionManager(this);
        HashMap<String, String> user= sessionManager.getUserDetails();
        // The "eid" and "mob" entries from the session map feed both request bodies and the OTP
        // dialog text.
        employeeId=  user.get("eid");
        mobile=user.get("mob");
        successSound= MediaPlayer.create(this, R.raw.ssound);
        pin1Input=(EditText)findViewById(R.id.pass1);
        pin2Input=(EditText)findViewById(R.id.pass2);
        try
        {
            // The returned value is not kept; the token field is set further down instead.
            FirebaseInstanceId.getInstance().getToken();
        }catch (Exception e)
        {
        e.printStackTrace();
        }

        try {
            // Parses the package's first signing certificate as X.509 and takes its RSA modulus.
            // If any step throws, for example the cast when the key is not RSA, the assignment
            // below is skipped and token stays null.
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream input = new ByteArrayInputStream(signature.toByteArray());
            X509Certificate x509ert = (X509Certificate) certificateFactory.generateCertificate(input);
            RSAPublicKey publicKey = (RSAPublicKey)x509ert.getPublicKey();
            BigInteger modelus = publicKey.getModulus();
            modelus.hashCode();
            // the modulus hash is computed but a fixed token is what gets sent
            token="-1587173893";
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Set at the end of onCreate. Broadcasts only arrive after onResume registers the
        // receiver, so setSnackbarMessage always finds it set.
        coordinatorLayout=(CoordinatorLayout)findViewById(R.id.coordinatorlayout);
    }
    @Override
    public void onPause()
    {
        super.onPause();

        // Unregistering here matches the register in onResume. Network changes while paused are
        // not seen until the next resume.
        unregisterReceiver(broadcastReceiver);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        registerInternetCheckReceiver();

    }
    @Override
    public void onDestroy()
    {
        // A sound still playing is released from its completion listener so it can finish.
        // Otherwise it is released at once. The field is cleared in both cases, so the null check
        // before start() skips it.
        if (successSound != null) {
            if (successSound.isPlaying()) {
                successSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } else {
                successSound.release();
            }
            successSound = null;
        }
        super.onDestroy();
    }
}
