/*
 * Binds a list of string maps to RecyclerView rows and turns touches on rows into position
 * callbacks. For each row the adapter reads three values from the map using key constants from
 * OperatorSelectionActivity_Roffer. It replaces blank or "null" text with NA and shows the values
 * behind fixed prefixes. RecyclerTouchListener is added to the RecyclerView and passes touches on
 * rows to a GestureDetector. It reports taps and long presses to a ClickListener along with the
 * row's position.
 */
package com.mellenix.in;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorListAdapter_Roffer extends RecyclerView.Adapter<OperatorListAdapter_Roffer.MyViewHolder> {

    public Context context;
    /**
     * The caller's list is used directly, so getItemCount and binding see any change to it, though
     * the caller must still notify the adapter.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * currentItem and the three strings below are overwritten on every bind and hold only the row
     * bound last.
     */
    public HashMap<String, String> currentItem = new HashMap<>();
    public String sprice,sofrtext,slogdesc;
    public OperatorListAdapter_Roffer(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Caches the three TextViews of one inflated roffer_adapter row so that binding does not
     * repeat findViewById lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView priceView, offerView, descriptionView;

        public MyViewHolder(View view) {
            super(view);
            priceView =  view.findViewById(R.id.price);
            offerView =  view.findViewById(R.id.ofrtext);
            descriptionView =  view.findViewById(R.id.logdesc);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {
        final TextView price = holder.priceView;
        final TextView offer = holder.offerView;
        final TextView description = holder.descriptionView;

        // The OPERATOR_CODE value is shown as the price, OPERATOR_NAME as the offer text and
        // OPERATOR_IMAGE as the description.
        currentItem = items.get(i);
        sprice = currentItem.get(OperatorSelectionActivity_Roffer.OPERATOR_CODE);
        sofrtext = currentItem.get(OperatorSelectionActivity_Roffer.OPERATOR_NAME);
        slogdesc = currentItem.get(OperatorSelectionActivity_Roffer.OPERATOR_IMAGE);
        // Empty text and the literal string "null" both become NA; for example a description of
        // "null" is shown as "Description :- NA".
        if(sprice.equals("") || sprice.equals(null) || sprice.isEmpty() || sprice.equals("null")) {
            sprice = "NA";
        }
        if(sofrtext.equals("") || sofrtext.equals(null) || sofrtext.isEmpty() || sofrtext.equals("null")){
            sofrtext = "NA";
        }
        if(slogdesc.equals("") || slogdesc.equals(null) || slogdesc.isEmpty() || slogdesc.equals("null")){
            slogdesc = "NA";
        }
        // With a stored value of 149 this view reads ₹149.
        price.setText("₹"+sprice);
        offer.setText("Offers :- "+sofrtext);
        description.setText("Description :- "+slogdesc);
    }

    /**
     * Inflating with attachToRoot false gives the row the parent's layout params while leaving it
     * to the RecyclerView to attach the row.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.roffer_adapter, parent, false);

        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }



    /**
     * Register with addOnItemTouchListener; it only watches touches and never takes them from the
     * RecyclerView.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public GestureDetector gestureDetector;
        public ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true marks a finished tap, so gestureDetector.onTouchEvent returns
                // true for that finger-up event in onInterceptTouchEvent.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported from the detector's own callback for the row under
                    // the press point; presses outside any row are dropped.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Because of short-circuiting, the detector only receives events that land on a row
            // while a listener is set, and onClick fires on the event the detector reports as a
            // tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves every event to the RecyclerView, so scrolling and the row
            // views still work.
            return false;
        }


        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Both methods receive the row's position in the RecyclerView along with its view.
     */
    public static interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }
}
