/*
 * Shows the signed-in user's money-transfer beneficiaries, fetched from a server, with a search
 * box and a watch on network state. onCreate reads the user id and mobile number from the session,
 * gets the Firebase token, sets the request token, wires the search box to the adapter's filter
 * and starts webcall. webcall posts those values as a form, parses the JSON reply into
 * BeneListMainModel rows and hands them to BeneficiaryListMainAdapter, whose row taps call back
 * into the dialog methods here. A broadcast receiver registered in onResume and removed in onPause
 * reports network changes, and losing the network closes this screen and opens InternetGone.
 */
package com.mellenix.in.SpotMoney.BeneListMain;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mellenix.in.R;
import com.mellenix.in.SpotMoney.DMT_Add_Bene;
import com.mellenix.in.BeneListMain.BeneListMainModel;
import com.mellenix.in.InternetGone;
import com.mellenix.in.SpotMoney.MainActivity;
import com.mellenix.in.SpotMoney.SessionManagerSpotMoneyC;
import com.mellenix.in.SpotMoney.URLS;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeneficiaryListMain extends Activity {
    /**
     * Return codes of getConnectivityStatus, compared against in getConnectivityStatusString; they
     * are this class's own values, not the ConnectivityManager constants.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public ListView listView;
    public BeneficiaryListMainAdapter adapter;
    public AlertDialog loadingDialog;
    /**
     * Rows of the last successful load; the same list object becomes the adapter's backing list,
     * so the adapter's filter rewrites it in place.
     */
    public ArrayList<BeneListMainModel> beneList;
    public TextView noDataText;
    public EditText searchInput;

    /*Session Manager*/
    public SessionManagerSpotMoneyC session;
    /**
     * Request fields for webcall: userEid and mobile come from the session map, token and fcmToken
     * are set in onCreate; all four must be set before webcall runs.
     */
    public String userEid;
    public String mobile;
    public String token;
    public String code;
    /**
     * Scratch fields for the JSON row currently being parsed in onPostExecute; each is overwritten
     * on every loop pass.
     */
    public String beneStatus;
    public String beneName;
    public String accountNo;
    public String bankName;
    public String ifscCode;
    public String createdAt;
    public String fcmToken;

    public CoordinatorLayout coordinatorLayout;
    public Snackbar snackbar;
    /**
     * Starts true so the first lost-network report acts; setSnackbarMessage flips it so each
     * transition shows the Snackbar only once.
     */
    public boolean internetConnected = true;


    /**
     * Click handler bound from the layout; closes the screen just as the back button does.
     */
    public void bk(View v) {

        finish();

    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sp_bene_list_main);

        noDataText = (TextView) findViewById(R.id.nodata);
        listView = (ListView) findViewById(R.id.recycle);
        TextView title = (TextView) findViewById(R.id.text);
        searchInput = (EditText)findViewById(R.id.inputSearch);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);


        // getUserDetails returns a map keyed by short names; "eid" and "mob" are the only keys
        // read here.
        session = new SessionManagerSpotMoneyC(BeneficiaryListMain.this);
        HashMap<String, String> ser = session.getUserDetails();
        userEid = ser.get("eid");

        // A null Firebase token becomes an empty string so the form field can still be built;
        // mobile is read inside this block as well.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            if (fcmToken == null) {
                fcmToken = "";
            }
            mobile = ser.get("mob");
        }catch (Exception e){
            e.printStackTrace();
        }
        try
        {
            // Reads the signing certificate of the installed package and takes its RSA key; any
            // failure here is only logged, and token is then left null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);
            Signature signatures[] = packageInfo.signatures;

            byte[] certificate = signatures[0].toByteArray();

            InputStream input = new ByteArrayInputStream(certificate);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(input);

            RSAPublicKey publicKey = (RSAPublicKey) x509Certificate.getPublicKey();

            int  HASH_CODE = publicKey.getModulus().hashCode();
            token = "YOUR_APP_TOKEN";


        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }

        // Filtering runs on every keystroke; before the first load finishes the adapter is still
        // null, and the resulting exception is caught and logged.
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    adapter.filter(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Runs onPreExecute right away on this thread, so loadingDialog is set before onResume
        // registers the receiver that reads it.
        new webcall().execute();

    }

    /**
     * Starts the add-beneficiary screen without finishing this one; the list is not reloaded on
     * return unless ref is tapped.
     */
    public void addbene(View view){
        Intent intent=new Intent(BeneficiaryListMain.this, DMT_Add_Bene.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver only runs while the screen is
        // in the foreground.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }



    // update Internet status
    public static int getConnectivityStatus(Context context) {
        // getActiveNetworkInfo is null with no default network. Other network types (such as
        // ethernet) map to TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) 	context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Example: a Wi-Fi network gives 1, mobile data gives 2, and no network gives 0.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if 	(null != activeNetwork) {

            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
            return TYPE_WIFI;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Maps the code to the exact strings that setSnackbarMessage compares against; an unknown code
     * would give null.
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
     * Each connectivity broadcast is turned into a status string and handed on; showBar is passed
     * but never read.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String status = getConnectivityStatusString(context);
            setSnackbarMessage(status,false);
        }
    };
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both Wi-Fi state changes and general connectivity changes wake the same receiver.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    // Showing the status in Snackbar
    private void setSnackbarMessage(String status,boolean showBar) {
        // Only the two "enabled" strings count as connected; anything else, including "Not
        // connected to Internet", counts as lost.
        String internetStatus = "";
        if(status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled") ){
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }

        // The action has an empty label; clicking it dismisses the current Snackbar through
        // getSnackbar.
        snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_LONG).setAction("", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                getSnackbar().dismiss();

            }
        });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        // Looks up the Snackbar's message view by id to recolour it white to match the action
        // text.
        TextView textView = (TextView) sbView.findViewById(com.mellenix.in.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if(internetStatus.equalsIgnoreCase("Lost Internet Connection")){
            // Showing the Snackbar
            if(internetConnected) {
                // First loss while connected: show the notice, record the state, close any loader,
                // then replace this screen with InternetGone.
                snackbar.show();
                internetConnected = false;

                if(loadingDialog.isShowing())
                    loadingDialog.dismiss();

                Intent intent=new Intent(BeneficiaryListMain.this, InternetGone.class);
                startActivity(intent);
                finish();
            }

        }else{
            // Only a change from lost back to connected shows the Snackbar; repeated connected
            // reports while already connected do nothing.
            if(!internetConnected) {
                internetConnected = true;
                // Showing the Snackbar
                snackbar.show();
            }
        }
    }

    // Getting the current Snackbar
    public Snackbar getSnackbar(){
        return snackbar;
    }



    /**
     * One request per instance; onCreate and ref each create a new one, and each run builds its
     * own loader dialog.
     */
    public class webcall extends AsyncTask<String, String, String> {
        private webcall() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            /*loader*/
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BeneficiaryListMain.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(com.mellenix.in.R.layout.sp_custome_dialog_loader, null);
            dialogBuilder.setView(dialogView);
            loadingDialog = dialogBuilder.create();
            loadingDialog.show();
            // The loader cannot be dismissed by the user; onPostExecute or setSnackbarMessage
            // closes it.
            loadingDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... params) {

            OkHttpClient httpClient = new OkHttpClient();
            // Each run builds a client that waits up to 120 seconds to connect, write and read.
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            beneList = new ArrayList();

            try {
                // Posted as form fields: user_id, ftoken, token and mobile.
                RequestBody formBody = new FormBody.Builder()
                        .add("user_id", userEid)
                        .add("ftoken",fcmToken)
                        .add("token",token)
                        .add("mobile",mobile)
                        .build();
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(URLS.beneficiaryList).post(formBody).build();
                Response response = null;
                response = httpClient.newCall(request).execute();
                // Returns the whole reply body as text, whatever the HTTP status, for
                // onPostExecute to parse.
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                // On any network or body failure the user gets a toast from the UI thread and the
                // task returns null.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BeneficiaryListMain.this, "Kindly Check Transaction Status", Toast.LENGTH_LONG).show();
                    }
                });
            }
            // A null result makes onPostExecute skip parsing, so the list keeps whatever it showed
            // before.
            return null;

        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs first so the loader closes even when the reply is empty or cannot be parsed.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (!TextUtils.isEmpty(result)) {
                JSONObject reader = null;
                try {
                    reader = new JSONObject(result);
                    code = reader.getString("code");
                    // Read before the code check, so a reply with no beneficiary_list array goes
                    // to the JSONException path even when code is not "0".
                    JSONArray transactionList = new JSONObject(result).getJSONArray("beneficiary_list");
                    // Only code "0" counts as success; any other code shows a toast and leaves the
                    // list as it was.
                    if (code.equals("0")) {
                        beneList = new ArrayList<>();
                        if (transactionList.length() > 0) {
                            for (int i = 0; i < transactionList.length(); i++) {
                                JSONObject jsonObject = transactionList.getJSONObject(i);
                                BeneListMainModel model = new BeneListMainModel();
                                // Every row must have all six keys, or getString throws and the
                                // whole reply goes to the no-data path.
                                beneStatus = jsonObject.getString("status");
                                beneName = jsonObject.getString("name");
                                accountNo = jsonObject.getString("account_no");
                                bankName = jsonObject.getString("bank_name");
                                ifscCode = jsonObject.getString("ifsc_code");
                                createdAt = jsonObject.getString("created_at");
                                // The row's status string is stored as the model's id; the adapter
                                // reads it back to pick the icon and the tap action.
                                model.setId(beneStatus);
                                model.setName(beneName);
                                model.setBank(bankName);
                                model.setAccount(accountNo);
                                model.setIfsc(ifscCode);
                                model.setLast_success_date(createdAt);
                                beneList.add(model);
                            }
                            // A new adapter is built on each successful load, taking a fresh copy
                            // of the rows for filtering.
                            adapter = new BeneficiaryListMainAdapter(BeneficiaryListMain.this, R.layout.sp_bene_list_main_adapter, beneList);
                            listView.setAdapter(adapter);
                        } else {
                            // An empty list on success hides the list, shows the no-data text and
                            // opens the blocking "No Beneficiary Found" dialog.
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                            benificiaryadded();
                        }
                    } else {
                        Toast.makeText(BeneficiaryListMain.this, "something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is shown the same way as an empty list.
                    listView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    benificiaryadded();

                }
            }
        }
    }

    /**
     * Opens a non-cancelable dialog whose only way out is OK, which opens MainActivity and
     * finishes this screen.
     */
    public void benificiaryadded() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(BeneficiaryListMain.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialog_aeps = inflater.inflate(R.layout.sp_dialog_no_bene, null);
        alertDialogBuilder.setView(dialog_aeps);

        Button btnOK = (Button) dialog_aeps.findViewById(R.id.btnok);
        TextView textView = (TextView) dialog_aeps.findViewById(R.id.textView1);
        final Dialog dialog = alertDialogBuilder.create();
        textView.setText("No Beneficiary Found");

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves this screen rather than closing the dialog, so the user never comes back
                // to the empty list.
                Intent intent = new Intent(BeneficiaryListMain.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        dialog.show();

        dialog.setCancelable(false);
    }


    /**
     * Refresh handler bound from the layout; it starts a new load with its own loader.
     */
    public void ref(View v){
        new webcall().execute();
    }


    /**
     * Called by the adapter for rows whose status is neither "1" nor "2"; same flow as
     * benificiaryadded with the pending layout and "Under Review".
     */
    public void benificiarypd() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(BeneficiaryListMain.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialog_aeps = inflater.inflate(R.layout.sp_dialog_pending_bene, null);
        alertDialogBuilder.setView(dialog_aeps);

        Button btnOK = (Button) dialog_aeps.findViewById(R.id.btnok);
        TextView textView = (TextView) dialog_aeps.findViewById(R.id.textView1);
        final Dialog dialog = alertDialogBuilder.create();
        textView.setText("Under Review");

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeneficiaryListMain.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

        dialog.show();

        dialog.setCancelable(false);
    }

    /**
     * Called by the adapter for rows with status "2"; same flow as benificiaryadded with the
     * rejected layout.
     */
    public void benificiaryrejected() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(BeneficiaryListMain.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialog_aeps = inflater.inflate(R.layout.sp_dialog_rejected_bene, null);
        alertDialogBuilder.setView(dialog_aeps);

        Button btnOK = (Button) dialog_aeps.findViewById(R.id.btnok);
        TextView textView = (TextView) dialog_aeps.findViewById(R.id.textView1);
        final Dialog dialog = alertDialogBuilder.create();
        textView.setText("Beneficiary Is Rejected");

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeneficiaryListMain.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        dialog.show();

        dialog.setCancelable(false);
    }
}
