/*
 * Supplies a one-item list whose item is a grid of availability toggle buttons for a section, with
 * the grid made tall enough to show every button at once. On first inflation it builds a
 * MeetingsAvailabilityGridViewAdapter over the same time lists. It then computes the grid height
 * from the item count and an estimated column count. A recycled view is returned unchanged.
 */
package com.meldavo.nativenetworking.availability;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.meldavo.R;

import java.util.ArrayList;

public class MeetingsAvailabilityGridViewSectionAdapter extends BaseAdapter{
	
	private String sectionTitle;
    private Context context;
    private GridView gridview;
    private MeetingsAvailabilityGridViewAdapter gridViewAdapter;
    private final ArrayList<AvailableTime> availableTimesList;
    private ArrayList<AvailableTime> blockedTimesList = new ArrayList<AvailableTime>();
    
    // Constructor
    public MeetingsAvailabilityGridViewSectionAdapter(Context c, ArrayList<AvailableTime> availableTimesList, ArrayList<AvailableTime> blockedTimesList){
        context = c;
        this.availableTimesList = availableTimesList;
        this.blockedTimesList = blockedTimesList;
    }

	@Override
	public int getCount() {
		return 1;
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
		View gridViewSection;
		if (convertView == null) {
			gridViewSection = inflater.inflate(R.layout.nn_meetings_availability_gridview_layout, null);
			gridview = (GridView) gridViewSection.findViewById(R.id.gridView);
			gridViewAdapter = new MeetingsAvailabilityGridViewAdapter(context, availableTimesList, blockedTimesList);
			gridview.setAdapter(gridViewAdapter);
			// Must run after setAdapter, because the height is derived from the grid adapter's
			// count.
			setGridViewHeight();
		} else {
			gridViewSection = convertView;
		}
		return gridViewSection;
	}
	
	public void setSectionTitle(String sectionTitle){
		this.sectionTitle = sectionTitle;
	}
	
	public String getSectionTitle(){
		return sectionTitle;
	}
	
	private void setGridViewHeight(){
		int numberOfColumns = getNumberOfColumns();
		//Calculate the number of rows needed to show all items
		float ROW_HEIGHT = 48*context.getResources().getDisplayMetrics().density;
		float SPACING = 20*context.getResources().getDisplayMetrics().density;
		double numberOfGridViewItems = gridview.getAdapter().getCount();
		int numberOfVisibleRows = (int) numberOfGridViewItems;
		if(numberOfColumns != 0){
			// getNumberOfColumns never returns less than 2, so this branch always runs. Example:
			// 10 items in 3 columns need 4 rows, and at density 2 the height is 4*96 + 3*40 = 504
			// pixels.
			numberOfVisibleRows = (int) Math.ceil(numberOfGridViewItems/numberOfColumns);
		}
		int GRID_HEIGHT = Math.round(numberOfVisibleRows*ROW_HEIGHT + ((numberOfVisibleRows-1)*SPACING));
		//Set the heights
		android.view.ViewGroup.LayoutParams params = gridview.getLayoutParams();
		// The existing layout params object is changed in place rather than replaced.
		params.height = GRID_HEIGHT;
	}
	
	private int getNumberOfColumns(){
		float COLUMN_WIDTH = 100*context.getResources().getDisplayMetrics().density;
		// The context must be a FragmentActivity, or this cast throws.
		int displayWidth = ((FragmentActivity) context).getWindowManager().getDefaultDisplay().getWidth();
		// Screen width divided by 100 dp is truncated and then halved with integer division: 1440
		// px at density 2 gives 7, then 3 columns. A result of 0 or 1 is raised to 2.
		int numberOfColumns = (int)(displayWidth/COLUMN_WIDTH)/2;
		if((numberOfColumns == 0) || (numberOfColumns == 1)){
			numberOfColumns = 2;
		}
		return numberOfColumns;
	}
}
