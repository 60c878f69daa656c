/*
 * Builds a list of contact-detail rows (company, address, phone, fax, email, website and social
 * handles) for one entity and shows them in a list. setContactDetailElements must run first: it
 * picks which kinds appear and in what order, and initContactDetails walks that array, reading the
 * cursor through ContactDetail and appending one ContactDetailItem per non-empty value. The list's
 * count and items come from the elements vector, not from the cursor the adapter was built with.
 * Each row has its own click listener, which passes the row position to the click-listeners
 * manager.
 */
package com.meldavo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.utils.MeglinkUtils;
import com.meldavo.utils.StylesAndThemesUtils;
import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ContactDetailAdapter extends MegCursorAdapter implements View.OnClickListener {

    Context context;
    /**
     * Rows in display order; rebuilt by initContactDetails and read by getCount, getItem and
     * getView.
     */
    protected Vector<ContactDetailItem> elements = new Vector<ContactDetailItem>();


    public enum KeyValue {
        NONE, COMPANY, ADDRESS, EMAIL, WEBSITE, PHONE, FAX, TWITTER, XING, LINKEDIN
    }

    /**
     * Kinds to extract and their display order, set by setContactDetailElements; null until that
     * method runs.
     */
    private KeyValue[] contactElements;

    public ContactDetailAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        this.context = context;
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.elementAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; clicks are identified by the
        // position tag instead.
        return 0L;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not enabled as list items; clicks arrive through each row's own OnClickListener
        // set in getView.
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no reused view
        // carries state from another row.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int layout = getResource(R.styleable.MEGAppDetail_detailViewContactSectionItemLayout);
        View view = vi.inflate(layout, null);
        // onClick reads this position tag back to identify the clicked row.
        view.setTag(position);
        view.setOnClickListener(this);

        ContactDetailItem contactDetailItem = elements.elementAt(position);

        TextView value = (TextView) view.findViewById(R.id.value);

        if (value != null) {
            value.setText(contactDetailItem.value);
            value.setTextSize(14);
            // Company and address values may span several lines (company joins title and company
            // name with a newline), so they wrap freely; every other kind is capped at one line.
            if (contactDetailItem.type.equals(KeyValue.COMPANY) || contactDetailItem.type.equals(KeyValue.ADDRESS)) {
                value.setSingleLine(false);
                value.setMaxLines(Integer.MAX_VALUE);
            } else {
                value.setMaxLines(1);
            }
        }

        int iconImage = getContactDetailIcon(contactDetailItem);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if (iconView != null) {
            // -1 comes only from COMPANY in the KM app and means no icon, so both the icon and its
            // divider are hidden.
            if (iconImage == -1) {
                iconView.setVisibility(View.GONE);
                if (view.findViewById(R.id.divider) != null) {
                    view.findViewById(R.id.divider).setVisibility(View.GONE);
                }
            } else {
                iconView.setImageResource(iconImage);

                if (EventsManager.getInstance().isKMApp()) {
                    // In the KM app fax icons get a fixed tint while all other icons use the
                    // event's primary color; outside the KM app no tint is applied here.
                    if (contactDetailItem.type == KeyValue.FAX)
                        iconView.setColorFilter(Color.parseColor("#AAAAAA"));
                    else
                        iconView.setColorFilter(CurrentEventConfigurationProvider.getEventPrimaryColor());
                }
            }
        }

        if (EventsManager.getInstance().isKMApp()) {
            // In the KM app the first row's item divider is hidden.
            if (position == 0 && view.findViewById(R.id.item_divider) != null) {
                view.findViewById(R.id.item_divider).setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Unboxes the position tag set in getView and reports that position as a child click for
        // this adapter.
        int viewPosition = (Integer) v.getTag();
        getOnClickListenersManager().onListChildClickListener(this, viewPosition);
    }

    public void setContactDetailElements(DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // Entity names are compared case-insensitively. SESSION gets the company list only in the
        // KM app; otherwise it falls to the last branch like any other entity, with address,
        // phone, fax, email and website.
        if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.MORE_TAB.name())) {
            contactElements = new KeyValue[]{KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE};
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.ATTENDEES.name())) {
            // Attendees are the only entity that lists Twitter, Xing and LinkedIn handles.
            contactElements = new KeyValue[]{KeyValue.PHONE, KeyValue.EMAIL, KeyValue.WEBSITE, KeyValue.TWITTER, KeyValue.XING, KeyValue.LINKEDIN};
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.SESSION.name()) && EventsManager.getInstance().isKMApp()) {
            contactElements = new KeyValue[]{KeyValue.COMPANY, KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX, KeyValue.EMAIL, KeyValue.WEBSITE};
        } else if (entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())) {
            // PERSON also lists COMPANY, but initContactDetails leaves the title out of that row
            // for persons.
            contactElements = new KeyValue[]{KeyValue.COMPANY, KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX, KeyValue.EMAIL, KeyValue.WEBSITE};
        } else {
            contactElements = new KeyValue[]{KeyValue.ADDRESS, KeyValue.PHONE, KeyValue.FAX, KeyValue.EMAIL, KeyValue.WEBSITE};
        }
    }

    public void initContactDetails(Cursor cursor, DatabaseEntityHelper.DatabaseEntityAliases entity) {
        // A null or closed cursor leaves the previous rows in place, because the clear only
        // happens inside this check.
        if (cursor != null && !cursor.isClosed()) {
            elements.clear();
            // If no contact detail is returned, the list stays empty after the clear.
            ContactDetail contactDetail = ContactDetail.getContactDetailsForEntityFromCursor(cursor, entity);
            if (contactDetail != null) {
                for (KeyValue keyType : contactElements) {
                    switch (keyType) {
                        case COMPANY: {
                            List<String> items = new ArrayList<String>();
                            String company = contactDetail.getCompany();
                            String fullName = contactDetail.getTitle();
                            // For a session with title "Dr. A" and company "X" the row reads "Dr.
                            // A" and "X" on two lines; for a person only "X". If both are empty
                            // the joined string is empty and addKeyValueType drops it.
                            if (!TextUtils.isEmpty(fullName) && !entity.name().equalsIgnoreCase(DatabaseEntityHelper.DatabaseEntityAliases.PERSON.name())) {
                                items.add(fullName);
                            }
                            if (!TextUtils.isEmpty(company)) {
                                items.add(company);
                            }
                            addKeyValueType(TextUtils.join("\n", items), KeyValue.COMPANY);
                            break;
                        }
                        case FAX:
                            if (contactDetail.getPhones() != null) {
                                for (Phone phone : contactDetail.getPhones()) {
                                    // A phone goes to FAX only when its type contains "fax"
                                    // (case-sensitive) and to PHONE otherwise, so each number
                                    // lands in exactly one of the two rows when both kinds are
                                    // listed.
                                    if (phone.getType() != null && phone.getType().contains("fax")) {
                                        addKeyValueType(phone.getNumber(), KeyValue.FAX);
                                    }
                                }
                            }
                            break;
                        case PHONE:
                            if (contactDetail.getPhones() != null) {
                                for (Phone phone : contactDetail.getPhones()) {
                                    // numbers without a type are treated as phone numbers
                                    if (phone.getType() == null || !phone.getType().contains("fax")) {
                                        addKeyValueType(phone.getNumber(), KeyValue.PHONE);
                                    }
                                }
                            }
                            break;
                        case EMAIL:
                            if (contactDetail.getEmail() != null) {
                                for (Email email : contactDetail.getEmail()) {
                                    addKeyValueType(email.getAddress(), KeyValue.EMAIL);
                                }
                            }
                            break;
                        case WEBSITE:
                            if (contactDetail.getWebSites() != null) {
                                for (String website : contactDetail.getWebSites()) {
                                    addKeyValueType(website, KeyValue.WEBSITE);
                                }
                            }
                            break;
                        case ADDRESS: {
                            // The address text comes from Utils.getContactAddress; an empty result
                            // adds no row.
                            String address = Utils.getContactAddress(contactDetail);
                            if (!TextUtils.isEmpty(address))
                                addKeyValueType(address, KeyValue.ADDRESS);
                            break;
                        }
                        case XING: {
                            String xing = contactDetail.getXing();
                            if (!TextUtils.isEmpty(xing))
                                addKeyValueType(xing, KeyValue.XING);
                            break;
                        }
                        case TWITTER: {
                            String twitter = contactDetail.getTwitter();
                            if (!TextUtils.isEmpty(twitter))
                                addKeyValueType(twitter, KeyValue.TWITTER);
                            break;
                        }
                        case LINKEDIN: {
                            String linkedin = contactDetail.getLinkedin();
                            if (!TextUtils.isEmpty(linkedin))
                                addKeyValueType(linkedin, KeyValue.LINKEDIN);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void addKeyValueType(String value, KeyValue type) {
        ContactDetailItem keyValue = new ContactDetailItem();
        keyValue.value = value;
        // Every row carries the entity and UUID parsed from meglink, so all rows of one build
        // point at the same record.
        keyValue.entity = MeglinkUtils.getDatabaseEntityAliasFromMeglink(meglink);
        keyValue.uuid = MeglinkUtils.getUuidFromDetailViewMeglink(meglink);
        keyValue.type = type;

        // Null or empty values are dropped here, so callers may pass missing numbers or addresses
        // without checking.
        if (!TextUtils.isEmpty(keyValue.value))
            addElement(keyValue);
    }

    private void addElement(ContactDetailItem keyValueElement) {
        elements.add(keyValueElement);
        // Notifies on each added row, so one initContactDetails call can trigger several
        // refreshes.
        notifyDataSetChanged();
    }

    /**
     * Resolves a resource id from the current theme's MEGAppDetail styleable, letting themes swap
     * the row layout and icons.
     */
    private int getResource(int styleableId) {
        return StylesAndThemesUtils.getStyleableResourceId(context, R.styleable.MEGAppDetail, styleableId);
    }

    private int getContactDetailIcon(ContactDetailItem keyValueType) {
        // Stays 0 for NONE, which has no case; 0 is not -1, so getView still takes the icon
        // branch.
        int iconImage = 0;
        switch (keyValueType.type) {
            case COMPANY:
                // The KM app hides the company icon by returning -1; other apps use a fixed link
                // drawable.
                if (EventsManager.getInstance().isKMApp()) iconImage = -1;
                else iconImage = R.drawable.km_contact_detail_link;
                break;
            case FAX:
                iconImage = getResource(R.styleable.MEGAppDetail_contactDetailFax);
                break;
            case PHONE:
                iconImage = getResource(R.styleable.MEGAppDetail_contactDetailPhone);
                break;
            case EMAIL:
                iconImage = getResource(R.styleable.MEGAppDetail_contactDetailMail);
                break;
            case WEBSITE:
                iconImage = getResource(R.styleable.MEGAppDetail_contactDetailLink);
                break;
            case ADDRESS:
                iconImage = getResource(R.styleable.MEGAppDetail_contactDetailAddress);
                break;
            case XING:
                iconImage = R.drawable.action_xing_dark;
                break;
            case TWITTER:
                iconImage = R.drawable.action_twitter_dark;
                break;
            case LINKEDIN:
                iconImage = R.drawable.action_linkedin_dark;
                break;
        }
        return iconImage;
    }

    /**
     * One displayed row: its text, its kind, and the entity and UUID of the record it belongs to.
     */
    public static class ContactDetailItem {
        public String value;
        public String uuid;
        public DatabaseEntityHelper.DatabaseEntityAliases entity;
        public KeyValue type;
        public int icon;
    }
}
