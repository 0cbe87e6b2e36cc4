/*
 * Shows the offered discount codes, each row with its code, its description and an apply button. A
 * tap on apply hands that row's DiscountCodeDataModel and position to the DiscountCodeListener set
 * through setDiscountCodeListener. The adapter keeps no selection state of its own.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mellalix.payment.kit.R;

import datamodels.DiscountCodeDataModel;

import java.util.ArrayList;

import listeners.DiscountCodeListener;

public class DiscountCodeAdapter extends ArrayAdapter<DiscountCodeDataModel>
{
    public final Context context;

    /**
     * This is the same list instance given to the ArrayAdapter super constructor, so rows are read
     * by position from the list the adapter counts.
     */
    public ArrayList<DiscountCodeDataModel> discount_code_list;

    public listeners.DiscountCodeListener discountCodeListener;

    public DiscountCodeAdapter(Context context,ArrayList<DiscountCodeDataModel> discount_code_list) {
        super(context, R.layout.item_discount_code, discount_code_list);
        this.context = context;
        this.discount_code_list = discount_code_list;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Each call inflates a fresh row against the parent without attaching it, so the list's
        // layout parameters apply; recycled views are not reused.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount_code, parent, false);
        final TextView discount_code = (TextView) rowView.findViewById(R.id.text_discount_code_list);
        final TextView discount_description = (TextView) rowView.findViewById(R.id.text_description_discount_code_list);
        Button apply_discount_code = (Button) rowView.findViewById(R.id.btn_apply_discount_code_list);

        discount_code.setText(discount_code_list.get(position).getDiscount_code());
        discount_description.setText(discount_code_list.get(position).getDiscount_description());

        apply_discount_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setDiscountCodeListener must run
                // before any apply button can be tapped.
                discountCodeListener.applySelectedDiscountCode(discount_code_list.get(position),position);
            }
        });
        return rowView;
    }

    public void setDiscountCodeListener(listeners.DiscountCodeListener discountCodeListener) {
        this.discountCodeListener = discountCodeListener;
    }
}
