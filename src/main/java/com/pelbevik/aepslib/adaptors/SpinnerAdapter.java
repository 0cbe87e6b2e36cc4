/*
 * Shows a list of strings in a Spinner, using the custom_spinner layout for both the closed
 * selection and the drop-down rows, so the two look alike. getView and getDropDownView both
 * delegate to getCustomView. That method reuses a recycled row when one is given and writes the
 * item's text in 16sp black.
 */
package com.pelbevik.aepslib.adaptors;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Keep;

import com.pelbevik.aepslib.R;

import java.util.ArrayList;

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
public class SpinnerAdapter extends ArrayAdapter {

    public Context context;
    public ArrayList<String> arrayList;

    public SpinnerAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        this.context = context;
        arrayList = objects;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means no row is available to reuse, so one is inflated; otherwise the
        // old row's TextView is simply overwritten.
        if (view == null) {
            // Inflating the layout for the custom Spinner
            view = LayoutInflater.from(context).inflate(R.layout.custom_spinner, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.txt_item);
        // Set the text for the Spinner
        textView.setText(arrayList.get(position));

        if(position == 0) {
            textView.setTextSize(16);
        }
        // Size and colour are set on every call, so a reused row never keeps styling from another
        // position.
        textView.setTextSize(16);
        textView.setTextColor(Color.BLACK);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
