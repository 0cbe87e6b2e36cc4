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
 * worldpopulationlist at the given position.
 */
public class ROfferAdapter extends ArrayAdapter<ROfferModel> {

    public List<ROfferModel> worldpopulationlist = null;
    public LayoutInflater inflater;
    public ArrayList<ROfferModel> eventlist;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 111;

    public ROfferAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<ROfferModel> worldpopulationlist) {
        super(context, resource, worldpopulationlist);
        this.worldpopulationlist = worldpopulationlist;
        inflater = LayoutInflater.from(context);
        // eventlist is a separate list filled once here. Later adds or removals on the list passed
        // in do not reach it.
        this.eventlist = new ArrayList<ROfferModel>();
        this.eventlist.addAll(worldpopulationlist);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final View view = inflater.inflate(R.layout.roffer_adapter, parent, false);
        try {
            TextView priceBank = (TextView) view.findViewById(R.id.price);
            TextView ofrtextBank = (TextView) view.findViewById(R.id.ofrtext);
            TextView logdescfiatbank = (TextView) view.findViewById(R.id.logdesc);

            String priceB = worldpopulationlist.get(position).getPrice();
            String ofrtextB = worldpopulationlist.get(position).getOfrtext();
            String logdesB = worldpopulationlist.get(position).getLogdesc();

            // Empty text and the literal text "null" both display as "NA". For example, a price of
            // "null" shows as "₹ NA".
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
