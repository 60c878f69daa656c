// Stands in for the Android support library (android.support.v7.widget.SearchView), on the framework's SearchView.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

/**
 * The framework SearchView, with its text field, close button and plate reachable under the
 * app's R.id.search_src_text, R.id.search_close_btn and R.id.search_plate.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
        adoptId("search_src_text", com.meldavo.R.id.search_src_text);
        adoptId("search_close_btn", com.meldavo.R.id.search_close_btn);
        adoptId("search_plate", com.meldavo.R.id.search_plate);
    }

    private void adoptId(String frameworkName, int id) {
        View part = findViewById(getResources().getIdentifier(frameworkName, "id", "android"));
        if (part != null) {
            part.setId(id);
        }
    }
}
