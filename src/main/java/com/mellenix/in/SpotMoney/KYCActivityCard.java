package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenix.in.R;

import org.json.JSONObject;

/** Uploads the photo of a pending transaction's card (extras id, cno) to user_kyc_card_image. */
public class KYCActivityCard extends Activity {
    public String image;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_kyc_card);
        ((TextView) findViewById(R.id.cno)).setText("Card Ending With " + getIntent().getStringExtra("cno"));
    }

    public void capture(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) image = KYCActivity.photo(data, findViewById(R.id.img_card));
    }

    public void submit(View v) {
        if (image == null) {
            Toast.makeText(this, "Kindly Capture Card Image", Toast.LENGTH_SHORT).show();
            return;
        }
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                JSONObject r = first(reply);
                Toast.makeText(KYCActivityCard.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                if (r.optString("status").equals("1")) finish();
            }
        }.execute(URLS.KYC12, "user_id", new SessionManagerSpotMoneyC(this).getUserDetails().get("eid"),
                "id", getIntent().getStringExtra("id"), "card_image", image, "token", "-259351875");
    }

    public void bk(View v) {
        finish();
    }
}
