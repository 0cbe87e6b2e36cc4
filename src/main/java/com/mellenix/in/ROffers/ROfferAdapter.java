/*
 * Turns a list of offer records into list rows. The constructor keeps the caller's list for
 * lookups. getView reads the price, offer text and description at a position, replaces blank
 * values with NA, and writes them with fixed labels.
 */
package com.mellenix.in.ROffers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellenix.in.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one row per ROfferModel. Every call inflates a fresh roffer_adapter row and fills it from
 * rowList at the given position.
 */
public class ROfferAdapter extends ArrayAdapter<ROfferModel> {

    /**
     * This is the same list object handed to super, so getView reads from the list the
     * ArrayAdapter counts.
     */
    public List<ROfferModel> rowList = null;
    public LayoutInflater inflater;
    public ArrayList<ROfferModel> allRowList;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;

    public ROfferAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ROfferModel> rowList) {
        super(context, resource, rowList);
        this.rowList = rowList;
        inflater = LayoutInflater.from(context);
        // allRowList is a separate list filled once here. Later adds or removals on the list passed
        // in do not reach it.
        this.allRowList = new ArrayList<ROfferModel>();
        this.allRowList.addAll(rowList);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // convertView is not reused. attachToRoot is false because the ListView adds the returned
        // row itself.
        final View view = inflater.inflate(R.layout.roffer_adapter, parent, false);
        // An exception while looking up views or reading the row is printed, and the partly filled
        // row is still returned.
        try {
            TextView priceBank = (TextView) view.findViewById(R.id.price);
            TextView ofrtextBank = (TextView) view.findViewById(R.id.ofrtext);
            TextView logdescfiatbank = (TextView) view.findViewById(R.id.logdesc);

            String priceB = rowList.get(position).getPrice();
            String ofrtextB = rowList.get(position).getOfrtext();
            String logdesB = rowList.get(position).getLogdesc();

            // A value counts as missing when it is null, empty or the four-letter text null. For
            // example, a null price becomes NA and shows as "₹ NA".
            priceB=(priceB==null||priceB.equals("")||priceB.isEmpty()||priceB.equals("null"))?"NA":priceB;
            ofrtextB=(ofrtextB==null||ofrtextB.equals("")||ofrtextB.isEmpty()||ofrtextB.equals("null"))?"NA":ofrtextB;
            logdesB=(logdesB==null||logdesB.equals("")||logdesB.isEmpty()||logdesB.equals("null"))?"NA":logdesB;

            priceBank.setText("\u20b9 "+priceB);
            ofrtextBank.setText("Offers :- "+ofrtextB);
            logdescfiatbank.setText("Description :- "+logdesB);
        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }
}
