/*
 * Settings screen where the user turns beacon scanning on or off. The switch and the on/off image
 * start from the choice stored by BeaconsManager. Each toggle updates the image, then starts or
 * stops scanning through the shared BeaconsManager instance.
 */
package com.meldavo.beacons;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.BaseFragment;

public class BeaconsSettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
	
    ImageView beaconImage;
	
    public BeaconsSettingsFragment() {
        super();
    }

	public static BeaconsSettingsFragment newInstance() {
		BeaconsSettingsFragment sessionsFragment = new BeaconsSettingsFragment();
		return sessionsFragment;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.beacons_settings_fragment, container, false);
		
		final TextView beaconTitle  = (TextView)rootView.findViewById(R.id.beaconsTitle);
		beaconTitle.setTextColor(Color.parseColor("#248CFF"));
		beaconTitle.setText(LocalizationManager.getString("ibeacons_settings_screen_activate"));

		final TextView beaconContent = (TextView)rootView.findViewById(R.id.beaconContent);
		beaconContent.setTextColor(Color.parseColor("#999999"));
		beaconContent.setText(LocalizationManager.getString("ibeacons_settings_screen_text"));

		beaconImage = (ImageView)rootView.findViewById(R.id.beaconImage);
		setBeaconImage(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());
		
		final CompoundButton activateBeaconsButton = (CompoundButton)rootView.findViewById(R.id.activateBeaconsButton);
		// The checked state is set before the listener is attached, so opening the screen does not
		// start or stop scanning.
		activateBeaconsButton.setChecked(BeaconsManager.getInstance(getActivity()).isBeaconEnabledByUser());
		activateBeaconsButton.setOnCheckedChangeListener(this);

		return(rootView);
    }

    @Override
	public void onResume() { 	    	
    	// Sets the localized title before the base class's onResume runs, and only when the base
    	// fragment allows title updates.
    	if (isTitleUpdateAllowed()) {
    		getActivity().setTitle(LocalizationManager.getString("menu_section_general_ibeacons_settings"));
    	}
        super.onResume();
    }
    
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // KM apps get no home menu item.
        if (!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }
 	
    /**
     * Shows beacon_on for a checked switch and beacon_off otherwise.
     */
    private void setBeaconImage(boolean isChecked) {
    	if (isChecked) {
	        beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_on));           	
    	} else {
	        beaconImage.setImageDrawable(getResources().getDrawable(R.drawable.beacon_off));           	    	    		
    	}
    }

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	setBeaconImage(isChecked);
    	// Starting also turns Bluetooth on and stores the user's choice as true; stopping stores
    	// false and turns Bluetooth off.
    	if (isChecked) {
    		BeaconsManager.getInstance(getActivity()).startScanning(getActivity());
    	} else {
	    	BeaconsManager.getInstance(getActivity()).stopBeaconsScanning(getActivity());
    	}
	}
}
