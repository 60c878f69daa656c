/*
 * Builds a list screen for one product category by stacking up to three cursor adapters:
 * recommended exhibitors (KM app only, and only when booths is non-empty), the category list, and
 * the category's exhibitors (only when booths is non-empty). newInstance stores the sibling query,
 * category uuid and booths string as arguments. onCreate reads them into fields before any adapter
 * is built, because the adapter queries depend on them. The same three fields go through instance
 * state, and an empty sibling query enables home-as-up.
 */
package com.meldavo.listview;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;

import com.meldavo.LocalizationManager;
import com.meldavo.adapters.AdapterFactory;
import com.meldavo.adapters.CustomSimpleCursorAdapter;
import com.meldavo.database.DBQueriesProvider;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.MeglinkUtils;

public class CategoriesListViewFragment extends ListViewFragment {

    private static String CATEGORY_UUID = "categoryUuid";
    private static String SIBLING_QUERY = "siblingQuery";
    private static String BOOTHS = "booths";

    private String categoryUuid;
    private String siblingQuery;
    private String booths;

    /**
     * Null parameters are stored as null strings; every later check uses TextUtils.isEmpty, so
     * null behaves like an empty value.
     */
    public static CategoriesListViewFragment newInstance(String megLink, String siblingQuery, String categoryUuid, String booths) {
        CategoriesListViewFragment fragment = new CategoriesListViewFragment();
        fragment.setFragmentMegLink(megLink);
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(SIBLING_QUERY, siblingQuery);
        bundle.putString(CATEGORY_UUID, categoryUuid);
        bundle.putString(BOOTHS, booths);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the arguments are read, so it sees the fields as they stand; the call after
        // the arguments are loaded repeats it with the real values.
        configureHomeAsUp();
        if (getArguments() != null) {
            categoryUuid = getArguments().getString(CATEGORY_UUID);
            siblingQuery = getArguments().getString(SIBLING_QUERY);
            booths = getArguments().getString(BOOTHS);
        }

        configureDrawerIndicatorVisibility(isHomeAsUpEnabled());

        setEmptyListText(LocalizationManager.getString("empty_table_view_text_category_details"));
        setShowSearchBox(false);

        // add recommended exhibitors (KM app only)
        if (!TextUtils.isEmpty(booths) && EventsManager.getInstance().isKMApp()) {
            // The recommended list passes true and uses the RECOMMENDED column for section
            // headers, while the plain exhibitor list passes false and sections by first letter.
            // Adapters are registered in call order: recommended, categories, exhibitors.
            String categoryExhibitorsQuery = DBQueriesProvider.getCategoryExhibitorsQuery(booths, true);
            addExhibitorsAdapter(categoryExhibitorsQuery, EntityColumns.RECOMMENDED);
        }

        addCategoriesAdapter();

        // add exhibitors
        if (!TextUtils.isEmpty(booths)) {
            String categoryExhibitorsQuery = DBQueriesProvider.getCategoryExhibitorsQuery(booths, false);
            addExhibitorsAdapter(categoryExhibitorsQuery, EntityColumns.FIRST_LETTER);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureHomeAsUp();

        // A null or empty title leaves the activity title unchanged.
        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(MeglinkUtils.getTitleForEntity(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY, getTitle()));
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putString(CATEGORY_UUID, categoryUuid);
        outState.putString(SIBLING_QUERY, siblingQuery);
        outState.putString(BOOTHS, booths);
        super.saveInstanceState(outState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        // A null bundle leaves the three fields untouched.
        if (savedInstanceState != null) {
            categoryUuid = savedInstanceState.getString(CATEGORY_UUID);
            siblingQuery = savedInstanceState.getString(SIBLING_QUERY);
            booths = savedInstanceState.getString(BOOTHS);
        }
    }

    /**
     * Builds the product-category adapter with the category entity's default sort order and
     * first-letter section headers.
     */
    private void addCategoriesAdapter() {
        CustomSimpleCursorAdapter pCatAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);
        ListQueryProvider pCatQProvider = pCatAdapter.getQueryProvider();
        pCatQProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY;
        pCatQProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY);

        // restrict to sub-categories of the given category
        if (!TextUtils.isEmpty(categoryUuid)) {
            // sqlEscapeString wraps the uuid in single quotes and doubles any inner quote, so a
            // uuid ab'c becomes the literal 'ab''c' in the PARENT_UUID condition. With an empty
            // uuid the provider's query keeps whatever the adapter factory set.
            String condition = EntityColumns.PRODUCT_CATEGORY.PARENT_UUID + "=" + DatabaseUtils.sqlEscapeString(categoryUuid);
            pCatQProvider.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases.PRODUCT_CATEGORY, condition, null);
        }

        pCatAdapter.setDisplaySection(true, EntityColumns.FIRST_LETTER);

        addListQueryProvider(pCatAdapter);
        addAdapter(pCatAdapter);
    }

    /**
     * The query argument becomes the condition passed to the booth query, and orderBy only chooses
     * the section-header column. Row order still comes from the booth entity's default sort order.
     */
    private void addExhibitorsAdapter(String query, String orderBy) {
        CustomSimpleCursorAdapter exhibitorAdapter = AdapterFactory.adapterForId(getActivity(), DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        ListQueryProvider exhiQProvider = exhibitorAdapter.getQueryProvider();
        exhiQProvider.entity = DatabaseEntityHelper.DatabaseEntityAliases.BOOTH;
        exhiQProvider.sortOrder = DatabaseEntityHelper.getSortOrder(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH);
        exhiQProvider.query = DBQueriesProvider.getOnClickProductCategoryQuery(DatabaseEntityHelper.DatabaseEntityAliases.BOOTH, query, null);
        exhibitorAdapter.setDisplaySection(true, orderBy);
        addListQueryProvider(exhibitorAdapter);
        addAdapter(exhibitorAdapter);
    }

    private boolean isHomeAsUpEnabled() {
        // TextUtils.isEmpty is true for null as well as "", so a missing sibling query counts as
        // enabled.
        return TextUtils.isEmpty(siblingQuery);
    }

    private void configureHomeAsUp() {
        configureDrawerIndicatorVisibility(isHomeAsUpEnabled());
    }

}
