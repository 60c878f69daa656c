/*
 * Immutable value holding a filter label, a position and one of five filter kinds. toString
 * returns the label, so widgets that render items through toString show it.
 */
package com.meldavo.favorites;

public class FavoritesFilterItem {

    public static enum FavoritesFilterType {BY_LOCATION, BY_TRACK, BY_CATEGORY, BY_DATE, ALPHABETICALLY};

    private String filter;
    private FavoritesFilterType filterType;
    private int position;

    public FavoritesFilterItem(final String text, final int position, final FavoritesFilterType filterType){
        filter = text;
        this.position = position;
        this.filterType = filterType;
    }

    public int getPosition(){
        return position;
    }

    public String getFilter(){
        return filter;
    }

    public FavoritesFilterType getFilterType(){
        return filterType;
    }

    @Override
    public String toString(){
        return filter;
    }

}
