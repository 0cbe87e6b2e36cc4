/*
 * Supplies plain text views for a spinner and builds fresh views on every call, without recycling.
 * The closed spinner shows the hint in place of entry 0. The drop-down lists every entry, entry 0
 * included, as grey centred text on a white background.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PWESpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    public final Context activity;
    public ArrayList<String> list;
    public String hint;

    public PWESpinnerAdapter(Context activity, ArrayList<String> asr, String hint) {
        this.list = asr;
        this.activity = activity;
        this.hint = hint;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each drop-down row is a LinearLayout wrapping one TextView; the padding and the 220
        // width are pixel values, while 16 is a text size in sp.
        LinearLayout linearLayout = new LinearLayout(activity);
        TextView tv            = new TextView(activity);
        linearLayout.setPadding(10,10,10,10);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.setBackgroundColor( Color.parseColor("#ffffff") );

        tv.setPadding(5, 5, 5, 5);
        tv.setTextSize(16.0f);
        tv.setWidth(220);
        tv.setText(list.get(position));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#808080"));
        linearLayout.addView(tv);
        return linearLayout;
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids simply follow list order.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(activity);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(8, 5, 8, 5);
        tv.setTextSize(14.0f);
        tv.setWidth(200);
        // The first entry acts as the hint
        if (position == 0) {
            // With entry 0 selected the view gets no text, so the hint string shows instead of the
            // list value.
            tv.setHint(hint);
        } else {
            tv.setText(list.get(position));
        }
        tv.setHintTextColor( Color.parseColor("#808080") );
        tv.setTextColor(Color.parseColor("#808080"));
        return tv;
    }

}
