/*
 * Runs a biometric mini-statement request inside a host activity. A form collects the mobile
 * number, identity number, bank and capture device; an external capture app returns fingerprint
 * XML through onActivityResult; balanceEnquiry then posts everything over Retrofit and renders a
 * printable receipt. onCreateView must run first, because it reads credentials and the vendor type
 * from the arguments and then fetches the bank list, whose reply also sets dynamicUrl and the
 * format used in the three PidOptions strings. The required order is capture, then submit:
 * validateData gates both steps, and only a successful capture shows the Submit button. Most
 * failures end the host activity with RESULT_CANCELED and a message through showAuthFailedError.
 */
package com.pelbevik.aepslib.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelbevik.aepslib.R;
import com.pelbevik.aepslib.Volley.MySingleton;
import com.pelbevik.aepslib.adaptors.MiniStatementAdapter;
import com.pelbevik.aepslib.adaptors.SpinnerAdapter;
import com.pelbevik.aepslib.interfaces.APIClient;
import com.pelbevik.aepslib.interfaces.RetrofitApiInterface;
import com.pelbevik.aepslib.model.BankData;
import com.pelbevik.aepslib.model.Data;
import com.pelbevik.aepslib.model.DataResponse;
import com.pelbevik.aepslib.model.ministatement.MiniStatementModel;
import com.pelbevik.aepslib.utils.ConnectivityCheckUtility;
import com.pelbevik.aepslib.utils.GetLocation;
import com.pelbevik.aepslib.utils.MaterialSpinner;
import com.pelbevik.aepslib.utils.Utils;
import com.pelbevik.aepslib.utils.Validator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are public and shared by UI callbacks, Volley listeners and Retrofit callbacks, which all
 * run on the main thread, so they are read and written without locking.
 */
public class MiniStatementFragment extends Fragment implements View.OnClickListener {
    /**
     * Code passed to requestPermissions and matched in onRequestPermissionsResult; any other
     * request code is ignored there.
     */
    public static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * The labels from tvTransactionID through tvAvailableAmount belong to the receipt panel that
     * balanceEnquiry fills; the count labels are updated by the text watchers in onCreateView.
     */
    public TextView mobileNumberCount, adharNumberCount, termConditionAgent, termConditionCustomer,
            captureFinger, deviceInfo, submit, tv_print, tvReset,
            tvTransactionID, tvRrn, tvDateTime, tvAadhar, tvAgentId, tvMobileNo, tvBankName, tvAvailableAmount;
    public EditText adhaarNo, mobileNo;
    public Spinner bankNameSpinner;
    public AppCompatCheckBox checkBoxAgent, checkBoxCustomer;
    public MaterialSpinner biometricDeviceSpinner;
    /**
     * Starts empty, so the bank listener and setUserVisibleHint do nothing before the list
     * arrives; once loaded, index 0 is always the placeholder with IIN "0".
     */
    public List<BankData> bankDataList = new ArrayList<>(0);
    /**
     * These start as empty text, so calls such as equalsIgnoreCase that run before arguments or
     * replies arrive do not meet null. A bundle without a key still sets the matching field to
     * null, because Bundle.getString returns null for absent keys.
     */
    public String fileName = "", BankIIN = "", deviceName = "", device = "", pidData = "", agentId = "", password = "",
            developer_id = "", clientTransactionId = "", bankVendorType = "";
    public View view;
    public boolean status = false;
    public List<String> deviceList;
    public ConnectivityCheckUtility networkCheck;
    public RecyclerView rvMiniStatement;
    public ImageView ivLogo;


    public RetrofitApiInterface apiInterface;
    /**
     * Path suffix supplied by the bank-list reply and appended to the base URL in balanceEnquiry;
     * until that reply arrives the bare base URL is used.
     */
    public String dynamicUrl = "";
    /**
     * Set to true after a successful capture; setUserVisibleHint skips its form reset while this
     * is true.
     */
    public Boolean isCaptured = false;
    public int startekRequestCode = 100;
    /**
     * Request code for every capture intent. onActivityResult checks for the literal 100, so this
     * value and that literal must stay the same.
     */
    public int devicekRequestCode = 100;
    /**
     * The download-complete receiver that is currently registered, or null. It is kept so that a
     * new download, the receiver itself or onDestroy can unregister it once.
     */
    public BroadcastReceiver onComplete;
    public LinearLayout lrmain, lrDebitCredit;

    /**
     * Capture options sent as the PID_OPTIONS extra, one string per device entry. setBankSpinner
     * rebuilds each string with the format attribute taken from the server reply, so these
     * literals apply only until that reply arrives.
     */
    public String pidMorpho = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\"  posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";
    public String pidMantra = "<PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\"  /> <CustOpts><Param name=\"mantrakey\" value=\"\" /></CustOpts> </PidOptions>";
    public String pidStartek = "<PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\"  /><Demo></Demo> <CustOpts><Param name=\"Param1\" value=\"\" /></CustOpts> </PidOptions>";


    public MiniStatementFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated before initView because initView looks up every widget from view.
        view = inflater.inflate(R.layout.ministatement_fragments, container, false);
        initView();
        networkCheck = new ConnectivityCheckUtility(getActivity());
        // An existing instance is kept here; submitData and balanceEnquiry replace it with a fresh
        // one each time they run.
        if (getLocation == null) {
            getLocation = new GetLocation(getActivity());
        }
        // Arguments must be read before setBankSpinner, because bankVendorType goes into the
        // bank-list URL and the credentials go into its headers.
        Bundle bundle = getArguments();
        if (bundle != null) {
            agentId = bundle.getString("agent_id");
            password = bundle.getString("password");
            developer_id = bundle.getString("developer_id");
            clientTransactionId = bundle.getString("clientTransactionId");
            bankVendorType = bundle.getString("bankVendorType");

        }
        setBankSpinner();
        bankNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is mapped while the list is empty. Names are matched ignoring case and
                // the first match wins, so with duplicate names the earlier IIN is used; if
                // nothing matches, BankIIN keeps its previous value, and picking the placeholder
                // gives "0".
                if (!(bankDataList.size() == 0)) {
                    String bankname = parent.getSelectedItem().toString();
                    for (int i = 0; i < bankDataList.size(); i++) {
                        if (bankDataList.get(i).getBankName().equalsIgnoreCase(bankname)) {
                            BankIIN = bankDataList.get(i).getBankIIN();
                            break;
                        }
                    }
                    Utils.showkeyBoard(getActivity());

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        biometricDeviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection, including the placeholder, re-enables the inputs that
                // validateData disabled, so the user can change the form after a failed or
                // abandoned capture.
                enableAllInouts();
                int position2 = biometricDeviceSpinner.getSelectedItemPosition();
                deviceName = biometricDeviceSpinner.getItemAtPosition(position2).toString();
                Utils.hideKeyboard(getActivity());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows a live length counter; typing "98765" shows "Digit-5".
                mobileNumberCount.setText("Digit-" + mobileNo.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable savedState) {
            }
        });

        adhaarNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same counter for the identity field; a full 12-digit entry shows "Digit-12".
                adharNumberCount.setText("Digit-" + adhaarNo.getText().toString().length());
            }

            @Override
            public void afterTextChanged(Editable savedState) {

            }
        });
        return view;
    }


    /**
     * Binds the widgets, routes submit, capture and both clause links through onClick, and wires
     * the reset and print buttons. It needs view inflated and an attached activity, because
     * setDeviceListAdaptor and setColor read resources through getActivity().
     */
    private void initView() {
        mobileNumberCount = view.findViewById(R.id.txt_mobile_count);
        adharNumberCount = view.findViewById(R.id.txt_adhar_count);
        termConditionAgent = view.findViewById(R.id.term_condition_agent);
        termConditionCustomer = view.findViewById(R.id.term_condition_customer);
        captureFinger = view.findViewById(R.id.capture_finger_txt);
        deviceInfo = view.findViewById(R.id.txt_device_info);
        submit = view.findViewById(R.id.submit);
        adhaarNo = view.findViewById(R.id.edittextAdharNo);
        mobileNo = view.findViewById(R.id.edittextMobileNo);
        rvMiniStatement = view.findViewById(R.id.rvMiniStatement);
        ivLogo = view.findViewById(R.id.ivLogo);

        tvAgentId = view.findViewById(R.id.tvAgentId);
        tvMobileNo = view.findViewById(R.id.tvMobileNo);
        tvBankName = view.findViewById(R.id.tvBankName);
        tvTransactionID = view.findViewById(R.id.tvTransactionID);
        tvRrn = view.findViewById(R.id.tvRrn);
        tvDateTime = view.findViewById(R.id.tvDateTime);
        tvAvailableAmount = view.findViewById(R.id.tvAvailableAmount);
        tvAadhar = view.findViewById(R.id.tvAadhar);
        tv_print = view.findViewById(R.id.tv_print);
        tvReset = view.findViewById(R.id.tvReset);

        lrmain = view.findViewById(R.id.lr_main);
        lrDebitCredit = view.findViewById(R.id.lrDebitCredit);

        bankNameSpinner = view.findViewById(R.id.bank_name_spinner);
        biometricDeviceSpinner = view.findViewById(R.id.biometric_spinner_device);
        checkBoxAgent = view.findViewById(R.id.check_agent);
        checkBoxCustomer = view.findViewById(R.id.check_customer);

        submit.setOnClickListener(this);
        captureFinger.setOnClickListener(this);
        termConditionAgent.setOnClickListener(this);
        termConditionCustomer.setOnClickListener(this);

        setDeviceListAdaptor();
        setColor();
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh attempt. A new client transaction ID is created so the next
                // submit does not reuse the previous one; the form is shown again and the receipt
                // hidden.
                enableAllInouts();
                resetData();
                clientTransactionId = Utils.createMultipleTransactionID();
                lrmain.setVisibility(View.VISIBLE);
                lrDebitCredit.setVisibility(View.GONE);
            }
        });
        tv_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are hidden and the logo shown before capture, so the printed bitmap
                // has the logo and no buttons. The 100 ms delay lets the view redraw with those
                // visibility changes before getBitmapFromView reads lrDebitCredit. onResume
                // restores the buttons afterwards, and any exception here is ignored.
                try {
                    tv_print.setVisibility(View.GONE);
                    tvReset.setVisibility(View.GONE);
                    ivLogo.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PrintHelper photoPrinter = new PrintHelper(getActivity());
                            // SCALE_MODE_FIT scales the whole receipt bitmap to fit the page
                            // instead of cropping it.
                            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                            Bitmap bitmap = Utils.getBitmapFromView(lrDebitCredit);
                            photoPrinter.printBitmap("Photo!", bitmap);
                        }
                    }, 100);
                } catch (Exception e) {
                }
            }
        });
    }

    public GetLocation getLocation = null;
    public String location = "";

    /**
     * Checks the preconditions in a fixed order and stops at the first that fails: network, the
     * four permissions, GPS enabled, then a usable fix. balanceEnquiry is sent only when all of
     * these pass and validateData returns "success".
     */
    private void submitData() {
        // A new GetLocation is created on each submit, so the GPS state and coordinates checked
        // below are read fresh.
        getLocation = new GetLocation(getActivity());
        if (!networkCheck.isInternetAvailable()) {
            Toast.makeText(getActivity(), "Please check, Network is not available", Toast.LENGTH_SHORT).show();
        } else if (!checkPermission()) {
            requestPermission();
        } else if (!getLocation.isGPSEnabled) {
            getLocation.showSettingsAlert();
        } else if (getLocation.getLatitude() <= 0.0 || getLocation.getLongitude() <= 0.0) {
            Toast.makeText(getActivity(), "Please check Network, Internet seems to be weak! ", Toast.LENGTH_SHORT).show();
        } else {
            // validateData runs a second time to get the message. On failure it changes no state,
            // so it returns the same text; only its success branch disables inputs.
            if (!validateData().equalsIgnoreCase("success")) {
                Toast.makeText(getActivity(), validateData(), Toast.LENGTH_SHORT).show();
                enableAllInouts();
            } else {
                balanceEnquiry();
            }
        }
    }


    /**
     * Runs the same form checks as submit, without the network or location checks. On success,
     * validateData has already disabled the inputs, and the capture app is launched.
     */
    private void captureFingerData() {
        if (!validateData().equalsIgnoreCase("success")) {
            Toast.makeText(getActivity(), validateData(), Toast.LENGTH_SHORT).show();
        } else {
            fingerResonse();
        }
    }

    /**
     * Handles the capture app's reply. PID_DATA is XML; it is converted to JSON, and
     * PidData.Resp.errCode decides the outcome, with "0" meaning success. Other request codes and
     * non-OK results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            Bundle extras = data.getExtras();
            if (extras != null) {

                pidData = extras.getString("PID_DATA");

                JSONObject xmlToJSONObj;
                try {
                    xmlToJSONObj = XML.toJSONObject(pidData);
                    JSONObject Jobj = xmlToJSONObj.getJSONObject("PidData").getJSONObject("Resp");
                    deviceInfo.setVisibility(View.VISIBLE);
                    // On success, Capture is swapped for Submit, the device label is stored to be
                    // sent later as "device", and isCaptured is set. The device spinner is locked
                    // only when the dialog is dismissed.
                    if (Jobj.getString("errCode").equals("0")) {
                        deviceInfo.setText(getActivity().getString(R.string.capturing_successful));
                        deviceInfo.setTextColor(getResources().getColor(R.color.colorGreen));
                        submit.setVisibility(View.VISIBLE);
                        captureFinger.setVisibility(View.GONE);
                        submit.requestFocus();
                        device = biometricDeviceSpinner.getSelectedItem().toString();
                        isCaptured = true;
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getActivity().getString(R.string.capturing_successful))
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                biometricDeviceSpinner.setEnabled(false);
                                            }
                                        }).show();
                    } else {

                        // The dialog always shows the generic text. deviceInfo shows errInfo,
                        // except that one specific message is replaced by the generic text too. OK
                        // re-enables the inputs so the user can try again.
                        String message = Jobj.getString("errInfo");
                        String deviceMessage = "Device not ready.";
                        new AlertDialog.Builder(getActivity())
                                .setMessage(deviceMessage)
                                .setCancelable(false)
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                enableAllInouts();
                                                dialog.dismiss();
                                            }
                                        }).show();
                        if (message.equalsIgnoreCase("SafetyNet Integrity not passed so please refresh RD Service manually.")) {
                            message = deviceMessage;
                        }
                        deviceInfo.setText(message);
                        deviceInfo.setTextColor(getResources().getColor(R.color.colorRed));

                    }
                } catch (JSONException e) {

                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds and sends the mini-statement request. Submit stays disabled while the request runs,
     * and both callbacks dismiss the progress dialog. The Retrofit client is built on every call,
     * so a dynamicUrl that arrives later still takes effect.
     */
    private void balanceEnquiry() {
        submit.setEnabled(false);
        final ProgressDialog progressDialog = Utils.showProgressBar(getActivity());
        progressDialog.show();


        // The base URL comes from the aeps.api system property, with the literal as fallback, and
        // dynamicUrl from the bank-list reply is appended to it.
        apiInterface = APIClient.getClient(System.getProperty("aeps.api", "https://services.provider.example:8443/AEPSAPI/customer/") + dynamicUrl).create(RetrofitApiInterface.class);

        getLocation = new GetLocation(getActivity());
        final HashMap<String, String> parameters = new HashMap<>(0);

        String adhaar = adhaarNo.getText().toString();

        try {
            parameters.put("pidData", pidData);

            // The identity number is sent Base64 encoded with DEFAULT flags, which add a trailing
            // line break: "123456789012" becomes "MTIzNDU2Nzg5MDEy" followed by a newline.
            parameters.put("uidNumber", Base64.encodeToString(adhaar.getBytes(), Base64.DEFAULT));
            parameters.put("bankIIN", BankIIN);
            parameters.put("modality", "bio");
            parameters.put("consent", "Y");
            parameters.put("customerconsent", "Y");
            // A mini statement moves no money, so txnAmount is fixed at "0"; the modality, consent
            // and deviceId values are also fixed.
            parameters.put("txnAmount", "0");
            parameters.put("deviceId", "NA");
            parameters.put("agent_id", agentId);
            parameters.put("device", device);
            parameters.put("mobile", mobileNo.getText().toString());
            //hardcoded value of version code and name
            String finalAddress = "Address :" + getLocation.getAddress(getLocation.getLatitude(), getLocation.getLongitude()) + "/versionName:" + "" + "/versionCode:" + -1;

            if (finalAddress.length() == 0) {
                showAuthFailedError("Unable To fetch Location");
                return;
            } else {
                // The second put replaces the first, so only the first 40 characters are sent; the
                // example above becomes "Address :12 Main Rd/versionName:/version".
                if (finalAddress.length() > 40) {
                    parameters.put("transLocName", finalAddress);
                    parameters.put("transLocName", finalAddress.substring(0, 40));
                } else {
                    parameters.put("transLocName", finalAddress);
                }
            }
            // Coordinates are sent as decimal strings built by concatenation, for example "12.97".
            parameters.put("lat", "" + getLocation.getLatitude());
            parameters.put("lng", "" + getLocation.getLongitude());

            // This ID identifies the current attempt; it is replaced after a reset or after a
            // failure reply with closeScreen set.
            parameters.put("clientTransactionId", clientTransactionId);
            parameters.put("bankVendorType", bankVendorType);
            parameters.put("channel", "SDK");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Basic auth header is built from developer_id and password and encoded with NO_WRAP,
        // so no newline reaches the header. For example, "dev" and "pw" give "Basic ZGV2OnB3".
        String credentials = developer_id + ":" + password;
        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
        String basic = "Basic " + base64EncodedCredentials;
        call(parameters, basic).enqueue(new Callback<MiniStatementModel>() {
            @Override
            public void onResponse(Call<MiniStatementModel> call, Response<MiniStatementModel> response) {
                progressDialog.dismiss();
                try {
                    if (response.isSuccessful()) {
                        // A body status of "0" means success. A null body or null data throws here
                        // and is handled by the outer catch.
                        if (response.body().getStatus().equalsIgnoreCase("0")) {
                            ivLogo.setVisibility(View.VISIBLE);
                            // Each of the three vendor strings selects its own logo drawable; any
                            // other vendor hides the logo on the receipt.
                            if (bankVendorType.equalsIgnoreCase("ICICI")) {
                                ivLogo.setBackgroundResource(R.drawable.icici);
                            } else if (bankVendorType.equalsIgnoreCase("FINO")) {
                                ivLogo.setBackgroundResource(R.drawable.fino);
                            } else if (bankVendorType.equalsIgnoreCase("YES")) {
                                ivLogo.setBackgroundResource(R.drawable.yes_bank);
                            } else {
                                ivLogo.setVisibility(View.GONE);
                            }
                            // The form is swapped for the receipt. The "" + prefix turns a null
                            // field into the text "null" instead of throwing.
                            lrmain.setVisibility(View.GONE);
                            lrDebitCredit.setVisibility(View.VISIBLE);
                            tvTransactionID.setText("" + response.body().getData().getTransactionId());
                            tvRrn.setText("" + response.body().getData().getBankrefrenceNo());
                            tvDateTime.setText("" + response.body().getData().getDateOfTransaction());
                            tvAadhar.setText("" + response.body().getData().getUidNo());
                            tvAgentId.setText(agentId);
                            tvMobileNo.setText(mobileNo.getText().toString());
                            tvBankName.setText("" + response.body().getData().getBankName());
                            tvAvailableAmount.setText("₹ " + response.body().getData().getBalance());
                            // The statement rows from the reply feed a new adapter on a vertical
                            // linear list each time, replacing any earlier receipt rows.
                            MiniStatementAdapter dataAdapter = new MiniStatementAdapter(getActivity(), response.body().getData().getMinistatement());
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            rvMiniStatement.setLayoutManager(mLayoutManager);
                            rvMiniStatement.setItemAnimator(new DefaultItemAnimator());
                            rvMiniStatement.setAdapter(dataAdapter);
                            // done receives the same body only after every receipt field and the
                            // list have been set.
                            done(response.body());
                        } else {
                            // With closeScreen true the screen stays open: a new transaction ID is
                            // made, and the dialog sends the user back to capture. With
                            // closeScreen false the activity ends with the message.
                            if (response.body().getCloseScreen()) {
                                clientTransactionId = Utils.createMultipleTransactionID();
                                showAlertDialog(response.body().getMessage());
                            } else {
                                showAuthFailedError(response.body().getMessage());
                            }
                        }
                    } else {
                        Gson gson = new GsonBuilder().create();
                        MiniStatementModel modelError = new MiniStatementModel();
                        try {
                            // A 404 gets a fixed message. Other error codes parse the error body
                            // as MiniStatementModel and show its message; any failure there, such
                            // as a body that is not JSON, falls back to the generic message.
                            if (response.code() == 404) {
                                showAuthFailedError("Server is currently not available,Please try later!");
                            } else {
                                modelError = gson.fromJson(response.errorBody().string(), MiniStatementModel.class);
                                showAuthFailedError(modelError.getMessage());
                            }

                        } catch (Exception e) {
                            String msg = e.getMessage();
                            Log.d("Msg", String.valueOf(msg));
                            showAuthFailedError("Something went wrong");
                        }
                    }
                } catch (Exception ex) {
                    // Reached on unexpected nulls or exceptions in the success handling; the form
                    // is cleared before the activity is finished.
                    resetData();
                    showAuthFailedError("Something went wrong");
                }
            }

            @Override
            public void onFailure(Call<MiniStatementModel> call, Throwable t) {
                progressDialog.dismiss();
                // Only these two exact messages are treated as timeouts and get the hint to check
                // history; any other failure passes the throwable's message through, and that
                // message may be null.
                if ("timeout".equalsIgnoreCase(t.getMessage()) || "SSL handshake timed out".equalsIgnoreCase(t.getMessage())) {
                    showAuthFailedError("Transaction is timeout, Please check your transaction history!");
                } else {
                    showAuthFailedError(t.getMessage());
                }
            }
        });
    }


    /**
     * Package-private, so a subclass in this package can replace the call. apiInterface must
     * already be built, which balanceEnquiry does just before this. The agent ID is passed
     * alongside the parameter map.
     */
    Call<MiniStatementModel> call(HashMap<String, String> parameters, String basic) {
        return apiInterface.ministatement(parameters, basic, agentId);
    }

    /** Called once the receipt shows. */
    void done(MiniStatementModel model) {
    }

    /**
     * Clears the form for a new attempt: the capture data is dropped, Capture is shown and Submit
     * hidden, both consents are unchecked, BankIIN goes back to the placeholder "0", and both
     * spinners return to index 0. Focus moves to the mobile field after a 100 ms delay.
     */
    private void resetData() {
        adhaarNo.setText("");
        pidData = "";
        deviceInfo.setVisibility(View.GONE);

        submit.setVisibility(View.GONE);
        captureFinger.setVisibility(View.VISIBLE);
        checkBoxCustomer.setChecked(false);
        checkBoxAgent.setChecked(false);
        BankIIN = "0";
        bankNameSpinner.setSelection(0);
        biometricDeviceSpinner.setSelection(0);
        mobileNo.setText("");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mobileNo.requestFocus();
            }
        }, 100);
    }

    /**
     * Routes clicks by view ID for submit, capture and the two clause links; reset and print have
     * their own listeners set in initView.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            submitData();
        } else if (id == R.id.capture_finger_txt) {
            captureFingerData();
        } else if (id == R.id.term_condition_agent) {
            showTermAndConditionDialog("agent");
        } else if (id == R.id.term_condition_customer) {
            showTermAndConditionDialog("customer");
        }

    }

    /**
     * Returns a result to the host: statusCode, message, and data serialised to a JSON string with
     * Gson, sent with RESULT_OK before the activity finishes. It needs an attached activity.
     */
    void showSuccess(String code, String msg, Data data) {
        Intent intent = new Intent();
        intent.putExtra("statusCode", code);
        intent.putExtra("message", msg);
        Gson gson = new Gson();
        String returnedData = gson.toJson(data);
        intent.putExtra("data", returnedData);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Results are read by position, in the order requestPermission asks for them: fine location,
     * write storage, read storage, coarse location. The positive snackbar needs all four to be
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    final boolean loc = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    final boolean writeExternal = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    final boolean readExternal = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    final boolean aCoarsLoc = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                    if (loc && writeExternal && readExternal && aCoarsLoc) {
                        Snackbar.make(view,
                                "Permission Granted, Now you can access location data and Write data.",
                                Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(view,
                                "Permission Denied, You cannot access location data and Write data.",
                                Snackbar.LENGTH_LONG).show();
                        // On API 23 and above, the rationale dialog appears only when the system
                        // says a rationale for fine location should be shown; its OK button
                        // repeats the same four-permission request.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to all the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                                            }
                                        });
                            }

                        }
                    }
                }
                break;
        }
    }

    /**
     * Copies the bank names in list order, so spinner position i matches bankDataList index i and
     * position 0 is the placeholder.
     */
    private void setBankListAdaptor() {
        // The bank list may arrive after the user has left AEPS; the fragment then has no activity.
        if (getActivity() == null) return;
        ArrayList<String> temp = new ArrayList<>();
        for (int i = 0; i < bankDataList.size(); i++) {
            temp.add(bankDataList.get(i).getBankName());
        }
        SpinnerAdapter spinnerAdapter =
                new SpinnerAdapter(
                        getActivity(),
                        android.R.layout.simple_spinner_item,
                        temp);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bankNameSpinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();

    }

    /**
     * Fetches the bank list with a GET whose URL carries bankVendorType. Volley builds the headers
     * when it sends, so they use the credentials read from the arguments. The reply supplies
     * dynamicUrl, the capture format and the banks.
     */
    private void setBankSpinner() {
        final String BANK_URL = System.getProperty("aeps.api", "https://services.provider.example:8443/AEPSAPI/customer/") + "v1/banklist?bankVendorType=" + bankVendorType;
        StringRequest jsonObjectRequest1 = new StringRequest(Request.Method.GET, BANK_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            bankDataList = new ArrayList<>();
                            try {
                                Gson gson = new Gson();

                                DataResponse dataResponse = gson.fromJson(response, DataResponse.class);

                                // dynamicUrl and the three PidOptions strings are updated before
                                // the bank array is parsed, so they take effect even if a bank
                                // entry fails to parse later.
                                dynamicUrl = dataResponse.getUrl();
                                // Only the format attribute changes. It is filled from
                                // getPidoption(), and a null value would be written as the text
                                // "null".
                                pidMorpho = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"0\" iCount=\"0\" iType=\"\" pCount=\"0\" pType=\"\" format=\"" + dataResponse.getPidoption() + "\" pidVer=\"2.0\" timeout=\"10000\" otp=\"\"  posh=\"UNKNOWN\" env=\"P\"/></PidOptions>";
                                pidMantra = "<PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"" + dataResponse.getPidoption() + "\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\"  /> <CustOpts><Param name=\"mantrakey\" value=\"\" /></CustOpts> </PidOptions>";
                                pidStartek = "<PidOptions ver=\"1.0\"> <Opts fCount=\"1\" fType=\"0\" iCount=\"0\" pCount=\"0\" format=\"" + dataResponse.getPidoption() + "\" pidVer=\"2.0\" timeout=\"10000\"  env=\"P\"  /><Demo></Demo> <CustOpts><Param name=\"Param1\" value=\"\" /></CustOpts> </PidOptions>";

                                Log.d("TypeRes", dataResponse.getUrl()+"Yes");
                                Log.d("TypeRes", ""+dataResponse.getPidoption());
                                // The list is rebuilt with the placeholder first, with IIN "0",
                                // which resetData and validateData depend on.
                                bankDataList = new ArrayList<>();
                                BankData bankDataZero = new BankData();
                                bankDataZero.setBankIIN("0");
                                bankDataZero.setBankName("Select Bank Name");
                                bankDataList.add(bankDataZero);
                                // bankList is itself a JSON array string. A missing bankIIN
                                // becomes empty text, but a missing bankName throws, which skips
                                // setBankListAdaptor and leaves the spinner as it was.
                                JSONArray bankArray = new JSONArray(dataResponse.getBankList());
                                for (int i = 0; i < bankArray.length(); i++) {
                                    JSONObject object = bankArray.getJSONObject(i);
                                    BankData bankData = new BankData();
                                    bankData.setBankIIN(object.optString("bankIIN"));
                                    bankData.setBankName(object.getString("bankName"));
                                    bankDataList.add(bankData);
                                }
                                if (bankDataList.size() > 0) {
                                    setBankListAdaptor();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // parseVolleyError ends the host activity with a message. The
                        // placeholder-only list is still installed afterwards, and
                        // setBankListAdaptor's null check covers a fragment that is already
                        // detached.
                        parseVolleyError(error);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Log.e("error", "This indicates that the reuest has either time out or there is no connection");
                        } else if (error instanceof AuthFailureError) {
                            Log.e("error", "Error indicating that there was an Authentication Failure while performing the request");
                        } else if (error instanceof ServerError) {
                            Log.e("error", "Indicates that the server responded with a error response");
                        } else if (error instanceof NetworkError) {
                            Log.e("error", "Indicates that there was network error while performing the request");
                        } else if (error instanceof ParseError) {
                            Log.e("error", "Indicates that the server response could not be parsed");
                        }

                        bankDataList = new ArrayList<>();
                        BankData bankDataZero = new BankData();
                        bankDataZero.setBankIIN("0");
                        bankDataZero.setBankName("Select Bank Name");
                        bankDataList.add(bankDataZero);
                        if (bankDataList.size() > 0) {
                            setBankListAdaptor();
                        }


                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String credentials = developer_id + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                String basic = "Basic " + base64EncodedCredentials;

                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", basic);
                headers.put("agent_id", agentId);

                return headers;
            }
        };
        // A 150000 ms timeout with zero retries means a slow server is waited on once and not
        // asked again.
        jsonObjectRequest1.setRetryPolicy(new DefaultRetryPolicy(
                150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest1);
    }

    /**
     * Gives the bank spinner underline a black colour and gives the action texts and outlined
     * buttons the library's primary colour.
     */
    private void setColor() {
        view.findViewById(R.id.bank_spinner_bottom_view).setBackgroundColor(this.getActivity().getResources().getColor(R.color.colorBlack));
        captureFinger.setTextColor(getActivity().getResources().getColor(Utils.PRIMARY_COLOR));
        tvReset.setTextColor(getActivity().getResources().getColor(Utils.PRIMARY_COLOR));
        tv_print.setTextColor(getActivity().getResources().getColor(Utils.PRIMARY_COLOR));

        setStrokeColor(captureFinger);
        setStrokeColor(submit);
    }

    /**
     * The order is placeholder, then the three devices; fingerResonse and getPidBlock compare
     * against these same labels. setSelection(0, false) runs before onCreateView attaches the
     * listener.
     */
    private void setDeviceListAdaptor() {
        deviceList = new ArrayList<>();
        deviceList.add(getActivity().getString(R.string.choose_biometric_device));
        deviceList.add(getActivity().getString(R.string.morpho_device));
        deviceList.add(getActivity().getString(R.string.mantra_device));
        deviceList.add(getActivity().getString(R.string.startek_device));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, deviceList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        biometricDeviceSpinner.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        biometricDeviceSpinner.setSelection(0, false);
    }

    /**
     * The background must be a GradientDrawable or the cast throws; the stroke is 2 px wide in the
     * primary colour.
     */
    private void setStrokeColor(TextView textView) {
        GradientDrawable drawable = (GradientDrawable) textView.getBackground();
        drawable.setStroke(2, getResources().getColor(Utils.PRIMARY_COLOR)); // set stroke width and stroke color
        textView.setTextColor(getResources().getColor(Utils.PRIMARY_COLOR));
    }


    /**
     * Returns true only if all four permissions are granted; one missing grant makes submitData
     * request all four again.
     */
    private boolean checkPermission() {
        int acessfineloc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int writeExternal = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternal = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int acesscoarsloc = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        return acessfineloc == PackageManager.PERMISSION_GRANTED && writeExternal == PackageManager.PERMISSION_GRANTED && readExternal == PackageManager.PERMISSION_GRANTED && acesscoarsloc == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Requests all four permissions together; the order of the array fixes the result indexes read
     * in onRequestPermissionsResult.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);

    }

    /**
     * The Cancel button has no listener, so pressing it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * The dialog cannot be cancelled. OK returns the form to its state before capture, so the user
     * must capture again before Submit shows.
     */
    private void showAlertDialog(String message) {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit.setVisibility(View.GONE);
                                deviceInfo.setVisibility(View.GONE);
                                captureFinger.setVisibility(View.VISIBLE);
                                enableAllInouts();
                            }
                        }).create().show();
    }

    /**
     * The message goes back in the result intent with RESULT_CANCELED, and the host activity
     * finishes. Every error path that ends the flow uses this method, and it needs an attached
     * activity.
     */
    private void showAuthFailedError(String msg) {
        Intent intent = new Intent();
        intent.putExtra("message", msg);
        getActivity().setResult(Activity.RESULT_CANCELED, intent);
        getActivity().finish();
    }

    /**
     * Shows the agent or the customer clause; any other caseValue leaves the texts as inflated.
     * The agent message is formatted with bankVendorType, and both OK and the close icon only
     * dismiss the dialog.
     */
    private void showTermAndConditionDialog(String caseValue) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.clause_layout, null);
        builder.setView(dialogLayout);
        final AlertDialog ad = builder.create();

        TextView headerText = dialogLayout.findViewById(R.id.heading);
        TextView messageText = dialogLayout.findViewById(R.id.message);
        ImageView cross = dialogLayout.findViewById(R.id.close);
        View dialogView = dialogLayout.findViewById(R.id.view_dialog);


        headerText.setTextColor(getResources().getColor(Utils.ACCENT_COLOR));
        dialogView.setBackgroundColor(getResources().getColor(Utils.PRIMARY_COLOR));

        if (caseValue.equalsIgnoreCase("customer")) {
            headerText.setText(getActivity().getString(R.string.customer_clause));
            messageText.setText(getActivity().getString(R.string.customer_clause_message));
        } else if (caseValue.equalsIgnoreCase("agent")) {
            headerText.setText(getActivity().getString(R.string.agent_clause));
            messageText.setText(getActivity().getString(R.string.agent_clause_message_yes, bankVendorType));
        }
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Locks the four inputs once validateData passes; Submit itself stays enabled.
     */
    private void disableAllInputs() {
        mobileNo.setEnabled(false);
        adhaarNo.setEnabled(false);
        bankNameSpinner.setEnabled(false);
        biometricDeviceSpinner.setEnabled(false);
    }

    /**
     * Reverses disableAllInputs and also re-enables Submit, which balanceEnquiry disabled.
     */
    private void enableAllInouts() {
        submit.setEnabled(true);
        submit.setClickable(true);
        mobileNo.setEnabled(true);
        adhaarNo.setEnabled(true);
        bankNameSpinner.setEnabled(true);
        biometricDeviceSpinner.setEnabled(true);
    }

    /**
     * Returns the message of the first failing rule, or "success". The checks run in order:
     * mobile, bank, identity empty, identity format, length under 12, agent consent, customer
     * consent, device chosen. Success disables the inputs as a side effect.
     */
    String validateData() {
        if (!Validator.mobileValidate(mobileNo.getText().toString())) {
            return "Invalid Mobile No.";
        }  else if (bankNameSpinner.getSelectedItem()==null || bankNameSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.select_bank_name))) {
            return "Please select bank name.";
        } else if (adhaarNo.getText().toString().length() == 0) {
            return "Please Enter Aadhar No.";
        } else if (!Validator.aadhaarValidate(adhaarNo.getText().toString())) {
            return "Invalid ADHAAR No.";
        } else if (adhaarNo.getText().toString().length() < 12) {
            return "Invalid ADHAAR No.";
        } else if (!checkBoxAgent.isChecked()) {
            return "Please check agent consent clause.";
        } else if (!checkBoxCustomer.isChecked()) {
            return "Please check customer consent clause.";
        } else if (biometricDeviceSpinner.getSelectedItem()==null || biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.choose_biometric_device))) {
            return "Please select any biometric device.";
        } else {
            disableAllInputs();
            return "success";
        }

    }

    /**
     * Turns a Volley error into one message and ends the host activity with it. A missing response
     * means timeout and a 404 gets a fixed text; otherwise the JSON "message" is used. For
     * example, a 500 with body {"message":"x"} gives "x", and a body without that key gives empty
     * text.
     */
    public void parseVolleyError(VolleyError error) {
        try {
            final String msgError;
            if (error.networkResponse == null) {
                msgError = "Timeout recieved , Please check your transaction history!";
            } else if (error.networkResponse.statusCode == 404) {
                msgError = "Server is currently not available,Please try later!";
            } else if (error.networkResponse.data != null) {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject data = new JSONObject(responseBody);
                String message = data.optString("message");
                msgError = message;
            } else {
                msgError = "Something went wrong!";
            }
            showAuthFailedError(msgError);
        } catch (JSONException e) {
            // A body that is not valid JSON ends the activity with the generic message.
            showAuthFailedError("Something went wrong");
        } catch (UnsupportedEncodingException errorr) {

        }
    }


    /**
     * Chooses the capture app from the selected device label; each of the three device entries
     * maps to one package. If that package is installed, the standard capture action goes to it
     * with its PidOptions under PID_OPTIONS, and onActivityResult handles the reply. The
     * placeholder matches no entry, so nothing happens.
     */
    private void fingerResonse() {
        if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.morpho_device))) {
            if (appInstalledOrNot("com.scl.rdservice")) {
                final Intent finger = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                finger.setPackage("com.scl.rdservice");
                String key = pidMorpho;
                finger.putExtra("PID_OPTIONS", key);
                startActivityForResult(finger, devicekRequestCode);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.install_app_morpho))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    fileName = "Morpho";
                                    if (checkPermission()) {
                                        downloadApkFile("https://portal.provider.example:9090/Demo/APK/morpho.apk");
                                    } else {
                                        requestPermission();
                                    }

                                } catch (ActivityNotFoundException anfe) {
                                }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .show();
            }
        } else if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.mantra_device))) {
            if (appInstalledOrNot("com.mantra.rdservice")) {

                Intent startek = new Intent();
                startek.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                startek.setPackage("com.mantra.rdservice");
                String key = pidMantra;
                startek.putExtra("PID_OPTIONS", key);
                startActivityForResult(startek, devicekRequestCode);
            } else {
                // For the second and third devices, OK opens the store listing page with
                // ACTION_VIEW instead of downloading.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.install_app_mantra))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    fileName = "Mantra";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mantra.rdservice&hl=en_IN"));
                                    startActivity(i);
                                } catch (ActivityNotFoundException anfe) {
                                }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .show();
            }
        } else if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.startek_device))) {
            if (appInstalledOrNot("com.acpl.registersdk")) {
                Intent startek = new Intent();
                startek.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                startek.setPackage("com.acpl.registersdk");
                String key = pidStartek;

                startek.putExtra("PID_OPTIONS", key);
                startActivityForResult(startek, devicekRequestCode);
            } else {
                new AlertDialog.Builder(getActivity())
                        .setMessage(getActivity().getString(R.string.install_app_startek))
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.acpl.registersdk&hl=en_IN"));
                                    startActivity(i);
                                } catch (ActivityNotFoundException anfe) {
                                }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * Downloads the APK into the app's external files directory as fileName plus ".apk", deletes
     * any older copy first, and installs the file when the download completes.
     */
    private void downloadApkFile(String fileUrl) {
        File direct = new File(getContext().getExternalFilesDir(null), fileName + ".apk");

        Uri uris = Uri.fromFile(direct);

        if (direct.exists()) {
            direct.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

        request.setMimeType("application/vnd.android.package-archive");

        request.setDescription(fileName + "RD Servicelist");

        request.setTitle(fileName + "RD Servicelist");

        request.setDestinationUri(uris);
        // The download may use Wi-Fi or mobile data, but not roaming, and a notification stays
        // visible after it completes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);

        manager.enqueue(request);
        // installs the downloaded APK once the download completes
        BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // The path is rebuilt from fileName when the download completes, so fileName must
                // not change while the download runs.
                File apkFile = new File(ctxt.getExternalFilesDir(null), fileName + ".apk");
                Uri apkUri = Uri.fromFile(apkFile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri = FileProvider.getUriForFile(getContext(), "com.pelbevik.aepslib.provider", apkFile);
                }

                Intent intentInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE, apkUri);
                intentInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intentInstall.setDataAndType(apkUri,
                        "application/vnd.android.package-archive");
                intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The installer needs a read grant on the content URI; NEW_TASK is set because the
                // start comes from a receiver callback.
                intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentInstall);
                // The receiver unregisters itself and clears the field, so onDestroy does not
                // unregister it a second time.
                getActivity().unregisterReceiver(this);
                onComplete = null;
            }
        };
        // Only one receiver stays registered: an earlier pending one is removed before the new one
        // is registered.
        if (onComplete != null) {
            getActivity().unregisterReceiver(onComplete);
        }
        onComplete = downloadReceiver;
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is the only
     * case that returns false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * POSTs agent_id, device and bankVendorType as JSON to the pidopts endpoint. On any non-null
     * reply it launches the capture app for the selected device, like fingerResonse but without a
     * PID_OPTIONS extra, and does not read the reply text. It returns true as soon as the request
     * is queued, and errors end the activity through parseVolleyError.
     */
    public boolean getPidBlock(final String uri) {
        final ProgressDialog loadingAlert = Utils.showProgressBar(getActivity());
        loadingAlert.show();
        final JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("agent_id", agentId);
            jsonBody.put("device", uri);
            jsonBody.put("bankVendorType", bankVendorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, System.getProperty("aeps.api", "https://services.provider.example:8443/AEPSAPI/customer/") + "pidopts",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide the progress dialog
                        if (loadingAlert != null && loadingAlert.isShowing()) {
                            loadingAlert.dismiss();
                        }
                        if (response != null) {

                            if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.morpho_device))) {
                                if (appInstalledOrNot("com.scl.rdservice")) {
                                    final Intent finger = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                                    finger.setPackage("com.scl.rdservice");
                                    startActivityForResult(finger, devicekRequestCode);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getActivity().getString(R.string.install_app_morpho))
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        fileName = "Morpho";
                                                        if (checkPermission()) {
                                                            downloadApkFile("https://portal.provider.example:9090/Demo/APK/morpho.apk");
                                                        } else {
                                                            requestPermission();
                                                        }

                                                    } catch (ActivityNotFoundException anfe) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    })
                                            .show();
                                }
                            } else if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.mantra_device))) {
                                if (appInstalledOrNot("com.mantra.rdservice")) {

                                    Intent startek = new Intent();
                                    startek.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                    startek.setPackage("com.mantra.rdservice");
                                    startActivityForResult(startek, devicekRequestCode);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getActivity().getString(R.string.install_app_mantra))
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        fileName = "Mantra";
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mantra.rdservice&hl=en_IN"));
                                                        startActivity(i);
                                                    } catch (ActivityNotFoundException anfe) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    })
                                            .show();
                                }
                            } else if (biometricDeviceSpinner.getSelectedItem().toString().equalsIgnoreCase(getActivity().getString(R.string.startek_device))) {
                                if (appInstalledOrNot("com.acpl.registersdk")) {
                                    Intent startek = new Intent();
                                    startek.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
                                    startek.setPackage("com.acpl.registersdk");
                                    startActivityForResult(startek, devicekRequestCode);
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setMessage(getActivity().getString(R.string.install_app_startek))
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    try {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.acpl.registersdk&hl=en_IN"));
                                                        startActivity(i);
                                                    } catch (ActivityNotFoundException anfe) {
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int id) {
                                                        }
                                                    })
                                            .show();
                                }
                            }

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", error.toString());
                if (loadingAlert != null && loadingAlert.isShowing()) {
                    loadingAlert.dismiss();
                }
                parseVolleyError(error);
            }
        }) {
            @Override
            public byte[] getBody() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android,
                // matching the declared content type.
                return jsonBody.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=UTF-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                String credentials = developer_id + ":" + password;
                String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                String basic = "Basic " + base64EncodedCredentials;

                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", basic);
                headers.put("agent_id", agentId);

                return headers;
            }
        };
        // Same single-attempt policy as the bank list: a 150000 ms timeout and zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                150000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        return true;
    }

    /**
     * When a pager makes this page visible while it is resumed, the form is reset, but only after
     * the banks have loaded and before any successful capture.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            if (bankDataList != null && bankDataList.size() > 0 && !isCaptured) {
                resetData();
                Utils.showkeyBoard(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the print dialog returns, the buttons hidden for printing come back and the logo
        // is hidden, but only while the receipt is displayed.
        if (lrDebitCredit.getVisibility() == View.VISIBLE) {
            tv_print.setVisibility(View.VISIBLE);
            tvReset.setVisibility(View.VISIBLE);
            ivLogo.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters a pending download receiver so it does not outlive the fragment; this is
        // skipped if the activity is already gone.
        if (onComplete != null && getActivity() != null) {
            getActivity().unregisterReceiver(onComplete);
            onComplete = null;
        }
        super.onDestroy();
    }
}
