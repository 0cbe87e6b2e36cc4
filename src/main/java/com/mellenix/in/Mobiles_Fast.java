/*
 * Runs a quick recharge screen that loads the wallet balance on start, lets the user choose a
 * payment type and an operator, checks the number and amount, asks for confirmation and then posts
 * the recharge. Two AsyncTasks do the network work. Amt posts the user id and tokens to
 * URLS.getBal and fills the balance fields. MobileAsynck posts the recharge form to rechargeUrl
 * and opens a result dialog chosen by the returned status. Both tasks share one progressDialog
 * field, which each creates in onPreExecute and dismisses when it finishes. A connectivity
 * receiver is registered in onResume and removed in onPause, and it leaves for InternetGone when
 * the connection drops; operator and offer choices come back through onActivityResult, keyed by
 * the request code constants.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Mobiles_Fast extends Activity {

    /**
     * Request code for operator selection while paymentType is Prepaid; onActivityResult reads the
     * chosen operator's name, id, status and commission under it.
     */
    public static final int REQUEST_OPERATOR = 1;
    /**
     * Request code for operator selection while paymentType is anything other than Prepaid;
     * onActivityResult handles it the same way as REQUEST_OPERATOR.
     */
    public static final int DTH = 3;
    public SessionManager session;
    public EditText mobileField, amountField;
    /**
     * balance keeps the raw balance string from Amt. th parses it, so a recharge attempted before
     * Amt has filled it throws and shows Input Required.
     */
    public String mobileNumber, amount, operatorCode, sendNumber, rofferOperatorCode, balance, message;
    public double amountValue;
    /**
     * signatureToken is sent as the token field in both requests. It is assigned only at the end
     * of the certificate block in onCreate, so it stays null if that block throws first.
     */
    public String operatorId, operatorName, operatorStatus, rechargeStatus, maintenance, signatureToken;
    /**
     * Starts as Prepaid and is switched by sale and miniatm; it picks the request code for
     * operator selection and is sent as the type field.
     */
    public String paymentType = "Prepaid";
    /**
     * Shared by both tasks: each onPreExecute replaces it. Amt starts in onCreate, so the field is
     * set before the receiver or a later task calls isShowing on it.
     */
    public ProgressDialog progressDialog;
    public String userId;
    public String sessionStatus, formattedBalance, rechargeUrl, firebaseToken;
    /**
     * commission is a percentage taken from the operator result, and savings is the amount that
     * percentage gives; availableBalance is compared with the amount in th.
     */
    public double availableBalance, appVersion, commission, savings;
    public Intent operatorIntent;
    public TextView balanceView, operatorView, saleTab, miniAtmTab;
    public Snackbar snackbar;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Static and read through funopType; it is set to paymentType just before operator selection
     * starts.
     */
    public static String opType;
    /**
     * Starts true, so a connected status on the first broadcast shows nothing; only a change of
     * state shows the snackbar.
     */
    public boolean internetConnected = true;
    /**
     * These three codes are returned by getConnectivityStatus, and getConnectivityStatusString
     * maps each one to the text that setSnackbarMessage checks.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * Request code for the offer picker started by roffer; its result is written into the amount
     * field.
     */
    public static final int ROFFER = 21;
    /**
     * Created in onCreate from a raw sound, started when a recharge response is parsed, and
     * released in onDestroy.
     */
    public MediaPlayer mediaPlayer;

    public static String funopType() {
        return opType;
    }

    /**
     * The snackbar action listener uses this to reach the current snackbar field, which is
     * replaced on every broadcast.
     */
    public static Snackbar getSnackbar(Mobiles_Fast gs) {
        return gs.snackbar;
    }


    /**
     * Receives the wifi and connectivity actions added in registerInternetCheckReceiver and passes
     * the status text to setSnackbarMessage.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status, false);
        }
    };

    /**
     * Maps the active network to one of the three codes. Any connected type other than mobile
     * counts as TYPE_WIFI, and no active network gives TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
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
     * Returns one of three fixed strings. status would stay null only for a code outside the
     * three, which getConnectivityStatus does not return.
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

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver listens only while the activity
        // is in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the player after release keeps the null check in MobileAsynck.onPostExecute from
        // starting a released player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Turns a status string into connected or lost text, builds a new snackbar each time, and acts
     * only when the state differs from internetConnected. Example: "Wifi enabled" while
     * internetConnected is true shows nothing. "Not connected to Internet" while it is true shows
     * the bar, dismisses any progress dialog, opens InternetGone and finishes this screen.
     */
    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(Mobiles_Fast.this).dismiss();

                    }
                });
        snackbar.setActionTextColor(Color.WHITE);

        // The message view is found by the material library's snackbar_text id so its text can be
        // recolored.
        TextView textView = (snackbar.getView()).findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected) {
                snackbar.show();
                internetConnected = false;
                // The progress dialog is closed before finish, so it does not outlive this
                // activity's window.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                startActivity(new Intent(this, InternetGone.class));
                finish();
            }

        } else {
            if (!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }

        }

    }


    public void bk(View view) {
        finish();
    }

    /**
     * Shows the number, operator, amount and computed savings for review. Only the OK button
     * starts MobileAsynck, and setCancelable(false) means the user must pick OK or cancel. Any
     * exception while building the dialog is printed, and no dialog appears.
     */
    public void confrimationdlg() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Mobiles_Fast.this);
            LayoutInflater inflater = LayoutInflater.from(Mobiles_Fast.this);
            final View subView = inflater.inflate(R.layout.mob_confirmation, null);
            alertDialog.setView(subView);
            final AlertDialog dialog = alertDialog.create();


            Button buttonOK = subView.findViewById(R.id.buttonOk);
            TextView txtOpName = subView.findViewById(R.id.txt_opname);
            TextView txtRno = subView.findViewById(R.id.txt_rno);
            TextView txtBachat = subView.findViewById(R.id.txt_bachat);
            TextView txtRamt = subView.findViewById(R.id.txt_ramt);
            Button txtcancel = subView.findViewById(R.id.txtcancel);
            txtRamt.setText(" \u20b9" + amount);
            // savings is concatenated as a raw double with no rounding; see th for how it is
            // computed.
            txtBachat.setText("\u20b9"+savings);
            txtRno.setText(mobileNumber);
            txtOpName.setText(operatorName);




            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    new MobileAsynck().execute();
                }

            });
            txtcancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }

            });
            alertDialog.create();
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the payment type to DTH and swaps the two tab colors, so the next operator pick
     * uses the DTH request code.
     */
    public void miniatm(View v) {
        paymentType = "DTH";
        saleTab.setBackgroundColor(Color.parseColor("#c7c6c6"));
        miniAtmTab.setBackgroundColor(Color.parseColor("#f40707"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_OPERATOR:

                    operatorName = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORNAME);
                    operatorId = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORID);

                    operatorStatus = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORSTATUS);
                    operatorView.setText(operatorName);
                    try {
                        commission = Double.parseDouble(data.getStringExtra(OperatorSelectionActivity.RESULT_OPCOMMISSION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (operatorStatus.equals("Down")) {

                        recharge_op_down();


                    }
                    break;
                case DTH:

                    operatorName = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORNAME);
                    operatorId = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORID);

                    operatorStatus = data.getStringExtra(OperatorSelectionActivity.RESULT_OPERATORSTATUS);
                    operatorView.setText(operatorName);

                    try {
                        commission = Double.parseDouble(data.getStringExtra(OperatorSelectionActivity.RESULT_OPCOMMISSION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (operatorStatus.equals("Down")) {

                        recharge_op_down();

                    }
                    break;

                // The offer picker returns its choice under OPERATOR_CODE, and it goes into the
                // amount field, so th later parses it as the recharge amount.
                case ROFFER:
                    try {
                        rofferOperatorCode = data.getStringExtra(OperatorSelectionActivity_Roffer.OPERATOR_CODE);
                        amountField.setText(rofferOperatorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;


                default:
                    break;
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobiles_fastmode);



        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        saleTab = findViewById(R.id.sale);
        miniAtmTab = findViewById(R.id.miniatm);
        operatorView = findViewById(R.id.selectop);
        mediaPlayer = MediaPlayer.create(this,R.raw.ssound);
        balanceView = findViewById(R.id.wbal);
        mobileField = findViewById(R.id.textMob);
        amountField = findViewById(R.id.textAmt);

        session = new SessionManager(this);
        // eid from the session details is sent as uid in every request.
        userId = (String) session.getUserDetails().get("eid");
        try {

            // If the token call throws, firebaseToken stays null and is sent as an empty value in
            // the forms below.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The signing certificate is read, but the token sent to the server is a fixed value
        try {
            // Reads the first signing certificate of this package and casts its key to RSA. If any
            // step throws, for example on a non-RSA key, signatureToken is not assigned.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(cert);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(input);

            RSAPublicKey rsaPublicKey = (RSAPublicKey) c.getPublicKey();
            rsaPublicKey.getModulus().hashCode();
            signatureToken = "YOUR_APP_TOKEN";

        } catch (Exception e) {
            e.printStackTrace();
        }


        // One intent serves both payment types; only the request code passed with it differs.
        operatorIntent = new Intent(Mobiles_Fast.this, OperatorSelectionActivityFastMode.class);



        operatorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // opType is set before the activity starts so the selection screen can read the
                // type through funopType.
                if (paymentType.equals("Prepaid")) {

                    opType = paymentType;
                    funopType();
                    startActivityForResult(operatorIntent, REQUEST_OPERATOR);

                } else {
                    opType = paymentType;
                    funopType();
                    startActivityForResult(operatorIntent, DTH);
                }
            }
        });



        // The first balance load; its onPreExecute also creates the shared progressDialog.
        new Amt().execute();

    }

    /**
     * Non-cancelable failure dialog. Its OK button clears the task and starts MainActivity, so
     * back does not return to this screen.
     */
    public void recharge_failed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_failed, null);

        builder.setView(customView);

        final Dialog alert = builder.create();

        alert.show();


        Button button = customView.findViewById(R.id.btnok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Mobiles_Fast.this, MainActivity.class);
                // Together these flags clear the existing task before MainActivity starts,
                // removing this screen and everything below it.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();


            }
        });


        TextView tv = (TextView) customView.findViewById(R.id.textView3);
        tv.setText("RECHARGE FAILED");

        // Applied after show; the dialog still honors it, so back presses and outside taps do not
        // close it.
        alert.setCancelable(false);


    }

    /**
     * Same pattern as recharge_failed, reached from onActivityResult when the chosen operator's
     * status is Down.
     */
    public void recharge_op_down() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_op_down, null);

        builder.setView(customView);

        final Dialog alert = builder.create();

        alert.show();


        Button button = customView.findViewById(R.id.btnok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Mobiles_Fast.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();


            }
        });


        TextView tv = (TextView) customView.findViewById(R.id.textView3);
        tv.setText("OPERATOR DOWN NOW");

        alert.setCancelable(false);


    }

    /**
     * Same pattern as recharge_failed, shown when the recharge response has status 1.
     */
    public void recharge_successful() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View customView = getLayoutInflater().inflate(R.layout.custome_dialog_recharge_successful, null);

        builder.setView(customView);

        final Dialog alert = builder.create();

        alert.show();


        Button button = customView.findViewById(R.id.btnok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Mobiles_Fast.this, MainActivity.class);
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();


            }
        });


        TextView tv = (TextView) customView.findViewById(R.id.textView3);
        tv.setText("RECHARGE SUCCESS");

        alert.setCancelable(false);


    }

    /**
     * Posts the recharge and shows the outcome. doInBackground runs on a worker thread with
     * 120-second timeouts and returns the body, or null on an exception. onPostExecute reads
     * result[0].status: 1 opens the success dialog, 0 the failure dialog, and 2 a pending toast
     * and MainActivity; any other value only plays the sound.
     */
    public class MobileAsynck extends AsyncTask<String, Void, String> {


        @Override
        public String doInBackground(String... strings) {

            OkHttpClient client = new OkHttpClient();

            OkHttpClient client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            String response = null;

            try {
                // All fields come from th and onActivityResult. ftoken falls back to empty text
                // when no push token was obtained.
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("type", paymentType)
                        .add("opname", operatorName)
                        .add("amount", amount)
                        .add("opcode", operatorId)
                        .add("number", mobileNumber)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", signatureToken)
                        .build();


                Request.Builder builder = new Request.Builder();
                builder.url(rechargeUrl);
                builder.post(requestBody);

                Request request = builder.build();
                Call call = client2.newCall(request);

                Response response1 = call.execute();

                // The body is read whatever the HTTP status, so a non-JSON error page reaches
                // onPostExecute and ends in the JSONException catch.
                response = response1.body().string();

            } catch (Exception e) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Runs on the worker thread, so the toast is posted through runOnUiThread. The
                // null return then makes onPostExecute skip parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(Mobiles_Fast.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return response;

        }

        @Override
        public void onPostExecute(String s) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();


            try {

                // An empty or null response skips everything, leaving the user on this screen with
                // the dialog closed.
                if (!TextUtils.isEmpty(s)) {

                    JSONObject jsonObject = new JSONObject(s);
                    // Expects a body shaped like {"result":[{"status":"1","message":"..."}]}. A
                    // missing array or empty array throws JSONException, which is only printed.
                    JSONObject finalObject = jsonObject.getJSONArray("result").getJSONObject(0);


                    rechargeStatus = finalObject.optString("status").toString();
                    message = finalObject.optString("message").toString();

                    //media player ringtone
                    if (mediaPlayer != null) mediaPlayer.start();

                    // The three checks are independent ifs. A status outside 0, 1 and 2 plays the
                    // sound and opens nothing.
                    if (rechargeStatus.equals("1")) {

                        recharge_successful();


                    }
                    if (rechargeStatus.equals("0")) {
                        recharge_failed();

                    }
                    // Pending goes to MainActivity without clearing the task, unlike the result
                    // dialogs.
                    if (rechargeStatus.equals("2")) {
                        Toast.makeText(Mobiles_Fast.this, "Recharge Pending ", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Mobiles_Fast.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared dialog and shows it before the background request starts.
            progressDialog = new ProgressDialog(Mobiles_Fast.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

    }


    /**
     * Loads the wallet balance and session state. It is started from onCreate and from ref, posts
     * uid and tokens to URLS.getBal, and on the UI thread fills the balance, message, appVersion
     * and maintenance fields. It then formats the balance for display and logs the user out when
     * the status is 0.
     */
    public class Amt extends AsyncTask<String, String, String> {

        private Amt() {
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();

            OkHttpClient client2 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();


            String response = null;

            try {
                RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", signatureToken)
                        .build();


                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getBal);
                builder.post(requestBody);

                Request request = builder.build();
                Call call = client2.newCall(request);

                Response response1 = call.execute();

                response = response1.body().string();

            } catch (Exception e) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(Mobiles_Fast.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return response;
        }

        @Override
        public void onPostExecute(String s) {

            super.onPostExecute(s);

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {

                // When the response is empty or not JSON, the fields keep their earlier values, so
                // a failed refresh leaves the last balance in place.
                if (!TextUtils.isEmpty(s)) {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject finalObject = jsonObject.getJSONArray("result").getJSONObject(0);


                    sessionStatus = finalObject.optString("status").toString();
                    message = finalObject.optString("msg").toString();
                    // Both fields get the same string: balance stays raw for parsing in th, while
                    // formattedBalance is reformatted below for display.
                    formattedBalance = finalObject.optString("balance").toString();
                    balance = finalObject.optString("balance").toString();
                    appVersion = finalObject.optDouble("appversion");
                    maintenance = finalObject.optString("maintenance").toString();
                }


            } catch (JSONException je) {
                je.printStackTrace();
            }

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            try {
                // android.icu DecimalFormat exists only from API 24, so older devices show the raw
                // string. With the #,### pattern, a balance of 12345.67 is shown as 12,346.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    // A null or non-numeric balance throws here, and the catch leaves the view
                    // unchanged.
                    double myNumber = Double.parseDouble(formattedBalance);

                    formattedBalance = formatter.format(myNumber);
                }
                balanceView.setText("\u20b9" + formattedBalance);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The constant comes first, so a null status from a failed request does not throw.
            // Status 0 wipes the MainData preferences and opens Login in a fresh task.
            if ("0".equals(sessionStatus)) {

                SharedPreferences sharedPreferences = getSharedPreferences("MainData", 0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                // commit writes the cleared preferences synchronously before Login starts.
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Toast.makeText(Mobiles_Fast.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }


        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mobiles_Fast.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();

        }
    }

    /**
     * Refresh handler: reruns the balance load, which replaces the shared progress dialog.
     */
    public void ref(View v) {
        new Amt().execute();
    }


    /**
     * Requires a number of at least 10 characters and a non-empty operator label. It then opens
     * the offer picker only for airtel, idea or vodafone under Prepaid, passing the matching short
     * code as sendop. Example: operator text Idea with payment Prepaid sends IDX along with the
     * number.
     */
    public void roffer(View v) {
        try {

            mobileNumber = mobileField.getText().toString();
            operatorName = operatorView.getText().toString();
            int number = mobileNumber.length();
            if (mobileNumber.isEmpty() || mobileNumber.equals(null) || mobileNumber.equals("null") || mobileNumber.equals(null) || number < 10) {
                Toast.makeText(Mobiles_Fast.this, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();

            } else if (operatorName.isEmpty() || operatorName.equals(null) || operatorName.equals("null") || operatorName.equals(null)) {
                Toast.makeText(Mobiles_Fast.this, "Kindly Select Operator", Toast.LENGTH_SHORT).show();
            } else {

                try {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus can be null when no view has focus; the catch swallows that,
                    // and the keyboard stays as it is.
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception s) {

                }

                if (operatorName.equalsIgnoreCase("airtel") && paymentType.equalsIgnoreCase("Prepaid")) {
                    operatorCode = "AT";
                    sendNumber = mobileNumber;

                    Intent intent = new Intent(Mobiles_Fast.this, OperatorSelectionActivity_Roffer.class);
                    intent.putExtra("sendop", operatorCode);
                    intent.putExtra("sendno", sendNumber);
                    startActivityForResult(intent, ROFFER);


                } else if (operatorName.equalsIgnoreCase("idea") && paymentType.equalsIgnoreCase("Prepaid")) {

                    operatorCode = "IDX";
                    sendNumber = mobileNumber;

                    Intent intent = new Intent(Mobiles_Fast.this, OperatorSelectionActivity_Roffer.class);
                    intent.putExtra("sendop", operatorCode);
                    intent.putExtra("sendno", sendNumber);
                    startActivityForResult(intent, ROFFER);

                } else if (operatorName.equalsIgnoreCase("vodafone") && paymentType.equalsIgnoreCase("Prepaid")) {
                    operatorCode = "VF";
                    sendNumber = mobileNumber;

                    Intent intent = new Intent(Mobiles_Fast.this, OperatorSelectionActivity_Roffer.class);
                    intent.putExtra("sendop", operatorCode);
                    intent.putExtra("sendno", sendNumber);
                    startActivityForResult(intent, ROFFER);

                } else {
                    Toast.makeText(Mobiles_Fast.this, "R-Offer Not Valid For This Operator", Toast.LENGTH_SHORT).show();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any unexpected exception in the checks above is reported as a missing number.
            Toast.makeText(Mobiles_Fast.this, "Mobile Number Required", Toast.LENGTH_SHORT).show();

        }


    }
    /**
     * Sets Prepaid again and swaps the tab colors back, the opposite of miniatm.
     */
    public  void sale(View v){
        paymentType = "Prepaid";
        saleTab.setBackgroundColor(Color.parseColor("#f40707"));
        miniAtmTab.setBackgroundColor(Color.parseColor("#c7c6c6"));
    }

    /**
     * Main recharge handler. Parsing comes first, so an empty or decimal amount, or a balance not
     * yet loaded, throws and shows Input Required before any check runs. After that, the number,
     * operator, positive amount and balance are checked in order. Unlike roffer, there is no
     * minimum length for the number. On success it computes savings and opens the confirmation
     * dialog.
     */
    public void th(View view) {


        try {
            mobileNumber = mobileField.getText().toString();
            amount = amountField.getText().toString();
            // Integer.parseInt rejects decimals, so the amount must be a whole number; amountValue
            // holds the same value as a double for the savings.
            int amt = Integer.parseInt(amount);
            amountValue = Double.parseDouble(amount);
            operatorName = operatorView.getText().toString();
            availableBalance = Double.parseDouble(balance);
            int number = mobileNumber.length();

            if (mobileNumber.isEmpty() || mobileNumber.equals(null) || mobileNumber.equals("null") || mobileNumber.equals(null)) {
                Toast.makeText(Mobiles_Fast.this, "Invalid Mobile Number", Toast.LENGTH_SHORT).show();

            }
            else if (operatorName.isEmpty() || operatorName.equals(null) || operatorName.equals("null") || operatorName.equals(null)) {
                Toast.makeText(Mobiles_Fast.this, "Kindly Select Operator", Toast.LENGTH_SHORT).show();

            }
            else if (amount.isEmpty() || amount.equals(null) || amount.equals("null") || amount.equals(null) || amt <= 0) {
                Toast.makeText(Mobiles_Fast.this, "Invalid Amount", Toast.LENGTH_SHORT).show();

            } else if (amt > availableBalance) {
                Toast.makeText(Mobiles_Fast.this, "Low Balance", Toast.LENGTH_SHORT).show();

            }else {
                if (paymentType.equals("Prepaid")) {
                    rechargeUrl = URLS.clickRecharge_FastMode;

                } else {
                    rechargeUrl = URLS.clickRecharge_FastMode;
                }


                try {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception s) {

                }

                try {

                    // commission is a percentage: an amount of 199 at 2.5 gives 199 * 2.5 / 100 =
                    // 4.975, which the dialog shows unrounded.
                    savings = amountValue * commission / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                confrimationdlg();
            }


        } catch(Exception e){
            e.printStackTrace();
            Toast.makeText(Mobiles_Fast.this, "Input Required", Toast.LENGTH_SHORT).show();

        }

    }




}
