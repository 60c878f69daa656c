/*
 * Adapter for the favorites overview: each row shows an entity group's name, its count text and
 * its icon. Every list it receives is sorted before display, and each replacement notifies
 * attached views to redraw.
 */
package com.meldavo.favorites;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.R;

import java.util.Collections;
import java.util.List;

public class FavoritesListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Entity> entityList;
	private Context context;

	public FavoritesListViewAdapter(final Context context, final List<Entity> entityList) {
		this.context = context;
		replaceEntityList(entityList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		Entity entity = getItem(position);
		View view; 
		if(convertView != null)
			view = convertView;
		else
		{
			view = inflater.inflate(R.layout.favorite_entity_list_item, parent, false);
		}

		// Only the first row gets a one-pixel-high top shadow with an 18-pixel top margin.
		if(position==0){
			View shadowView = view.findViewById(R.id.favoriteItemCellTopShadow);	
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
			rLayoutParams.setMargins(0, 18, 0, 0);
			shadowView.setLayoutParams(rLayoutParams);			
		}

		TextView text = (TextView) view.findViewById(R.id.entityTitle);
		// Rows are recycled, so every field is set again on each call.
		text.setText(entity.getName());

		TextView countText = (TextView) view.findViewById(R.id.favoriteEntityCount);
		countText.setText(entity.getEntityCountAsString());

		ImageView imageView = (ImageView)view.findViewById(R.id.favoriteListIcon);
		imageView.setImageResource(entity.getIconId());

		return view;

	}

	@Override
	public Entity getItem(final int position) {
		return entityList.get(position);
	}

	@Override
	public long getItemId(final int id) {
		// Every row reports id 0; click handling works from the position instead.
		return 0;
	}

	@Override
	public int getCount() {
		return entityList.size();
	}

	public void replaceEntityList(final List<Entity>entityList){
		this.entityList = entityList;
		// Sorts the caller's list in place by Entity's natural order, so the list passed in is
		// reordered as well.
		Collections.sort(this.entityList);
		notifyDataSetChanged();

	}

}
