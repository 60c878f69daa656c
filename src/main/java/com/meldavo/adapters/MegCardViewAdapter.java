/*
 * Builds a single card for one detail-view section by wrapping a MegCursorAdapter in an expanding
 * list with an optional footer of action buttons. The section name from the cursor adapter decides
 * margins, background, footer buttons and bottom shadow. Each footer button carries the section
 * name as its tag, and onClick maps that tag to an action code forwarded to the
 * DetailViewActionListenerManager. setOnClickListenersManager must be called before any row or
 * footer click, since both handlers call the manager directly.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.detailview.DetailViewActionListenerManager;
import com.meldavo.detailview.DetailViewSectionManager;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.favorites.FavoritesManager;
import com.meldavo.favorites.NotesManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.widget.ExpandableHeightListView;
import com.meldavo.widget.MegTextView;

public class MegCardViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
	private DetailViewActionListenerManager onClickListenersManager;
	private MegCursorAdapter cursorAdapter;
	private Context context;

	public MegCardViewAdapter( Context context, MegCursorAdapter cursorAdapter ) {
		this.context = context;
		this.cursorAdapter = cursorAdapter;
	}

	@Override
	public int getCount() {
		// The adapter always shows exactly one item, the card itself, so getItem and getItemId
		// carry no data.
		return 1;
	}

	@Override
	public Object getItem( int position ) {
		return null;
	}

	@Override
	public long getItemId( int position ) {
		return 0;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		
		View view = null;

		LayoutInflater inflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		// The card is built only once per view. A recycled convertView is returned unchanged,
		// keeping its list, footers and listeners.
		if ( convertView == null ) {
			view = inflater.inflate( R.layout.km_detail_view_card_layout, null );
			
			String section = cursorAdapter.getDetailSection();

			ViewGroup sectionLayout = ( ViewGroup ) view.findViewById( R.id.sectionLayout );
			configureSectionLayout( sectionLayout, section );
			
			ExpandableHeightListView list = ( ExpandableHeightListView ) view.findViewById( R.id.card_view_list );

			// Footers are added before setAdapter, the order ListView requires for footer views on
			// older platform versions.
			if ( DetailViewSectionManager.isCardViewFooterEnabled( section ) ) {
				list.addFooterView( getCardViewFooterView( section ) );
			}

			// Sections without footer and without own shadow, and the header, get a bottom shadow row
			if ( ( !DetailViewSectionManager.isCardViewFooterEnabled( section ) && !DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled( section ) ) || section.equals( "header" ) ) {
				LayoutInflater layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				list.addFooterView( layoutInflater.inflate( R.layout.km_detail_view_related_bottom_shadow, null ) );
			}

			list.setAdapter( cursorAdapter );
			list.setOnItemClickListener( this );
			list.setExpanded( true );
		}
		else {
			view = convertView;
		}

		return view;

	}
	
	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		// Row clicks pass the wrapped cursor adapter and the clicked position, so the manager can
		// read the chosen row from it.
		onClickListenersManager.onListChildClickListener( getMegCursorAdapter(), position );
	}

	public MegCursorAdapter getMegCursorAdapter() {
		return cursorAdapter;
	}

	public void setOnClickListenersManager( DetailViewActionListenerManager onClickListenersManager ) {
		this.onClickListenersManager = onClickListenersManager;
	}
	
	private void configureSectionLayout( ViewGroup sectionLayout, String section ) {
		// Margins default to 0 left and 12 top. Share and the two related sections get 18 on the
		// left, so "related_people" yields (18, 12).
		int marginLeft = 0;
		int marginTop = 12;
		
		if ( section.equals("share") || section.equals("related_sessions") || section.equals("related_people") ) {
			marginLeft = 18;
		}
		
		sectionLayout.setLayoutParams( DetailViewSectionManager.getCardViewLayoutParams( section, marginLeft, marginTop ) );

		// Only sections with their own bottom shadow get a background. Share uses the variant
		// without a header, and every other such section uses the body background.
		if ( DetailViewSectionManager.isCardViewLayoutBottomShadowEnabled( section ) ) {
		
			Drawable background;
			
			if ( section.equals( "share" ) ) {
				background = context.getResources().getDrawable( R.drawable.km_detail_section_no_header_background );
			}
			else {
				background = context.getResources().getDrawable( R.drawable.km_detail_section_body_background );
			}
		
			sectionLayout.setBackgroundDrawable( background );
		}
	}
	
	private View getCardViewFooterView( String section ) {
		// The event's primary color tints both button labels and the right icon.
		int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
		
		LayoutInflater layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View footer = layoutInflater.inflate( R.layout.km_detail_view_card_footer, null, false );
		
		View leftButton = footer.findViewById( R.id.detail_view_card_footer_left_button );
		View rightButton = footer.findViewById( R.id.detail_view_card_footer_right_button );
		ImageView rightButtonIcon = ( ImageView ) footer.findViewById( R.id.right_button_icon );
		MegTextView leftButtonText = ( MegTextView ) leftButton.findViewById( R.id.left_button_text );
		MegTextView rightButtonText = ( MegTextView ) rightButton.findViewById( R.id.right_button_text );
		View divider = footer.findViewById( R.id.detail_view_card_footer_divider );
		
		leftButtonText.setTextColor( primaryColor );
		rightButtonText.setTextColor( primaryColor );
		( ( ImageView ) rightButton.findViewById( R.id.right_button_icon ) ).setColorFilter( primaryColor );
		
		leftButton.setOnClickListener( this );
		rightButton.setOnClickListener( this );
		
		// The section tag is what onClick reads to choose the action, so both buttons must carry
		// it.
		leftButton.setTag( section );
		rightButton.setTag( section );
		
		// Sections with no case here get only the tint, listener and tag set above.
		switch ( section ) {
			case "header":
				DatabaseEntityAliases alias = cursorAdapter.getDetailSectionEntity();
				
				// In the header, a left favorite button appears when the entity can be favorited.
				// Booths and products also get a right locate button with a divider.
				if ( isFavoritable( alias ) ) {
					addFavoriteButton( leftButton, leftButtonText, alias );
				}
				
				if ( alias == DatabaseEntityAliases.BOOTH || alias == DatabaseEntityAliases.PRODUCT ) {
					divider.setVisibility( View.VISIBLE );
					
					rightButton.setVisibility( View.VISIBLE );
					rightButtonText.setText( LocalizationManager.getString( "detail_view_button_locate" ) );
				}
				
				// For favoritable entities other than booths, the left label gets RIGHT_OF and
				// CENTER_IN_PARENT rules, both added with -1, which is RelativeLayout.TRUE.
				if ( isFavoritable( alias ) && alias != DatabaseEntityAliases.BOOTH ) {
					RelativeLayout.LayoutParams rightButtonTextParams = ( RelativeLayout.LayoutParams ) leftButtonText.getLayoutParams();
					rightButtonTextParams.addRule( RelativeLayout.RIGHT_OF, -1 );
					rightButtonTextParams.addRule( RelativeLayout.CENTER_IN_PARENT, -1 );
					leftButtonText.setLayoutParams( rightButtonTextParams );
				}
				break;
			case "share":
				rightButton.setVisibility( View.VISIBLE );
				rightButtonIcon.setImageResource( R.drawable.action_share );
				rightButtonText.setText( LocalizationManager.getString( "share" ) );
				break;
			case "session_info":
				rightButton.setVisibility( View.VISIBLE );
				rightButtonIcon.setImageResource( R.drawable.action_add_to_calendar );
				rightButtonText.setText( LocalizationManager.getString( "add_to_calendar" ) );
				break;
			case "note":
				DatabaseEntityAliases noteAlias = cursorAdapter.getDetailSectionEntity();
				String uuid = cursorAdapter.getUuid();
				// The note button shows "view note" when the entity already has a note, and "add a
				// note" otherwise.
				boolean noteExists = NotesManager.getInstance( this.context ).objectHasNote( noteAlias, uuid );
				
				if ( noteExists ) {
					rightButtonIcon.setImageResource( R.drawable.km_view_note_icon );
					rightButtonText.setText( LocalizationManager.getString( "view_note" ) );
				}
				else {
					rightButtonIcon.setImageResource( R.drawable.action_add_to_contacts );
					rightButtonText.setText( LocalizationManager.getString( "add_a_note" ) );
				}
				
				rightButton.setVisibility( View.VISIBLE );
				break;
			case "contact_details":
				rightButton.setVisibility( View.VISIBLE );
				rightButtonIcon.setImageResource( R.drawable.action_add_to_contacts );
				rightButtonText.setText( LocalizationManager.getString( "add_to_contacts" ) );
				break;
			case "locations":
				// Navigation appears only for booth-location sections, and only when the event
				// enables map navigation.
				if ( cursorAdapter.getDetailSectionEntity() == DatabaseEntityAliases.BOOTH_LOCATION && CurrentEventConfigurationProvider.isMapNavigationEnabled() ) {

					rightButton.setVisibility( View.VISIBLE );
					rightButtonIcon.setImageResource( R.drawable.navigate_icon );
					rightButtonText.setText( LocalizationManager.getString( "detail_view_button_navigate" ) );
				}
				break;
		}
		
		return footer;
	}

	@Override
	public void onClick( View v ) {
		// The tag is the section name set in getCardViewFooterView. buttonAction stays -1 when the
		// clicked button has no action for that section, and then nothing happens.
		String tag = ( String ) v.getTag();
		
		int buttonAction = -1;

		if ( v.getId() == R.id.detail_view_card_footer_left_button ) {
			// On the left button, only the header section has an action: toggling the favorite.
			switch ( tag ) {
				case "header":
					buttonAction = 0;
					break;
			}

			switch ( buttonAction ) {
				case 0:
					ImageView favIcon = ( ImageView ) v.findViewById( R.id.myplanIndicator );
					TextView leftButtonText = ( TextView ) v.findViewById( R.id.left_button_text );
					// The manager performs the toggle and returns the new state, which drives the
					// indicator and the label.
					boolean isFavorited = onClickListenersManager.onFavoritesClickListener();
					
					if ( isFavorited ) {
						favIcon.setVisibility( View.VISIBLE );
						leftButtonText.setText( LocalizationManager.getString( "unfavorite" ) );
					}
					else {
						favIcon.setVisibility( View.GONE );
						leftButtonText.setText( LocalizationManager.getString( "favorite" ) );
					}
					break;
			}

		}
		else if ( v.getId() == R.id.detail_view_card_footer_right_button ) {
			// Right-button action codes are 0 locate, 1 share, 2 add to calendar, 3 note, 4 add to
			// contacts and 5 navigate.
			switch ( tag ) {
				case "share":
					buttonAction = 1;
					break;
				case "session_info":
					buttonAction = 2;
					break;
				case "note":
					buttonAction = 3;
					break;
				case "contact_details":
					buttonAction = 4;
					break;
				case "header":
					buttonAction = 0;
					break;
				case "locations":
					buttonAction = 5;
					break;
			}

			switch ( buttonAction ) {
				case 0:
					String boothUuid = null;
					Cursor currentCursor = cursorAdapter.getCursor();
					// The detail cursor is read at its first row. Booths use their own UUID,
					// products use the value of their BOOTH column, and other entities get no
					// locate call.
					currentCursor.moveToFirst();
					
					if ( cursorAdapter.getDetailSectionEntity().equals( DatabaseEntityAliases.BOOTH ) ) {
						boothUuid = currentCursor.getString( currentCursor.getColumnIndex( EntityColumns.UUID ) );
					}
					else if ( cursorAdapter.getDetailSectionEntity().equals( DatabaseEntityAliases.PRODUCT ) ) {
						boothUuid = currentCursor.getString( currentCursor.getColumnIndex( EntityColumns.BOOTH ) );
					}
					
					if ( boothUuid != null ) {
						onClickListenersManager.onShowBoothInMapClickListener( boothUuid );
					}
					
					break;
				case 1:
					onClickListenersManager.onShareClickListener();
					break;
				case 2:
					onClickListenersManager.onAddToCalendarClickListener( DatabaseEntityAliases.SESSION );
					break;
				case 3:
					onClickListenersManager.onNotesClickListener();
					break;
				case 4:
					onClickListenersManager.onAddToContactsClickListener();
					break;
				case 5:
					Cursor cursor = cursorAdapter.getCursor();
					// Navigation uses the uuid parsed from the meglink and needs both that uuid
					// and a cursor.
					boothUuid = cursorAdapter.getUuid();
					
					if ( boothUuid != null && cursor != null ) {
						onClickListenersManager.onNavigationClickListener( cursor, boothUuid );
					}
					break;
			}
		}
	}

	private boolean isFavoritable( DatabaseEntityAliases alias ) {
		// A null alias counts as not favoritable, so FavoritesManager is not asked.
		return alias == null ? false : FavoritesManager.getInstance( this.context ).entityCanBeAddedToFavorites( alias );
	}
	
	private void addFavoriteButton( View leftButton, TextView leftButtonText, DatabaseEntityAliases entityAlias ) {
		ImageView favoriteIndicator = ( ImageView ) leftButton.findViewById( R.id.myplanIndicator );
		
		leftButton.setVisibility( View.VISIBLE );
		// Both the button and its inner favorite layout are made visible, and the indicator is
		// then tinted with the event color.
		leftButton.findViewById( R.id.favoriteLayout ).setVisibility( View.VISIBLE );

		setIndicatorState( favoriteIndicator, entityAlias, leftButtonText );
		favoriteIndicator.setColorFilter( CurrentEventConfigurationProvider.getEventPrimaryColor() );
	}

	private void setIndicatorState( ImageView favoriteIndicator, DatabaseEntityAliases entityAlias, TextView leftButtonText ) {
		// The favorite state is looked up by the uuid parsed from the meglink. Only the favorited
		// case changes the indicator's visibility; otherwise just the label is set.
		String meglink = cursorAdapter.getMeglink();
		String uuid = MeglinkUtils.getUuidFromDetailViewMeglink( meglink );

		if ( FavoritesManager.getInstance( this.context ).itemIsInFavorites( entityAlias, uuid ) ) {
			favoriteIndicator.setVisibility( View.VISIBLE );
			leftButtonText.setText( LocalizationManager.getString( "unfavorite" ) );
		}
		else {
			leftButtonText.setText( LocalizationManager.getString( "favorite" ) );
		}
	}
}
