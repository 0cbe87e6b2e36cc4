package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mellenix.in.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Credit Pay KYC: PAN, Aadhaar and address go to user_kyc, the two card photos (taken with the
 * camera) to user_documents; then the entry gate runs again and opens Credit Pay home.
 */
public class KYCActivity extends Activity {
    public EditText panInput, aadhaarInput, addressInput;
    public String uid, panImage, aadhaarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_activity_kyc);
        panInput = findViewById(R.id.kyc_pan);
        aadhaarInput = findViewById(R.id.kyc_aadhaar);
        addressInput = findViewById(R.id.kyc_address);
        uid = new SessionManagerSpotMoneyC(this).getUserDetails().get("eid");
    }

    /** The camera's photo (its "data" thumbnail) shown in the view and returned as Base64 JPEG. */
    static String photo(Intent data, ImageView into) {
        Bitmap b = (Bitmap) data.getExtras().get("data");
        into.setImageBitmap(b);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public void pan(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    public void aadhaar(View v) {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 1) panImage = photo(data, findViewById(R.id.img_pan));
        if (requestCode == 2) aadhaarImage = photo(data, findViewById(R.id.img_aadhaar));
    }

    public void submit(View v) {
        if (panInput.length() == 0 || aadhaarInput.length() == 0 || addressInput.length() == 0) {
            Toast.makeText(this, "Input Required", Toast.LENGTH_SHORT).show();
        } else if (panImage == null || aadhaarImage == null) {
            Toast.makeText(this, "Kindly Capture PAN And Aadhaar Card", Toast.LENGTH_SHORT).show();
        } else {
            new SpTask(this) {
                @Override
                void done(JSONObject reply) throws Exception {
                    JSONObject r = first(reply);
                    if (r.optString("status").equals("1")) {
                        documents();
                    } else {
                        Toast.makeText(KYCActivity.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute(URLS.KYC11, "user_id", uid, "pan_no", panInput.getText().toString(), "aadhaar_no",
                    aadhaarInput.getText().toString(), "address", addressInput.getText().toString(), "token", "-259351875");
        }
    }

    public void documents() {
        new SpTask(this) {
            @Override
            void done(JSONObject reply) throws Exception {
                JSONObject r = first(reply);
                Toast.makeText(KYCActivity.this, r.optString("msg"), Toast.LENGTH_LONG).show();
                if (r.optString("status").equals("1")) {
                    Intent i = new Intent(KYCActivity.this, com.mellenix.in.MainActivity.class);
                    i.putExtra("CreditPay", "CreditPay");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }.execute(URLS.userDocuments, "user_id", uid, "pan_image", panImage, "aadhaar_image", aadhaarImage, "token", "-259351875");
    }

    public void bk(View v) {
        finish();
    }
}
