package com.mellenix.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** DTH recharge: the Mobiles screen with type DTH, the DTH operator list and no R-offer. */
public class DTHS extends Mobiles {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentType = "DTH";
        operatorIntent = new Intent(this, OperatorSelectionActivityDTH.class);
        saleButton.setVisibility(View.GONE);
        miniAtmButton.setVisibility(View.GONE);
        findViewById(R.id.roffer).setVisibility(View.GONE);
    }
}
