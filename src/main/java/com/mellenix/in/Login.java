/*
 * Runs the login screen. It checks the mobile number and password, posts them with device details
 * to a login endpoint, and acts on the status the server returns: it signs in, asks for an
 * IP-match OTP, or shows a toast. A second flow resets a forgotten password: forp takes a mobile
 * number, SendSms asks for an OTP, dialogshow_otp collects it, and SendOtp verifies it before
 * opening Forgot_Pass. Each request runs as an AsyncTask that shows loaderDialog, posts an OkHttp
 * form on a worker thread, and reads result[0].status. Shared fields carry ids, tokens and OTP
 * references from one step to the next, so each task relies on an earlier step having filled the
 * fields it sends. A connectivity receiver, registered in onResume and unregistered in onPause,
 * keeps connectionState current.
 */
package com.mellenix.in;

import android.Manifest;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    /**
     * Codes of this class, returned by getConnectivityStatus and matched in
     * getConnectivityStatusString. They are mapped from ConnectivityManager's network types, not
     * copied from them.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Request code that checkPermission passes to requestPermissions for READ_PHONE_STATE.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    public TextView resendText;
    /**
     * Filled from server responses (SendSms, LoginSend) and read by later requests and dialogs.
     * refNo holds the response's "msg" value and is sent back as ref_no when an OTP is verified.
     */
    public String userId,refNo,forgotStatus,forgotPassMobile,otpRef,userName,userMobile,extraInfo,userStatus,loginStatus,otpStatus;
    public EditText mobileField,passwordField,otpField;
    public int mobileLength;
    /**
     * mobile and password are read from the form in btn, and otp comes from an OTP dialog.
     * apiToken is set only at the end of onCreate's certificate block, so it stays null if any
     * earlier step in that block throws.
     */
    public String mobile,password,otp,apiToken;
    public MediaPlayer mper;
    /**
     * Each AsyncTask replaces this with a new dialog in onPreExecute, so the field only points to
     * the most recent loader. setSnackbarMessage also dismisses it before leaving the screen.
     */
    public android.app.AlertDialog loaderDialog;

    /**
     * myIp and fcmToken are read once in onCreate, and btn rebuilds deviceId on each press.
     * fcmToken may stay null, and LoginSend sends it as an empty value in that case.
     */
    public String deviceId,fcmToken,myIp;
    public SessionManager session;
    /**
     * Set to 0 when the receiver reports a lost connection and back to 1 on a reconnect after that
     * loss. It starts at 1, so requests are allowed before the first broadcast. The send paths
     * (btn and every dialog's OK button) check it before starting a task.
     */
    public int connectionState = 1;

    public Login() {
        String[] permissions= new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
    }

    /**
     * Set to 1 when READ_PHONE_STATE is granted (checkPermission or the request's answer); nothing
     * in this class sets it back to 0.
     */
    public int permissionState=0;
    /**
     * The most recent bar built by setSnackbarMessage. Its action reaches it through getSnackbar
     * to dismiss it.
     */
    public Snackbar snackbar ;
    /**
     * Anchor view for the connectivity snackbars.
     */
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileField = (EditText) findViewById(R.id.mob);
        passwordField = (EditText) findViewById(R.id.pass);

        // The sound that is played when a login succeeds. onDestroy releases it.
        mper = MediaPlayer.create(Login.this, R.raw.ssound);
        coordinatorLayout=(CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        session = new SessionManager(Login.this);

        // The address is read only here, so a later network switch is not reflected in the myip
        // value that LoginSend and SendOtpIpMatch send.
        myIp = Utils.getIPAddress(true);
        // getToken can return null before Firebase has made a token. The catch keeps an exception
        // from stopping the activity's startup.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Runtime permission checks exist only from API 23. Below that, READ_PHONE_STATE is
        // granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            checkPermission();
        }

        // Reads the app's signing certificate and parses it as X.509. If the package lookup fails,
        // or the key is not RSA (so the cast throws ClassCastException), control jumps to the
        // catch and apiToken is never assigned.
        try {
            int flags = PackageManager.GET_SIGNATURES;
            // The package name is a literal. If the installed package id differs,
            // NameNotFoundException skips the whole block, including the apiToken assignment.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", flags);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is read, even when the package has several.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            RSAPublicKey rsapub = (RSAPublicKey)c.getPublicKey();
            BigInteger modulus = rsapub.getModulus();
            // the signing key is read, but a fixed token is sent to the server
            modulus.hashCode();
            apiToken = "YOUR_APP_TOKEN";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(Login.this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user has denied the permission before without blocking further
            // prompts. In that case the request waits for the user to tap the snackbar action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Login.this,
                    Manifest.permission.READ_PHONE_STATE)) {

                Snackbar.make(findViewById(android.R.id.content),
                        "Please Grant Permissions",
                        -2).setAction("ENABLE",
                        new View.OnClickListener() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void onClick(View v) {
                                requestPermissions(
                                        new String[]{Manifest.permission.READ_PHONE_STATE},
                                        PERMISSIONS_MULTIPLE_REQUEST);
                            }
                        }).show();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_MULTIPLE_REQUEST);
            }
        } else {
            permissionState=1;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because only READ_PHONE_STATE is requested. A denial
        // leaves the state at 0, so the next press of btn calls checkPermission again instead of
        // logging in.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) permissionState = 1;
    }
    /**
     * Maps the active network to TYPE_WIFI or TYPE_MOBILE, any other network type to TYPE_WIFI. No
     * network at all returns TYPE_NOT_CONNECTED, which the receiver treats as lost internet.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, which gives
        // TYPE_NOT_CONNECTED.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * setSnackbarMessage compares these exact strings, so changing their text changes how
     * connectivity is detected.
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
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        // Either action triggers a fresh query of ConnectivityManager. The intent's own extras are
        // never read.
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Runtime Broadcast receiver inner class to capture internet connectivity events
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is read again from ConnectivityManager instead of from the broadcast, so
            // every event gives the state at the moment it is handled.
            String status = getConnectivityStatusString(context);
            notifyConnectionChange(Login.this,status,false);
        }
    };

    /**
     * A static relay to the given activity's setSnackbarMessage. The boolean is passed on as
     * showBar.
     */
    public static void notifyConnectionChange(Login mainActivity, String status, boolean view) {
        mainActivity.setSnackbarMessage(status, view);
    }

    /**
     * Works as an edge detector: the bar and the navigation happen only when the state changes.
     * For example, starting from true, a "lost" broadcast shows the bar, sets false and leaves the
     * screen. A second "lost" broadcast then does nothing, and a connected broadcast while it is
     * still true is ignored.
     */
    public boolean internetConnected = true;

    /**
     * Any status other than the two connected strings counts as a lost connection. A new snackbar
     * is built on every call but shown only on a change.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        getSnackbar(Login.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        // snackbar_text is the Material snackbar's message view. It is recolored so the message
        // shows in white.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                connectionState =0;
                try
                {
                    // The loader is dismissed before finishing so that no open dialog remains
                    // attached to the closing activity.
                    if (loaderDialog != null && loaderDialog.isShowing()) {
                        loaderDialog.dismiss();
                    }
                    // On a lost connection the screen moves to InternetGone and this activity is
                    // finished. Any request already running finishes without a visible screen.
                    Intent intent=new Intent(Login.this,InternetGone.class);
                    startActivity(intent);
                    finish();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // connectionState returns to 1 only after a lost connection in this same instance and
            // before the receiver is unregistered.
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
                connectionState =1;

            }
        }
    }

    /**
     * Returns the latest snackbar, so the action dismisses whichever bar was built last, which may
     * not be the bar the user tapped.
     */
    public static Snackbar getSnackbar(Login mainActivity) {
        return mainActivity.snackbar;
    }





    /**
     * Click handler that takes a View argument. On API 23+ with no permission recorded yet, it
     * only calls checkPermission, and the user has to press again. Otherwise (permission recorded,
     * or API below 23) it checks READ_PHONE_STATE again and returns silently if the permission is
     * missing. Then it builds deviceId, validates the input and starts LoginSend. Any exception is
     * caught at the end and only logged.
     */
    public void btn(View v){


        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (permissionState==0) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        checkPermission();

                    }
                    else {
                        TelephonyManager tMgr = (TelephonyManager) getBaseContext()
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        if (ContextCompat.checkSelfPermission(Login.this,
                                Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {

                            return;
                        }
                        else {
                            try {
                                String imeiNumber = "" + tMgr.getDeviceId();
                                String simSerialNumber = "" + tMgr.getSimSerialNumber();
                                String build_inc_name = Build.MANUFACTURER;
                                String model = Build.MODEL;
                                String baseOs = Build.VERSION.RELEASE;
                                int currentApiVersion = Build.VERSION.SDK_INT;
                                String apiName = Build.VERSION_CODES.class.getFields()[currentApiVersion].getName();

                                deviceId = build_inc_name + " " + model + " " + baseOs + " " + apiName;
                            } catch (Exception e) {
                                e.printStackTrace();
                                deviceId = "NA";
                            }
                            mobile = mobileField.getText().toString();
                            password = passwordField.getText().toString();
                            mobileLength = mobile.length();

                            if (mobile.equals(null) || mobile.equals("null") || mobile.isEmpty()) {
                                mobileField.setError("Mobile Required");

                            } else if (mobileLength >= 10) {
                                if (password.equals(null) || password.equals("null") || password.isEmpty()) {
                                    passwordField.setError("Password Required");

                                } else {
                                    if (connectionState == 0) {
                                        Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        try {
                                            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        }
                                        catch (Exception e){

                                        }
                                        LoginSend ls = new LoginSend();
                                        ls.execute();
                                    }

                                }
                            } else {
                                mobileField.setError("Mobile Required");
                                return;
                            }

                        }

                    }
                }
                else {

                    // The live permission is checked again because the user can revoke it in
                    // settings after permissionState was set to 1.
                    TelephonyManager tMgr = (TelephonyManager) getBaseContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (ContextCompat.checkSelfPermission(Login.this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {

                        return;
                    }
                    else {
                        // deviceId combines manufacturer, model, release and the name of the
                        // VERSION_CODES field at index SDK_INT. If any step throws, such as the
                        // device id lookup being refused or the index falling past the fields
                        // array, deviceId becomes "NA" and login still goes ahead.
                        try {
                            String imeiNumber = "" + tMgr.getDeviceId();
                            String simSerialNumber = "" + tMgr.getSimSerialNumber();
                            String build_inc_name = Build.MANUFACTURER;
                            String model = Build.MODEL;
                            String baseOs = Build.VERSION.RELEASE;
                            int currentApiVersion = Build.VERSION.SDK_INT;
                            String apiName = Build.VERSION_CODES.class.getFields()[currentApiVersion].getName();

                            deviceId = build_inc_name + " " + model + " " + baseOs + " " + apiName;
                        } catch (Exception e) {
                            e.printStackTrace();
                            deviceId = "NA";
                        }
                        mobile = mobileField.getText().toString();
                        password = passwordField.getText().toString();
                        // An empty mobile, or the literal text "null", gives "Mobile Required".
                        // The number must have at least 10 characters, with no upper limit:
                        // "98765" (5) is rejected with the same error, and "9876543210" (10)
                        // passes.
                        mobileLength = mobile.length();

                        if (mobile.equals(null) || mobile.equals("null") || mobile.isEmpty()) {
                            mobileField.setError("Mobile Required");

                        } else if (mobileLength >= 10) {
                            if (password.equals(null) || password.equals("null") || password.isEmpty()) {
                                passwordField.setError("Password Required");

                            } else {
                                // When connectionState is 0, no request is started. The user sees
                                // a toast and can retry once a reconnect broadcast sets the state
                                // back to 1.
                                if (connectionState == 0) {
                                    Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    // getCurrentFocus can be null, and the NullPointerException is
                                    // swallowed here so that hiding the keyboard never blocks the
                                    // login request.
                                    try {
                                        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    }
                                    catch (Exception e){

                                    }
                                    LoginSend ls = new LoginSend();
                                    ls.execute();
                                }

                            }
                        } else {
                            mobileField.setError("Mobile Required");
                            return;
                        }


                    }
                }
            }
            else {

                // This path runs below API 23, where the permission is granted at install. The
                // steps after this check are the same as in the branch above.
                TelephonyManager tMgr = (TelephonyManager) getBaseContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(Login.this,
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                else
                {
                    try {
                        String imeiNumber = "" + tMgr.getDeviceId();
                        String simSerialNumber = "" + tMgr.getSimSerialNumber();
                        String build_inc_name = Build.MANUFACTURER;
                        String model = Build.MODEL;
                        String baseOs = Build.VERSION.RELEASE;
                        int currentApiVersion = Build.VERSION.SDK_INT;
                        String apiName = Build.VERSION_CODES.class.getFields()[currentApiVersion].getName();

                        deviceId = build_inc_name + " " + model + " " + baseOs + " " + apiName;
                    } catch (Exception e) {
                        e.printStackTrace();
                        deviceId = "NA";
                    }
                    mobile = mobileField.getText().toString();
                    password = passwordField.getText().toString();
                    mobileLength = mobile.length();

                    if (mobile.equals(null) || mobile.equals("null") || mobile.isEmpty()) {
                        mobileField.setError("Mobile Required");

                    } else if (mobileLength >= 10) {
                        if (password.equals(null) || password.equals("null") || password.isEmpty()) {
                            passwordField.setError("Password Required");

                        } else {
                            if (connectionState == 0) {
                                Toast.makeText(this, "check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                            else {
                                try {
                                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                }
                                catch (Exception e){

                                }
                                LoginSend ls = new LoginSend();
                                ls.execute();
                            }

                        }
                    } else {
                        mobileField.setError("Mobile Required");
                        return;
                    }

                }
            }


        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Closes the login screen.
     */
    public void cance(View v){
        finish();
    }


    /**
     * Verifies the forgot-password OTP. It posts uid and ref_no, stored by SendSms, together with
     * the otp entered in dialogshow_otp. Status "1" opens Forgot_Pass with those three values as
     * extras and keeps this activity open. Any other status, including a missing one (optString
     * gives ""), shows "Invalid otp" and opens the OTP dialog again.
     */
    public class SendOtp extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // Connect, write and read each get 60 seconds, so a stalled call can hold the loader
            // for several minutes in total.
            OkHttpClient vb = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            RequestBody formBody = null;
            try {
                // If userId or refNo is still null because SendSms never stored them, FormBody
                // throws here and the catch below handles it.
                formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ref_no", refNo)
                        .add("otp", otp)
                        .build();

                Request request = new Request.Builder()
                        .url(URLS.matchFpassOtp)
                        .post(formBody)
                        .build();

                // The body is returned whatever the HTTP status. A non-JSON error page later fails
                // parsing and is only logged.
                Response response = vb.newCall(request).execute();
                return response.body().string();
            } catch (final Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                // doInBackground runs on a worker thread, so the toast is posted to the UI thread.
                // The null returned below makes onPostExecute skip parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(String s) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            JSONObject mainJsonObject = null;
            JSONArray mainJsonArray;

            try {
                // TextUtils.isEmpty covers both the null from a failed request and an empty body.
                if (!TextUtils.isEmpty(s))
                {
                    mainJsonObject = new JSONObject(s);
                    // A missing "result" array, or an empty one, throws a JSONException. That only
                    // logs the error, and the user sees the loader close with no message.
                    mainJsonArray = mainJsonObject.getJSONArray("result");
                    JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                    otpStatus = jsonObject.optString("status").toString();
                    if (otpStatus.equals("1"))
                    {
                        Intent intent=new Intent(Login.this, Forgot_Pass.class);
                        intent.putExtra("otp",otp);
                        intent.putExtra("otpref",refNo);
                        intent.putExtra("uid",userId);

                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(Login.this, "Invalid otp", Toast.LENGTH_SHORT).show();
                        dialogshow_otp();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the forgot-password OTP dialog. It points the shared otpField and resendText fields
     * at this dialog's views, so a later dialog takes them over. OK with at least six characters
     * starts SendOtp. The resend link, which becomes active after 60 seconds, closes the dialog
     * and runs SendSms again for the same forgotPassMobile.
     */
    public  void  dialogshow_otp()
    {

        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this);
        final LayoutInflater inflater=getLayoutInflater();
        final View dialogview=inflater.inflate(R.layout.custome_dialog_otp,null);
        builder.setView(dialogview);
        otpField=(EditText)dialogview.findViewById(R.id.inputOtp);
        ImageView cancel=(ImageView)dialogview.findViewById(R.id.canc);
        resendText=(TextView)dialogview.findViewById(R.id.rsend);


        Button ok=(Button)dialogview.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog alertDialog =builder.create();

        // The timer lasts 60,000 ms and ticks every 1,000 ms. The label shows l/1000 whole
        // seconds, so 59,400 ms remaining displays 59. Resend stays unclickable until onFinish.
        final android.os.CountDownTimer countDownTimer=new android.os.CountDownTimer(60000,1000)
        {
            @Override
            public void onTick(long l) {
                resendText.setClickable(false);

                resendText.setText("OTP has been sent to "+forgotPassMobile+" Resend Otp In: "+ l/1000+" seconds");
            }

            @Override
            public void onFinish() {
                resendText.setText("OTP has been sent to "+forgotPassMobile+" ( Click here for resend otp)");
                resendText.setClickable(true);


            }
        };
        countDownTimer.start();
        // Dialog cancel() also triggers this listener, so every exit path (OK, the cancel icon,
        // resend) stops the timer and no label keeps updating.
        alertDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                countDownTimer.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (connectionState==1)
                    {
                        otp =otpField.getText().toString();

                        // At least six characters are required, with no upper limit: "12345" is
                        // rejected and "123456" is accepted.
                        if (otp.length()>=6)
                        {
                            alertDialog.cancel();
                            SendOtp ls=new SendOtp();
                            ls.execute();
                        }
                        else{
                            Toast.makeText(Login.this, " Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SendSms opens a fresh OTP dialog when it gets status "1", which restarts the
                // countdown.
                alertDialog.cancel();
                SendSms send=new SendSms();
                send.execute();
            }
        });
        alertDialog.show();
        // Called after show: back and outside taps no longer close the dialog, so it closes only
        // through its own controls.
        alertDialog.setCancelable(false);

    }

    /**
     * Asks the server to send a forgot-password OTP to forgotPassMobile, together with apiToken.
     * Status "0" shows "Invalid Credentials". Status "1" stores the user's id, name and mobile,
     * plus the OTP reference from "msg", then opens dialogshow_otp. Any other status only closes
     * the loader.
     */
    public class SendSms extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient vb = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            RequestBody formBody = null;
            try {
                formBody = new FormBody.Builder()
                        .add("mobile", forgotPassMobile)
                        .add("token", apiToken)
                        .build();

                Request request = new Request.Builder()
                        .url(URLS.forgotpasOtp)
                        .post(formBody)
                        .build();

                Response response = vb.newCall(request).execute();
                return response.body().string();
            } catch (final Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(String s) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            JSONObject mainJsonObject = null;
            JSONArray mainJsonArray;

            try {
                if (!TextUtils.isEmpty(s))
                {
                    mainJsonObject = new JSONObject(s);
                    mainJsonArray = mainJsonObject.getJSONArray("result");
                    JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                    forgotStatus = jsonObject.optString("status").toString();
                    if (forgotStatus.equals("0")) {
                        Toast.makeText(Login.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
                    }

                    if (forgotStatus.equals("1")) {
                        otpRef = jsonObject.optString("otp_ref").toString();
                        // userStatus reads the same "status" key as forgotStatus, so on this path
                        // it is always "1".
                        userStatus = jsonObject.optString("status").toString();
                        userId = jsonObject.optString("id").toString();
                        extraInfo ="Not Mentioned";
                        userMobile = jsonObject.optString("mobile").toString();
                        userName = jsonObject.optString("name").toString();
                        refNo = jsonObject.optString("msg").toString();

                        dialogshow_otp();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the login form and acts on the status: "0" gives a toast, "1" completes the login, "2"
     * stores the user fields and asks for an IP-match OTP, and "3" shows an access-denied toast.
     * Other values, including a missing status, only close the loader. The resend link in
     * dialogshow_otp_Ipmatch runs this task again with the stored mobile, password and deviceId.
     */
    public class LoginSend extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            // Timeouts are 120 seconds per phase here, twice the other tasks.
            OkHttpClient vb = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            RequestBody formBody = null;
            try {
                // FormBody rejects null values, so a null apiToken throws here; a missing
                // fcmToken is sent as an empty value.
                // The catch below then shows the toast and returns null.
                formBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("password", password)
                        .add("device_id", deviceId)
                        .add("myip", myIp)
                        .add("ftoken", fcmToken != null ? fcmToken : "")
                        .add("token", apiToken)

                        .build();

                Request request = new Request.Builder()
                        .url(URLS.login)
                        .post(formBody)
                        .build();

                Response response = vb.newCall(request).execute();
                return response.body().string();
            }
            catch (final Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            JSONObject mainJsonObject = null;
            JSONArray mainJsonArray;

            try {
                if (!TextUtils.isEmpty(s))
                {
                    mainJsonObject = new JSONObject(s);
                    mainJsonArray = mainJsonObject.getJSONArray("result");
                    JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                    loginStatus = jsonObject.optString("status").toString();
                    if (loginStatus.equals("0")) {
                        Toast.makeText(Login.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
                    }

                    if (loginStatus.equals("1"))
                    {
                        // A session is stored, then MainActivityPin starts in a new task that
                        // clears the old one. Back therefore cannot return to this screen, and
                        // finish() removes it too.
                        if (mper != null) mper.start();
                        userStatus = jsonObject.optString("status").toString();
                        userId = jsonObject.optString("id").toString();
                        extraInfo ="Not Mentioned";
                        userMobile = jsonObject.optString("mobile").toString();
                        userName = jsonObject.optString("name").toString();
                        session.createLoginSession(extraInfo,userName,userMobile,userId);
                        Intent intent=new Intent(Login.this,MainActivityPin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                    if (loginStatus.equals("2"))
                    {
                        userStatus = jsonObject.optString("status").toString();
                        userId = jsonObject.optString("id").toString();
                        extraInfo ="Not Mentioned";
                        userMobile = jsonObject.optString("mobile").toString();
                        userName = jsonObject.optString("name").toString();
                        // The "msg" value becomes refNo, which SendOtpIpMatch sends as ref_no
                        // together with userId and myIp.
                        refNo = jsonObject.optString("msg").toString();
                        dialogshow_otp_Ipmatch();
                    }

                    if (loginStatus.equals("3"))
                    {
                        Toast.makeText(Login.this, "Access Denied For API User", Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Same OTP dialog layout as dialogshow_otp, with three differences: the label shows the login
     * mobile, OK starts SendOtpIpMatch, and resend repeats the whole LoginSend, which opens a new
     * dialog if the server answers "2" again. It also takes over the shared otpField and
     * resendText fields.
     */
    public  void  dialogshow_otp_Ipmatch()
    {

        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this);
        final LayoutInflater inflater=getLayoutInflater();
        final View dialogview=inflater.inflate(R.layout.custome_dialog_otp,null);
        builder.setView(dialogview);
        otpField=(EditText)dialogview.findViewById(R.id.inputOtp);
        ImageView cancel=(ImageView)dialogview.findViewById(R.id.canc);
        resendText=(TextView)dialogview.findViewById(R.id.rsend);


        Button ok=(Button)dialogview.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog alertDialog =builder.create();

        final android.os.CountDownTimer countDownTimer=new android.os.CountDownTimer(60000,1000)
        {
            @Override
            public void onTick(long l) {
                resendText.setClickable(false);

                resendText.setText("OTP has been sent to "+mobile+" Resend Otp In: "+ l/1000+" seconds");
            }

            @Override
            public void onFinish() {
                resendText.setText("OTP has been sent to "+mobile+" ( Click here for resend otp)");
                resendText.setClickable(true);


            }
        };
        countDownTimer.start();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (connectionState==1)
                    {
                        otp =otpField.getText().toString();

                        // At least six characters are needed. The dialog closes and the keyboard
                        // is hidden before the verification request starts.
                        if (otp.length()>=6)
                        {
                            alertDialog.cancel();
                            try {
                                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            catch (Exception e){

                            }

                            SendOtpIpMatch ls=new SendOtpIpMatch();
                            ls.execute();
                        }
                        else{
                            Toast.makeText(Login.this, " Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
                LoginSend send=new LoginSend();
                send.execute();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(false);

    }

    /**
     * Verifies the IP-match OTP by posting uid, myip, ref_no and otp. "0" shows a toast and opens
     * the dialog again. "1" creates the session from the fields LoginSend stored and opens
     * MainActivityPin in a cleared task, the same as a direct login. Other values, including a
     * missing status, only close the loader.
     */
    public class SendOtpIpMatch extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = builder.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient vb = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();

            RequestBody formBody = null;
            try {
                formBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("myip", myIp)
                        .add("ref_no", refNo)
                        .add("otp", otp)
                        .build();

                Request request = new Request.Builder()
                        .url(URLS.sendOtpIpmatch)
                        .post(formBody)
                        .build();

                Response response = vb.newCall(request).execute();
                return response.body().string();
            } catch (final Exception e) {
                if (loaderDialog.isShowing()) {
                    loaderDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(String s) {
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }
            JSONObject mainJsonObject = null;
            JSONArray mainJsonArray;

            try {
                if (!TextUtils.isEmpty(s))
                {
                    mainJsonObject = new JSONObject(s);
                    mainJsonArray = mainJsonObject.getJSONArray("result");
                    JSONObject jsonObject = mainJsonArray.getJSONObject(0);
                    otpStatus = jsonObject.optString("status").toString();
                    if (otpStatus.equals("0"))
                    {
                        Toast.makeText(Login.this, "Invalid otp", Toast.LENGTH_SHORT).show();
                        dialogshow_otp_Ipmatch();
                    }
                    if (otpStatus.equals("1"))
                    {
                        if (mper != null) mper.start();
                        session.createLoginSession(extraInfo,userName,userMobile,userId);
                        Intent intent=new Intent(Login.this,MainActivityPin.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Shows the forgot-password dialog. Its input reuses the otpField field but holds a mobile
     * number, which is copied to forgotPassMobile. At least 10 characters start SendSms, and
     * shorter input shows a toast. The dialog is shown before its listeners are attached and made
     * non-cancelable afterwards.
     */
    public void  forp(){

        final androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this);
        final LayoutInflater inflater=getLayoutInflater();
        final View dialogview=inflater.inflate(R.layout.custome_dialog_fpass,null);
        builder.setView(dialogview);
        otpField=(EditText)dialogview.findViewById(R.id.inputOtp);
        ImageView cancel=(ImageView)dialogview.findViewById(R.id.canc);

        Button ok=(Button)dialogview.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog alertDialog =builder.create();
        alertDialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    if (connectionState==1)
                    {
                        forgotPassMobile =otpField.getText().toString();

                        if (forgotPassMobile.length()>=10)
                        {
                            alertDialog.cancel();
                            try {
                                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            catch (Exception e){

                            }
                            SendSms ls=new SendSms();
                            ls.execute();

                        }
                        else{
                            Toast.makeText(Login.this, " Please Enter Number Properly", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception e ){
                    e.printStackTrace();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        alertDialog.setCancelable(false);
    }
    /**
     * Click entry point that opens the forgot-password dialog.
     */
    public  void fp(View v){
        forp();
    }

    /**
     * Opens this app's page in system settings, built from a "package:" URI of getPackageName().
     * From there the user can grant a permission that prompts no longer offer.
     */
    public void menualp(View v) {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause. The pair must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerInternetCheckReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A successful login starts the sound just before finish(), so it may still be playing. In
        // that case release is deferred to the completion listener. Otherwise the player is
        // released at once. The field is cleared in both cases.
        if (mper != null) {
            if (mper.isPlaying()) {
                mper.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            } else {
                mper.release();
            }
            mper = null;
        }
    }

    /**
     * Opens Register without finishing, so back returns to this login screen.
     */
    public void regi(View v) {
        Intent intent=new Intent(Login.this,Register.class);
        startActivity(intent);
    }
}
