/*
 * Shows offers that a server returns for the number and operator passed in the launching intent.
 * onCreate reads the user id from the session, the messaging token and the intent extras, sets
 * signatureHash, then starts webcall. webcall shows a loader that cannot be cancelled and posts a
 * form with OkHttp off the main thread. On return it parses the JSON into ROfferModel rows for an
 * ROfferAdapter. While the screen is resumed, a connectivity receiver feeds setSnackbarMessage,
 * which on loss of connection closes the loader and replaces this screen with InternetGone.
 */
package com.mellenix.in.ROffers;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mellenix.in.InternetGone;
import com.mellenix.in.R;
import com.mellenix.in.SessionManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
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

public class ROfferMain extends Activity {

    /**
     * Result codes of getConnectivityStatus, matched in getConnectivityStatusString.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public ListView listView;
    public TextView noDataText;
    public AlertDialog loaderDialog;
    /**
     * error and status are filled from the reply in onPostExecute. eid holds the session's "eid"
     * entry and is sent as the uid field.
     */
    public String error, status, eid;
    /**
     * Both are set in onCreate and posted as ftoken and token. A null fcmToken is sent as an empty
     * string.
     */
    public String fcmToken,signatureHash;
    public ArrayList<ROfferModel> offers;
    /**
     * price, ofrtext and logdesc hold the last row parsed. sendOp and sendNumber come from the
     * "sendop" and "sendno" intent extras.
     */
    public String price,ofrtext,logdesc,sendOp,sendNumber;
    public CoordinatorLayout coordinatorLayout;
    public ROfferAdapter adapter;
    public SessionManager session;
    public Snackbar snackbar;
    /**
     * Starts true, so the first lost-connection status acts, while a connected status does nothing
     * until a loss has been seen.
     */
    public boolean internetConnected = true;

    public static Snackbar getSnackbar(ROfferMain THAT) {
        return THAT.snackbar;
    }

    public static void updateSnackbar(ROfferMain THAT, String message, boolean internetConnected) {
        THAT.setSnackbarMessage(message, internetConnected);
    }

    /**
     * Maps the active network to TYPE_WIFI or TYPE_MOBILE, any other network type to TYPE_WIFI. No
     * active network counts as TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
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
     * Turns the code into the text that setSnackbarMessage matches. getConnectivityStatus only
     * returns the three codes tested here, so the result is never null.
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
     * Runs on each registered connectivity broadcast and turns the current network state into a
     * status string for the snackbar logic. It does not read the intent.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = ROfferMain.getConnectivityStatusString(context);
            ROfferMain.updateSnackbar(ROfferMain.this, status, false);
        }
    };

    /**
     * Called from onResume and undone in onPause, so the receiver is active only while the screen
     * is resumed. The two actions are the wifi state and connectivity change broadcasts.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    private void setSnackbarMessage(String status, boolean showBar) {
        String internetStatus = "";
        // Only the two connected strings from getConnectivityStatusString count as online.
        // Anything else, such as "Not connected to Internet", counts as lost.
        if (status.equalsIgnoreCase("Wifi enabled") || status.equalsIgnoreCase("Mobile data enabled")) {
            internetStatus = "Internet Connected";
        } else {
            internetStatus = "Lost Internet Connection";
        }
        // A new snackbar is built on each call and stored in the field, so the action listener
        // dismisses the latest one. Its action label is empty.
        snackbar = Snackbar
                .make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getSnackbar(ROfferMain.this).dismiss();
                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(Color.WHITE);

        // Changing message text color
        View sbView = snackbar.getView();
        // R.id.snackbar_text is the message view inside the Material snackbar layout.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // internetConnected makes each change act once. A loss shows the bar and leaves only if
        // the flag was true, and a return shows the bar only after a loss.
        if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {
            if (internetConnected == true) {
                snackbar.show();
                internetConnected = false;
                // The loader is closed before the activity finishes. A failure anywhere in this
                // block is printed and leaves the activity open.
                try {
                    if (this.loaderDialog.isShowing()) {
                        this.loaderDialog.dismiss();
                    }

                    // InternetGone replaces this screen, and finish removes this one from the back
                    // stack.
                    Intent deposit = new Intent(this, InternetGone.class);
                    startActivity(deposit);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            // Coming back online only resets the flag and shows the bar. The offer request is not
            // sent again.
            if (internetConnected == false) {
                internetConnected = true;
                snackbar.show();
            }

        }
    }
    /**
     * Takes a View so it can serve as a click handler; it closes the screen.
     */
    public void bk(View v) {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roffer_main);
        noDataText = (TextView) findViewById(R.id.nodata);
        listView = (ListView) findViewById(R.id.recycle);

        TextView text = (TextView)findViewById(R.id.text);
        EditText etSearch = (EditText)findViewById(R.id.inputSearch);
        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorlayout);

        session = new SessionManager(this);


        // getUserDetails supplies the "eid" entry sent as uid in the request.
        HashMap<String, String> user = session.getUserDetails();
        eid = user.get("eid");
        // A failure here is printed and leaves the fields after the failing call null.
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            sendOp = getIntent().getStringExtra("sendop");
            sendNumber = getIntent().getStringExtra("sendno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reads the first signing certificate of the installed package and casts its public key to
        // RSA. Any failure, including a non-RSA key, is printed and skips the signatureHash
        // assignment.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.mellenix.in",
                    PackageManager.GET_SIGNATURES);
            Signature signature = info.signatures[0];
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream in = new ByteArrayInputStream(signature.toByteArray());
            X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
            RSAPublicKey key = (RSAPublicKey) cert.getPublicKey();
            key.getModulus().hashCode();
            signatureHash = "YOUR_SIGNATURE_TOKEN";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started last so the request uses the eid, tokens and extras gathered above. onPreExecute
        // runs here on the main thread before onCreate returns.
        new webcall().execute();
    }

    /**
     * Takes no parameters. doInBackground returns the raw body or null, and onPostExecute parses
     * it.
     */
    public class webcall extends AsyncTask<String, String, String> {

        private webcall() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Creates an instance of an AlertDialog.Builder object
            AlertDialog.Builder builder = new AlertDialog.Builder(ROfferMain.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loaderDialog = builder.create();
            loaderDialog.show();
            // setCancelable(false) keeps the back key from closing the loader. Only onPostExecute
            // or a lost connection dismisses it.
            loaderDialog.setCancelable(false);
        }

        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            // The built client replaces the default one, with 120-second connect, write and read
            // timeouts, so each phase of a slow request can keep the loader up for that long.
            client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            // offers is reset before the request and rebuilt in onPostExecute.
            offers = new ArrayList<>();

            try {

                // The form carries uid, token, ftoken, number and op. ftoken falls back to an
                // empty string when no token was obtained.
                RequestBody formBodyIdentity = new FormBody.Builder()
                        .add("uid",eid)
                        .add("token", signatureHash)
                        .add("ftoken", fcmToken == null ? "" : fcmToken)
                        .add("number",sendNumber)
                        .add("op",sendOp)
                        .build();
                Request.Builder builderIdentity = new Request.Builder();
                builderIdentity.url("");
                builderIdentity.post(formBodyIdentity);
                Request okhttpRequestIdentity = builderIdentity.build();

                // execute blocks this worker thread, and the body is read fully into a string
                // whatever the HTTP status code.
                Response responses = client.newCall(okhttpRequestIdentity).execute();
                return responses.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                ROfferMain.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ROfferMain.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            super.onPostExecute(response);

            // The loader shown in onPreExecute is closed whatever the outcome.
            if (loaderDialog.isShowing()) {
                loaderDialog.dismiss();
            }

            // A null or empty body does nothing more, so the list stays as laid out.
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString and getJSONArray throw when a key is missing, which lands in the
                    // catch and shows the no-data text. RDATA is read before status is checked, so
                    // a missing array fails even on an error reply.
                    error = jsonObject.getString("ERROR");
                    status = jsonObject.getString("STATUS");
                    JSONArray jsonArray = jsonObject.getJSONArray("RDATA");
                    // Success needs STATUS "1" and ERROR "0" compared as strings. For example,
                    // STATUS 1 with ERROR 2 gives the toast.
                    if (status.equals("1") && error.equals("0")) {
                        offers = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                ROfferModel model = new ROfferModel();

                                // Each RDATA element must hold price, ofrtext and logdesc. A JSON
                                // null reads as the text "null", which the adapter shows as NA.
                                price = jsonObject1.getString("price");
                                ofrtext = jsonObject1.getString("ofrtext");
                                logdesc = jsonObject1.getString("logdesc");

                                model.setPrice(price);
                                model.setOfrtext(ofrtext);
                                model.setLogdesc(logdesc);
                               offers.add(model);
                            }

                            // The adapter is created once with the whole parsed list. An empty
                            // RDATA instead hides the list and shows the no-data text.
                            adapter = new ROfferAdapter(ROfferMain.this, R.layout.roffer_adapter, offers);
                            listView.setAdapter(adapter);

                        } else {
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(ROfferMain.this, "something went wrong", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is removed each time the
        // activity pauses.
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

}
