/*
 * Shows the pricing screen and can open an offer dialog whose OK button launches an external chat
 * link through an ACTION_VIEW intent. bk is a back handler that ends the activity. msg and ofr
 * build the same dialog from the notification layout; ofr takes a View so it can serve as an
 * onClick handler, and msg does not. Each dialog has its own inflated view and listeners, and both
 * of its buttons close it through the same final AlertDialog reference.
 */
package com.mellenix.in.SpotMoney;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mellenix.in.R;

public class Charges extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_activity_pricing);
	}

	/**
	 * Takes a View only so it fits the onClick handler signature; it ends the activity and returns
	 * to the previous screen.
	 */
	public void bk(View v){
		finish();
	}
	public void msg(){


		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		View view = getLayoutInflater().inflate(R.layout.sp_activity_notification,null);

		Button btnok = (Button) view.findViewById(R.id.btnok);
		builder.setView(view);



		final TextView msgxt = (TextView) view.findViewById(R.id.txtnoti);
		final ImageView cance = (ImageView) view.findViewById(R.id.canc);
		final AlertDialog dialog = builder.create();


		msgxt.setText("Best Offer For Mumbaikar! Visit our Office for Card Swipe (up to 2 lakh) and Get Instant Money only on 3.00% Charges. T&C Apply.");
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If startActivity throws, for example when no app can handle the link, the cancel
				// call after it is skipped and the dialog stays open; the error is only printed.
				try{
					Uri uri = Uri.parse("https://wa.me/+910000000000");
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);

					startActivity(intent);

					dialog.cancel();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
		cance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
		// Called after show, this makes back presses and outside touches do nothing, so only the
		// OK button or the close icon can close the dialog.
		dialog.setCancelable(false);
	}

	public void ofr(View view) {



		AlertDialog.Builder builder = new AlertDialog.Builder(this);


		View view2 = getLayoutInflater().inflate(R.layout.sp_activity_notification,null);

		Button btnok = (Button) view2.findViewById(R.id.btnok);
		builder.setView(view2);



		final TextView msgxt = (TextView) view2.findViewById(R.id.txtnoti);
		final ImageView cance = (ImageView) view2.findViewById(R.id.canc);
		final AlertDialog dialog = builder.create();


		msgxt.setText("Best Offer For Mumbaikar! Visit our Office for Card Swipe (up to 2 lakh) and Get Instant Money only on 3.00% Charges. T&C Apply.");
		btnok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try{
					Uri uri = Uri.parse("https://wa.me/+910000000000");
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);

					startActivity(intent);

					dialog.cancel();
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		});
		cance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.show();
		dialog.setCancelable(false);
	}
}
