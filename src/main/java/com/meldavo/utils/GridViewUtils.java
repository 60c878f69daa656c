/*
 * Computes grid sizes in pixels from item counts, columns, row or column sizes and spacing, with
 * spacing counted only between neighbours. The column count comes from the display width, and the
 * height uses the row count.
 */
package com.meldavo.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Display;

public class GridViewUtils
{
    /**
     * Example: 5 items in 2 columns make 3 rows; a row height of 100 and spacing of 10 give 3*100
     * + 2*10 = 320.
     */
    public static int getGridViewHeight(int adapterItemCount, int spacing, int rowHeight, int numberOfColumns)
    {
        float ROW_HEIGHT = rowHeight;
        float SPACING = spacing;
        int rowsNumber = GridViewUtils.getGridViewNumberOfRows(adapterItemCount, numberOfColumns);
        int GRID_HEIGHT = Math.round(((rowsNumber) * ROW_HEIGHT) + ((rowsNumber-1) * SPACING));

        return GRID_HEIGHT;
    }

    public static int getGridViewWidth(int spacing, int columnWidth, int numberOfColumns)
    {
        float COLUMN_WIDTH = columnWidth;
        float SPACING = spacing;
        // Example: 3 columns of 100 with spacing 10 give 320.
        int GRID_WIDTH = Math.round(((numberOfColumns) * COLUMN_WIDTH) + ((numberOfColumns-1) * SPACING));

        return GRID_WIDTH;
    }

    /**
     * The context must be a FragmentActivity. If columnWidth converts to 300 px on a 1080 px
     * display, 1080/300 truncates to 3 and is halved to 1, which is raised to 2 for 5 items. With
     * 1 item the result is 1.
     */
    public static int getGridViewNumberOfColumns(Context context, int adapterItemCount, int columnWidth)
    {
        float COLUMN_WIDTH = Utils.dpToPx(columnWidth, context);
        Display display = ((FragmentActivity)context).getWindowManager().getDefaultDisplay();
        int displayWidth = display.getWidth();  // deprecated

        int numberOfColumns = ((int) (displayWidth / COLUMN_WIDTH)) / 2;

        if (adapterItemCount > numberOfColumns)
        {
            if (numberOfColumns == 0 || numberOfColumns == 1)
                numberOfColumns = 2;

            return numberOfColumns;
        }
        else
        {
            return adapterItemCount;

        }
    }

    public static int getGridViewNumberOfRows(int adapterItemCount, int numberOfColumns)
    {
        int rows = adapterItemCount;
        // With zero columns the item count is returned as the row count; otherwise the division
        // rounds up, e.g. 7 items in 3 columns make 3 rows.
        if (numberOfColumns != 0)
            rows = (int) Math.ceil(adapterItemCount / (double) numberOfColumns);
        return rows;
    }
}
