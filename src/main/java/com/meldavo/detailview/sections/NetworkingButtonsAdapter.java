/*
 * Renders the networking action buttons for one attendee as a single-row section and handles their
 * clicks. getView reads the attendee from the first cursor row and styles both buttons with the
 * event primary color. It then labels, hides or stretches the buttons depending on whether the
 * attendee is the logged-in user and whether meetings and messages are enabled. onClick reads the
 * same attendee field that getView set, so it acts on the attendee of the last rendered view.
 * Connection state, back-stack behaviour and the meeting listener are supplied through setters.
 */
package com.meldavo.detailview.sections;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.adapters.MegCursorAdapter;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkingUtils;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.Utils;
import com.meldavo.utils.FragmentUtils;

public class NetworkingButtonsAdapter extends MegCursorAdapter implements View.OnClickListener{
	
	public interface OnMeetingRequestListener{
		public void onMeetingRequest(Attendee attendee);
	}
	
    private String fragmentTitle;
	private Button btnTopButton;
	private Button btnBottomButton;
	/**
	 * Set through setIsConntected; enables the edit and availability buttons on the logged-in
	 * attendee's own profile.
	 */
	private boolean isConnected;
	/**
	 * When true, the message button pops the back stack instead of opening a new conversation
	 * screen.
	 */
	private boolean avoidLooping;
	
	/**
	 * Filled by getView from the first cursor row and read by onClick.
	 */
	private Attendee attendee;
	
    Context context;
    int layout;

	private OnMeetingRequestListener meetingRequestListener;
	
    public NetworkingButtonsAdapter(Context context, int layout, Cursor c, 
    		String[] from, int[] to, int flags) {
    	super(context, layout, c, from, to, flags);
        this.context = context;
        this.layout = layout;
    }
        
	public void setAvoidLooping(boolean avoidLooping) {
		this.avoidLooping = avoidLooping;
	}

	@Override
	public int getCount() {
		Cursor c = getCursor();
		// At most one row, present while the cursor is open and non-empty.
		return c != null && !c.isClosed() && c.getCount() > 0 ? 1 : 0;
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call; convertView is not used.
        View v = inflater.inflate(layout, null);

        Cursor c = getCursor();
        // If the cursor cannot be read, attendee keeps the value from an earlier call.
        if (c != null && !c.isClosed() && c.moveToFirst()) {
        	attendee = Attendee.attendeeFromCursor(c);
        } 
        
        btnTopButton = (Button) v.findViewById(R.id.top_button);
        // Both buttons use the event primary color as background and a text color matched to that
        // color's string form.
        btnTopButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnTopButton.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        btnTopButton.setOnClickListener(this);
        btnBottomButton = (Button) v.findViewById(R.id.bottom_button);
        btnBottomButton.setBackgroundDrawable(NetworkingUtils.getNetworkingButtonSelector(CurrentEventConfigurationProvider.getEventPrimaryColor()));
        btnBottomButton.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        btnBottomButton.setOnClickListener(this);
        
        boolean isMeetingsEnabled = CurrentEventConfigurationProvider.isNetworkingMeetingsEnabled();
        boolean isMessagesEnabled = CurrentEventConfigurationProvider.isNetworkingMessagesEnabled();
        // On the user's own profile the buttons are edit and availability; the messages setting
        // plays no part here.
        if (NativeNetworkingManager.getInstance(context).isLoggedAttendee(attendee)) {
            btnTopButton.setText(LocalizationManager
                    .getString("attendee_details_button_title_edit"));
            btnTopButton.setEnabled(isConnected);
            if(isMeetingsEnabled){
                btnBottomButton.setText(LocalizationManager
                        .getString("attendee_details_button_title_availability"));
                btnBottomButton.setEnabled(isConnected);
            } else {
            	// With meetings off, only the edit button remains and it is stretched to fill the
            	// space.
            	btnBottomButton.setVisibility(View.GONE);
            	adjustSingleNetworkingButtonLayout(btnTopButton);
            }
        } else{
            if(isMessagesEnabled){
            	btnTopButton.setText(LocalizationManager
                    .getString("attendee_details_button_title_message"));
            } else {
            	btnTopButton.setVisibility(View.GONE);
            }
            if(isMeetingsEnabled){
            	btnBottomButton.setText(LocalizationManager
                		.getString("attendee_details_button_title_meeting"));
            } else {
            	btnBottomButton.setVisibility(View.GONE);
            }
            
            // Exactly one visible button is stretched. With both features enabled the inflated
            // layout is kept, and with both disabled both buttons are gone.
            if(isMeetingsEnabled && !isMessagesEnabled){
            	adjustSingleNetworkingButtonLayout(btnBottomButton);
            } else if(!isMeetingsEnabled && isMessagesEnabled){
            	adjustSingleNetworkingButtonLayout(btnTopButton);
            }
        }
        return v;
    }

	/**
	 * Makes the given button fill its parent, with margins of 30 on three sides and 40 at the
	 * bottom, in pixels as setMargins takes them.
	 */
	private void adjustSingleNetworkingButtonLayout(Button btnTopButton) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            );
        // left, top, right, bottom
        layoutParams.setMargins(30, 30, 30, 40);
		btnTopButton.setLayoutParams(layoutParams);
	}
    
	@Override
	public void onClick(View v) {
		// Each branch casts context to FragmentActivity, so the adapter must be built with one.
		if (v.getId() == R.id.top_button) {
			if (NativeNetworkingManager.getInstance(context).isLoggedAttendee(attendee)) {
				FragmentUtils.openEditProfileScreen(
						(FragmentActivity) context, false, false, null);
			} else {
				Attendee remoteParticipant = attendee;
				// Example: with avoidLooping true, tapping message pops the back stack and returns
				// to the screen underneath rather than opening another conversation screen.
				if (!avoidLooping) {
					FragmentUtils.openConversationScreen(
							(FragmentActivity) context,
							remoteParticipant.getUuid());
				} else {
					((FragmentActivity) context).getSupportFragmentManager()
							.popBackStack();
				}
			}
		} else if (v.getId() == R.id.bottom_button) {
			// Own profile opens the availability screen; for other attendees the request is
			// forwarded to the listener.
			if (NativeNetworkingManager.getInstance(context).isLoggedAttendee(
					attendee)) {
				FragmentUtils.openAvailabilityScreen(
						(FragmentActivity) context, false, null);
			} else if(meetingRequestListener != null){
				// Without a registered listener, the meeting button does nothing.
				meetingRequestListener.onMeetingRequest(attendee);
			}
		}
	}	

	public void setIsConntected(boolean isConnected) {
		this.isConnected = isConnected;
	}
	
	public void setFragmentTitle(String fragmentTitle) {
		this.fragmentTitle = fragmentTitle;
	}

	public void setMeetingRequestListener(OnMeetingRequestListener meetingRequestListener) {
		this.meetingRequestListener = meetingRequestListener;
	}
	
}
