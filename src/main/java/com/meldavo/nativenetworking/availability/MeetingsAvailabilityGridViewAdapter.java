/*
 * Backs a grid of toggle buttons, one per available time, where a checked button means that time
 * is blocked. Checked state is read from blockedTimesList, and toggling a button adds or removes
 * its time there. The list passed in is therefore edited in place and can be read later by whoever
 * holds it.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.meldavo.R;

import java.util.ArrayList;

public class MeetingsAvailabilityGridViewAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
	
	private Context context;
	private final ArrayList<AvailableTime> availableTimesList;
	/**
	 * Stays an empty list when null is passed, so getView and onCheckedChanged can iterate without
	 * null checks.
	 */
	private ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
	
	// Constructor
    public MeetingsAvailabilityGridViewAdapter(Context c, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> blockedTimesList){
        context = c;
        this.availableTimesList = availableTimesList;
        if(blockedTimesList!=null){
        this.blockedTimesList = blockedTimesList;
        }
    }
    
	@Override
	public int getCount() {
		return availableTimesList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View gridView;
		// Buttons are inflated only when no view is recycled, and are configured for the
		// current position every time.
		if (convertView == null) {
			gridView = inflater.inflate(R.layout.nn_meetings_availability_button, null);
		} else {
			gridView = convertView;
		}
		{
			AvailableTime availableTime = availableTimesList.get(position);
			String displayedAvailableTime = availableTime.getDisplayTime();
			ToggleButton btnAvailableTime = (ToggleButton)gridView.findViewById(R.id.btnAvailableTime);
			// The listener is cleared before the state is set, so binding a recycled button does
			// not fire onCheckedChanged and change the blocked list.
			btnAvailableTime.setOnCheckedChangeListener(null);
			btnAvailableTime.setChecked(false);
			for(AvailableTime blockedTime: blockedTimesList){
				// The match uses the displayed day and time text rather than object identity, so
				// times loaded as separate objects still check the button.
				if(availableTime.getDisplayDay().equals(blockedTime.getDisplayDay()) && blockedTime.getDisplayTime().equals(availableTime.getDisplayTime())){
					btnAvailableTime.setChecked(true);
					break;
				}
			}
			btnAvailableTime.setText(displayedAvailableTime);
			btnAvailableTime.setTextOff(displayedAvailableTime);
			btnAvailableTime.setTextOn(displayedAvailableTime);
			// The tag carries the slot to onCheckedChanged.
			btnAvailableTime.setTag(availableTime);
			btnAvailableTime.setOnCheckedChangeListener(this);
		}
		return gridView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
		AvailableTime newBlockedTime = (AvailableTime)buttonView.getTag();
		
		if(!isChecked){
			for (int i=0; i<blockedTimesList.size(); i++){
				AvailableTime blockedTime = blockedTimesList.get(i);
				// Only the first entry with the same day and time text is removed.
				if(newBlockedTime.getDisplayDay().equals(blockedTime.getDisplayDay()) && blockedTime.getDisplayTime().equals(newBlockedTime.getDisplayTime())){
					blockedTimesList.remove(i);
					break;
				}
			}
		} else{
			blockedTimesList.add(newBlockedTime);
		}
	}
}
