/*
 * Runs the money-transfer screen for one beneficiary. onCreate fills the form from the launching
 * intent and from Dmt_Number_Check, then Amt fetches and shows the wallet balance. sendmoney
 * checks the mode, amount, limit and balance, resets the result lists and opens a confirmation
 * dialog; its OK button calls ghanmain, which splits the amount into 5000 chunks posted by
 * Send_Data_Money. Each parsed response adds to shared lists and counters, and once the expected
 * count is reached any leftover is sent through RemainingAmtSend and Send_Data_Money_Remaining,
 * after which the lists go to Dmt_SendMoney_Status. A connectivity receiver, active between
 * onResume and onPause, moves the user to InternetGone when the connection drops.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sends a money transfer to one beneficiary, split into requests of at most 5000 each.
 * It then opens Dmt_SendMoney_Status with one list entry per request.
 */
public class Dmt_Send_Money extends Activity {
    /**
     * Only paymentMode has an initializer here. Its "NA" means no mode has been picked yet, and
     * sendmoney checks for it. The other strings start null until onCreate, Amt or a send response
     * fills them.
     */
    public String maintenance,balance,status,message,userId,signatureToken,firebaseToken,remitLimit,mobileNumber,remitterId,beneId,beneName,beneAccountNo,beneIfsc,beneBankName,paymentMode="NA";
    public EditText mobileInput,beneNameInput,accountInput,amountInput;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Starts true, so the first "connected" broadcast shows nothing. Only a change between
     * connected and lost shows the snackbar.
     */
    public boolean internetConnected = true;
    public Snackbar snackbar;
    public SessionManager sessionManager;
    public TextView limitView,impsView, neftView,balanceView,bankView;
    public ProgressDialog progressDialog;
    /**
     * Static, so acnofunc can read the beneficiary account number set in onCreate without an
     * instance. It keeps the last value after this screen finishes.
     */
    public static String acno;
    /********** for amt send Received Response *************/
    public String responseAmount,responseCharges,responseTransId,amountText;
    /********** for sending the amount in chunks and collecting the results *************/
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * requestCount counts requests started. expectedCount is how many Send_Data_Money responses to
     * wait for before deciding what comes next. completedCount counts parsed responses with status
     * "0" or "1". sendInProgress is 1 from a send task's onPreExecute until a Send_Data_Money
     * response clears it.
     */
    public int amount,remainingAmount,chunkCount,loopIndex,chunkAmount,requestCount=0,expectedCount,completedCount=0,sendInProgress=0;
    /**
     * amountList gets each chunk when its request starts. The charges, message and transaction-id
     * lists each get one entry per parsed response with status "0" or "1". sendmoney clears all
     * four, and they travel to the status screen as Serializable extras.
     */
    public ArrayList amountList = new ArrayList();
    public ArrayList chargesList = new ArrayList();
    public ArrayList messageList = new ArrayList();
    public ArrayList transIdList = new ArrayList();
    /**
     * Thousands-separated form of amountText, shown only in the confirmation dialog.
     */
    public String displayAmount;

    public static Snackbar getSnackbar(Dmt_Send_Money dmtsendmoney) {
        return  dmtsendmoney.snackbar;
    }

    /**
     * The receiver and the snackbar action are anonymous classes. These static helpers take the
     * activity as an argument to reach its snackbar and setSnackbarMessage.
     */
    public static void refreshSnackbarMessage(Dmt_Send_Money dmtsendmoney, String status, boolean isConnected) {
        dmtsendmoney.setSnackbarMessage(status,isConnected);
    }

    public static String acnofunc() {

        return acno;
    }

    /**
     * Any active network counts as connected, other types than mobile as Wi-Fi. None at all gives
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            // Any other active network type, such as ethernet, falls through to TYPE_WIFI. It
            // therefore still reads as connected.
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        // getConnectivityStatus only returns 0, 1 or 2, so one of the three branches always
        // replaces this null.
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
        // Wi-Fi state changes and general connectivity changes both reach onReceive, so one drop
        // can call setSnackbarMessage several times. internetConnected keeps the later calls from
        // repeating the jump to InternetGone.
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String status = getConnectivityStatusString(context);
            // A receiver registered this way runs onReceive on the main thread. That lets the
            // snackbar and the activity switch touch views directly.
            Dmt_Send_Money.refreshSnackbarMessage(Dmt_Send_Money.this, status,false);
        }
    };


    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus="";
        // Only the two connected strings from getConnectivityStatusString count as online. "Not
        // connected to Internet" falls to the lost text.
        if(status.equalsIgnoreCase("Wifi enabled")||status.equalsIgnoreCase("Mobile data enabled")){
            internetStatus="Internet Connected";
        }else {
            internetStatus="Lost Internet Connection";
        }
        // A new snackbar is built on each broadcast and stored in the field. The action listener
        // then dismisses it through getSnackbar.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dmt_Send_Money.getSnackbar(Dmt_Send_Money.this).dismiss();
                    }
                });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if(internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

            // Acts only on the transition from connected to lost, so repeated loss broadcasts do
            // nothing more.
            if(internetConnected){
                snackbar.show();
                internetConnected = false;
                // Amt creates progressDialog in onCreate, before onResume registers this receiver.
                // The field therefore holds a dialog by the time this check runs.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Finishing here leaves the screen even if transfer tasks started by ghanmain are
                // still running.
                startActivity(new Intent(Dmt_Send_Money.this, InternetGone.class));
                finish();
            }
        }
        else {
            // Shows "Internet Connected" only when coming back from a lost state.
            if(!internetConnected) {
                internetConnected = true;
                snackbar.show();
            }
        }

    }
    /********************* PaymentMode popup****************************/
    public void ModeListPopup()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Dmt_Send_Money.this);
        final View rcvPmode = getLayoutInflater().inflate(R.layout.activity_pmode_dmt,null);
        dialogBuilder.setView(rcvPmode);

        impsView = rcvPmode.findViewById(R.id.imps);
        neftView = rcvPmode.findViewById(R.id.neft);

        final AlertDialog alertDialog = dialogBuilder.create();
        this.impsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // bankView shows the option's visible text. The value kept in paymentMode, which
                // is later posted as routingType, is the fixed code set on the next line instead.
                paymentMode = impsView.getText().toString();
                bankView.setText(paymentMode);
                paymentMode = "IMPS";
                alertDialog.dismiss();
            }
        });

        this.neftView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same pattern as IMPS: the NEFT label is displayed, then replaced in paymentMode
                // by the fixed "NEFT" code.
                paymentMode = neftView.getText().toString();
                bankView.setText(paymentMode);
                paymentMode = "NEFT";
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setCancelable(true);
    }


    /**********get the User Balance*******/
    public class Amt extends AsyncTask<String, String, String>
    {
        /**
         * Private constructor. Amt is only created inside this activity, from onCreate and from
         * ref.
         */
        private Amt() {}
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Each run builds a new non-cancelable dialog and stores it in the shared field. The
            // send tasks, the connectivity handler and ghanmain also dismiss or replace that
            // field.
            progressDialog = new ProgressDialog(Dmt_Send_Money.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }
        @Override
        public String doInBackground(final String... strings)
        {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try
            {
                // A null firebaseToken is posted as an empty string. userId and signatureToken are
                // added as they are.
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", signatureToken);
                RequestBody formBody = formBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getBal);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                // The whole body is returned as text, and parsing happens on the main thread in
                // onPostExecute.
                String resStr = response.body().string();
                return resStr;
            }
            catch (Exception e)
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dmt_Send_Money.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A null return still reaches onPostExecute. There new JSONObject(null) throws and is
            // caught, so status, message, balance and maintenance keep their earlier values.
            return null;
        }
        @Override
        public void onPostExecute(String s)
        {
            super.onPostExecute(s);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // The reply is read as {"result":[{...}]}, and only the first element is used.
                // Missing keys come back from optString as empty strings.
                JSONArray jsonArray = jsonObject.optJSONArray("result");
                JSONObject resultJsonObject = jsonArray.getJSONObject(0);
                status = resultJsonObject.optString("status").toString();
                message = resultJsonObject.optString("msg").toString();
                balance = resultJsonObject.optString("balance").toString();
                maintenance = resultJsonObject.optString("maintenance").toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                // On API 24 and up the balance is regrouped with at most two decimals, e.g.
                // "12345.5" becomes "12,345.5". Below that the raw string is shown. sendmoney
                // strips the commas again before comparing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DecimalFormat formatter = new DecimalFormat("#,##0.##");
                    double d = Double.parseDouble(balance);
                    balance = formatter.format(d);
                }
                balanceView.setText("₹" + balance);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A status of "0" from the balance call is handled as an expired session. The
            // "MainData" preferences are wiped and Login opens in a new, cleared task.
            if("0".equals(status)) {
                SharedPreferences sp = getSharedPreferences("MainData", 0);
                SharedPreferences.Editor spe = sp.edit();
                spe.clear();
                spe.commit();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Toast.makeText(Dmt_Send_Money.this, "Session Expire,Kindly Login", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /** Send Amount For Remaining Request **/

    public class Send_Data_Money_Remaining extends AsyncTask<String, Void, String>
    {

        @Override
        public void onPreExecute()
        {
            // AsyncTask runs onPreExecute inside execute() on the calling thread, so the flag is
            // set before execute returns. It is not cleared in this task, because its response
            // always closes the screen.
            sendInProgress = 1;
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... f_url)
        {
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try
            {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", signatureToken)
                        .add("mobile_number", mobileNumber)
                        .add("bene_id", beneId)
                        .add("rid", remitterId)
                        .add("amount",String.valueOf(chunkAmount))
                        .add("routingType", paymentMode)
                        .add("benAccNo", beneAccountNo)
                        .add("benIFSC", beneIfsc)
                        .add("ben_Name", beneName)
                        .add("bankname", beneBankName)
                        .add("RemitLimitAvailable",remitLimit);
                RequestBody formBody = formBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickDmtSendMoney);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();


                String resStr = response.body().string();
                return resStr;
            }
            catch (Exception e)
            {
                // Runs on the background thread. The redirect to MainActivity is posted to the UI
                // thread, and the null return that follows is then ignored by onPostExecute.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dmt_Send_Money.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                        Intent intentOut = new Intent(Dmt_Send_Money.this,MainActivity.class);
                        startActivity(intentOut);
                        finish();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(String file_url)
        {
            try
            {
                // A null or empty body, as returned after a network failure, does nothing here,
                // because the failure path has already redirected.
                if(!TextUtils.isEmpty(file_url))
                {
                    JSONObject responsearr = new JSONObject(file_url);
                    JSONArray resultarr = responsearr.getJSONArray("result");

                    JSONObject jsonObject = resultarr.getJSONObject(0);
                    status = jsonObject.optString("status").toString();
                    message = jsonObject.optString("msg").toString();
                    // A failed leftover still adds one entry to each result list, with "NILL" for
                    // charges and transaction id, so the status screen can show its message.
                    if (status.equals("0"))
                    {

                        Toast.makeText(Dmt_Send_Money.this, message,Toast.LENGTH_SHORT).show();
                        chargesList.add("NILL");
                        messageList.add(message);
                        transIdList.add("NILL");
                    }
                    if (status.equals("1"))
                    {

                        Toast.makeText(Dmt_Send_Money.this, message,Toast.LENGTH_SHORT).show();
                        responseAmount = jsonObject.optString("amount").toString();
                        responseCharges = jsonObject.optString("charges").toString();
                        responseTransId = jsonObject.optString("transId").toString();
                        chargesList.add(responseCharges);
                        messageList.add(message);
                        transIdList.add(responseTransId);
                    }
                    // As the last request of a transfer, its parsed response always opens the
                    // status screen, whatever its status. completedCount is not checked first.
                    amountInput.setText("");
                    Intent intent = new Intent(Dmt_Send_Money.this,Dmt_SendMoney_Status.class);
                    intent.putExtra("tamt_list", amountList);
                    intent.putExtra("camt_list", chargesList);
                    intent.putExtra("tmsg_list", messageList);
                    intent.putExtra("tid_list",transIdList);
                    startActivity(intent);
                    finish();
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /** Send the amount still left over as one last request **/
    public void RemainingAmtSend() {
        try {

            // Sends whatever is left in a single request and counts it as one more expected
            // response. For example, 2000 left becomes one 2000 chunk, and remainingAmount drops to 0.
            if (remainingAmount > 0) {
                chunkAmount = remainingAmount;
                amountList.add(chunkAmount);
                requestCount = requestCount + 1;
                expectedCount = expectedCount + 1;
                remainingAmount = remainingAmount - chunkAmount;
                //send data

                    new Send_Data_Money_Remaining().execute();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /** Send one amount chunk **/

    public class Send_Data_Money extends AsyncTask<String, Void, String>
    {

        @Override
        public void onPreExecute()
        {
            // Set during execute(), before the next pass of ghanmain's loop. That is what keeps
            // the loop's leftover branch from firing once a full chunk has started.
            sendInProgress = 1;
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... f_url)
        {
            // Each task builds its own client with 120-second connect, write and read timeouts.
            // Slow transfer calls wait that long before the failure path runs.
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try
            {
                FormBody.Builder formBuilder = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("token", signatureToken)
                        .add("mobile_number", mobileNumber)
                        .add("bene_id", beneId)
                        .add("rid", remitterId)
                        .add("amount",String.valueOf(chunkAmount))
                        .add("routingType", paymentMode)
                        .add("benAccNo", beneAccountNo)
                        .add("benIFSC", beneIfsc)
                        .add("ben_Name", beneName)
                        .add("bankname", beneBankName)
                        .add("RemitLimitAvailable",remitLimit);
                RequestBody formBody = formBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.clickDmtSendMoney);
                builder.post(formBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                String resStr = response.body().string();
                return resStr;
            }
            catch (Exception e)
            {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Dmt_Send_Money.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                        Intent intentOut = new Intent(Dmt_Send_Money.this,MainActivity.class);
                        startActivity(intentOut);
                        finish();
                    }
                });
            }
            return null;
        }
        @Override
        public void onPostExecute(String file_url)
        {
            try
            {
                // An empty body means doInBackground failed and has already sent the user to
                // MainActivity.
                if(!TextUtils.isEmpty(file_url))
                {
                    JSONObject responsearr = new JSONObject(file_url);
                    JSONArray resultarr = responsearr.getJSONArray("result");

                    JSONObject jsonObject = resultarr.getJSONObject(0);
                    status = jsonObject.optString("status").toString();
                    message = jsonObject.optString("msg").toString();
                    if (status.equals("0"))
                    {

                        // A failed chunk counts as completed and records "NILL" placeholders. A
                        // response with any other status adds no list entries and is not counted.
                        completedCount = completedCount + 1;
                        Toast.makeText(Dmt_Send_Money.this, message,Toast.LENGTH_SHORT).show();
                        chargesList.add("NILL");
                        messageList.add(message);
                        transIdList.add("NILL");

                    }
                    if (status.equals("1"))
                    {
                        // Successful chunks record the server's charges and transId.
                        // responseAmount is stored in the field but not added to any list, because
                        // amountList was filled when the request started.
                        completedCount = completedCount + 1;
                        Toast.makeText(Dmt_Send_Money.this, message,Toast.LENGTH_SHORT).show();
                        responseAmount = jsonObject.optString("amount").toString();
                        responseCharges = jsonObject.optString("charges").toString();
                        responseTransId = jsonObject.optString("transId").toString();
                        chargesList.add(responseCharges);
                        messageList.add(message);
                        transIdList.add(responseTransId);
                    }
                    // Cleared after every parsed response. By then ghanmain's loop has ended, so
                    // the flag only matters for sends started later.
                    sendInProgress =0;
                    // For example, with an amount of 12000, expectedCount is 2. After both 5000
                    // responses arrive, the 2000 left over is sent by RemainingAmtSend.
                    if(completedCount == expectedCount){
                        if(remainingAmount != 0){
                            RemainingAmtSend();
                        }else {
                            // Nothing is left, so the result lists are handed to the status screen
                            // and this screen closes.
                            amountInput.setText("");
                            Intent intent = new Intent(Dmt_Send_Money.this,Dmt_SendMoney_Status.class);
                            intent.putExtra("tamt_list", amountList);
                            intent.putExtra("camt_list", chargesList);
                            intent.putExtra("tmsg_list", messageList);
                            intent.putExtra("tid_list",transIdList);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the confirmation dialog. Starts one Send_Data_Money per full 5000, and the
     * leftover below 5000 is sent later.
     */
    public void ghanmain() {
        // Stays up for the whole transfer until the status screen, a redirect or the connectivity
        // handler ends this screen.
        progressDialog = new ProgressDialog(Dmt_Send_Money.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Exactly 5000 is sent as a single request with one expected response.
        if(amount == 5000){
            // remainingAmount is not set on this path. The completion check in Send_Data_Money
            // therefore compares against the value it already holds, 0 for a fresh screen, and
            // goes straight to the status screen.
            chunkAmount=5000;
            requestCount=1;
            expectedCount=1;
            amountList.add(chunkAmount);
            new Send_Data_Money().execute();
        }
        else {
            // chunkCount = amount / 5000 in integer division, so 12000 gives 2 full chunks and 2000
            // left over.
            remainingAmount = amount;
            chunkCount = amount / 5000;
            expectedCount = chunkCount;
            // The loop runs chunkCount + 1 times, so that one extra pass can see the leftover.
            // With 15000, the fourth pass finds 0 left and does nothing.
            for (loopIndex = 0; loopIndex <= chunkCount; loopIndex++) {
                // Each full chunk starts its own Send_Data_Money. For 12000, passes 0 and 1 each
                // send 5000 and leave 7000, then 2000.
                if (remainingAmount >= 5000) {
                    requestCount = requestCount + 1;
                    chunkAmount = 5000;
                    remainingAmount = remainingAmount - chunkAmount;
                    amountList.add(chunkAmount);
                    new Send_Data_Money().execute();

                }else if ((remainingAmount > 0) &&(sendInProgress == 0)) {
                    chunkAmount = remainingAmount;
                    requestCount = requestCount + 1;
                    expectedCount = expectedCount +1;
                    remainingAmount = remainingAmount - chunkAmount;
                    amountList.add(chunkAmount);
                    //send data
                    new Send_Data_Money().execute();
                }
            }

        }
    }

    /********************* amount Confirmation alert box****************************/
    public void confrimationdlg() {
        try {
            androidx.appcompat.app.AlertDialog.Builder alp = new androidx.appcompat.app.AlertDialog.Builder(Dmt_Send_Money.this);
            final androidx.appcompat.app.AlertDialog alertDialog;
            LayoutInflater inflater = LayoutInflater.from(Dmt_Send_Money.this);
            final View Viewlayout = inflater.inflate(R.layout.dmt_confirmation, null);
            alp.setView(Viewlayout);
            alertDialog = alp.create();
            Button btnok = Viewlayout.findViewById(R.id.buttonOk);
            TextView confirmamount = Viewlayout.findViewById(R.id.txtconfirmamt);
            TextView btncancel = Viewlayout.findViewById(R.id.txtcancel);
            /**********Conver to Format and set in txt box********/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Grouping without decimals, so "12000" is shown as "12,000". Below API 24 the
                // typed text is shown unchanged.
                DecimalFormat formatter = new DecimalFormat("#,###");
                // sendmoney has already parsed amountText as both a double and an int before
                // opening this dialog.
                double d = Double.parseDouble(amountText);
                displayAmount = formatter.format(d);
            }else {
                displayAmount = amountText;
            }
            confirmamount.setText("₹"+ displayAmount);
            btnok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Only this button starts the real requests. Cancel just closes the dialog,
                    // leaving the cleared lists and nothing sent.
                    ghanmain();
                }
            });

            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alp.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void bk(View view)
    {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_send_money);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        sessionManager = new SessionManager(this);
        // The user id comes from the session map under "eid" and is posted as "uid" in every
        // request.
        userId = (String) sessionManager.getUserDetails().get("eid");
        balanceView = (TextView)findViewById(R.id.wbal);
        limitView = findViewById(R.id.lmt);
        bankView = (TextView) findViewById(R.id.input_bank);
        mobileInput = (EditText) findViewById(R.id.input_mob);
        beneNameInput = (EditText) findViewById(R.id.input_benenm);
        accountInput = (EditText) findViewById(R.id.input_acno);
        amountInput = (EditText) findViewById(R.id.input_amt);

            try {
                // The beneficiary fields come from the launching intent's extras. Mobile number,
                // remitter id and limit come from static getters on Dmt_Number_Check. An exception
                // skips the rest of this block and leaves the later fields null.
                firebaseToken = FirebaseInstanceId.getInstance().getToken();
                Intent intent = getIntent();
                beneId = intent.getStringExtra("benid");
                beneIfsc = intent.getStringExtra("benifsc");
                beneName = intent.getStringExtra("beniname");
                beneBankName = intent.getStringExtra("benebank");
                beneAccountNo = intent.getStringExtra("benac");
                mobileNumber = Dmt_Number_Check.funcmob();
                remitterId = Dmt_Number_Check.funcsid();
                remitLimit = Dmt_Number_Check.funclimit();
                limitView.setText("Available Limit:- ₹ " + remitLimit);
                mobileInput.setText(mobileNumber);
                beneNameInput.setText(beneName);
                accountInput.setText(beneAccountNo);
                acno = beneAccountNo;
                acnofunc();

            } catch (Exception e) {
                e.printStackTrace();
            }


        try {
            // If any step before the assignment below throws, the catch skips it and
            // signatureToken stays null.
            PackageManager pm = this.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(stream);
            RSAPublicKey publicKey = (RSAPublicKey) ((X509Certificate) certificate).getPublicKey();
            publicKey.getModulus().hashCode();
            // the token sent to the server is fixed; the computed hash is not used
            signatureToken = "YOUR_SIGNATURE_TOKEN";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The balance is loaded on every creation, and ref reloads it when asked. sendmoney
        // compares against the last loaded value.
        new Amt().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while this
        // screen is in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here rather than in onCreate matches the unregister in onPause, so each
        // resume adds exactly one registration.
        registerInternetCheckReceiver();
    }
    public void ref(View view){
        // Manual refresh: runs a new Amt, which shows its own dialog and updates balanceView and
        // balance.
        new Amt().execute();
    }

    /******************* for payment mode*****************/
    public void selectmode(View v){
        ModeListPopup();
    }

    /******************* Final Send Amount****************/
    public void sendmoney(View v) {

        Toast toast;
            try {
                // Checks run in order: mode, empty amount, minimum, remit limit, then balance. The
                // first failing check picks the toast shown at the end.
                amountText = amountInput.getText().toString();

                // All three values are parsed before any check. An empty or non-numeric amount, or
                // a null or unparsable limit or balance, throws here and shows "Amount or Mode
                // Required" from the outer catch.
                double sendAmt = Double.parseDouble(amountText);
                double limit = Double.parseDouble(remitLimit);
                // Amt's formatting may have added grouping commas, e.g. "12,345.5", which are
                // removed so parsing gives 12345.5.
                double power = Double.parseDouble(balance.replace(",", ""));


                if (paymentMode.equals("NA")) {
                    toast = Toast.makeText(Dmt_Send_Money.this, "Kindly Select Payment Mode",
                            Toast.LENGTH_SHORT);
                } else if ((amountText.equals("NA")) || (amountText.isEmpty()) || (amountText.equals(null)) || (amountText.equals("null")) || (amountText.equals(""))) {
                    toast = Toast.makeText(Dmt_Send_Money.this, "Amount Required",
                            Toast.LENGTH_SHORT);
                } else if (sendAmt < 100){
                    toast = Toast.makeText(Dmt_Send_Money.this, "Amount Should be Greater than 100",
                            Toast.LENGTH_SHORT);
                }
                else if (sendAmt > limit) {
                    toast = Toast.makeText(Dmt_Send_Money.this, "amount should be less than available limit",
                            Toast.LENGTH_SHORT);
                }
                else if (sendAmt > power) {
                    toast = Toast.makeText(Dmt_Send_Money.this, "Low Balance",
                            Toast.LENGTH_SHORT);
                } else {
                    try{
                        // Results of any earlier attempt are dropped before a new transfer, along
                        // with requestCount.
                        amountList.clear();
                        chargesList.clear();
                        messageList.clear();
                        transIdList.clear();
                        requestCount=0;
                        // Integer.parseInt rejects decimals that parseDouble accepted. "150.5"
                        // passes every check above but throws here and shows "Enter Amount".
                        amount = Integer.parseInt(amountText);
                        try {
                            InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                            // getCurrentFocus can return null when nothing has focus. The
                            // exception that follows is swallowed and the flow continues.
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        } catch (Exception e) {
                            // keyboard could not be hidden; continue anyway
                        }
                        confrimationdlg();
                        // Returns so no toast is shown. The transfer continues from the
                        // confirmation dialog's OK button.
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                        toast = Toast.makeText(Dmt_Send_Money.this, "Enter Amount",
                                Toast.LENGTH_SHORT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(Dmt_Send_Money.this, "Amount or Mode Required",
                        Toast.LENGTH_SHORT).show();
                return;
            }

        try{
            // Every branch above that does not return assigns toast, so this shows the message for
            // the first check that failed.
            toast.show();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(Dmt_Send_Money.this, "Amount or Mode Required",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
