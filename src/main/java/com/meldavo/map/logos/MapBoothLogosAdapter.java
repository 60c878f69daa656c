/*
 * Supplies a grid with one square ImageView per BoothIcon and loads each logo from its URL with
 * Picasso. Items are addressed only by position, because getItem and getItemId return fixed
 * values.
 */
package com.meldavo.map.logos;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meldavo.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapBoothLogosAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BoothIcon> boothIcons;

	public MapBoothLogosAdapter(Context c, ArrayList<BoothIcon> boothIcons) {
		context = c;
		// The list is kept by reference, so getCount reports its size at the time of the call.
		this.boothIcons = boothIcons;
	}

	@Override
	public int getCount() {
		return boothIcons.size();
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
		ImageView boothIconImageView;
		// A new view is created only when none is recycled; either way it gets this position's logo.
		if (convertView == null) {
			boothIconImageView = new ImageView(context);
			// One dimension sets both the width and the height, so every logo cell is square.
			int logoSize = (int) context.getResources().getDimension(
					R.dimen.map_booth_logo_size);
			boothIconImageView.setLayoutParams(new AbsListView.LayoutParams(
					logoSize, logoSize));
			boothIconImageView
					.setBackgroundDrawable(context.getResources().getDrawable(
							R.drawable.km_map_floor_spinner_background_normal));
		} else {
			boothIconImageView = (ImageView) convertView;
		}
		String boothIconUrl = boothIcons.get(position).getImageUrl();
		// Picasso loads asynchronously into the view. Starting a load on every call points a
		// recycled view at the URL for its new position.
		Picasso.with(context).load(boothIconUrl)
				.into(boothIconImageView);

		return boothIconImageView;
	}

}
