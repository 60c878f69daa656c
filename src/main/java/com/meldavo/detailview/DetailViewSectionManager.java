/*
 * Decides which sections a detail screen shows for an entity type and how each section's card is
 * laid out. getDetailViewSectionTitlesList resolves the alias to an entity. For KM apps it picks
 * one of the fixed arrays, and otherwise it takes the list from the current event configuration.
 * The section keys it returns then drive the icon lookup and the three card predicates.
 * getCardViewLayoutParams uses the layout predicate to choose the side margins. Unknown keys yield
 * a null icon and false from every predicate.
 */
package com.meldavo.detailview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.List;
import java.util.Vector;

public class DetailViewSectionManager {

	// Fixed section lists used by KM apps.
	private static String[] kmExhibitorTabs 		= {"header", "locations", "contact_details", "portrait", "description", "related_documents", "note", "share", "related_products", "related_categories", "brands", "related_people", "related_sessions"};
	/**
	 * Entries are returned in array order, so their order here is the order the sections appear.
	 */
	private static String[] kmSessionTabs 			= {"header", "km_art", "session_info", "locations", "km_dozent", "description", "contact_details", "related_documents", "note", "share", "related_people", "related_sessions", "related_companies", "km_themenschwerpunkt"};
	private static String[] kmProductTabs 			= {"header", "related_companies", "locations", "description", "contact_details", "related_documents", "note", "share"};
	private static String[] kmPersonTabs 			= {"header", "contact_details", "description", "related_documents", "note", "share", "related_sessions"};
	private static String[] kmLocationTabs 		    = {"header", "related_sessions"};
	private static String[] kmMoreTabs	 		    = {"header", "description", "contact_details"};
	/**
	 * Used for EVENT_NEWS whether or not the app is a KM app.
	 */
	private static String[] kmFeedTabs              = {"feed_header", "feed_enclosures", "share"};

	/**
	 * Returns a new Vector each time, so callers can change it without touching these arrays.
	 */
	public static List<String> getDetailViewSectionTitlesList(DatabaseEntityHelper.DatabaseEntityAliases alias) {
		Vector<String> sectionsVector 	= new Vector<String>();
		String[] sections 				= null;
		EntityColumns.Entities entity = DatabaseEntityHelper.resolveEntity(alias);
		// An alias that cannot be resolved gives an empty list. The check also keeps the enum
		// switch below from throwing on null.
		if (entity == null) {
			return sectionsVector;
		} else {
			switch (entity) {
				case BOOTH:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensExhibitorTabs();
					else
						sections = kmExhibitorTabs	;
					break;
				case PERSON:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensPersonTabs();
					else
						sections = kmPersonTabs;
					break;
				case PRODUCT:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensProductTabs();
					else
						sections = kmProductTabs;
					break;
				case SESSION:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensSessionTabs();
					else
						sections = kmSessionTabs;
					break;
				case LOCATION:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensLocationTabs();
					else
						sections = kmLocationTabs;
					break;
				case MORE_TAB:
					if (!EventsManager.getInstance().isKMApp())
						sections = CurrentEventConfigurationProvider.getDetailScreensMoreTabs();
					else
						sections = kmMoreTabs;
					break;
				case ATTENDEES:
						// Attendees always take the configured list, whatever the KM flag is.
						sections = CurrentEventConfigurationProvider.getDetailScreensAttendeesTabs();
					break;
				case EVENT_NEWS:
					sections = kmFeedTabs;
					break;
			}
		}
		// A null list from the configuration, or an entity not handled by the switch, leaves the
		// result empty.
		if (sections!=null) {
			for (String section : sections) {
				sectionsVector.add(section);
			}
		}
		return sectionsVector;
	}

	/**
	 * Returns a white-tinted drawable, or null for a null key or a key with no icon, such as
	 * "header" or "share".
	 */
	public static Drawable getIconForDetailViewSection(Context context, String detailSection) {
		if (detailSection != null) {
			// If this stays 0, no drawable is loaded and the method returns null.
			int headerIconID = 0;
			switch (detailSection) {
				case "locations":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedLocationsSectionIcon);
					break;
				case "contact_details":
					headerIconID = R.drawable.contact_section_icon;
					break;
				case "km_dozent":
				case "km_art":
				case "km_themenschwerpunkt":
				case "portrait":
				case "description":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewDescriptionSectionIcon);
					break;
				case "related_documents":
				case "feed_enclosures":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewRelatedDocumentsSectionIcon);
					break;
				case "note":
					headerIconID = R.drawable.km_note_section_icon;
					break;
				case "session_info":
					headerIconID = getResource(context, R.styleable.MEGAppDetail_detailViewSessionTimeSectionIcon);
					break;
			}
			if (headerIconID != 0) {
				Drawable drawable;
				// The drawable is loaded through the application context; the context argument is
				// used only to resolve the theme attributes.
				drawable = MultiEventsApplication.getAppContext().getResources().getDrawable(headerIconID);
				// SRC_IN keeps the icon's alpha shape and replaces all of its colour with white.
				drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
				return drawable;
			}
		}
		return null;
	}

	/**
	 * A string switch on null throws NullPointerException, so section must be non-null; the same
	 * holds for the two predicates below. Only the six keys in the second group return true.
	 */
	public static boolean isCardViewFooterEnabled(String section) {
		switch (section) {
			case "ImageAndTitle":
			case "AboutMe":
			case "AboutMyCompany":
			case "image_title":
			case "AttendeeContactDetails":
			case "NetworkingButtons":
			case "Tags":
			case "image":
			case "title":
			case "description":
			case "survey":
			case "brands":
			case "contact_person":
			case "related_products":
			case "related_categories":
			case "related_sessions":
			case "related_people":
			case "related_companies":
			case "related_documents":
			case "km_art":
			case "km_dozent":
			case "km_themenschwerpunkt":
				return false;
			case "header":
			case "share":
			case "session_info":
			case "note":
			case "contact_details":
			case "locations":
				return true;
		}
		return false;
	}

	/**
	 * A true result gives the card 12dp side margins in getCardViewLayoutParams.
	 */
	public static boolean isCardViewLayoutEnabled(String section) {
		switch (section) {
			case "related_companies":
			case "related_products":
			case "related_sessions":
			case "related_people":
			case "related_categories":
			case "brands":
			case "ImageAndTitle":
			case "image_title":
			case "image":
			case "title":
			case "header":
			case "contact_person":
				return false;
			case "share":
			case "note":
			case "contact_details":
			case "description":
			case "portrait":
			case "locations":
			case "related_documents":
			case "feed_enclosures":
			case "session_info":
			case "survey":
			case "Tags":
			case "AboutMe":
			case "AttendeeContactDetails":
			case "AboutMyCompany":
			case "NetworkingButtons":
			case "km_art":
			case "km_dozent":
			case "km_themenschwerpunkt":
				return true;
		}
		return false;
	}


	/**
	 * The listed key groups differ from the layout predicate: for example, "brands" and
	 * "contact_person" get a shadow but no card layout.
	 */
	public static boolean isCardViewLayoutBottomShadowEnabled(String section) {
		switch (section) {
			case "related_companies":
			case "related_products":
			case "related_sessions":
			case "related_categories":
			case "related_people":
			case "image_title":
			case "ImageAndTitle":
			case "image":
			case "title":
			case "header":
				return false;
			case "share":
			case "note":
			case "contact_details":
			case "description":
			case "portrait":
			case "locations":
			case "related_documents":
			case "feed_enclosures":
			case "session_info":
			case "contact_person":
			case "brands":
			case "survey":
			case "Tags":
			case "AboutMe":
			case "AboutMyCompany":
			case "AttendeeContactDetails":
			case "NetworkingButtons":
			case "km_art":
			case "km_dozent":
			case "km_themenschwerpunkt":
				return true;
		}
		return false;
	}

	/**
	 * For example, with section "note", topDp 8 and bottomDp 0, the margins are 12dp at left and
	 * right, 8dp at top and 0 at bottom. "header" gets the same top and bottom but no side
	 * margins. The -1 values are MATCH_PARENT for both width and height.
	 */
	public static ViewGroup.LayoutParams getCardViewLayoutParams(String section, int topDp, int bottomDp) {
		Context mContext = MultiEventsApplication.getAppContext();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
		int leftAndRightMarginDp = 12;
		if (isCardViewLayoutEnabled(section)) {
			params.setMargins(Utils.dpToPx(leftAndRightMarginDp,mContext), Utils.dpToPx(topDp,mContext), Utils.dpToPx(leftAndRightMarginDp,mContext), Utils.dpToPx(bottomDp, mContext));
		} else {
			params.setMargins(Utils.dpToPx(0,mContext), Utils.dpToPx(topDp,mContext), Utils.dpToPx(0, mContext), Utils.dpToPx(bottomDp,mContext));
		}
		return params;
	}

	/**
	 * Resolves an attribute index within the MEGAppDetail styleable into a resource id, using the
	 * theme of the given context.
	 */
	private static int getResource(Context context, int styleableName) {
		return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, styleableName);
	}
}
