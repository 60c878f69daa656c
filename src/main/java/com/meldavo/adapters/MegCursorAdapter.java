/*
 * Binds one detail-view section's cursor and also carries that section's name, title, entity,
 * uuid, query provider and click manager for MegCardViewAdapter to read. setMeglink derives the
 * entity and uuid from a single meglink. hasDataToDisplay checks whether the cursor's first row
 * holds any non-empty bound column.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.listview.ListQueryProvider;
import com.meldavo.utils.MeglinkUtils;

public class MegCursorAdapter extends SimpleCursorAdapter {
	String detailSectionTitle;
	String meglink;
	String detailSection;
	ListQueryProvider queryProvider;
	DetailViewActionListenerManager onClickListenersManager;
	protected DatabaseEntityAliases entity;
	protected String uuid;

	/**
	 * Kept for hasDataToDisplay, which checks exactly these bound columns.
	 */
	private String[] from;
	
	public MegCursorAdapter( Context context, int layout, Cursor c, String[] from, int[] to, int flags ) {
		super( context, layout, c, from, to, flags );

		this.from = from;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		View v = super.getView( position, convertView, parent );
		
		return v;
	}
	
	public void setDetailSectionTitle( String title ) {
		this.detailSectionTitle = title;
	}

	public void setMeglink( String meglink ) {
		this.meglink = meglink;
		// This overwrites any entity set earlier by setDetailSectionEntity, so call
		// setDetailSectionEntity afterwards to override it.
		this.entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink( meglink );
		
		setUuidFromMeglink( meglink );
	}

	public String getDetailSectionTitle() {
		return detailSectionTitle;
	}

	public void setDetailSection( String detailSection ) {
		this.detailSection = detailSection;
	}

	public String getDetailSection() {
		return detailSection;
	}
	
	public void setDetailSectionEntity( DatabaseEntityAliases entity ) {
		this.entity = entity;
	}
	
	public DatabaseEntityAliases getDetailSectionEntity() {
		return entity;
	}

	public void setQueryProvider( ListQueryProvider queryProvider ) {
		this.queryProvider = queryProvider;
	}
	
	public ListQueryProvider getQueryProvider() {
		return queryProvider;
	}
	
	public boolean hasDataToDisplay() {
		boolean hasData = false;
		
		Cursor cursor = this.getCursor();

		// The && chain stops early, so a null, closed or empty cursor, or a null column list,
		// gives false. moveToFirst leaves the cursor on its first row.
		if ( cursor != null && cursor.isClosed() == false && cursor.getCount() > 0 && ( from != null && cursor.moveToFirst() ) ) {
			// Columns absent from the cursor are skipped. With from {title, subtitle}, an empty
			// title and the subtitle "Hall A" still return true.
			for ( String column: from ) {
				int index = cursor.getColumnIndex( column );
				
				if ( index >= 0 ) {
					String dataString = cursor.getString( index );
					
					if ( TextUtils.isEmpty( dataString ) == false ) {
						hasData = true;
						break;
					}
				}
			}
		}
		
		return hasData;
	}
	
	public void setOnClickListenersManager( DetailViewActionListenerManager onClickListenersManager ) {
		this.onClickListenersManager = onClickListenersManager;
	}
	
	public DetailViewActionListenerManager getOnClickListenersManager() {
		return onClickListenersManager;
	}
	
	public String getMeglink() {
		return this.meglink;
	}
	
	public String getUuid() {
		return this.uuid;
	}
	
	public void setUuidFromMeglink( String meglink ) {
		this.uuid = MeglinkUtils.getUuidFromDetailViewMeglink( meglink );
	}
}
