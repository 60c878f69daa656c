/*
 * Carries the position data for one row of a sectioned attendee list: its section label and index,
 * a view type, a decoded and an original position, and a cursor over the section's rows. clone
 * makes a shallow copy, so every copy shares the same cursor object, and moving it through one
 * copy moves it for all.
 */
package com.meldavo.nativenetworking.list;

import android.database.Cursor;

public class AttendeeSectionInfo {
	
	private Cursor childCursor;
	private int viewType, topCount, decodedPosition, originalPosition, sectionIndex;
	private String sectionLabel;
	
	protected AttendeeSectionInfo() {}
	
	@Override
	public AttendeeSectionInfo clone() {
		AttendeeSectionInfo obj = new AttendeeSectionInfo();
		obj.setChildCursor(childCursor);
		obj.setOriginalPosition(originalPosition);
		obj.setDecodedPosition(decodedPosition);
		obj.setViewType(viewType);
		obj.setSectionLabel(sectionLabel);
		obj.setTopCount(topCount);
		obj.setSectionIndex(sectionIndex);
		return obj;
	}
	
	/**
	 * The decoded position is one-based: 3 moves the cursor to row 2 and returns it when the
	 * cursor holds at least 3 rows. A position of 0 or below, a null or closed cursor, or a cursor
	 * with too few rows gives null. The move changes the shared cursor's position.
	 */
	public Cursor getChildCursor() { 
		Cursor cursor = null;
		if(childCursor != null && getDecodedPosition() > 0 && !childCursor.isClosed() && 
				childCursor.getCount() > getDecodedPosition() - 1) {
			childCursor.moveToPosition(getDecodedPosition() - 1);
			cursor = childCursor;
		}
		return cursor;
	}
	
	public int getChildCount() {
		return childCursor != null && !childCursor.isClosed() ? 
				childCursor.getCount() : 0;
	}
	
	/**
	 * Resets every int field to -1 and drops the cursor reference without closing the cursor.
	 */
	public void clear() {
		setDecodedPosition(-1);
		setOriginalPosition(-1);
		setChildCursor(null);
		setViewType(-1);
		setSectionLabel(null);
		setTopCount(-1);
		setSectionIndex(-1);
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public String getSectionLabel() {
		return sectionLabel;
	}

	public void setSectionLabel(String sectionLabel) {
		this.sectionLabel = sectionLabel;
	}

	public int getTopCount() {
		return topCount;
	}

	public void setTopCount(int topCount) {
		this.topCount = topCount;
	}
	
	public int getDecodedPosition() {
		return decodedPosition;
	}

	public void setDecodedPosition(int effectivePosition) {
		this.decodedPosition = effectivePosition;
	}

	public int getOriginalPosition() {
		return originalPosition;
	}

	public void setOriginalPosition(int originalPosition) {
		this.originalPosition = originalPosition;
	}

	public void setChildCursor(Cursor childCursor) {
		this.childCursor = childCursor;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}
}
