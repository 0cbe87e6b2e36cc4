/*
 * Signs a user in with a mobile number and password, and runs a forgot-password flow that ends in
 * an OTP entry. btn validates the inputs and the connection flag, then LoginSend posts the form
 * and, on status "1", saves the session and opens MainSplashScreen. fpass opens a number dialog
 * whose request, ForgetOtp, opens the OTP dialog on success, which hands the OTP, refNo and userId
 * to Forgot_Pass. A connectivity receiver, registered in onResume and removed in onPause, drives
 * connectionState, which both flows check before sending. The form fields, token and loadingDialog
 * are instance fields shared between the UI handlers and the background tasks.
 */
package com.mellenix.in.SpotMoney;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mellenix.in.InternetGone;
import com.mellenix.in.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;
    /**
     * App-level codes returned by getConnectivityStatus and compared in
     * getConnectivityStatusString; they are separate from the ConnectivityManager type constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public EditText mobileInput, passwordInput, otpInput;
    /**
     * mobile is filled from the input in btn and overwritten with forgotMobile in forp; the OTP
     * dialog's countdown text shows whichever value it holds last.
     */
    public String mobile, mobileNo, password, email;
    public String userName, userId, forgotMobile, forgotStatus;
    public int mobileLength;
    public String loginStatus, loginStatusCode, message;
    /**
     * token is set in onCreate and sent by both LoginSend and ForgetOtp; otp holds the dialog
     * entry forwarded to Forgot_Pass.
     */
    public String token, fcmToken, otp;
    /**
     * refNo and userId come from a successful ForgetOtp reply and travel to Forgot_Pass with the
     * OTP; userId is also set by a successful login.
     */
    public String deviceInfo, refNo;
    public SessionManagerSpotMoneyC sessionManager;
    public SessionManagerFlag sessionFlag;
    /**
     * Stored through sessionFlag after a successful login; nothing in this class changes it from
     * "0".
     */
    public String loginFlag = "0";
    /**
     * Created anew in each task's onPreExecute and dismissed on failure, on completion, or when
     * the connection drops. It is null until the first task starts.
     */
    public AlertDialog loadingDialog;
    public TextView resendText;
    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * These two flags always change together in setSnackbarMessage. They start as connected, so
     * the first "connected" broadcast changes nothing and the first "lost" broadcast acts at once.
     */
    public boolean internetConnected = true;
    /**
     * 1 means connected, 0 means lost. btn tests for anything but 0, while both dialogs require
     * exactly 1.
     */
    public int connectionState = 1;

    /**
     * Static accessor used by the snackbar's click listener to reach the current snackbar.
     */
    public static Snackbar getSnackbar(Login login) {
        return login.snackbar;
    }

    /**
     * Static bridge the connectivity receiver uses to call setSnackbarMessage on this activity.
     */
    public static void updateSnackbarMessage(Login login, String s, boolean b) {
        login.setSnackbarMessage(s, b);
    }

    /**
     * Any active network that is neither Wi-Fi nor mobile, such as ethernet or VPN, is reported as
     * TYPE_MOBILE, so setSnackbarMessage treats it as connected.
     */
    public static int getConnectivityStatus(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which falls through
        // to TYPE_NOT_CONNECTED.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * setSnackbarMessage compares against these exact texts, ignoring case, so editing a string
     * here changes how a connection is detected. null is returned only for a code outside 0 to 2,
     * which getConnectivityStatus never produces.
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

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or array, every permission counts as granted and
        // true is returned without checking. An empty array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted, so one missing entry makes the whole
                // check false.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String buildCodeName() {
        // getFields lists only public fields; if two share the SDK_INT value, whichever is listed
        // first is returned.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (Exception e) {
            }
        }
        return "NA";
    }

    /**
     * Click handler for the sign-in button. Both SDK branches run the same checks in the same
     * order: mobile non-empty, mobile at least 10 characters, password non-empty, then
     * connectionState not 0. The first failure marks a field or shows a toast and stops. For
     * example, "12345" fails the length test and shows "Mobile Required".
     */
    public void btn(View view) {
        try {
            // Only READ_PHONE_STATE, which this method reads, must be granted to sign in.
            // On a click with it missing, the code only asks for the permissions and returns. The
            // user has to click again once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // hasPermissions has already passed at this point, so this is a second check;
                    // a missing grant here just returns with no message.
                    if (ContextCompat.checkSelfPermission(Login.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        // Any exception while reading the telephony values or building the string
                        // sets deviceInfo to "NA", and sign-in continues.
                        try {
                            String mPhoneNumber = tMgr.getDeviceId() + "";
                            String mphoneNumber = tMgr.getSimSerialNumber() + "";
                            // The build name comes from reflection: it is the name of the
                            // VERSION_CODES field whose value equals SDK_INT, or "NA" if none
                            // matches.
                            deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " +
                                    buildCodeName();
                        } catch (Exception er) {
                            er.printStackTrace();
                            deviceInfo = "NA";
                        }
                        mobile = mobileInput.getText().toString();
                        password = passwordInput.getText().toString();
                        // Only a lower bound is applied, and it counts characters rather than
                        // digits, so a longer value with a prefix also passes.
                        mobileLength = mobile.length();
                        if (!mobile.equals(null) && !mobile.equals("null") && !mobile.isEmpty()) {
                            if (mobileLength >= 10) {
                                if (!password.equals(null) && !password.equals("null") && !password.isEmpty()) {
                                    if (connectionState != 0) {
                                        // getCurrentFocus can be null when no view has focus; the
                                        // resulting exception is swallowed so hiding the keyboard
                                        // never blocks the request.
                                        try {
                                            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        } catch (Exception ex) {
                                        }
                                        // The task reads mobile, password, deviceInfo, fcmToken
                                        // and token from the fields on its background thread, so
                                        // they must be set before this line.
                                        new LoginSend().execute();
                                    } else {
                                        try {
                                            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                                        } catch (Exception e) {

                                        }
                                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    try {
                                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {

                                    }
                                    passwordInput.setError("Password Required");
                                }
                            } else {
                                try {
                                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {

                                }
                                mobileInput.setError("Mobile Required");
                            }
                        } else {
                            try {
                                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {

                            }
                            mobileInput.setError("Mobile Required");
                        }
                    }
                } else {
                    // Before API 23 the permission is granted at install time. This branch has no
                    // inner try around the telephony reads, so an exception there goes to the
                    // outer catch and no request is sent.
                    TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
                    if (ContextCompat.checkSelfPermission(Login.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    } else {
                        String mPhoneNumber = tMgr.getDeviceId() + "";
                        String mphoneNumber = tMgr.getSimSerialNumber() + "";
                        deviceInfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " +
                                buildCodeName();
                        mobile = mobileInput.getText().toString();
                        password = passwordInput.getText().toString();
                        mobileLength = mobile.length();
                        if (!mobile.equals(null) && !mobile.equals("null") && !mobile.isEmpty()) {
                            if (mobileLength >= 10) {
                                if (!password.equals(null) && !password.equals("null") && !password.isEmpty()) {
                                    if (connectionState != 0) {
                                        try {
                                            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        } catch (Exception ex) {
                                        }
                                        new LoginSend().execute();
                                    } else {
                                        try {
                                            ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                        } catch (Exception e) {

                                        }
                                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    try {
                                        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {

                                    }
                                    passwordInput.setError("Password Required");
                                }
                            } else {
                                try {
                                    ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {

                                }
                                mobileInput.setError("Mobile Required");
                            }
                        } else {
                            try {
                                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {

                            }
                            mobileInput.setError("Mobile Required");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception escaping the branches above is only logged; the user sees nothing.
            ex.printStackTrace();
        }
    }

    /**
     * Closes this screen without any other cleanup.
     */
    public void cance(View view) {
        finish();
    }

    /**
     * Opens the OTP entry dialog; ForgetOtp.onPostExecute calls it after the server returns status
     * "1".
     */
    public void dialogshow_otp() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sp_custome_dialog_otp, null);

        builder.setView(view);
        otpInput = view.findViewById(R.id.inputOtp);
        ImageView btnClose = view.findViewById(R.id.canc);
        resendText = view.findViewById(R.id.rsend);
        Button btn_verify_otp = view.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Runs 60 seconds with a tick each second. The shown count is millisUntilFinished / 1000
        // in integer division, so 59,400 ms shows 59. The resend text becomes clickable only in
        // onFinish.
        new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                resendText.setClickable(false);
                resendText.setText("OTP has been sent to " + mobile + " " + "Resend Otp In" + ": " + millisUntilFinished / 1000 + " " + "seconds");
            }

            public void onFinish() {
                resendText.setText("OTP has been sent to " + mobile + " " + "(" + " " + "Click here for resend otp" + ")");
                resendText.setClickable(true);
            }
        }.start();

        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Verification proceeds only while connectionState is exactly 1.
                    if (connectionState == 1) {
                        otp = otpInput.getText().toString();
                        // The OTP is not checked here; any entry of at least 4 characters goes to
                        // Forgot_Pass with refNo and userId. "123" is rejected with a toast.
                        if (otp.length() >= 4) {
                            try {
                                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                            dialog.cancel();
                            Intent intent = new Intent(Login.this, Forgot_Pass.class);
                            intent.putExtra("otp", otp);
                            intent.putExtra("otpref", refNo);
                            intent.putExtra("uid", userId);
                            startActivity(intent);
                            // Login finishes, so going back from Forgot_Pass does not return here.
                            finish();
                        } else {
                            Toast.makeText(Login.this, " " + "Please Enter OTP Properly", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception Er) {
                    Er.printStackTrace();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend closes this dialog and reruns ForgetOtp with the stored forgotMobile.
                // Success opens a fresh dialog with a new 60-second timer.
                dialog.cancel();
                new ForgetOtp().execute();
            }
        });
        dialog.show();
        // After this, back presses and outside touches do not close the dialog; only the close
        // icon, verify or resend do.
        dialog.setCancelable(false);
    }

    /**
     * Asks for the registered number. It reuses the otpInput field for the number view, so
     * otpInput points at this dialog's input until dialogshow_otp reassigns it.
     */
    public void forp() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.sp_custome_dialog_fpass, null);

        builder.setView(view);
        otpInput = view.findViewById(R.id.inputOtp);
        ImageView btnClose = view.findViewById(R.id.canc);
        Button btn_verify_otp = view.findViewById(R.id.btn_verify_otp);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();


        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (connectionState == 1) {
                        forgotMobile = otpInput.getText().toString();
                        // Needs at least 10 characters, the same bound btn applies to the sign-in
                        // number.
                        if (forgotMobile.length() >= 10) {
                            dialog.cancel();
                            try {
                                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                            // The request sends forgotMobile; copying it into mobile makes the OTP
                            // dialog's text show this number.
                            mobile = forgotMobile;
                            new ForgetOtp().execute();
                        } else {
                            Toast.makeText(Login.this, " " + "Please Enter Number Properly", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Login.this, "check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception Er) {
                    Er.printStackTrace();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * Click handler for the forgot-password link.
     */
    public void fpass(View view) {
        forp();
    }

    /**
     * Request code passed with every permission request in this class.
     */
    public int permissionRequestCode = 1;

    /**
     * All six are requested together, in onCreate and again from btn when READ_PHONE_STATE is
     * missing, but only READ_PHONE_STATE gates sign-in.
     */
    public String[] requiredPermissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.sp_activity_login);
        mobileInput = (EditText) findViewById(R.id.mob);
        passwordInput = (EditText) findViewById(R.id.pass);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        sessionManager = new SessionManagerSpotMoneyC(this);
        sessionFlag = new SessionManagerFlag(this);
        // If fetching the FCM token throws, MainSplashScreen is started but this activity is not
        // finished, and the setup below still runs.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ex) {
            ex.printStackTrace();
            startActivity(new Intent(this, MainSplashScreen.class));
        }
        // Permissions are requested at launch so the phone-state grant is likely in place by the
        // first sign-in click.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(this, requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, permissionRequestCode);
        }
        try {
            // Reads the signing certificate's key modulus; the request token itself is a fixed value.
            PackageInfo info = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is read.
            Signature signature = info.signatures[0];
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();

            BigInteger mod = key.getModulus();
            int hash = mod.hashCode();
            // The assignment comes after the certificate parsing, so an exception in any of those
            // steps leaves token null for both request tasks.
            token = "YOUR_APP_TOKEN";
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for each connectivity or Wi-Fi state broadcast and forwards the
     * status text to setSnackbarMessage.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            updateSnackbarMessage(Login.this, status, false);
        }
    };

    /**
     * Called from onResume and paired with the unregister in onPause, so the receiver is
     * registered only while the screen is in front.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
        // once; resuming while offline sends the user to InternetGone right away.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Acts only on a change of state. Connected to lost shows the bar, sets the flags to 0, closes
     * any loader, opens InternetGone and finishes this screen. Lost to connected shows the bar and
     * sets the flags back. A switch from Wi-Fi to mobile is connected both times, so nothing is
     * shown. showBar is not read.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        // A new snackbar is built on every broadcast but shown only on a state change.
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSnackbar(Login.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        // The message view is looked up by the Material snackbar_text id so its text can be
        // coloured white.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                connectionState = 0;
                try {
                    // loadingDialog is null if no task has run yet; the catch absorbs that case.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Intent intent = new Intent(Login.this, InternetGone.class);
                startActivity(intent);
                // Finishing removes Login, so the back press from InternetGone does not return to
                // this screen.
                finish();
            }
        } else {
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
                connectionState = 1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume, or the unregister call fails.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    /**
     * Opens Registration while leaving Login on the back stack.
     */
    public void regi(View view) {
        Intent intent = new Intent(this, Registration.class);
        startActivity(intent);
    }

    /**
     * Posts forgotMobile and token to URLS.forgetOtp. A reply with status "0" shows the server's
     * message, and status "1" saves refNo and userId and opens the OTP dialog. Any other status
     * does nothing.
     */
    public class ForgetOtp extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The first client is replaced at once; the built one allows 120 seconds each for
            // connect, write and read.
            okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("mobile", forgotMobile)
                        .add("token", token)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.forgetOtp);
                builder.post(requestBody);
                okhttp3.Response response = okHttpClient.newCall(builder.build()).execute();
                // The body is returned for any HTTP status code, so an error page reaches
                // onPostExecute and fails JSON parsing there.
                return response.body().string();
            } catch (Exception e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread; returning null then makes onPostExecute skip parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String string) {
            // The loader closes before parsing, so a parse error never leaves it on screen.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                // A null or empty body, as after a network failure, skips parsing entirely.
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    // Expects an object whose "result" array holds the reply; only element 0 is
                    // read. A missing key or an empty array throws JSONException, which is only
                    // logged.
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    // optString gives "" for a missing key, so a reply without status matches
                    // neither branch below.
                    forgotStatus = jsonObject1.optString("status").toString();
                    message = jsonObject1.optString("msg").toString();
                    if (forgotStatus.equals("0")) {
                        Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
                    }
                    if (forgotStatus.equals("1")) {
                        refNo = jsonObject1.optString("refno").toString();
                        userId = jsonObject1.optString("id").toString();
                        dialogshow_otp();
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Login.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(dialogView);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            // Unlike LoginSend, this task hides the keyboard itself, since the forgot-password
            // dialog's own handler may not.
            try {
                ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the sign-in form to URLS.loginSend and parses the reply the same way as ForgetOtp.
     * Status "1" saves the session and restarts the app at MainSplashScreen.
     */
    public class LoginSend extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).readTimeout(120, TimeUnit.SECONDS).build();
            try {
                // A null fcmToken is sent as an empty value. A null token makes this form build
                // throw. The catch then shows the toast and no login is attempted.
                RequestBody requestBody = new FormBody.Builder()
                        .add("mobile", mobile)
                        .add("password", password)
                        .add("device_id", deviceInfo)
                        .add("ftoken", fcmToken != null ? fcmToken : "")
                        .add("token", token)
                        .build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.loginSend);
                builder.post(requestBody);
                okhttp3.Response response = okHttpClient.newCall(builder.build()).execute();
                return response.body().string();
            } catch (Exception e) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Login.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Reached only after the catch; null tells onPostExecute there is nothing to parse.
            return null;
        }

        @Override
        public void onPostExecute(String string) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            try {
                if (!TextUtils.isEmpty(string)) {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                    loginStatus = jsonObject1.optString("status").toString();
                    message = jsonObject1.optString("msg").toString();
                    // Status "0" shows the server's msg, for example a wrong-password message, and
                    // leaves the user on this screen.
                    if (loginStatus.equals("0")) {
                        Toast.makeText(Login.this, message, Toast.LENGTH_LONG).show();
                    }
                    if (loginStatus.equals("1")) {
                        // This reads the same "status" key as loginStatus, so it always holds "1"
                        // here.
                        loginStatusCode = jsonObject1.optString("status").toString();
                        userId = jsonObject1.optString("uid").toString();
                        email = jsonObject1.optString("email").toString();
                        mobileNo = jsonObject1.optString("mobile_no").toString();
                        userName = jsonObject1.optString("name").toString();
                        // Session data is saved before navigating, so MainSplashScreen can read it
                        // when it starts.
                        sessionManager.createLoginSession(email, userName, mobileNo, userId);
                        sessionFlag.createLoginSession(loginFlag);
                        Intent intent = new Intent(Login.this, MainSplashScreen.class);
                        // CLEAR_TASK together with NEW_TASK empties the task, so back from the
                        // next screen cannot return to Login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Login.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.sp_custome_dialog_loader, null);
            builder.setView(dialogView);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * Opens a fixed chat URI with ACTION_VIEW; if no installed app handles it, the exception is
     * logged and nothing is shown.
     */
    public void wlink(View view) {
        try {
            Uri uri = Uri.parse("https://wa.me/+910000000000");
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
