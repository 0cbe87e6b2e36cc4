package com.mellenix.in;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Shown when a screen loses the connection (that screen finishes itself). Once online again it
 * leads back into the app: the PIN screen for a logged-in retailer, else Login.
 */
public class InternetGone extends Activity {

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.getConnectivityStatus(context) != MainActivity.TYPE_NOT_CONNECTED) {
                goBack();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_gone);
        registerReceiver(broadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void retry(View v) {
        if (MainActivity.getConnectivityStatus(this) != MainActivity.TYPE_NOT_CONNECTED) {
            goBack();
        } else {
            Toast.makeText(this, "Not connected to Internet", Toast.LENGTH_SHORT).show();
        }
    }

    private void goBack() {
        boolean loggedIn = new SessionManager(this).getUserDetails().get("eid") != null;
        Intent i = new Intent(this, loggedIn ? MainActivityPin.class : Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
