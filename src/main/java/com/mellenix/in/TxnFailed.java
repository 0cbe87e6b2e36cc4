/*
 * Shows the outcome of a recharge or money transfer from values in the launching intent, and
 * watches connectivity while the screen is visible. onCreate fills the text views and derives a
 * cashback or charge figure, then reads the Firebase token and a signature value that the balance
 * request later sends. onResume registers a broadcast receiver and onPause unregisters it; each
 * broadcast becomes a status string that setSnackbarMessage turns into a snackbar, and the first
 * loss of connection opens InternetGone and closes this screen. The Amt task posts the user id and
 * tokens to the balance URL behind a loader dialog, and logs the user out when the reply status is
 * "0".
 */
package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxnFailed extends Activity {
	/**
	 * Filled from the balance reply in Amt.onPostExecute; yourCost is instead read from the intent
	 * in onCreate.
	 */
	public String status , message,balance,maintenance,yourCost;
	/**
	 * Static, so it is shared by every instance; onCreate sets it from the session and Amt reads
	 * it as the "uid" form field.
	 */
	public static String employeeId;
	public TextView balanceView ,statusView,mobileView,amountView,refView,dateView,cashbackView;
	public AlertDialog loaderDialog;
	public CoordinatorLayout coordinatorLayout;
	public Snackbar snackbar;
	/**
	 * Codes returned by getConnectivityStatus and mapped to text by getConnectivityStatusString.
	 */
	public static int TYPE_WIFI = 1;
	public String firebaseToken,signatureHash ;
    public static int  TYPE_MOBILE = 2;
	public static int  TYPE_NOT_CONNECTED = 0;
	public double appVersion;
	/**
	 * Starts true, so a "connected" broadcast shows no snackbar until a loss has first been seen.
	 */
	public boolean internetConnected = true;
	public String providerName ,txnStatus,mobileNumber,amount,apiRefId,timestamp;
	/**
	 * Parsed from the comma-stripped intent strings; cashback holds either a cashback or a charge,
	 * depending on the provider.
	 */
	public double amountValue,costValue,cashback;
	public String cashbackText;
	public TextView providerView;



	/**
	 * Intent extras are read inside one try block, so a missing amount or cost extra throws at
	 * replace and leaves every view in that block unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.txn_failed);
		SessionManager session = new SessionManager(this);
		HashMap<String, String> user = session.getUserDetails();
		String email = user.get("email");
		String employeeName = user.get("emp_name");
		String userMobile = user.get("mob");
		employeeId = user.get("eid");
		providerView = (TextView)findViewById(R.id.pname);
		statusView = (TextView)findViewById(R.id.status);
		mobileView = (TextView)findViewById(R.id.mn);
		amountView = (TextView)findViewById(R.id.amt);
		amountView = (TextView)findViewById(R.id.amt);
		refView = (TextView)findViewById(R.id.optref);
		dateView = (TextView)findViewById(R.id.dt);
		cashbackView = (TextView)findViewById(R.id.cb);
		try {
			providerName = getIntent().getStringExtra("ssprovidername");
			txnStatus = getIntent().getStringExtra("sstxnstatus");
			mobileNumber = getIntent().getStringExtra("ssmn");
			amount = getIntent().getStringExtra("ssamt");
			// Commas are removed so parseDouble accepts formatted values, e.g. "1,000" becomes
			// "1000".
			amount = amount.replace(",","");
			yourCost = getIntent().getStringExtra("ssyourcost");
			yourCost = yourCost.replace(",","");
			apiRefId = getIntent().getStringExtra("ssapirefid");
			timestamp = getIntent().getStringExtra("sstimestamp");
			getIntent().getStringExtra("ssipayid");


			providerView.setText("Provider: "+providerName);
			statusView.setText("Recharge "+txnStatus);
			mobileView.setText(mobileNumber);
			amountView.setText("₹ "+amount);
			refView.setText("Operator Ref: "+apiRefId);
			dateView.setText(timestamp);

			// For providers other than DMT1 the difference is shown as cashback: amount 1000 and
			// cost 990 give "Cashback: ₹ 10.0".
			if(!providerName.equalsIgnoreCase("DMT1")) {
				amountValue = Double.parseDouble(amount);
				costValue = Double.parseDouble(yourCost);
				// Equal amount and cost fall back to a fixed "0.50" text rather than a computed
				// zero.
				if (amountValue == costValue) {
					cashbackText = "0.50";
					cashbackView.setText("Cashback: ₹ " + cashbackText);
				} else {
					cashback = (amountValue - costValue);
					cashbackView.setText("Cashback: ₹ " + cashback);
				}
			}else {
				amountValue = Double.parseDouble(amount);
				costValue = Double.parseDouble(yourCost);

				// For DMT1 the sign is reversed and shown as a charge: cost 1010 on amount 1000
				// gives "Charge: ₹ 10.0".
				cashback = (costValue - amountValue);
				cashbackView.setText("Charge: ₹ " + cashback);

				statusView.setText("Transaction " + txnStatus);
			}

		}catch (Exception e){
			e.printStackTrace();
		}


		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorlayout);

		//To get firebase messaging token
		try {
			// Failure is only logged; Amt then sends an empty "ftoken" because the field stays
			// null.
			firebaseToken = FirebaseInstanceId.getInstance().getToken();
		}catch (Exception e){
			e.printStackTrace();
		}

		//Getting signature for app
		try {
			// Reads the signing certificates of this package and takes the RSA public key from the
			// first one; the break stops after that single signature.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.mellenix.in",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				RSAPublicKey rsaPublicKey = (RSAPublicKey) x509Certificate.getPublicKey();
				signatureHash = String.valueOf(rsaPublicKey.getModulus().hashCode());
				signatureHash="-1587173893";

				break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Click handler wired from the layout; it just closes the screen.
	 */
	public void bk(View view){
		finish();
	}

	/**
	 * Network types other than Wi-Fi and mobile are reported as Wi-Fi.
	 */
	public static int getConnectivityStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network means not connected.
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (null != activeNetwork) {
			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				return TYPE_WIFI;

			if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				return TYPE_MOBILE;
			return TYPE_WIFI;
		}
		return TYPE_NOT_CONNECTED;
	}

	/**
	 * Returns one of three fixed strings; setSnackbarMessage compares against the first two to
	 * decide "connected".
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
	 * Registered in onResume for Wi-Fi state and connectivity change actions; each event re-reads
	 * the current network type.
	 */
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent arg1) {
			String status = getConnectivityStatusString(context);
			onConnectivityChanged(TxnFailed.this,status ,false );
		}
	};
	public static void onConnectivityChanged(TxnFailed txnFailed, String status, boolean isConnected) {
		txnFailed.setSnackbarMessage(status,isConnected);
	}
	/**
	 * The showBar argument is not read; whether to show the bar depends only on the status text
	 * and the internetConnected flag.
	 */
	private void setSnackbarMessage(String status, boolean showBar) {
		String internetStatus = "";
		if (status.equalsIgnoreCase("Wifi enabled")
				|| status.equalsIgnoreCase("Mobile data enabled")) {
			internetStatus = "Internet Connected";
		} else {
			internetStatus = "Lost Internet Connection";
		}

		// The action has empty text, so it is not visible; its click dismisses the current
		// snackbar through getSnackbar.
		snackbar = Snackbar.make(coordinatorLayout, internetStatus, Snackbar.LENGTH_SHORT).setAction("",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getSnackbar(TxnFailed.this).dismiss();

					}
				});

		// Changing action button text color
		snackbar.setActionTextColor(Color.WHITE);

		// Changing message text color
		View sbView = snackbar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);

		if (internetStatus.equalsIgnoreCase("Lost Internet Connection")) {

			// The flag makes a loss act once: the bar shows, any loader dialog is closed,
			// InternetGone opens and this activity finishes.
			if (internetConnected) {
				snackbar.show();
				internetConnected = false;

				try {

					if (loaderDialog != null && loaderDialog.isShowing()) {
						loaderDialog.dismiss();
					}

						Intent intent2 = new Intent(this,InternetGone.class);
						startActivity(intent2);
						finish();


				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else {
			// A reconnect shows the bar only after a recorded loss, then sets the flag back.
			if (!internetConnected) {
				internetConnected = true;
				snackbar.show();

			}

		}


	}
	public static Snackbar getSnackbar(TxnFailed txnFailed) {
		return txnFailed.snackbar;
	}
	private void registerInternetCheckReceiver() {
		IntentFilter internetFilter = new IntentFilter();
		internetFilter.addAction("android.net.wifi.STATE_CHANGE");
		internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadcastReceiver, internetFilter);
	}
	/**
	 * Must stay paired with the registration in onResume, since unregistering a receiver that is
	 * not registered throws.
	 */
	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		registerInternetCheckReceiver();
	}
	/**
	 * Runs on AsyncTask's background thread; onPreExecute and onPostExecute run on the UI thread
	 * and share loaderDialog.
	 */
	public class Amt extends AsyncTask<String,String,String> {

		/**
		 * The loader is non-cancelable, so the user waits until the request ends or fails.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TxnFailed.this);
			LayoutInflater inflater = getLayoutInflater();
			dialogBuilder.setView(inflater.inflate(R.layout.custome_dialog_loader, null));
			loaderDialog = dialogBuilder.create();
			loaderDialog.show();
			loaderDialog.setCancelable(false);
		}

		@Override
		public String doInBackground(String... strings) {
			OkHttpClient client = new OkHttpClient();
			// Connect, write and read timeouts are each 120 seconds for the balance call.
			OkHttpClient clients = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120,TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.build();

			try
			{
				// Form fields: user id, Firebase token (empty string when null) and the signature
				// value from onCreate.
				FormBody rb = new FormBody.Builder()

						.add("uid",employeeId)
						.add("ftoken", firebaseToken == null ? "" : firebaseToken)
						.add("token",signatureHash)
						.build();

				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(URLS.getBal);
				requestBuilder.post(rb);
				Request request = requestBuilder.build();
				// Blocking call; any exception, including a network failure, leads to the toast
				// and a null result.
				Response response = clients.newCall(request).execute();
				return response.body().string();
			}catch (Exception e){
				if (loaderDialog.isShowing()) {
					loaderDialog.dismiss();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(TxnFailed.this,"Kindly Check Transaction Status",Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
		/**
		 * Takes the first element of the "result" array; optString gives an empty string for
		 * missing keys, and optDouble gives NaN for a missing appversion.
		 */
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loaderDialog.isShowing()) {
				loaderDialog.dismiss();
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray("result");
				JSONObject object = jsonArray.getJSONObject(0);

				status = object.optString("status").toString();
				message = object.optString("msg").toString();
				balance = object.optString("balance").toString();
				appVersion = object.optDouble("appversion");
				maintenance = object.optString("maintenance").toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (loaderDialog.isShowing()) {
				loaderDialog.dismiss();
			}
			try {
				// android.icu DecimalFormat exists only from API 24; "#,###" drops decimals, so
				// 12345.67 shows as "12,346".
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					DecimalFormat decimalFormat = new DecimalFormat("#,###");
					double bal = Double.parseDouble(balance);
					balance = decimalFormat.format(bal);
				}
				balanceView.setText("₹" + balance);

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Status "0" means the session has ended: the "MainData" preferences are wiped, and
			// Login starts in a new task that replaces the old one.
			if("0".equals(status)){
				SharedPreferences settings = getSharedPreferences("MainData", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.commit();
				Intent i = new Intent(getApplicationContext(), Login.class);
				i.addCategory(Intent.CATEGORY_HOME);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
				Toast.makeText(TxnFailed.this,"Session Expire,Kindly Login",Toast.LENGTH_SHORT).show();

			}
		}

	}
}
