/*
 * Shows a list of operators fetched from the server for the operator type read from Mobiles_Fast,
 * and returns the tapped one to the activity that opened it. onCreate sets up the RecyclerView and
 * starts DownloadJSON. DownloadJSON shows a non-cancelable progress dialog, posts the type to
 * URLS.getOp on a background thread, and then turns each entry of the reply's "operators" array
 * into a HashMap row in operatorList before attaching the adapter and a touch listener. A tap
 * sends back name, code, status and commission with empty circle fields, and finishes.
 * onActivityResult passes a result from a child opened with request code 1 straight back to this
 * activity's caller.
 */
package com.mellenix.in;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

public class OperatorSelectionActivityFastMode extends AppCompatActivity {

    /**
     * Each key is used twice: once to read a field from a server operator object, and again as the
     * key in that row's HashMap. They must therefore match the server's field names.
     */
    public static String OPERATOR_IMAGE = "image";
    public static String OPERATOR_CODE = "operator_code";
    public static String OPERATOR_NAME = "operator_name";
    public static String OPERATOR_OPSTATUS = "op_status";
    public static String OPERATOR_OPCOMMISSION = "op_commission";

    /**
     * Extra names for the returned selection. The strings differ from the constant names (for
     * example, the operator code travels under "countryid"), so callers must read these same
     * constants.
     */
    public static String RESULT_OPERATORID = "countryid";
    public static String RESULT_OPERATORNAME = "countrycode";
    public static String RESULT_CIRCLCODE = "circlecode";
    public static String RESULT_OPERATORSTATUS = "opstatus";
    public static String RESULT_OPCOMMISSION = "opcommission";
    public static String RESULT_CIRCLEID = "circleid";

    public RecyclerView recyclerView;
    public OperatorListAdapterFastMode operatorAdapter;
    /**
     * Rows built in onPostExecute, in server order, so an adapter position passed to onClick
     * indexes straight into this list.
     */
    public ArrayList<HashMap<String, String>> operatorList;
    /**
     * Set in onCreate before the task starts. If funopType throws, it stays null, and building the
     * form in doInBackground then fails into the catch toast.
     */
    public String operatorType;
    /**
     * Created in onPreExecute, which runs before doInBackground and onPostExecute, so both can
     * dismiss it.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; any other code or result leaves this
        // activity open.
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
                    intent.putExtra(RESULT_CIRCLEID, circleId);
                    intent.putExtra(RESULT_OPERATORID, operatorId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrycode);
        recyclerView = (RecyclerView) findViewById(R.id.list_operator);
        operatorList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        try {
            // A failure here is only logged; the task still starts with whatever operatorType
            // holds.
            operatorType = Mobiles_Fast.funopType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // execute runs onPreExecute on the UI thread first, then doInBackground off it.
        new DownloadJSON().execute();
    }

    /**
     * Takes no real input and yields the raw response body, or null on any failure.
     */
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
                RequestBody formBody = new FormBody.Builder()
                        .add("type", operatorType)
                        .build();

                Request.Builder builder = new Request.Builder();
                builder.url(URLS.getOp);
                builder.post(formBody);
                Request request = builder.build();
                // The call blocks this background thread; string() reads the whole body into
                // memory.
                Response response = okHttpClient.newCall(request).execute();
                return response.body().string();
            } catch (Exception ex) {
                // Any failure, including a null type, ends here; the toast goes through
                // runOnUiThread because a Toast must be shown from the UI thread.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                OperatorSelectionActivityFastMode.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(OperatorSelectionActivityFastMode.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // A null result makes onPostExecute skip parsing, so the list stays empty.
            return null;
        }

        @Override
        public void onPostExecute(String jsonStr) {

            try {
                // Dismissed before parsing, so the dialog closes whether or not usable data
                // arrived.
                progressDialog.dismiss();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject rjson = new JSONObject(jsonStr);
                        // optJSONArray gives null when "operators" is missing or not an array; no
                        // adapter is then attached.
                        JSONArray operators = rjson.optJSONArray("operators");
                        if (operators != null) {
                            for (int i = 0; i < operators.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                JSONObject jsonObject = operators.getJSONObject(i);
                                // getString throws when a key is absent. If the third entry lacks
                                // op_commission, two rows are already in operatorList, but the
                                // inner catch skips the adapter setup, so nothing is shown.
                                hashMap.put(OPERATOR_CODE, jsonObject.getString(OPERATOR_CODE));
                                hashMap.put(OPERATOR_NAME, jsonObject.getString(OPERATOR_NAME));
                                hashMap.put(OPERATOR_IMAGE, jsonObject.getString(OPERATOR_IMAGE));
                                hashMap.put(OPERATOR_OPSTATUS, jsonObject.getString(OPERATOR_OPSTATUS));
                                hashMap.put(OPERATOR_OPCOMMISSION, jsonObject.getString(OPERATOR_OPCOMMISSION));
                                operatorList.add(hashMap);
                            }
                            operatorAdapter = new OperatorListAdapterFastMode(OperatorSelectionActivityFastMode.this, operatorList);
                            recyclerView.setAdapter(operatorAdapter);

                            // Tap handling is registered once per successful load; the listener
                            // turns a touch into an adapter position.
                            recyclerView.addOnItemTouchListener(new OperatorListAdapterFastMode.RecyclerTouchListener(OperatorSelectionActivityFastMode.this, recyclerView, new OperatorListAdapterFastMode.ClickListener() {
                                @Override
                                public void onClick(View view, int position) {
                                    Intent intent = new Intent();
                                    // This list has no circle step, so both circle fields go back
                                    // as empty strings.
                                    intent.putExtra(RESULT_CIRCLCODE, "");
                                    // Tapping row 0 returns operatorList.get(0)'s name under
                                    // "countrycode" and its code under "countryid".
                                    intent.putExtra(RESULT_OPERATORNAME, operatorList.get(position).get(OPERATOR_NAME));
                                    intent.putExtra(RESULT_OPERATORID, operatorList.get(position).get(OPERATOR_CODE));
                                    intent.putExtra(RESULT_OPERATORSTATUS, operatorList.get(position).get(OPERATOR_OPSTATUS));
                                    intent.putExtra(RESULT_OPCOMMISSION, operatorList.get(position).get(OPERATOR_OPCOMMISSION));
                                    intent.putExtra(RESULT_CIRCLEID, "");
                                    setResult(RESULT_OK, intent);
                                    finish();

                                }

                                @Override
                                public void onLongClick(View view, int position) {

                                }
                            }));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        /**
         * setCancelable(false) stops the back key from closing the dialog, so it stays up until
         * onPostExecute or the failure path dismisses it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(OperatorSelectionActivityFastMode.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }
}
