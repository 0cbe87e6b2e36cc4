/*
 * Lists banks by name and logo and narrows them by a typed query. The constructor snapshots the
 * full list. filter rebuilds the live list, which is the same one backing the ArrayAdapter, from
 * that snapshot. getView draws each row from the live list.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.DebitAtmPinBankModel;
import datamodels.PWEStaticDataModel;

import helper.PWEGeneralHelper;

import java.util.ArrayList;
import java.util.Locale;

public class DebitAtmPinAdapter extends ArrayAdapter<DebitAtmPinBankModel>
{
    public final Activity context;

    public ArrayList<DebitAtmPinBankModel> debit_atm_list, back_up_debit_atm_list;

    public PWEGeneralHelper generalHelper;

    public DebitAtmPinAdapter(Activity context, ArrayList<DebitAtmPinBankModel> debit_atm_list) {
        super(context, R.layout.item_debit_atm_pin, debit_atm_list);
        this.context = context;
        this.debit_atm_list = debit_atm_list;

        // The snapshot is taken once, so items added to the live list later are dropped by the
        // next filter call.
        back_up_debit_atm_list = new ArrayList<>();
        back_up_debit_atm_list.addAll(debit_atm_list);
        generalHelper = new PWEGeneralHelper(context);
    }

    /**
     * Matching is a case-insensitive substring test on bank_name in the default locale, so "bank"
     * keeps "Alpha Bank"; an empty query restores every bank from the snapshot.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        debit_atm_list.clear();

        if (charText.length() == 0) {
            debit_atm_list.addAll(back_up_debit_atm_list);
        } else {
            for (DebitAtmPinBankModel pwb : back_up_debit_atm_list) {
                if (pwb.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    debit_atm_list.add(pwb);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the recycled view argument is not reused.
        View rowView = inflater.inflate(R.layout.item_debit_atm_pin, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.text_debit_atm_pin_bank);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_debit_atm_pin);

        txtTitle.setText(debit_atm_list.get(position).bank_name);
        // Any path other than "NA" or empty is treated as relative and prefixed with
        // REST_BASE_URL, so "logo.png" becomes REST_BASE_URL + "logo.png"; those two markers are
        // passed on unchanged.
        String image_url = !debit_atm_list.get(position).image_path.equals("NA") && !debit_atm_list.get(position).image_path.equals("")
                ? PWEStaticDataModel.REST_BASE_URL + debit_atm_list.get(position).image_path
                : debit_atm_list.get(position).image_path;

        generalHelper.setImageToImageView(image_url, imageView, PWEStaticDataModel.PWEDefaultBankPaymentIcon);
        return rowView;
    }
}
