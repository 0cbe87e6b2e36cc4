/*
 * Lets the user pick one of three settlement options and returns the choice to the activity that
 * started this one for a result. onCreate hides each option card whose status string from
 * MainActivity is "0". The instant, oneday and twoday handlers each put a fixed rate string under
 * "taka" and a label under "takaname", set RESULT_OK and finish.
 */
package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.mellenix.in.R;

public class Charges_Final extends Activity{
	public CardView instantCard,oneDayCard,twoDayCard;
	public String instantstatus="",onedaystatus="",twodaystatus="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_pricing_selection);
		instantCard = (CardView) findViewById(R.id.card1);
		oneDayCard = (CardView) findViewById(R.id.card2);
		twoDayCard = (CardView) findViewById(R.id.card3);
		// The three lookups share one try, so a failure stops the rest. If tonestatus throws, the
		// instant card has already been handled but both remaining cards stay visible. A null
		// status throws at equals and is caught the same way.
		try{
			instantstatus = MainActivity.instantstatus();
			onedaystatus=MainActivity.tonestatus();
			twodaystatus=MainActivity.ttwostatus();
			if(instantstatus.equals("0")){
				instantCard.setVisibility(View.GONE);
			}
			if(onedaystatus.equals("0")){
				oneDayCard.setVisibility(View.GONE);
			}
			if(twodaystatus.equals("0")){
				twoDayCard.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
	 */
	public void bk(View v){
		finish();
	}

	public void instant(View v){
		Intent result = new Intent();
		result.putExtra("taka", "3.50");
		result.putExtra("takaname", "Instant Settlement");
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	public void oneday(View v){
		Intent result = new Intent();
		result.putExtra("taka", "3.00");
		result.putExtra("takaname", "Next Day Settlement");
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	public void twoday(View v){
		Intent result = new Intent();
		result.putExtra("taka", "2.75");
		result.putExtra("takaname", "T+2 Days Settlement");
		setResult(Activity.RESULT_OK, result);
		finish();
	}


}
