/*
 * Shows an information screen about beacons with a single OK button. Pressing OK records in the
 * event shared preferences that the screen was shown, then closes the activity.
 */
package com.meldavo.beacons;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

public class BeaconsStartScreenActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beacons_start_screen);
		
		final TextView beaconTitle  = (TextView)findViewById(R.id.beaconsTitle);
		beaconTitle.setTextColor(Color.parseColor("#248CFF"));
		beaconTitle.setText(LocalizationManager.getString("ibeacons_info_screen_title"));

		final TextView beaconContent = (TextView)findViewById(R.id.beaconContent);
		beaconContent.setTextColor(Color.parseColor("#999999"));
		beaconContent.setText(LocalizationManager.getString("ibeacons_info_screen_text"));

		final ImageView beaconImage = (ImageView)findViewById(R.id.beaconImage); 
        beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_on));           	

        final Button acceptBeacons = (Button)findViewById(R.id.accept_activate_beacons);
        acceptBeacons.setOnClickListener(this);
        acceptBeacons.setText(LocalizationManager.getString("ok"));
        acceptBeacons.setTextColor(Color.parseColor("#ffffff"));
        acceptBeacons.setBackgroundColor(Color.parseColor("#248CFF"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Writes the same key that BeaconsManager.isBeaconStartScreenDisplayed reads, which
		// defaults to false until this runs.
		BeaconsManager.getInstance(getApplicationContext()).setBeaconStartScreenDisplayed(true);
		finish();
	}

	/**
	 * The body is empty and super is not called, so the back key does not close the screen; only
	 * the OK button does.
	 */
	@Override
	public void onBackPressed () { 
		
	}
}
