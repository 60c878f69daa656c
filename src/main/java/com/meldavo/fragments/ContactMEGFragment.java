/*
 * Shows a contact screen whose texts come from LocalizationManager and whose five tappable views
 * (two phone numbers, an email button, a website button and a save-to-contacts footer) share one
 * click handler. Each tap is logged twice through LoggingUtils before its action runs. The actions
 * are opening the dialer with a prefilled number, composing an email through Utils.sendEmail,
 * opening a locale-dependent site through FragmentLauncher, or handing the contact details to the
 * system contact editor. The contact editor path is split by SDK level, because only API 11 and
 * above accept a list of data rows.
 */
package com.meldavo.fragments;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;
import com.meldavo.actionbar.ActionBarMenu;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegTextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment for the contact section.
 */
@TargetApi(11)
public class ContactMEGFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, so the screen view is logged each time the fragment becomes
        // started, including when it returns from the back stack.
        LoggingUtils.logViewInGA("Contact MEG screen");
        
    }
    
    public ContactMEGFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Logged on every view inflation, which can happen more than once per fragment instance,
        // for example when it is re-shown from the back stack.
        LoggingUtils.logInAnalytics("contact_meg_opened|");
        
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.contact_meg_fragment_layout, container,
                false);

        MegTextView txtVwContactPageText = (MegTextView)view.findViewById(R.id.txtVwContactPageText);
        txtVwContactPageText.setText(LocalizationManager.getString("meg_contact_page_text"));
        
        Button btnContactPageContactUs = ((Button) view.findViewById(R.id.btnContactPageContactUs));
        btnContactPageContactUs.setText(LocalizationManager.getString("meg_contact_page_contact"));
        // The fragment itself is the listener for all five views, and onClick tells them apart by
        // view id.
        btnContactPageContactUs.setOnClickListener(this);

        Button btnContactPageVisitWebSite = ((Button) view.findViewById(R.id.btnContactPageVisitWebSite));
        btnContactPageVisitWebSite.setText(LocalizationManager.getString("meg_contact_page_visit"));
        btnContactPageVisitWebSite.setOnClickListener(this);

        Button footer = (Button) view.findViewById(R.id.meg_save_to_contacts);
        footer.setText(LocalizationManager.getString("meg_contact_page_contacts"));
        footer.setOnClickListener(this);
        
        TextView txGermanPhone = (TextView)view.findViewById(R.id.meg_phone_germany);
        // The phone TextViews keep the text set in the layout; only a click listener is added
        // here.
        txGermanPhone.setOnClickListener(this);
        
        TextView txUsaPhone = (TextView)view.findViewById(R.id.meg_phone_usa);
        txUsaPhone.setOnClickListener(this);
        
        return view;
    }

    /**
     * Creates menu.
     */
    @Override
    public void onCreateOptionsMenu(ActionBarMenu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The home item is added only when isKMApp returns false.
        if(!EventsManager.getInstance().isKMApp()) {
            addHomeMenuItem(menu);
        }
    }

    @Override
    public void onResume() {
        // Sets title.
        if(isTitleUpdateAllowed()) getActivity().setTitle(LocalizationManager.getString("menu_section_meg"));

        super.onResume();
    }

    /**
     * Opens adequate application on touch on the contact.
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id matching none of the five branches does nothing.
        if(v.getId() == R.id.meg_phone_germany){
            LoggingUtils.logInAnalytics("contact_meg_dial|");
            LoggingUtils.logEventInGA("Contact MEG", "Phone Germany", null);
            
            String phone = "+49 30 555 010 00";
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call, so no call permission is needed.
            getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }else if(v.getId() == R.id.meg_phone_usa){
            LoggingUtils.logInAnalytics("contact_meg_dial|");
            LoggingUtils.logEventInGA("Contact MEG", "Phone USA", null);
            
            String phone = "+1 555 010 0199";
            getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            
        }else if (v.getId() == R.id.btnContactPageContactUs) {
            LoggingUtils.logInAnalytics("contact_meg_email_send|");
            LoggingUtils.logEventInGA("Contact MEG", "Send email", null);
            
            Utils.sendEmail(getActivity(), "info@company.example", null, null);
            
        } else if (v.getId() == R.id.btnContactPageVisitWebSite) {
            LoggingUtils.logInAnalytics("contact_meg_website_opened|");
            LoggingUtils.logEventInGA("Contact MEG", "Open website", null);
            
            // getLanguage returns only the language code, so a German locale for any country
            // (de_DE, de_AT, de_CH) gives "de" and picks the first URL; every other language gets
            // the second.
            String currentLanguageId = Locale.getDefault().getLanguage();
            FragmentLauncher.handleMeglink(getActivity(),
			  LocalizationManager.getString("menu_section_meg"), 
			  currentLanguageId.equals("de") 
			  ? "http://www.company-de.example/" : "http://www.company.example/", 0, null);
        } else if (v.getId() == R.id.meg_save_to_contacts) {
            LoggingUtils.logInAnalytics("contact_meg_save_to_contacts|");
            LoggingUtils.logEventInGA("Contact MEG", "Add to contacts", null);
            
            // The ContactsContract.Intents.Insert.DATA extra used by the newer method exists only
            // from API 11, so older devices get the flat extras instead.
            if (Build.VERSION.SDK_INT >= 11) {
                addMegToContacts11AndAbove();
            } else {
                addMegToContacts10AndBelow();
            }
        }
    }

    /**
     * Adds the company to contacts on phone for OS 2.3.3 and below.
     */
    private void addMegToContacts10AndBelow() {
        // ACTION_INSERT_OR_EDIT lets the user choose between a new contact and an existing one;
        // nothing is stored until the user confirms in the contact app.
        Intent contactsIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        contactsIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        contactsIntent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Company Ltd");
        contactsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "+49 30 / 555 010 00");
        // The flat extras have room for only one primary phone, one secondary phone, one email and
        // one postal address, so this path carries less data than the API 11 path.
        contactsIntent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, "+1 555 010 0199");
        contactsIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, "info@company.example");
        // "website" is a plain string key rather than a ContactsContract constant, so whether it
        // is used depends on the receiving contact app.
        contactsIntent.putExtra("website", "http://www.company.example/");
        contactsIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, "Samplestrasse 1"
                .concat(", 00000 Sample City, Germany"));
        getActivity().startActivity(contactsIntent);
    }

    /**
     * Adds the company to contacts on phone for OS 3.0 and above.
     */
    private void addMegToContacts11AndAbove() {
        Intent contactsIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        contactsIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        contactsIntent.putExtra(ContactsContract.Intents.Insert.NAME, "Example Company Ltd");

        // Each ContentValues is one data row whose MIMETYPE selects the kind of detail. The editor
        // adds every row in the list to the contact: two phones, one email, two websites and two
        // postal addresses.
        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        ContentValues row = new ContentValues();
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        // Both phone rows use TYPE_WORK, so the contact shows two work numbers.
        row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+49 30 / 555 010 00");
        data.add(row);

        ContentValues row1 = new ContentValues();
        row1.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row1.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+1 555 010 0199");
        data.add(row1);

        ContentValues row2 = new ContentValues();
        row2.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        row2.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        row2.put(ContactsContract.CommonDataKinds.Email.DATA, "info@company.example");
        data.add(row2);
        
        ContentValues row3 = new ContentValues();
        // Adds the website
        row3.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        row3.put(Website.TYPE, Website.TYPE_WORK);
        row3.put(Website.URL, "http://www.company.example/");
        data.add(row3);
        
        ContentValues row4 = new ContentValues();
        // Adds the website
        row4.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
        row4.put(Website.TYPE, Website.TYPE_WORK);
        row4.put(Website.URL, "http://www.company-de.example/");
        data.add(row4);

        ContentValues row6 = new ContentValues();
        row6.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        // Only FORMATTED_ADDRESS is set, so the address is stored as one string and is not split
        // into street, city and country fields.
        row6.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "Samplestrasse 1"
                .concat(", 00000 Sample City, Germany"));
        data.add(row6);

        ContentValues row7 = new ContentValues();
        row7.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        row7.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "1 Example Rd."
                .concat(", Sample Town CA 00000, USA"));
        data.add(row7);

        // Sent as a parcelable ArrayList because ContentValues implements Parcelable, which is the
        // form the Insert.DATA extra expects.
        contactsIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        getActivity().startActivity(contactsIntent);
    }
}
