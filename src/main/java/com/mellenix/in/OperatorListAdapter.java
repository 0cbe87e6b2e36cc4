/*
 * Binds a list of operator entries to RecyclerView rows, each showing an operator name and a logo
 * loaded with Picasso. Each entry is a string map read through the OPERATOR_NAME and
 * OPERATOR_IMAGE keys of OperatorSelectionActivity; an entry without an image gets a toast and a
 * fixed fallback logo. The nested RecyclerTouchListener turns taps and long presses on rows into
 * ClickListener callbacks with the row's position.
 */
package com.mellenix.in;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorListAdapter extends RecyclerView.Adapter<OperatorListAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<HashMap<String,String>> items;
    /**
     * Overwritten on every bind, so it holds the most recently bound row, not a selected one.
     */
    public HashMap<String,String> currentItem = new HashMap<>();
    public String operator_name;


    public OperatorListAdapter(Context context, ArrayList<HashMap<String,String>> items){
        this.context = context;
        this.items = items;
    }



    @Override
    public int getItemCount() {
       // items must not be null; the row count follows the list directly.
       return items.size() ;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TextView title = holder.titleView;
        ImageView logo = holder.logoView;



        currentItem = items.get(position);

        // isEmpty is true both for a missing key (null) and for an empty value, and both cases
        // take the fallback logo.
        if (!TextUtils.isEmpty(currentItem.get(OperatorSelectionActivity.OPERATOR_IMAGE))) {
            Picasso.get().load(currentItem.get(OperatorSelectionActivity.OPERATOR_IMAGE)).into(logo);
        } else {
            Toast.makeText(context, "Some Error Occurred....", Toast.LENGTH_SHORT).show();
            Picasso.get().load("http://operator-logos.example/images/operator_logos/api6_serviceOrder1_airtel.png").into(logo);

        }

        // A missing name key gives null, which setText shows as empty.
        operator_name = currentItem.get(OperatorSelectionActivity.OPERATOR_NAME);


        title.setText(operator_name);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new MyViewHolder(itemView);
    }



   /**
    * Caches the title and logo views once per inflated row, so binding does not repeat
    * findViewById.
    */
   public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView logoView;


        public MyViewHolder(View view) {
            super(view);
            titleView  =view.findViewById(R.id.td);
            logoView   =view.findViewById(R.id.bookcar);

        }
    }



    //interface for click
    public interface ClickListener {
        /**
         * The position passed in comes from RecyclerView.getChildPosition for the touched row
         * view.
         */
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    //click listener
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public ClickListener clickListener;
        public GestureDetector gestureDetector;

        /**
         * The gesture detector is built once here; the recyclerView passed in is used by
         * onLongPress to find the row under the press.
         */
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Every touch event passes through the detector here, so long presses are also
            // detected while events are only observed.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never claims the gesture, so scrolling and the row views still
            // receive the events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }



}
