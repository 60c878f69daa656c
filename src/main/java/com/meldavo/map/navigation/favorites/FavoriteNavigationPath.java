/*
 * Describes one leg of the ordered favorites tour: the stop at position, the stop after it in the
 * shared booth location list, and the uuids of the graph vertices those two stops map to.
 */
package com.meldavo.map.navigation.favorites;

import android.content.Context;

import com.meldavo.map.navigation.NavigationUtils;

import java.util.ArrayList;

public class FavoriteNavigationPath {

    Context context;
    ArrayList<String> orderedFavoritesBoothLocationUuidList;

    private int position;

    /**
     * position must be at most size minus two, since the end stop is read at position + 1. The
     * list is kept by reference, so later reordering changes what the getters return.
     */
    public FavoriteNavigationPath(Context context, ArrayList<String> orderedFavoritesBoothLocationUuidList, int position) {
        this.context = context;
        this.orderedFavoritesBoothLocationUuidList = orderedFavoritesBoothLocationUuidList;
        this.position = position;
    }

    public String getStartBoothLocationUuid() {
        String startBoothLocationUuid = orderedFavoritesBoothLocationUuidList.get(position);
        return startBoothLocationUuid;
    }

    public String getEndBoothLocationUuid() {
        String endBoothLocationUuid = orderedFavoritesBoothLocationUuidList.get(position + 1);
        return endBoothLocationUuid;
    }

    public String getStartNodeUuid() {
        String startNodeUuid = NavigationUtils.getVertexFromBoothLocationUuid(context, getStartBoothLocationUuid()).getUuid();
        return startNodeUuid;
    }

    public String getEndNodeUuid() {
        String endNodeUuid = NavigationUtils.getVertexFromBoothLocationUuid(context, getEndBoothLocationUuid()).getUuid();
        return endNodeUuid;
    }


}
