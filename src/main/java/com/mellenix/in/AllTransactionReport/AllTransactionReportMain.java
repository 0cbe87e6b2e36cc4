package com.mellenix.in.AllTransactionReport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mellenix.in.InternetGone;
import com.mellenix.in.MainActivity;
import com.mellenix.in.R;
import com.mellenix.in.SessionManager;
import com.mellenix.in.URLS;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every transaction of the "fdate".."tdate" range. Reloads on every resume and on ref();
 * the search box filters the loaded rows.
 */
public class AllTransactionReportMain extends Activity {

    public ListView listView;
    public TextView noDataView;
    public EditText searchInput;
    public CoordinatorLayout coordinatorLayout;
    public AllTransactionReportAdapter adapter;
    public AlertDialog loaderDialog;
    public String userId, fcmToken, token, fromDate, toDate;
    public boolean internetConnected = true;

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = MainActivity.getConnectivityStatus(context) != MainActivity.TYPE_NOT_CONNECTED;
            if (connected == internetConnected) return;
            internetConnected = connected;
            Snackbar snackbar = Snackbar.make(coordinatorLayout, connected ? "Internet Connected" : "Lost Internet Connection", Snackbar.LENGTH_SHORT);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.show();
            if (!connected) {
                if (loaderDialog != null && loaderDialog.isShowing()) loaderDialog.dismiss();
                startActivity(new Intent(AllTransactionReportMain.this, InternetGone.class));
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_transaction_report);
        noDataView = findViewById(R.id.nodata);
        listView = findViewById(R.id.recycle);
        searchInput = findViewById(R.id.inputSearch);
        coordinatorLayout = findViewById(R.id.coordinatorlayout);
        userId = new SessionManager(this).getUserDetails().get("eid");
        fromDate = getIntent().getStringExtra("fdate");
        toDate = getIntent().getStringExtra("tdate");
        token = "-1587173893";
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) adapter.filter(s.toString().toLowerCase(Locale.getDefault()));
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, filter);
        new webcall().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    public void bk(View view) {
        finish();
    }

    public void ref(View view) {
        new webcall().execute();
    }

    public class webcall extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            loaderDialog = new AlertDialog.Builder(AllTransactionReportMain.this)
                    .setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null)).create();
            loaderDialog.show();
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {
                FormBody body = new FormBody.Builder()
                        .add("uid", userId)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("token", token)
                        .add("fdate", fromDate)
                        .add("tdate", toDate)
                        .build();
                Response response = client.newCall(new Request.Builder().url(URLS.ClickAllTransactionReport).post(body).build()).execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AllTransactionReportMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {
            if (loaderDialog.isShowing()) loaderDialog.dismiss();
            if (TextUtils.isEmpty(s)) return;
            try {
                JSONObject result = new JSONObject(s).getJSONArray("result").getJSONObject(0);
                String status = result.getString("status");
                JSONArray data = result.getJSONObject("details").getJSONArray("data");
                if (!status.equals("1")) {
                    Toast.makeText(AllTransactionReportMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<AllTransactionReportModel> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject o = data.getJSONObject(i);
                    AllTransactionReportModel m = new AllTransactionReportModel();
                    m.setTimestamp(o.getString("timestamp"));
                    m.setUsername(o.getString("username"));
                    m.setReqid(o.getString("reqid"));
                    m.setProvidername(o.getString("providername"));
                    m.setMn(o.getString("mn"));
                    m.setAmt(o.getString("amt"));
                    m.setYourcost(o.getString("yourcost"));
                    m.setBalance(o.getString("balance"));
                    m.setTxnstatus(o.getString("txnstatus"));
                    m.setOptxn(o.getString("optxn"));
                    m.setApirefid(o.getString("apirefid"));
                    m.setIpayid(o.getString("ipayid"));
                    list.add(m);
                }
                adapter = new AllTransactionReportAdapter(AllTransactionReportMain.this, R.layout.all_transaction_report_adapter, list);
                listView.setAdapter(adapter);
                listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                noDataView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }
}
