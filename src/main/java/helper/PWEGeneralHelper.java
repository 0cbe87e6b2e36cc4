package helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.mellalix.payment.kit.R;
import com.squareup.picasso.Picasso;

import ZenteTra.MerchentPaymentInfoHandler;
import ZenteTra.PWECardTypesHandler;

import datamodels.CancellationReasonModel;
import datamodels.CardValidationModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PWEGeneralHelper {
    public Context context;

    public PWEGeneralHelper(Context context) {
        this.context = context;
    }

    public void setPWEActionBar(ActionBar actionBar, boolean showUp) {
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(showUp);
        actionBar.setDisplayShowHomeEnabled(showUp);
    }

    /** The toolbar title in white. */
    public void setPWEActionBarTitle() {
        Toolbar toolbar = ((Activity) context).findViewById(R.id.toolbar);
        if (toolbar != null) toolbar.setTitleTextColor(Color.WHITE);
    }

    public void showPweToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void showNotInternetSnack(View root) {
        Snackbar.make(root, "No internet connection", Snackbar.LENGTH_LONG).show();
    }

    /** Luhn check of a digit string; false for empty input or any non-digit. */
    public boolean validatePweCardByLunh(String number) {
        if (number == null || !number.matches("[0-9]+")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The card types the gateway sent: [{card_type, card_reg_exp, card_type_image}]. */
    public ArrayList<CardValidationModel> getCardTypeExpressionsList() {
        ArrayList<CardValidationModel> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(new PWECardTypesHandler(context).getCardTypsExpJson());
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                CardValidationModel m = new CardValidationModel();
                m.card_type = o.getString("card_type");
                m.card_reg_exp = o.getString("card_reg_exp");
                m.card_type_image = o.optString("card_type_image");
                list.add(m);
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public CardValidationModel getCardTypeObject(String type) {
        for (CardValidationModel m : getCardTypeExpressionsList()) if (m.card_type.equals(type)) return m;
        return new CardValidationModel();
    }

    public List<CancellationReasonModel> getCancellationsReasonList() {
        List<CancellationReasonModel> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(new MerchentPaymentInfoHandler(context).getCancellationReasons());
            for (int i = 0; i < a.length(); i++) list.add(new CancellationReasonModel(a.getString(i)));
        } catch (Exception ignored) {
        }
        return list;
    }

    /** Loads the image at url into the view; "" or "NA" (or a failure) shows the default. */
    public void setImageToImageView(String url, ImageView view, int defaultRes) {
        if (url == null || url.isEmpty() || url.equals("NA")) view.setImageResource(defaultRes);
        else Picasso.get().load(url).placeholder(defaultRes).error(defaultRes).into(view);
    }

    /** The auto-OTP script address if it is a web address, else "". */
    public String validateJS(String url) {
        return url != null && url.matches("https?://.+") ? url : "";
    }

    /** Auto-OTP is on for a mode listed in the extra data {mode: [bank codes]}; an empty list means every bank. */
    public boolean checkAutoOtpEnableForMode(String extraData, String paymentoption, String bankCode) {
        try {
            JSONArray banks = new JSONObject(extraData).optJSONArray(paymentoption);
            return banks != null && (banks.length() == 0 || banks.toString().contains("\"" + bankCode + "\""));
        } catch (Exception e) {
            return false;
        }
    }
}
