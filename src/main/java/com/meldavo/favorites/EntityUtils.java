/*
 * Builds the per-type entries shown in the favorites screens, and the SQL-style conditions that
 * select marked items. For each fixed entity name it resolves the database alias, takes the
 * localized title from Entity, and counts marked items for the chosen list type. It keeps the
 * entry only when that entity's table has rows. Counts and queries both come from the
 * FavoritesManager and NotesManager singletons, and the favorites-or-notes lists combine the two
 * sources.
 */
package com.meldavo.favorites;

import android.content.Context;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EntityUtils {

  /**
   * The order here sets the order of the returned list; only these four types are offered, even
   * though Entity maps more aliases.
   */
  static final String[] entityNames = {"BOOTH", "SESSION", "PRODUCT", "BRAND"};

  /**
   * Builds a query selecting the marked uuids for the entity. MY_NOTES_FAVORITES and MY_FAVORITES
   * both match items that are either favorited or have notes, in parentheses so that conditions
   * appended later apply to both. Any other list type returns null, so callers must handle a
   * missing query.
   */
  public static String getListQuery(Context context,
                                    DatabaseEntityHelper.DatabaseEntityAliases entity,
                                    DatabaseEntityHelper.DatabaseEntityAliases listType) {
    String query;

    FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
    NotesManager notesManager = NotesManager.getInstance(context);

    switch (listType) {
      case MY_FAVORITES_ONLY:
        query = favoritesManager.getFavoriteUuidsQueryForEntity(entity);
        break;
      case MY_NOTES_ONLY:
        query = notesManager.getAllNoteUuidsQueryForEntity(entity);
        break;
      case MY_NOTES_FAVORITES:
      case MY_FAVORITES:
        String favoriteUuidsQuery = favoritesManager.getFavoriteUuidsQueryForEntity(entity);
        String notesQuery = notesManager.getAllNoteUuidsQueryForEntity(entity);
        query = "(" + favoriteUuidsQuery + " OR " + notesQuery + ")";
        break;
      default:
        query = null;
    }
    return query;
  }

  /**
   * Get a list of the markable Entities whose tables are populated,
   * each with its count for the given list type.
   *
   * @return List of markable Entities
   */
  public static List<Entity> getMarkableEntitiesKM(Context context,
                                                   DatabaseEntityHelper.DatabaseEntityAliases listType) {
    FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
    NotesManager notesManager = NotesManager.getInstance(context);
    
    List<Entity> favoritedEntities = new ArrayList<Entity>();

    String title;
    int entityCount;

    // The count is computed for every name, and only afterwards does the populated check decide
    // whether the entry is kept.
    for (String entityName : entityNames) {
      DatabaseEntityHelper.DatabaseEntityAliases entity = DatabaseEntityHelper.resolveToDatabaseEntity(entityName);
      title = Entity.databaseEntityToTitle(entity);
      entityCount = getCountForEntity(favoritesManager, notesManager, entity, listType);
      if (DatabaseUtils.isTablePopulated(context, entity)) {
        favoritedEntities.add(new Entity(entity, title, entityCount));
      }
    }
    
    return favoritedEntities;
  }

  private static int getCountForEntity(FavoritesManager favoritesManager,
                                       NotesManager notesManager,
                                       DatabaseEntityHelper.DatabaseEntityAliases entity,
                                       DatabaseEntityHelper.DatabaseEntityAliases listType) {
    int count;
    // Only the two single-source list types use the managers' direct counts; every other list
    // type, including MY_FAVORITES and MY_NOTES_FAVORITES, falls to the union below.
    if (listType == DatabaseEntityHelper.DatabaseEntityAliases.MY_FAVORITES_ONLY) {
      count = favoritesManager.getFavoritesCountForEntity(entity);
    } else if (listType == DatabaseEntityHelper.DatabaseEntityAliases.MY_NOTES_ONLY) {
      count = notesManager.getNotesCountForEntity(entity);
    } else {
      List<String> favUuids = csvToList(favoritesManager.getFavoriteUuidsStringForEntity(entity));
      List<String> noteUuids = notesManager.getUuidsWithNotesForEntity(entity);

      // The set removes items that are both favorited and noted: favorites {a, b} and notes {b, c}
      // give a count of 3, not 4.
      HashSet<String> uuidSet = new HashSet<String>(favUuids);
      uuidSet.addAll(noteUuids);
      count = uuidSet.size();
    }
    return count;
  }

  private static List<String> csvToList(String csv) {
    // StringUtils.split drops empty tokens, so "a,,b" yields [a, b]; Arrays.asList returns a
    // fixed-size view, which is enough because the caller only copies it into a set.
    return Arrays.asList(StringUtils.split(csv, ','));
  }
}
