/*
 * Shows the operators fetched from a server and returns the one the user taps as this activity's
 * result. onCreate sets up the RecyclerView, reads the operator type from Mobiles.funopType and
 * starts DownloadJSON. DownloadJSON shows a loader, posts the type to URLS.getOp on a background
 * thread, and then parses the "operators" array into maps on the main thread. After parsing it
 * attaches the adapter and a touch listener; a tap puts that row's name, code, status and
 * commission into the result and finishes. onActivityResult forwards a result from a child
 * activity started with request code 1.
 */
package com.mellenix.in;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperatorSelectionActivity extends Activity {

    /**
     * Extra keys of the result intent; the caller has to read the choice back with these same
     * strings.
     */
    public static String RESULT_OPERATORNAME = "countrycode";

    public static String RESULT_OPERATORID = "countryid";

    public static String RESULT_CIRCLCODE = "circlecode";

    public static String RESULT_CIRCLEID = "circleid";

    public static String RESULT_OPERATORSTATUS = "opstatus";

    public static String RESULT_OPCOMMISSION = "opcommission";


    /**
     * Each OPERATOR_ string is both the JSON field read from the response and the key in the
     * per-row map, so changing one changes what is parsed.
     */
    public static String OPERATOR_NAME = "operator_name";

    public static String OPERATOR_CODE = "operator_code";

    public static String OPERATOR_IMAGE = "image";

    public static String OPERATOR_OPSTATUS = "op_status";

    public static String OPERATOR_OPCOMMISSION = "op_commission";


    /**
     * Created in onPreExecute and dismissed when the download ends or fails; the user cannot
     * cancel it in between.
     */
    public android.app.AlertDialog loadingDialog;


    public RecyclerView operatorList;

    public OperatorListAdapter adapter;

    /**
     * Rows in response order; created in onCreate, filled only by onPostExecute, and indexed by
     * tap positions.
     */
    public ArrayList<HashMap<String, String>> operators;

    /**
     * Sent as the form field type of the request.
     */
    public String operatorType;

    // Set image back button as a action

    public void bk(View view) {

        // Finishing without setResult hands the caller RESULT_CANCELED.
        finish();

    }

    /**
     * This function is used to handle the result of the activity and pass it back as our own result
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);

        switch (requestCode) {
            case 1:

                // Only request code 1 with RESULT_OK is forwarded. Just the name, circle code,
                // operator id and circle id extras are copied; status and commission are not.
                if (resultCode == RESULT_OK) {
                    String RESULT_OPERATORNAME_FINAL = result.getStringExtra(RESULT_OPERATORNAME);

                    String RESULT_CIRCLCODE_FINAL = result.getStringExtra(RESULT_CIRCLCODE);

                    String RESULT_OPERATORID_FINAL = result.getStringExtra(RESULT_OPERATORID);

                    String RESULT_CIRCLEID_FINAL = result.getStringExtra(RESULT_CIRCLEID);

                    Intent intent = new Intent();
                    intent.putExtra(RESULT_OPERATORNAME, RESULT_OPERATORNAME_FINAL);
                    intent.putExtra(RESULT_CIRCLCODE, RESULT_CIRCLCODE_FINAL);
                    intent.putExtra(RESULT_CIRCLEID, RESULT_CIRCLEID_FINAL);
                    intent.putExtra(RESULT_OPERATORID, RESULT_OPERATORID_FINAL);
                    setResult(RESULT_OK, intent);
                    finish();//finishing activity
                }
        }
    }


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        operatorList = (RecyclerView) findViewById(R.id.list_operator);
        // The list must exist before DownloadJSON runs, because onPostExecute appends to it.
        operators = new ArrayList<HashMap<String, String>>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        operatorList.setLayoutManager(layoutManager);
        operatorList.setItemAnimator(new DefaultItemAnimator());
        try {
            // A failure here is only logged and the request is still started.
            operatorType = Mobiles.funopType();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Started on every onCreate, so each new instance of the activity fetches the list again.
        new DownloadJSON().execute();

    }

    public class DownloadJSON extends AsyncTask<String, Void, String> {

        private DownloadJSON() {}

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the loader is visible before the
            // request starts.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(OperatorSelectionActivity.this);
            View view = getLayoutInflater().inflate(R.layout.custome_dialog_loader, null);
            builder.setView(view);
            loadingDialog = builder.create();
            loadingDialog.show();
            loadingDialog.setCancelable((false));
        }

        @Override
        public String doInBackground(String... params) {

            new OkHttpClient();
            // Connect, write and read each allow 120 seconds, so a stalled server can keep the
            // loader up for up to two minutes per phase.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();
            try {

                // A form-encoded POST with the single field type.
                RequestBody body = new FormBody.Builder().add("type", operatorType).build();
                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getOp);
                builder.post(body);
                Request requestFinal = builder.build();
                Response responses = null;
                responses = client.newCall(requestFinal).execute();
                // The whole response body is read into a string here, off the main thread.
                return responses.body().string();
            } catch (Exception e) {
                // Any failure, network or parsing, hides the loader and shows a toast through
                // runOnUiThread, because a Toast has to be shown from the main thread.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OperatorSelectionActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
                // A null result makes onPostExecute skip parsing, since TextUtils.isEmpty(null) is
                // true.
                return null;
            }
        }

        @Override
        public void onPostExecute(String result) {
            try {

                loadingDialog.dismiss();

                // An empty or failed response leaves the list empty and shows no further message.
                if (!TextUtils.isEmpty(result)) {

                    try {

                        JSONObject jarray = new JSONObject(result);
                        // optJSONArray gives null when "operators" is missing or is not an array,
                        // and then no adapter is set.
                        JSONArray jsonArray = jarray.optJSONArray("operators");
                        if (jsonArray != null) {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject e = jsonArray.getJSONObject(i);
                                // getString throws on a missing key and jumps to the catch below.
                                // If the second element lacks op_status, the first map stays in
                                // operators but the adapter and listener are never attached.
                                map.put(OPERATOR_CODE, e.getString(OPERATOR_CODE));
                                map.put(OPERATOR_NAME, e.getString(OPERATOR_NAME));
                                map.put(OPERATOR_IMAGE, e.getString(OPERATOR_IMAGE));
                                map.put(OPERATOR_OPSTATUS, e.getString(OPERATOR_OPSTATUS));
                                map.put(OPERATOR_OPCOMMISSION, e.getString(OPERATOR_OPCOMMISSION));
                                operators.add(map);

                            }

                            // The adapter and listener are attached only once, after every element
                            // has been parsed.
                            adapter = new OperatorListAdapter(OperatorSelectionActivity.this, operators);
                            operatorList.setAdapter(adapter);

                            operatorList.addOnItemTouchListener(new OperatorListAdapter.RecyclerTouchListener(OperatorSelectionActivity.this, operatorList, new OperatorListAdapter.ClickListener() {
                                @Override
                                public void onClick(View view, final int position) {
                                    // The position indexes operators directly, which matches the
                                    // adapter because the same list backs both.
                                    Intent intent = new Intent();
                                    // Circle code and circle id are returned as empty strings when
                                    // an operator is picked here.
                                    intent.putExtra(RESULT_CIRCLCODE, "");
                                    intent.putExtra(RESULT_OPERATORNAME, (String) operators.get(position).get(OPERATOR_NAME));
                                    intent.putExtra(RESULT_OPERATORID, (String) operators.get(position).get(OPERATOR_CODE));
                                    intent.putExtra(RESULT_OPERATORSTATUS, (String) operators.get(position).get(OPERATOR_OPSTATUS));
                                    intent.putExtra(RESULT_OPCOMMISSION, (String) operators.get(position).get(OPERATOR_OPCOMMISSION));
                                    intent.putExtra(RESULT_CIRCLEID, "");
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                // Long presses are ignored.
                                @Override
                                public void onLongClick(View view, int position) {
                                }
                            }));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
