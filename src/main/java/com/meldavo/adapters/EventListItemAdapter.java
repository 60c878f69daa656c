/*
 * Binds a list of Event objects to rows inflated from events_list_item, filling image, title,
 * location and date, then showing download or progress state from each event's accessibility and
 * content status. The constructor splits the events into upcoming and past lists, which the
 * section-header logic uses to put an "upcoming" or "past" header above the first row of each
 * group when tabs are disabled; with search enabled it uses the EventsManager temp lists instead.
 * Each row keeps its event as the plain view tag, and
 * updateViewAppearanceAccordingToEventContentStatus reads it back from there, so the tag must be
 * set before that call.
 */
package com.meldavo.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.Event.EventAccessibilityStatus;
import com.meldavo.eventsmanager.Event.EventContentStatus;
import com.meldavo.eventsmanager.EventsManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class EventListItemAdapter extends ArrayAdapter<Event> {

	/**
	 * Keys for View.setTag(int, Object); they are resource ids. Under them each row stores its
	 * event and the content status read at its last appearance update.
	 */
	public static int EVENT_TAG = R.id.events_list_event_tag;
	public static int EVENT_CONTENT_STATUS_TAG = R.id.events_list_event_content_status_tag;

	private ArrayList<Event> events;
	/**
	 * Filled only in the constructor, so changes made to the events list afterwards are not
	 * reflected in these two lists or in the header positions.
	 */
	private ArrayList<Event> upcomingEvents;
	private ArrayList<Event> pastEvents;
	private Context context;
	private boolean tabsEnabled;
	private boolean searchEnabled;

	public EventListItemAdapter(Context context, int textViewResourceId, ArrayList<Event> events, boolean tabsEnabled, boolean searchEnabled) {
		super(context, textViewResourceId, events);
		this.events = events;
		this.context = context;
		this.tabsEnabled = tabsEnabled; //Section headers are only configured here when tabs are disabled
		this.searchEnabled = searchEnabled;
		upcomingEvents = new ArrayList<Event>();
		pastEvents = new ArrayList<Event>();

		// Each event goes into exactly one list: isUpcoming true puts it in upcoming, anything
		// else in past. The header logic treats index upcomingEvents.size() as the first past row,
		// which holds only when all upcoming events precede the past ones in the list.
		for (Event nextEvent : events) {
			if (nextEvent.isUpcoming())
				upcomingEvents.add(nextEvent);
			else
				pastEvents.add(nextEvent);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep whatever state the previous event left, so each configure step has to
		// overwrite the text and visibility it touches.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.events_list_item, null);
		}

		// With tabs enabled the header view is never touched and keeps its state from the layout
		// or from the row's earlier use.
		if (! tabsEnabled)
			configureEventsListItemSection(v, position);

		configureEventsListItem(v, position);

		return v;
	}

	private void configureEventsListItem (View v, int position) {
		Event event = events.get(position);
		// Must come before updateViewAppearanceAccordingToEventContentStatus, which takes the
		// event from this plain tag; without it the status update would act on the previous event
		// of a recycled row.
		v.setTag(event); //set the event in the view tag

		configureEventsListImage(v, event);
		configureEventsListTitle(v, event);
		configureEventsListLocation(v, event);
		configureEventsListDate(v, event);
		updateViewAppearanceAccordingToEventContentStatus(v);
	}

	private void configureEventsListDate(View v, Event event) {
		TextView txtVwDate = (TextView)v.findViewById(R.id.txtVwDate);
		if (txtVwDate != null) {
			// Equal start and end strings, compared ignoring case, give one date; otherwise start
			// A and end B are shown as "A - B".
			if (event.getStartDate().equalsIgnoreCase(event.getEndDate()))
				txtVwDate.setText(event.getStartDate());
			else
				txtVwDate.setText(event.getStartDate().concat(" - ").concat(event.getEndDate()));
		}
	}

	private void configureEventsListLocation(View v, Event event) {
		TextView txtVwLocation = (TextView)v.findViewById(R.id.txtVwLocation);
		if (txtVwLocation != null) {
			// The literal text "null" is treated as missing. Without a location the view is
			// hidden, so a recycled row does not keep its previous visibility.
			if (! TextUtils.isEmpty(event.getListItemLocationText()) && ! event.getListItemLocationText().equalsIgnoreCase("null")) {
				txtVwLocation.setVisibility(View.VISIBLE);
				txtVwLocation.setText(event.getListItemLocationText());
			}
			else {
				txtVwLocation.setVisibility(View.GONE);
			}
		}
	}

	private void configureEventsListTitle(View v, Event event) {
		TextView txtVwTitle = (TextView)v.findViewById(R.id.txtVwTitle);
		if (txtVwTitle != null) {
			txtVwTitle.setText(event.getListItemTitleText());
		}
	}

	private void configureEventsListImage(View v, Event event) {
		ImageView imgVwLogo = (ImageView)v.findViewById(R.id.imgVwLogo);
		if (imgVwLogo != null) {
			//Try to configure list item image with landscape image
			Bitmap listItemLandscape = event.getListLandscapeImage();
			// The landscape image wins, then the item image. With neither, the bitmap is cleared.
			if (listItemLandscape != null) {
				imgVwLogo.setVisibility(View.VISIBLE);
				imgVwLogo.setImageBitmap(listItemLandscape);
			}
			//If landscape image isn't found, use normal item image
			else {
				Bitmap listItemLogo = event.getListItemImage();
				if (listItemLogo != null) {
					imgVwLogo.setVisibility(View.VISIBLE);
					imgVwLogo.setImageBitmap(listItemLogo);
				}
				else {
					// Without any image only the bitmap is cleared; the view's visibility is left
					// as it was.
					imgVwLogo.setImageBitmap(null);
				}
			}
		}
	}

	/**
	 * Decides per row whether the category header above it is shown and which title it gets; the
	 * header uses the EventsManager primary color for its text and top line.
	 */
	private void configureEventsListItemSection(View listItem, int position) {
		View listCategory = listItem.findViewById(R.id.list_category_item);
		Event event = events.get(position);

		if (listCategory != null) {
			TextView txtEventsListHeader = (TextView)listCategory.findViewById(R.id.txtEventsListHeader);
			txtEventsListHeader.setTextColor(EventsManager.getInstance().getPrimaryColor());

			View topLine = listCategory.findViewById(R.id.vwTopLine);
			topLine.setBackgroundColor(EventsManager.getInstance().getPrimaryColor());

			// In search mode the header counts come from EventsManager's temp lists. A past event
			// gets the past header only on the first past row: index tempUpComingEvents.size()
			// when there are upcoming results, index 0 when there are none. With 3 upcoming and 2
			// past results, the past header appears at position 3.
			if (searchEnabled) {
				if (event.isPastEvent()) {
					if (EventsManager.getInstance().getTempPastEvents().size() > 0) {
						if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {

							// Future and past events on the list
							if (position == EventsManager.getInstance().getTempUpComingEvents().size()) {
								listCategory.setVisibility(View.VISIBLE);
								txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
							}
							else {
								listCategory.setVisibility(View.GONE);
							}
						}
						else {
							if (position == 0) {
								listCategory.setVisibility(View.VISIBLE);
								txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
							}
							else {
								listCategory.setVisibility(View.GONE);
							}
						}
					}
					else {
						listCategory.setVisibility(View.GONE);
					}
				}

				// Dealing with an upcoming event
				else {
					// Only position 0 gets the upcoming header, and only when the temp upcoming
					// list is not empty.
					if (EventsManager.getInstance().getTempUpComingEvents().size() > 0) {
						if (position == 0) {
							listCategory.setVisibility(View.VISIBLE);
							txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
						}
						else {
							listCategory.setVisibility(View.GONE);
						}
					}
					else {
						listCategory.setVisibility(View.GONE);
					}
				}
			}
			else {
				// Without search, position 0 shows the upcoming header if any upcoming events
				// exist, otherwise the past header. With 2 upcoming and 4 past events, "upcoming"
				// shows at 0 and "past" at 2. With no upcoming events, position 0 is already
				// handled here, so the branch below never repeats that header.
				if (position == 0) {
					if (upcomingEvents.size() > 0) {
						listCategory.setVisibility(View.VISIBLE);
						txtEventsListHeader.setText(LocalizationManager.getString("upcoming_events"));
					}
					else if (pastEvents.size() > 0) {
						listCategory.setVisibility(View.VISIBLE);
						txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
					}
					else {
						listCategory.setVisibility(View.GONE);

					}
				}
				else if (position == upcomingEvents.size()) {
					listCategory.setVisibility(View.VISIBLE);
					txtEventsListHeader.setText(LocalizationManager.getString("past_events"));
				}
				else {
					listCategory.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * The overlay is first made visible in the primary color and then hidden again only for
	 * content already on the device, or for a past coming-soon event. A null view does nothing,
	 * and a view with no event tag gets only the overlay step.
	 */
	public void updateViewAppearanceAccordingToEventContentStatus(View v) {

		if (v != null) {
			Event event = (Event)v.getTag();
			View openDownloadLayout = v.findViewById(R.id.openDownloadLayout);
			TextView txtOpenDownload = (TextView)v.findViewById(R.id.txtOpenDownload);
			TextView progressPercentage = (TextView) v.findViewById(R.id.progressPercentange);
			ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			View imgVwLogoOverlay = v.findViewById(R.id.imgVwLogoOverlay);

			if (imgVwLogoOverlay != null) {
				imgVwLogoOverlay.setVisibility(View.VISIBLE);
				imgVwLogoOverlay.setBackgroundColor(EventsManager.getInstance().getPrimaryColor());
			}

			if (event != null) {
				EventAccessibilityStatus eventAccessibilityStatus = event.getAccessibilityStatus();
				EventContentStatus eventContentStatus = event.getContentStatus();

				v.setTag(EVENT_TAG, event);
				v.setTag(EVENT_CONTENT_STATUS_TAG, eventContentStatus);

				// Accessible events: Undefined and ContentNotOnDevice show the download prompt,
				// Downloading and Extracting show a progress bar and percentage, ContentOnDevice
				// hides the prompt, overlay and progress. Other statuses leave the views as they
				// are.
				if (eventAccessibilityStatus == EventAccessibilityStatus.Accessible) {
					switch (eventContentStatus){
						case Undefined:
						case ContentNotOnDevice:
							openDownloadLayout.setVisibility(View.VISIBLE);
							txtOpenDownload.setText(LocalizationManager.getString("download"));
							imgVwLogoOverlay.setVisibility(View.VISIBLE);
							progressBar.setProgress(0);
							progressBar.setVisibility(View.GONE);
							progressPercentage.setVisibility(View.GONE);
							break;

						case Downloading:
							openDownloadLayout.setVisibility(View.GONE);
							imgVwLogoOverlay.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							progressPercentage.setVisibility(View.VISIBLE);
							// The total progress is scaled by 100 and truncated: 0.426 gives 42,
							// shown as "42 %".
							int downloadProgress = (int)(event.getTotalProgress() * 100);
							progressBar.setProgress(downloadProgress);
							progressPercentage.setText(Integer.toString(downloadProgress).concat(" %"));
							break;

						case Extracting:
							openDownloadLayout.setVisibility(View.GONE);
							imgVwLogoOverlay.setVisibility(View.VISIBLE);
							progressBar.setVisibility(View.VISIBLE);
							progressPercentage.setVisibility(View.VISIBLE);
							int extractionProgress = (int)(event.getTotalProgress() * 100);
							progressBar.setProgress(extractionProgress);
							progressPercentage.setText(Integer.toString(extractionProgress).concat(" %"));
							break;

						case ContentOnDevice:
							openDownloadLayout.setVisibility(View.GONE);
							imgVwLogoOverlay.setVisibility(View.GONE);
							progressBar.setProgress(0);
							progressBar.setVisibility(View.GONE);
							progressPercentage.setVisibility(View.GONE);
							break;
						default:
							break;
					}
				}
				else if (eventAccessibilityStatus == EventAccessibilityStatus.ComingSoon) {
					openDownloadLayout.setVisibility(View.VISIBLE);

					if (event.isUpcoming()) {
						txtOpenDownload.setText(LocalizationManager.getString("event_coming_soon"));
						imgVwLogoOverlay.setVisibility(View.VISIBLE);
					}
					else if (event.isPastEvent()) {
						openDownloadLayout.setVisibility(View.GONE);
						imgVwLogoOverlay.setVisibility(View.GONE);
					}

					progressBar.setVisibility(View.GONE);
					progressPercentage.setVisibility(View.GONE);
					progressBar.setProgress(0);
				}
			}
		}
	}
}
