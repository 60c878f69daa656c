/*
 * Carries the settings of one list screen as public fields that callers read and write directly:
 * the query pieces, the entity being listed, and display options such as sections, layout and
 * search. The constructors derive filterColumns from entity, so the search columns follow the
 * entity set at construction time. Changing entity later needs another setFilterColumns call.
 */
package com.meldavo.listview;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.main.OmniSearchUtils;

public class ListQueryProvider {

    /**
     * Core attributes
     **/
    public String query;
    public String[] projection;
    public String sortOrder;
    public String groupBy;
    public String join;
    public DatabaseEntityHelper.DatabaseEntityAliases entity;
    /**
     * List Properties
     **/
    public boolean showSections;
    public String sectionColumnName;
    public int listItemLayout;
    public int listId;
    public String entityTitle;
    public boolean disableSearch;
    public String filterColumn = EntityColumns.TITLE;
    /**
     * Both constructors replace this default through setFilterColumns; it stays only when the copy
     * constructor is given null.
     */
    public String[] filterColumns = {EntityColumns.TITLE};

    public ListQueryProvider() {
        setFilterColumns();
    }

    public ListQueryProvider(ListQueryProvider listQueryProvider) {
        if (null != listQueryProvider) {
            this.query = listQueryProvider.query;
            this.entity = listQueryProvider.entity;
            this.sortOrder = listQueryProvider.sortOrder;
            // Arrays are assigned by reference, so the copy and the source share one projection
            // array. filterColumn is not copied and keeps its default.
            this.projection = listQueryProvider.projection;
            this.showSections = listQueryProvider.showSections;
            this.sectionColumnName = listQueryProvider.sectionColumnName;
            this.listItemLayout = listQueryProvider.listItemLayout;
            this.listId = listQueryProvider.listId;
            this.entityTitle = listQueryProvider.entityTitle;
            this.disableSearch = listQueryProvider.disableSearch;
            this.groupBy = listQueryProvider.groupBy;
            this.join = listQueryProvider.join;
            setFilterColumns();
        }
    }

    public void setFilterColumns() {
        filterColumns = OmniSearchUtils.getFilterColumnsForEntity(entity);
    }


    public String getQuery() {
        String queryToReturn = query;
        return queryToReturn;
    }
}
