/*
 * Collects a beneficiary's bank, IFSC code, account number and holder name, confirms them and
 * registers the beneficiary with two chained POST requests. The user picks a bank through
 * selectbank, and onActivityResult writes the bank and IFSC code into fields and views. getname
 * validates the inputs and opens the confirmation dialog, and its yes button starts Send_Data.
 * When Send_Data gets status "1" it starts Send_Data_Main, and when that also gets status "1" a
 * sound plays and the success dialog appears. Both tasks share the activity's fields and one
 * loaderDialog, and a connectivity receiver active between onResume and onPause sends the user to
 * InternetGone when the connection drops.
 */
package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mellenix.in.BankSelectionActivity;
import com.mellenix.in.InternetGone;
import com.mellenix.in.OperatorSelectionActivity;
import com.mellenix.in.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_Add_Bene extends Activity {

    public static int TYPE_WIFI = 1, TYPE_MOBILE = 2, TYPE_NOT_CONNECTED = 0;

    public SessionManagerSpotMoneyC sessionManager;
    public AlertDialog loaderDialog;
    public static final int REQUEST_OPERATOR = 1;
    /**
     * bankName and ifscCode come from onActivityResult, and getname refreshes ifscCode,
     * accountNumber and accountHolderName from the inputs just before validation. Both request
     * tasks read these fields when they run. address starts as NAA, and onCreate falls back to NAA
     * whenever no usable address is found.
     */
    public String userId, message, status, bankName, ifscCode, accountNumber, accountHolderName, requestId, signatureToken, address = "NAA", mobile;
    public String ifscText, firebaseToken, toastMessage;
    public EditText mobileInput, ifscInput, accountNumberInput, nameInput;
    public TextView bankView;
    /**
     * Starts true, so a connected status at registration shows nothing. It turns false on the
     * first loss, so later loss broadcasts don't open InternetGone a second time.
     */
    public boolean internetConnected=true;
    public Snackbar snackbar;
    public MediaPlayer successSound;

    public CoordinatorLayout coordinatorLayout;

    public static Snackbar getSnackbar(DMT_Add_Bene mn) {
        return mn.snackbar;
    }
    /**
     * Forwards to setSnackbarMessage on the given instance. The receiver passes the text from
     * getConnectivityStatusString.
     */
    public static void showConnectionStatus(DMT_Add_Bene mn, String connStatusMsg, boolean status) {
        mn.setSnackbarMessage(connStatusMsg, status);
    }

    /**
     * Any active network other than Wi-Fi or mobile, such as Ethernet, reports TYPE_WIFI and is
     * handled as connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    //When network gets disconnected or connected, this broadcast will execute
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String status = getConnectivityStatusString(context);
            showConnectionStatus(DMT_Add_Bene.this, status, false);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so the receiver is registered only while the
        // activity is in the foreground. Unregistering a receiver that was never registered would
        // throw.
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
        // Setting the field to null after release makes the null check in onPostExecute skip the
        // sound after the activity is destroyed.
        if (successSound != null) {
            successSound.release();
            successSound = null;
        }
    }
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        // CONNECTIVITY_CHANGE is a sticky broadcast, so registering delivers the current state at
        // once. If the device is offline on resume, the user is sent to InternetGone right away.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Returns one of three fixed strings. setSnackbarMessage matches the same literals, so if the
     * wording changes here it must change there too.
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
    private void setSnackbarMessage(String status,boolean showBar) {
        String internetStatus = "";
        // Wi-Fi and mobile count as connected, and any other text, including "Not connected to
        // Internet", counts as a loss.
        if(status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")){
            internetStatus = "Internet Connected";
        }else{
            internetStatus = "Lost Internet Connection";
        }

        // A new snackbar is built on every broadcast, but it is shown only when the connected
        // state actually changes.
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackbar.dismiss();
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // On a loss while still marked connected, it shows the bar, marks the activity
        // disconnected, closes any loader, opens InternetGone and finishes. If no request has run
        // yet, loaderDialog is null and isShowing throws, and the catch then opens InternetGone
        // and finishes in the same way.
        if(internetStatus.equalsIgnoreCase("Lost Internet Connection")){
            if(internetConnected){
                try {
                    snackbar.show();
                    internetConnected = false;
                    if(loaderDialog.isShowing())
                        loaderDialog.dismiss();
                    Intent in = new Intent(DMT_Add_Bene.this, InternetGone.class);
                    startActivity(in);
                    finish();
                }catch (Exception e){
                    e.printStackTrace();
                    Intent in = new Intent(DMT_Add_Bene.this, InternetGone.class);
                    startActivity(in);
                    finish();
                }

            }
        }else{
            // Only a reconnect after a recorded loss shows the bar and resets the flag.
            if(!internetConnected){
                internetConnected = true;
                snackbar.show();
            }
        }



    }

    /**
     * Shown only when the second request returns status "1". OK opens MainActivity and closes this
     * screen.
     */
    public void  benificiaryadded(){
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(DMT_Add_Bene.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.sp_mt_dialog_benificiaryadded_bene, null);
        dialog.setView(dialogView);
        Button btnok = (Button) dialogView.findViewById(R.id.btnok);
        TextView tresult = (TextView) dialogView.findViewById(R.id.textView1);
        final Dialog ddialog = dialog.create();
        tresult.setText("Beneficiary Added Successfully");
        btnok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(DMT_Add_Bene.this, MainActivity.class);
                startActivity(ii);
                finish();
            }
        });
        ddialog.show();
        // Because the dialog can't be cancelled, OK is the only way out of it.
        ddialog.setCancelable(false);
    }

    public void bk(View v) {
        finish();
    }

    /**
     * Shows the values about to be sent, read from the fields that getname just filled. Yes starts
     * the first request, and No only closes the dialog and leaves the inputs as they are.
     */
    public void confrimationdlg() {
        try {
            final Button btnyes, btnno;
            TextView tname, taccno, taccnm, tbname;

            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder1 = new androidx.appcompat.app.AlertDialog.Builder(DMT_Add_Bene.this);

            LayoutInflater inflater = LayoutInflater.from(DMT_Add_Bene.this);
            View dialogView = inflater.inflate(R.layout.sp_confirm_beneadd_dialog_layout, null);
            alertDialogBuilder1.setView(dialogView);

            final androidx.appcompat.app.AlertDialog nnn = alertDialogBuilder1.create();
            btnyes = (Button) dialogView.findViewById(R.id.btn_ok);
            btnno = (Button) dialogView.findViewById(R.id.btn_cancel);
            tbname = (TextView) dialogView.findViewById(R.id.txt_bname);
            // Despite its name, this view shows the IFSC code.
            tname = (TextView) dialogView.findViewById(R.id.txt_ifsc);
            taccno = (TextView) dialogView.findViewById(R.id.txt_acno);
            taccnm = (TextView) dialogView.findViewById(R.id.txt_acname);


            try {
                tbname.setText(bankName);
                tname.setText(ifscCode);
                taccno.setText(accountNumber);
                taccnm.setText(accountHolderName);

            } catch (Exception e) {
                e.printStackTrace();
            }

            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nnn.dismiss();
                    // The dialog closes before the task starts, and Send_Data's onPreExecute then
                    // shows the loader.
                    new Send_Data().execute();
                }
            });
            btnno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nnn.dismiss();
                }


            });

            alertDialogBuilder1.create();
            nnn.setCancelable(false);
            nnn.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the current toastMessage in a bottom-anchored, full-width dialog that can be
     * cancelled. The caller must set toastMessage first.
     */
    public void  ctoast(){
        View v = getLayoutInflater().inflate(R.layout.sp_toasts, null);
        Button btncancel = (Button) v.findViewById(R.id.btn);
        TextView tmsg = (TextView) v.findViewById(R.id.tmsg);

        final Dialog dialog = new Dialog(v.getContext(), R.style.MaterialDialogSheet);
        dialog.setContentView(v);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        tmsg.setText(toastMessage);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks the bank, then the IFSC code, then the account number, then the holder name, and
     * shows only the first failure. If all four pass, it hides the keyboard and opens the
     * confirmation dialog.
     */
    public void getname(View view) {
        try {
            accountNumber = accountNumberInput.getText().toString();
            accountHolderName = nameInput.getText().toString();
            ifscText = ifscInput.getText().toString();
            // The IFSC field's text replaces the code from the bank picker, so manual edits are
            // what gets sent.
            ifscCode = ifscText;

            // If no bank was picked, bankName is null, so this call throws and the outer catch
            // shows "Input Required" instead of the bank message.
            if (bankName.equals(null) || bankName.equals("") || bankName.isEmpty() || bankName.equals("null")) {
                toastMessage = "Kindly Select Bank Name";
                ctoast();
            } else {
                if (ifscCode.equals(null) || ifscCode.equals("") || ifscCode.isEmpty() || ifscCode.equals("null")) {
                    toastMessage = "IFSC Code Required";
                    ctoast();
                } else {
                    if (accountNumber.equals(null) || accountNumber.equals("") || accountNumber.isEmpty() || accountNumber.equals("null")) {
                        toastMessage = "Account Number Required";
                        ctoast();
                    } else {
                        if (accountHolderName.equals(null) || accountHolderName.equals("") || accountHolderName.isEmpty() || accountHolderName.equals("null")) {
                            toastMessage = "Account Holder Name Required";
                            ctoast();
                        } else {
                            try {
                                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (input != null) {
                                    // getCurrentFocus can return null when nothing has focus. The
                                    // resulting exception is swallowed and the confirmation dialog
                                    // still opens.
                                    input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                }
                            } catch (Exception e) {
                            }
                            confrimationdlg();
                            // Returning here skips the trailing keyboard hide, which is reached
                            // only after a validation message.
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toastMessage = "Input Required";
            ctoast();
            return;
        }
        try {
            InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) {
                input.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the earlier bank and IFSC code as they
        // were.
        if (requestCode == REQUEST_OPERATOR) {
            if (resultCode == Activity.RESULT_OK) {
                // Both values are read from the extras under these keys and copied into the views.
                // The IFSC code stays editable.
                bankName = data.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLCODE);
                ifscCode = data.getStringExtra(OperatorSelectionActivity.RESULT_CIRCLEID);
                bankView.setText(bankName);
                ifscInput.setText(ifscCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_dmt_bene_add);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
        // MediaPlayer.create returns null if the player can't be created, which is why
        // successSound is null-checked before use.
        successSound = MediaPlayer.create(this, R.raw.ssound);

        sessionManager = new SessionManagerSpotMoneyC(DMT_Add_Bene.this);
        HashMap<String, String> userDetails = sessionManager.getUserDetails();
        // The mobile number from the session is shown in the input, but both requests send this
        // field, not what the input holds.
        userId = userDetails.get("eid");
        mobile = userDetails.get("mob");

        mobileInput = (EditText) findViewById(R.id.input_mob);
        bankView = (TextView) findViewById(R.id.input_bank);
        ifscInput = (EditText) findViewById(R.id.input_ifsc);
        accountNumberInput = (EditText) findViewById(R.id.input_acno);
        nameInput = (EditText) findViewById(R.id.input_nam);
        Button btngetname = (Button) findViewById(R.id.gn);
        Button btnadd = (Button) findViewById(R.id.ab);

        // If fetching the Firebase token throws, every later step in this block is skipped:
        // requestId stays null, the mobile field stays blank and address keeps NAA.
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
            mobileInput.setText(mobile);
            requestId = MainActivity.funcsid();
            try {
                address = MainActivity.getadrs();
                // A null address makes this equals call throw, and the inner catch also falls back
                // to NAA.
                if (address.equals(null) || address.equals("null") || address.equals("")) {
                    address = "NAA";
                }
            } catch (Exception e) {
                e.printStackTrace();
                address = "NAA";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // signatureToken is set only after the first signing certificate of the package is read
        // and its key is cast to RSAPublicKey. If any of those steps throws, it stays null.
        try {
            PackageInfo packageInfo = DMT_Add_Bene.this.getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream stream = new ByteArrayInputStream(signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
            RSAPublicKey rsa = (RSAPublicKey) cert.getPublicKey();
            BigInteger modulus = rsa.getModulus();

            int hashCode = modulus.hashCode();

            signatureToken = "-259351875";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ref(View v) {
        // Starts a new copy of this screen and finishes the current one, which clears every input
        // and field.
        Intent ii = new Intent(DMT_Add_Bene.this, DMT_Add_Bene.class);
        startActivity(ii);
        finish();
    }

    public void selectbank(View view){
        Intent in = new Intent(DMT_Add_Bene.this,BankSelectionActivity.class);
        // The chosen bank comes back through onActivityResult under REQUEST_OPERATOR.
        startActivityForResult(in,REQUEST_OPERATOR);
    }



    /**
     * The second request, started only by Send_Data on status "1". Unlike Send_Data, it sends
     * requestId as rid, uses shorter parameter names and sends no address.
     */
    public class Send_Data_Main extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... arg0) {
            String responseString = null;
            OkHttpClient client = new OkHttpClient();

            // Connect, write and read each allow up to 120 seconds before the call fails with an
            // exception.
            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {

                RequestBody reqbody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("mobile", mobile)
                        .add("token", signatureToken)
                        .add("ftoken", firebaseToken != null ? firebaseToken : "")
                        .add("bank_name", bankName)
                        .add("ifsc", ifscCode)
                        .add("acno", accountNumber)
                        .add("rid", requestId)
                        .add("name", accountHolderName)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.beneficiaryRegisterMain);
                builder.post(reqbody);

                Request request = builder.build();

                // execute blocks this background thread. The body is returned whatever the HTTP
                // status is.
                Response response1 = client1.newCall(request).execute();
                String responseBody = response1.body().string();

                return responseBody;

            } catch (Exception e) {
                if(loaderDialog.isShowing())
                    loaderDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DMT_Add_Bene.this, "Request Time Out!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            if(loaderDialog.isShowing())
                loaderDialog.dismiss();
            try {

                if (!TextUtils.isEmpty(result)) {
                    // Expects an object whose result array holds the status and msg in its first
                    // element. A missing key or an empty array throws JSONException, which is only
                    // logged.
                    JSONObject object = new JSONObject(result);
                    JSONArray jArray = object.getJSONArray("result");
                    JSONObject jsonObject = jArray.getJSONObject(0);
                    status = jsonObject.optString("status").toString();
                    message = jsonObject.optString("msg").toString();

                    // Any status other than "0" or "1" leaves the screen as it was, except that
                    // the loader has closed.
                    if(status.equals("0")){
                        Toast.makeText(DMT_Add_Bene.this,message,Toast.LENGTH_LONG).show();
                    }
                    if(status.equals("1")){
                        // On status "1", the sound plays first and then the success dialog
                        // appears.
                        if (successSound != null)
                            successSound.start();
                        benificiaryadded();
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Replaces the shared loaderDialog reference. Send_Data's loader has already been
            // dismissed in its onPostExecute before this task starts.
            AlertDialog.Builder mbuider = new AlertDialog.Builder(DMT_Add_Bene.this);
            View myview = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            mbuider.setView(myview);

            loaderDialog = mbuider.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);

        }
    }

    /**
     * The first request. It posts the beneficiary with the address to URLS.addPayee, and only
     * status "1" leads to Send_Data_Main.
     */
    public class Send_Data extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... arg0) {
            String responseString = null;
            OkHttpClient client = new OkHttpClient();

            OkHttpClient client1 = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {

                // The parameter names here differ from Send_Data_Main's, such as user_id against
                // uid and ifsc_code against ifsc.
                RequestBody reqbody = new FormBody.Builder()
                        .add("user_id", userId)
                        .add("mobile_no", mobile)
                        .add("token", signatureToken)
                        .add("ftoken", firebaseToken != null ? firebaseToken : "")
                        .add("bank_name", bankName)
                        .add("ifsc_code", ifscCode)
                        .add("account_no", accountNumber)
                        .add("name", accountHolderName)
                        .add("address", address)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.addPayee);
                builder.post(reqbody);

                Request request = builder.build();

                Response response1 = client1.newCall(request).execute();
                String responseBody = response1.body().string();

                return responseBody;

            } catch (Exception e) {
                e.printStackTrace();
                if(loaderDialog.isShowing())
                    loaderDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DMT_Add_Bene.this, "Request Time Out!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return responseString;
        }

        @Override
        public void onPostExecute(String result) {
            if(loaderDialog.isShowing())
                loaderDialog.dismiss();
            try {

                // A null result from a failed call skips everything, and the timeout toast was
                // already shown in doInBackground.
                if (!TextUtils.isEmpty(result)) {
                    JSONObject object = new JSONObject(result);
                    JSONArray jArray = object.getJSONArray("result");
                    JSONObject jsonObject = jArray.getJSONObject(0);
                    status = jsonObject.optString("status").toString();
                    message = jsonObject.optString("msg").toString();

                    if(status.equals("0")){
                        Toast.makeText(DMT_Add_Bene.this,message,Toast.LENGTH_LONG).show();
                    }
                    if(status.equals("1")){
                        // Starts the second request only after this one succeeds. Its onPreExecute
                        // shows a new loader in place of the one dismissed above.
                        new Send_Data_Main().execute();
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            AlertDialog.Builder mbuider = new AlertDialog.Builder(DMT_Add_Bene.this);
            View myview = getLayoutInflater().inflate(R.layout.sp_custome_dialog_loader, null);
            mbuider.setView(myview);

            loaderDialog = mbuider.create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);

        }
    }
}
