package helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mellalix.payment.kit.R;

import ZenteTra.MerchentPaymentInfoHandler;

import adapters.DiscountCodeAdapter;

import clientRequestsApi.RetroAPI;

import datamodels.DiscountCodeDataModel;
import datamodels.PWEStaticDataModel;

import java.util.ArrayList;

import listeners.DiscountCodeListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The discount-code sheet of a payment screen: lists the mode's codes or takes a typed one,
 * checks it with the screen (validateApplyDiscount), asks the gateway to apply it and redraws the
 * screen's amounts.
 */
public class PWEDiscountCodeHelper {
    public Activity activity;
    public String modeView, mode, bankCode = "", upiVA = "";
    public DiscountCodeListener listener;
    public MerchentPaymentInfoHandler info;
    public Dialog sheet;

    public PWEDiscountCodeHelper(Activity activity, String modeView, String mode) {
        this.activity = activity;
        this.modeView = modeView;
        this.mode = mode;
        info = new MerchentPaymentInfoHandler(activity);
    }

    public void setDiscountCodeListener(DiscountCodeListener listener) { this.listener = listener; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public void setUpiVA(String upiVA) { this.upiVA = upiVA; }
    public String getUpiVA() { return upiVA; }

    /** The codes the gateway offers for this mode: [{code, description, modes}]. */
    public ArrayList<DiscountCodeDataModel> getDiscountCodeList(String modeView) {
        ArrayList<DiscountCodeDataModel> list = new ArrayList<>();
        try {
            JSONArray a = new JSONArray(info.getDiscountCodes());
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                if (o.optJSONArray("modes") == null || o.getJSONArray("modes").toString().contains("\"" + modeView + "\""))
                    list.add(new DiscountCodeDataModel(o.getString("code"), o.optString("description")));
            }
        } catch (Exception ignored) {
        }
        return list;
    }

    public void openBottomSheetApplyCoupon(Activity activity) {
        sheet = new Dialog(activity, R.style.MaterialDialogSheet);
        sheet.setContentView(R.layout.pwe_bottom_sheet_discount);
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        DiscountCodeAdapter adapter = new DiscountCodeAdapter(activity, getDiscountCodeList(modeView));
        adapter.setDiscountCodeListener(new DiscountCodeListener() {
            @Override
            public void applySelectedDiscountCode(DiscountCodeDataModel code, int index) {
                apply(code.getDiscount_code());
            }

            @Override
            public void setBasicPaymentInfo() {
                listener.setBasicPaymentInfo();
            }

            @Override
            public JSONObject validateApplyDiscount(String code) {
                return listener.validateApplyDiscount(code);
            }
        });
        ((ListView) sheet.findViewById(R.id.list_discount_codes)).setAdapter(adapter);
        EditText typed = sheet.findViewById(R.id.edit_discount_code);
        sheet.findViewById(R.id.btn_apply_discount_code).setOnClickListener(v -> apply(typed.getText().toString()));
        sheet.show();
    }

    private void apply(String code) {
        PWEGeneralHelper general = new PWEGeneralHelper(activity);
        JSONObject valid = listener.validateApplyDiscount(code);
        if (!valid.optBoolean("status")) {
            general.showPweToast(valid.optString("error_message"));
            return;
        }
        Dialog loader = new PWECustomComponentHelper(activity).getPWELoader(activity, PWEStaticDataModel.PWE_LOADER_STYLE);
        loader.show();
        String base = info.getPaymentMode().equals("test") ? PWEStaticDataModel.REST_BASE_URL_TEST : PWEStaticDataModel.REST_BASE_URL;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(base + "/webservice/").addConverterFactory(new ToStringConverterFactory()).build();
        retrofit.create(RetroAPI.class).applyDiscountCode(info.getMerchantAccessKey(), code.trim(), modeView, valid.optString("bin_number"),
                valid.optString("bank_wallet_name"), valid.optString("card_id"), bankCode, upiVA).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loader.dismiss();
                try {
                    JSONObject r = new JSONObject(response.body());
                    if (r.optBoolean("status")) {
                        new PayAmountHelper(activity).resetAppliedCouponFlag(true, r.getJSONObject("discount_details").toString(), code.trim(), r.optString("discount_type"));
                        listener.setBasicPaymentInfo();
                        sheet.dismiss();
                    } else {
                        general.showPweToast(r.optString("message", "Invalid discount code"));
                    }
                } catch (Exception e) {
                    general.showPweToast(PWEStaticDataModel.SERVER_ERROR_STR);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loader.dismiss();
                general.showPweToast(PWEStaticDataModel.SERVER_ERROR_STR);
            }
        });
    }
}
