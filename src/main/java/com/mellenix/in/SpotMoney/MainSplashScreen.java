package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/** After a Credit Pay login: KYC done ("1") opens Credit Pay home, else the KYC screen. */
public class MainSplashScreen extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                boolean kyc = first(reply).getString("status").equals("1");
                startActivity(new Intent(MainSplashScreen.this, kyc ? MainActivity.class : KYCActivity.class));
                finish();
            }
        }.execute(URLS.checkUuserKyc, "user_id", new SessionManagerSpotMoneyC(this).getUserDetails().get("eid"));
    }
}
