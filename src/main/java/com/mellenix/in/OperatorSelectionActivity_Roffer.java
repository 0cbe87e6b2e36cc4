/*
 * Loads offers for the operator and mobile number passed in the starting intent, and returns the
 * price of the offer the user taps. onCreate gathers the request inputs: the session user id, a
 * push token, the token field, and the "sendop" and "sendno" extras. It then starts DownloadJSON.
 * The task shows a loader dialog and posts the inputs to URLS.ClickGetROffer. It then fills
 * operatorList from the reply's "operators" array, attaches the adapter and opens a bottom sheet.
 * When the array is missing or unreadable, the list is hidden and noDataView is shown instead.
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorSelectionActivity_Roffer extends Activity {
    /**
     * Keys read from each offer object and reused as row HashMap keys. OPERATOR_CODE holds the
     * "price" value, and its name is also the extra returned on a tap.
     */
    public static String OPERATOR_IMAGE = "logdesc";
    public static String OPERATOR_CODE  = "price";
    public static String OPERATOR_NAME = "ofrtext";

    /**
     * Extra names used only by onActivityResult.
     */
    public static String RESULT_OPERATORID = "countryid";
    public static String RESULT_OPERATORNAME = "countrycode";
    public static String RESULT_CIRCLCODE = "circlecode";
    public static String RESULT_CIRCLEID = "circleid";

    public RecyclerView recyclerView;
    public OperatorListAdapter_Roffer operatorAdapter;
    public ArrayList<HashMap<String, String>> operatorList;
    public SessionManager sessionManager;
    /**
     * Created in onPreExecute, before doInBackground or onPostExecute can dismiss it.
     */
    public AlertDialog loadingDialog;

    /**
     * All five are filled in onCreate and read by doInBackground as form fields.
     */
    public String userId , firebaseToken , token ,sentOperator, sentMobile;
    public ImageView noDataView;


    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
     */
    public void bk(View v){
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; the four extras are copied into a new
        // intent before this activity finishes.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    String operatorName = data.getStringExtra(RESULT_OPERATORNAME);
                    String circleCode = data.getStringExtra(RESULT_CIRCLCODE);
                    String operatorId = data.getStringExtra(RESULT_OPERATORID);
                    String circleId = data.getStringExtra(RESULT_CIRCLEID);

                    Intent intent = new Intent();
                    intent.putExtra(RESULT_OPERATORNAME, operatorName);
                    intent.putExtra(RESULT_CIRCLCODE, circleCode);
                    intent.putExtra(RESULT_CIRCLEID, operatorId);
                    intent.putExtra(RESULT_OPERATORID, circleId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode_roffer);
        recyclerView = (RecyclerView) findViewById(R.id.list_operator);
        noDataView = (ImageView) findViewById(R.id.nodata);
        operatorList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        sessionManager = new SessionManager(this);
        HashMap<String, String> user = sessionManager.getUserDetails();
        userId = user.get("eid");

        try {
            // If this throws or returns null, the form later sends an empty ftoken instead of
            // failing.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            // Reads the first signing certificate of the package and casts its key to RSA. Any
            // failure in these steps, such as a key that is not RSA, is caught before the
            // assignment below, leaving token null.
            PackageInfo info=getPackageManager().getPackageInfo("com.mellenix.in", PackageManager.GET_SIGNATURES);

            Signature signature = info.signatures[0];
            CertificateFactory certificateFactory=CertificateFactory.getInstance("X.509");
            ByteArrayInputStream inputStream=new ByteArrayInputStream(signature.toByteArray());
            X509Certificate certificate=(X509Certificate) certificateFactory.generateCertificate(inputStream);
            RSAPublicKey publicKey=(RSAPublicKey) certificate.getPublicKey();
            // the modulus hash is computed but a fixed token is sent
            publicKey.getModulus().hashCode();

            // Reached only when every certificate step succeeds; this string is what the server
            // receives as the token field.
            token = "-1587173893";
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        try{
            // getStringExtra returns null for a missing extra rather than throwing, so an absent
            // extra surfaces later when the form is built.
            sentOperator = getIntent().getStringExtra("sendop");
            sentMobile = getIntent().getStringExtra("sendno");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Started only after all inputs are set, because doInBackground reads the fields directly.
        new DownloadJSON().execute();
    }


    public class DownloadJSON extends AsyncTask<String, Void, String> {

        private DownloadJSON() {}

        @Override
        public String doInBackground(String... voids) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The client built here replaces the default one above, giving 120-second connect,
            // write and read timeouts.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            try {

                // Every value must be non-null, because OkHttp's FormBody.Builder rejects null. A
                // null userId, token, operator or mobile therefore ends in the
                // catch block and its toast, with no request sent.
                okhttp3.RequestBody requestBody = new FormBody.Builder()
                        .add("uid", userId)
                        .add("token", token)
                        .add("ftoken", firebaseToken == null ? "" : firebaseToken)
                        .add("operator", sentOperator)
                        .add("mobile", sentMobile)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.ClickGetROffer);
                builder.post(requestBody);
                Request request = builder.build();
                Response response = okHttpClient.newCall(request).execute();
                // Blocks this background thread and reads the whole body into one string.
                return response.body().string();

            } catch (Exception ex) {

                // The toast is posted with runOnUiThread because a Toast must be shown from the UI
                // thread.
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();

                OperatorSelectionActivity_Roffer.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OperatorSelectionActivity_Roffer.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });

            }
            // A null result skips parsing in onPostExecute.
            return null;
        }

        @Override
        public void onPostExecute(String jsonStr) {

            try {

                // Closed first, so the loader disappears whatever the reply holds.
                loadingDialog.dismiss();

                // A null or empty body changes nothing: the list stays visible but empty, and
                // noDataView is not shown.
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject rjson = new JSONObject(jsonStr);
                        JSONArray operators = rjson.optJSONArray("operators");

                        // Three outcomes are possible. A missing array shows noDataView. A present
                        // but empty array takes neither branch, so the screen stays blank without
                        // the no-data image. A non-empty array fills the list.
                        if (operators != null) {
                            if(operators.length()>0){
                                for (int i = 0; i < operators.length(); i++) {
                                    HashMap<String, String> hashMap = new HashMap<>();
                                    JSONObject jsonObject = operators.getJSONObject(i);
                                    // getString throws on a missing key. The catch then shows
                                    // noDataView, and no adapter is set even if earlier rows were
                                    // added.
                                    hashMap.put(OPERATOR_CODE, jsonObject.getString(OPERATOR_CODE));
                                    hashMap.put(OPERATOR_NAME, jsonObject.getString(OPERATOR_NAME));
                                    hashMap.put(OPERATOR_IMAGE, jsonObject.getString(OPERATOR_IMAGE));
                                    operatorList.add(hashMap);
                                }
                                operatorAdapter = new OperatorListAdapter_Roffer(OperatorSelectionActivity_Roffer.this, operatorList);
                                recyclerView.setAdapter(operatorAdapter);


                                // Opened only when at least one offer loaded, after the adapter is
                                // in place.
                                openBottomSheet();

                                recyclerView.addOnItemTouchListener(new OperatorListAdapter_Roffer.RecyclerTouchListener(OperatorSelectionActivity_Roffer.this, recyclerView, new OperatorListAdapter_Roffer.ClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {
                                        Intent intent = new Intent();
                                        // Only the price is returned, under the extra name
                                        // "price"; the offer text and description are not.
                                        intent.putExtra(OPERATOR_CODE, operatorList.get(position).get(OPERATOR_CODE));
                                        setResult(RESULT_OK, intent);
                                        finish();

                                    }

                                    @Override
                                    public void onLongClick(View view, int position) {

                                    }
                                }));
                            }
                        }else{
                            recyclerView.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        recyclerView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception ex) {
                // Catches failures outside parsing, such as in the dismiss call, and falls back to
                // the no-data view.
                ex.printStackTrace();
                recyclerView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }



        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The loader uses a custom layout with no message; setCancelable(false) applies even
            // though it is called after show.
            AlertDialog.Builder builder = new AlertDialog.Builder(OperatorSelectionActivity_Roffer.this);
            builder.setView(getLayoutInflater().inflate(R.layout.custome_dialog_loader, null));
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable(false);



        }
    }


    /**
     * Builds a full-width dialog anchored to the bottom of the screen in the MaterialDialogSheet
     * style. It is cancelable, so the back key closes it, as does its button.
     */
    public void openBottomSheet()
    {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_op, null);
        Button btn = (Button) view.findViewById(R.id.btn);

        final Dialog bottomSheetDialog = new Dialog(view.getContext(), R.style.MaterialDialogSheet);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomSheetDialog.show();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the sheet closes; the offer list behind it stays open for selection.
                bottomSheetDialog.dismiss();
            }
        });

    };
}
