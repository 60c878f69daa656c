/*
 * Represents one markable entity type in the favorites lists, pairing a database alias with a
 * display title and an item count. The static title lookup and the icon lookup both switch on the
 * alias, and they return an empty string or 0 for aliases they don't map. Instances sort by count,
 * with the largest first.
 */
package com.meldavo.favorites;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

/**
 * Class representing Entities associated with your favorited and tagged items.
 */
class Entity implements Comparable<Entity> {
  /**
   * Drives both the icon choice and the alias that callers read; a null value would make getIconId
   * throw, since switching on a null enum raises NullPointerException.
   */
  private DatabaseEntityAliases databaseEntityAlias;
  private String name;
  private int entityCount;

/**
 * Aliases not listed here, such as the list-type aliases, fall through and yield an empty title.
 */
public static String databaseEntityToTitle(DatabaseEntityHelper.DatabaseEntityAliases dbEntityAlias) {
  String title = "";
  switch (dbEntityAlias) {
    case SESSION:
      title = LocalizationManager.getString("menu_section_your_event_sessions");
      break;
    case DOCUMENT:
      title = LocalizationManager.getString("menu_section_your_event_documents");
      break;
    case BOOTH:
      title = LocalizationManager.getString("menu_section_your_event_exhibitors");
      break;
    case PRODUCT:
      title = LocalizationManager.getString("menu_section_your_event_products");
      break;
    case PERSON:
      title = LocalizationManager.getString("menu_section_meg_persons");
      break;
    case ATTENDEES:
      title = LocalizationManager.getString("menu_section_networking_attendees");
      break;
    case BRAND:
      title = LocalizationManager.getString("menu_section_your_event_brands");
      break;
  }
  return title;
}

  public Entity(DatabaseEntityAliases alias, String name, int entityCount) {
    databaseEntityAlias = alias;
    this.name = name;
    this.entityCount = entityCount;
  }
  
  /**
   * Returns 0 for unmapped aliases; PERSON and ATTENDEES share the same person icon.
   */
  public int getIconId() {
    int icon = 0;
    switch (databaseEntityAlias) {
      case SESSION:
        icon = R.drawable.km_favorites_list_session_icon;
        break;
      case DOCUMENT:
        icon = R.drawable.menu_icons_documents_normal;
        break;
      case BOOTH:
        icon = R.drawable.km_favorites_list_exhibitor_icon;
        break;
      case PRODUCT:
        icon = R.drawable.km_favorites_list_product_icon;
        break;
      case PERSON:
        icon = R.drawable.menu_icons_person_normal;
        break;
      case ATTENDEES:
        icon = R.drawable.menu_icons_person_normal;
        break;
      case BRAND:
        icon = R.drawable.km_favorites_list_brand_icon;
        break;
      }
      
    return icon;
  }
  
  public String getName() {
    return name;
  }
  
  public DatabaseEntityAliases getDatabaseEntityAlias() {
    return databaseEntityAlias;
  }

  public String getEntityCountAsString() {
    String prettyCount;

    // Caps the displayed badge: a count of 150 gives "99+", while 99 gives "99".
    if (entityCount > 99) {
      prettyCount = "99+";
    } else {
      prettyCount = String.valueOf(entityCount);
    }
    return prettyCount;
  }

  public int getEntityCount() {
    return entityCount;
  }
  
  @Override
  public int compareTo(Entity otherEntity) {
    // Sorts in descending order: comparing an entity with count 5 to one with count 3 gives 3 - 5
    // = -2, so the larger count comes first.
    return otherEntity.entityCount - entityCount;
  }
}
