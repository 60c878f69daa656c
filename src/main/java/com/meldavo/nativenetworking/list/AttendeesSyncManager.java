/*
 * Keeps the logged-in attendee's data in step with the server in two phases. sync() sends one
 * attendee info request. When that request answers or fails, a background thread reads the
 * ATTENDEE_SECTIONS table in DISPLAY_ORDER and queues one section content request per row. The
 * single instance is the listener for both request kinds and tells them apart by type in
 * onResponse and onErrorResponse. Three fields link the phases: isRunning covers the info request,
 * counter tracks outstanding section requests, and refreshAgainOnceFinished holds one deferred
 * sync that runs when counter drains to zero.
 */
package com.meldavo.nativenetworking.list;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.user_database.UserDatabaseHelper;

public class AttendeesSyncManager implements Response.Listener, Response.ErrorListener 
{
	private final UserDatabaseHelper dbHelper;
	private final VolleyNetworkQueue queue;
	
	private static AttendeesSyncManager instance;
	
	/**
	 * True from sending the info request until its response or error arrives; sync calls made
	 * meanwhile are dropped, not deferred.
	 */
	private boolean isRunning;
	/**
	 * Set when sync is called while section requests are pending; it stays set until the last one
	 * finishes, so repeated calls in that window collapse into a single rerun.
	 */
	private boolean refreshAgainOnceFinished;
	/**
	 * Number of section requests queued but not yet answered; reset to zero before each section
	 * pass.
	 */
	private int counter;
	private Context context;
	
	private AttendeesSyncManager(Context context, VolleyNetworkQueue queue, UserDatabaseHelper dbHelper)
	{	
		// Only the application context is kept, so the static instance holds no reference to an
		// activity.
		this.context = context.getApplicationContext();
		this.dbHelper = dbHelper;
		this.queue = queue;
	}
	
	public static AttendeesSyncManager getInstance(Context context)
	{
		// Built on the first call from the queue and database singletons; later calls return the
		// same instance and ignore their context argument.
		if (instance == null)
		{
			synchronized (AttendeesSyncManager.class) 
			{
				if (instance == null)
				{
					VolleyNetworkQueue queue = VolleyNetworkQueue.getInstance(context);
					UserDatabaseHelper dbHelper = UserDatabaseHelper.getInstance(context);
					
					instance = new AttendeesSyncManager(context, queue, dbHelper);
				}
			}
		}
			
		return instance;
	}
	
	public void sync()
	{
		Attendee loggedInAttendee = EventsManager.getInstance().getLoggedAttendee();
		Event currentEvent = EventsManager.getInstance().getCurrentEvent();
		
		// Does nothing unless there is both a logged-in attendee and a current event.
		if (!isRunning && loggedInAttendee != null && currentEvent != null)
		{
			if (!refreshAgainOnceFinished)
			{
				if (counter > 0)
				{
					// Section requests are still pending; sync again once they are done.
					refreshAgainOnceFinished = true;
				}
				else
				{
					// Only the info request is sent here; the section requests follow from its
					// callback.
					isRunning = true;
					queue.sendJSONRequest(AttendeeInfoRequest.newRequest(context, this, this));	
				}
			}
		}
	}
	
	@Override
	public void onResponse(Request request, Object responseObject, Response response) 
	{
		// An error takes the same path as a response, so the section refresh still runs and a
		// failed section request still counts as finished.
		if (request instanceof AttendeeInfoRequest)
		{
			isRunning = false; 
			startSectionsRefreshAsync();
		}
		else if (request instanceof AttendeeSectionContentRequest)
		{
			decreaseAttendeesRequestCounter();
		}
	}
	
	@Override
	public void onErrorResponse(Request request, VolleyError error) 
	{
		if (request instanceof AttendeeInfoRequest)
		{
			isRunning = false; 
			startSectionsRefreshAsync();
		}
		else if (request instanceof AttendeeSectionContentRequest)
		{
			decreaseAttendeesRequestCounter();
		}
	}
	
	private void decreaseAttendeesRequestCounter()
	{
		counter--;
		
		// Clamped at zero because the empty-table path can drive it below zero: with no rows,
		// counter goes from 0 to -1 and back to 0, and a deferred sync runs at once.
		if (counter <= 0)
		{
			counter = 0;
			
			if (refreshAgainOnceFinished)
			{
				refreshAgainOnceFinished = false;
				sync();
			}
		}
	}
	
	private void startSectionsRefreshAsync()
	{
		// Reset here so leftovers from an earlier pass cannot hold back the deferred sync.
		counter = 0;
		new Thread(loadSectionInfoRunnable).start();
	}
	
	private Runnable loadSectionInfoRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			// Runs on its own thread; a null cursor or an empty table still reaches
			// decreaseAttendeesRequestCounter, so a deferred sync is not lost.
			Cursor cursor = dbHelper.query("ATTENDEE_SECTIONS", " order by DISPLAY_ORDER");
			
			if (cursor != null && cursor.moveToFirst())
			{
				int labelCursorIndex = cursor.getColumnIndex("LABEL");
				int etagCursorIndex = cursor.getColumnIndex("ETAG");
				
				do 
				{
					String label = cursor.getString(labelCursorIndex);
					String etag = cursor.getString(etagCursorIndex);
					
					sendAttendeeSectionContentRequest(label, etag);
				} 
				while (cursor.moveToNext());
			}
			else
			{
				decreaseAttendeesRequestCounter();
			}
			
			if (cursor != null)
			{
				cursor.close();
			}
		}
	};
	
	private void sendAttendeeSectionContentRequest(String label, String etag)
	{
		// Incremented before the request is queued, so its callback's decrement always comes after
		// it.
		counter++;
		
		AttendeeSectionContentRequest request = AttendeeSectionContentRequest.newRequest(context, label, etag, this, this);
		queue.sendJSONRequest(request);
	}
}
