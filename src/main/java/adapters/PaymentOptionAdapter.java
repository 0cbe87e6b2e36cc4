/*
 * Lists payment options by name and drawable icon and narrows them with a text filter. The
 * constructor copies every option into back_up_pay_opt_list. filter rebuilds pay_opt_list, the
 * same list the ArrayAdapter displays, from that copy and then redraws. getView inflates a new row
 * on each call.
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

import datamodels.PayMethodCommonListModel;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentOptionAdapter extends ArrayAdapter<PayMethodCommonListModel> {

    public final Activity context;
    public ArrayList<PayMethodCommonListModel> pay_opt_list, back_up_pay_opt_list;

    public PaymentOptionAdapter(Activity context, ArrayList<PayMethodCommonListModel> pay_opt_list) {
        super(context, R.layout.item_payment_option, pay_opt_list);
        this.context = context;
        this.pay_opt_list = pay_opt_list;
        // Items added to pay_opt_list after construction are not in this copy, so a later filter
        // never brings them back.
        back_up_pay_opt_list = new ArrayList<>();
        back_up_pay_opt_list.addAll(pay_opt_list);
    }


    /**
     * Case-insensitive substring match on bank_name, and charText must be non-null. Typing "EX"
     * keeps "Example Bank", and an empty string restores the full list.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        pay_opt_list.clear();
        if (charText.length() == 0) {
            pay_opt_list.addAll(back_up_pay_opt_list);
        } else {
            for (PayMethodCommonListModel pay_opt : back_up_pay_opt_list) {
                if (pay_opt.bank_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                    pay_opt_list.add(pay_opt);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.item_payment_option, null, true);
        TextView textPaymentOpt = (TextView) rowView.findViewById(R.id.text_payment_option);
        ImageView imagePaymentOpt = (ImageView) rowView.findViewById(R.id.img_payment_option);
        textPaymentOpt.setText(pay_opt_list.get(position).bank_name);
        // bank_img_id is used directly as a drawable resource id.
        imagePaymentOpt.setImageResource(pay_opt_list.get(position).bank_img_id);
        return rowView;
    }
}
