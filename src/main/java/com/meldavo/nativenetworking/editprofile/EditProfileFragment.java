/*
 * Lets the logged-in attendee edit their profile through a screen of text fields filled from the
 * attendee's current values, plus a profile image taken from the camera or gallery and optionally
 * cropped. An action mode with Done and Cancel items controls the screen. onCreate locks the
 * drawer, asks NativeNetworkingManager for fresh attendee details and prepares the image file, and
 * onCreateView starts the action mode and builds the field views. Each field's text is mirrored
 * into a map keyed by section, and saving builds a new Attendee from that map and runs an
 * AttendeeDetailsUpdateTask with the image file. Receivers registered in onResume rebuild the
 * fields when fresh details arrive, handle update results and track connectivity, and ending the
 * action mode unlocks the drawer and navigates away.
 */
package com.meldavo.nativenetworking.editprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.logging.LoggingUtils;
import com.meldavo.main.BaseFragment;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.nativenetworking.NativeNetworkingManager;
import com.meldavo.nativenetworking.NetworkStateManager;
import com.meldavo.nativenetworking.NetworkingConstants;
import com.meldavo.nativenetworking.communication.AttendeeDetailsUpdateTask;
import com.meldavo.nativenetworking.database.Attendee;
import com.meldavo.utils.ColorUtils;
import com.meldavo.utils.FragmentUtils;
import com.meldavo.utils.Utils;
import com.meldavo.widget.MegProcessDialog;
import com.meldavo.widget.MegTextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own click listener (the add-photo button), touch listener (the background,
 * to hide the keyboard) and ActionMode.Callback (the Done and Cancel menu that drives saving and
 * closing).
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ActionMode.Callback {

    /**
     * File name inside the external event assets path, used both as the camera's output target and
     * as the place where the resized image is saved for upload.
     */
    public static String EDIT_PROFILE_IMAGE_FILENAME = "edit_profile_image.jpg";

    /**
     * Shows either the attendee's detail image from the network or a bitmap picked here.
     * getImageProfileBitmapFromFilePath also uses its measured size for downsampling.
     */
    NetworkImageView imgVwIcon;
    Button btnAddPhoto;
    /**
     * Logged attendee taken in newInstance and replaced when a fetch broadcast arrives. Its uuid,
     * URLs, etag and tags are copied into the attendee that gets sent.
     */
    Attendee attendee;

    View rootView;
    ViewGroup sectionLayout;
    View main_view;
    /**
     * Kept so sendAttendeeDetailModificationToServer can refuse to start a second update while
     * this one has not finished.
     */
    AttendeeDetailsUpdateTask attendeeDetailsUpdateTask;
    /**
     * Blocking progress dialog shown while an update runs and dismissed by the update-finished
     * broadcast.
     */
    MegProcessDialog sendAttendeeDetailsProgress;
    ProgressBar progressBar;

    /**
     * Current text of every field, keyed by section. getEditTextString and addWebsitesSectionView
     * seed it when views are built, and MyTextWatcher overwrites an entry on each keystroke.
     * getModifiedAttendeeFromInputs reads only the keys present here, so a section with no entry
     * is sent as null.
     */
    private HashMap<EditProfileSection, String> editProfileSectionsTextHashtable = new HashMap<>();
    /**
     * Request codes that onActivityResult uses to tell the gallery pick, the camera capture and
     * the crop result apart.
     */
    private static final int GALLERY_IMAGE_PICKER_SELECT = 1;
    private static final int CAMERA_IMAGE_PICKER_SELECT = 2;
    private static final int PIC_CROP = 3;
    /**
     * Set by any text change. Together with the image flag it decides whether Done or Cancel can
     * close at once or must save or ask first.
     */
    private boolean attendeeDetailsModified;
    /**
     * Set when a new image is decoded or when the delete option is chosen, and passed to the
     * update task along with the file.
     */
    private boolean attendeeDetailImageModified;
    /**
     * Mirrors the last known network state. saveProfileChanges checks it and refuses to send while
     * it is false.
     */
    private boolean isConnected;
    private LinearLayout layoutNotConnected;
    /**
     * Action mode that holds the Done and Cancel items. It is null again after onDestroyActionMode
     * runs.
     */
    private ActionMode actionMode;
    /**
     * Image file under the external event assets path. The delete option and a failed save set it
     * to null, and isProfileImageFileCreated points it back at the same path.
     */
    private File profileImageFile;

    /**
     * Keys for the field map and tags on the field views. FULL_NAME gets no view of its own, and
     * WEBSITE1 to WEBSITE3 are the three boxes of the one websites section.
     */
    public enum EditProfileSection {
        TITLE, FIRST_NAME, LAST_NAME, FULL_NAME, COMPANY, POSITION, ABOUT_ME, ABOUT_MY_COMPANY, PHONE, EMAIL,
        WEBSITE1, WEBSITE2, WEBSITE3, TWITTER, XING, LINKEDIN
    }

    /**
     * Passed on to the next screen when the fragment closes.
     */
    private boolean showAttendeesList;
    private boolean isNetworkingMeetingsEnabled;
    /**
     * True while the first-name box is empty. While either name flag is true, both action items
     * only show a toast.
     */
    private boolean firstNameEmpty;
    private boolean lastNameEmpty;
    /**
     * Link opened after closing when it is not empty and networking meetings are disabled.
     */
    private String redirectMeglink;

    /**
     * Captures the logged attendee at creation time, so the fields are filled from whatever
     * EventsManager holds before the fetch started in onCreate returns.
     */
    public static EditProfileFragment newInstance(boolean showAttendeesList, boolean isNetworkingMeetingsEnabled,
        String redirectMeglink) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.showAttendeesList = showAttendeesList;
        fragment.isNetworkingMeetingsEnabled = isNetworkingMeetingsEnabled;
        fragment.attendee = EventsManager.getInstance().getLoggedAttendee();
        fragment.redirectMeglink = redirectMeglink;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer stays locked closed while editing. closeEditProfileFragment unlocks it again.
        DrawerLayout mDrawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The receiver reacts only to fetch broadcasts whose
        // BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE extra is true, and only then does it
        // rebuild the fields.
        fetchAttendeeDetails();
        // Creates the file up front, because the camera intent passes it as EXTRA_OUTPUT and needs
        // it to exist.
        createProfileImageFile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nn_edit_profile_layout, container, false);

        // A view made again (the screen refreshed on new permissions) keeps the action mode it has.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(this);
        }

        sendAttendeeDetailsProgress = new MegProcessDialog(getActivity());
        // Not cancelable, so the user cannot leave the dialog while an update is running. It
        // closes only when the update-finished broadcast dismisses it.
        sendAttendeeDetailsProgress.setLoadingDialogCancelable(false);

        layoutNotConnected = (LinearLayout) rootView.findViewById(R.id.layout_not_connected);
        TextView txtVwNotConnected = (TextView) layoutNotConnected.findViewById(R.id.txt_not_connected);
        txtVwNotConnected.setText(LocalizationManager.getString("no_internet_connection"));

        sectionLayout = (ViewGroup) rootView.findViewById(R.id.sectionLayout);

        sectionLayout.setBackgroundDrawable(ColorUtils.getGroupBackground(10));
        main_view = rootView.findViewById(R.id.main_edit_profile_layout);
        // Touching the background hides the keyboard. onTouch returns false, so the event still
        // reaches the views.
        main_view.setOnTouchListener(this);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Must run after rootView and sectionLayout are set, because it looks up the image, the
        // button and the section container in rootView.
        initializeAndUpdateViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with showNavigationUI in onPause, so the app's navigation is hidden only while
        // this screen is in front.
        hideNavigationUI();
        // Safe to call on every resume because registerBroadcastReceivers returns early when the
        // receivers are already registered.
        registerBroadcastReceivers();

        // Reads the state directly because a change may have happened before the receivers were
        // registered. Only Offline counts as disconnected here, so any other state is treated as
        // connected.
        if (NetworkStateManager.getInstance().getCurrentNetworkState() == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
        else {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showNavigationUI();

        // getView can be null once the view is torn down, and its window token is needed to hide
        // the keyboard.
        if (getView() != null) {
            Utils.hideKeyBoard(getActivity(), getView().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Receivers come off only here, so they stay active while the fragment is paused.
        unregisterBroadcastReceivers();
    }

    /**
     * Keeps the field map and flags in step with one edit text. The view it holds carries the
     * section tag: for ordinary sections it is the whole section view, so the characters-left
     * label can be found inside it, and for the website boxes it is the edit text itself.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Replaces the map entry with the full current text, so the last change always wins.
            editProfileSectionsTextHashtable.put((EditProfileSection)view.getTag(), s.toString());
        }

        public void afterTextChanged(Editable s) {
            // Any change sets this, even one that restores the original text.
            attendeeDetailsModified = true;
            EditProfileSection section = (EditProfileSection) view.getTag();
            if (section.equals(EditProfileSection.ABOUT_ME) || section.equals(EditProfileSection.ABOUT_MY_COMPANY)) {
                // For example, 120 typed characters give a label of 380 followed by the localized
                // characters-left text.
                setEditTextCharactersLeftOrRequiredText(view, s.length());
            }

            else if (section.equals(EditProfileSection.FIRST_NAME)) {
                // An empty first name blocks both action items until it is filled again.
                if (s.length() == 0) {
                    firstNameEmpty = true;
                }
                else {
                    firstNameEmpty = false;
                }
            }

            else if (section.equals(EditProfileSection.LAST_NAME)) {
                if (s.length() == 0) {
                    lastNameEmpty = true;
                }
                else {
                    lastNameEmpty = false;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnAddPhoto:
                // Opens the take, pick or delete choice. The picked image comes back through
                // onActivityResult.
                imagePickerDialog();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Utils.hideKeyBoard(getActivity(), view.getWindowToken());
        return false;
    }

    /**
     * Handles a camera or gallery result by trying to start a crop first, and falls back to a
     * direct decode when the crop cannot start. When the crop does start, its own result comes
     * back later under PIC_CROP. A cancelled result, or one that yields no bitmap, leaves the
     * current image and flags unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap imageBitmap = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY_IMAGE_PICKER_SELECT) {
                // True once the crop activity has started, in which case the bitmap arrives later
                // as a PIC_CROP result.
                boolean cropPerformed = performGalleryImageCrop(data);
                if (!cropPerformed) {
                    imageBitmap = getBitmapFromGalleryData(data);
                }
            }
            else if (requestCode == CAMERA_IMAGE_PICKER_SELECT) {
                boolean cropLaunched = performCameraImageCrop();
                if (!cropLaunched) {
                    if (data != null && data.getExtras() != null) {
                        // Some camera apps return a small bitmap in the data extra; when they do,
                        // it is used in preference to the file.
                        imageBitmap = (Bitmap) data.getExtras().get("data");
                    }
                    else {
                        // Without a data extra, reads the full image the camera wrote to
                        // profileImageFile through EXTRA_OUTPUT.
                        imageBitmap = BitmapFactory.decodeFile(profileImageFile.getAbsolutePath());
                    }
                }
            }
            else if (requestCode == PIC_CROP) {
                if (data != null) {
                    Bundle extras = data.getExtras();

                    if (extras == null) {
                        try {
                            // No extras means the cropper returned a URI. A null URI or a failed
                            // decode throws, and the method returns without changing the image.
                            imageBitmap = BitmapFactory.decodeFile(data.getData().getPath());
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                    }
                    else {
                        // The bitmap in the data extra follows the return-data request made in
                        // both crop intents.
                        imageBitmap = extras.getParcelable("data");
                    }
                }
            }
        }

        if (imageBitmap != null) {
            attendeeDetailImageModified = true;
            // Scales so that the longest side is 512 pixels before the image is saved and shown.
            // The saved file is what the update task receives.
            Bitmap resizedImageBitmap = resizeImage(imageBitmap);
            saveBitmapToFile(resizedImageBitmap);
            displayImage(resizedImageBitmap);
        }
    }

    private void initializeAndUpdateViews() {

        // Clears the old views first, because this runs again whenever fresh attendee details
        // arrive and would otherwise duplicate every field.
        sectionLayout.removeAllViews();
        configureProfileImage();

        //Button Add Photo
        btnAddPhoto = (Button) rootView.findViewById(R.id.btnAddPhoto);
        btnAddPhoto.setOnClickListener(this);
        btnAddPhoto.setBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColor());
        btnAddPhoto.setTextColor(Utils.getMatchingForegroundColorForBackgroundColor(
            CurrentEventConfigurationProvider.getEventPrimaryColorString()));
        btnAddPhoto.setText(LocalizationManager.getString("edit_profile_add_photo"));

        //All edit views
        addEditProfileSectionViews();
    }

    /**
     * Each add call inserts at index 0, so the calls run in reverse of screen order. The screen
     * reads top to bottom: personal information header, title, first and last name, company,
     * position, about me and about my company. Then come the contact details header, phone, email
     * and websites, then the social networks header, Twitter, Xing and LinkedIn. The last number
     * passed to addHeaderView is the header's group index.
     */
    private void addEditProfileSectionViews() {
        int textInputType = InputType.TYPE_CLASS_TEXT;
        // Multi-line input lets the two about fields hold several paragraphs. They are also given
        // 5 lines against 2 for the other fields.
        int htmlInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        // LinkedIn and about-my-company get a 20dp bottom margin, as the last field of their
        // groups.
        addSectionView(EditProfileSection.LINKEDIN, LocalizationManager.getString("edit_profile_linkedin"), false,
            LocalizationManager.getString("edit_profile_linkedin_hint"), 2, textInputType, true);
        addSectionView(EditProfileSection.XING, LocalizationManager.getString("edit_profile_xing"), false,
            LocalizationManager.getString("edit_profile_xing_hint"), 2, textInputType, false);
        addSectionView(EditProfileSection.TWITTER, LocalizationManager.getString("edit_profile_twitter"), false,
            LocalizationManager.getString("edit_profile_twitter_hint"), 2, textInputType, false);
        addHeaderView(LocalizationManager.getString("edit_profile_social_networks"), 2);

        addWebsitesSectionView();

        addSectionView(EditProfileSection.EMAIL, LocalizationManager.getString("edit_profile_email"), false,
            LocalizationManager.getString("edit_profile_email_hint"), 2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, false);
        addSectionView(EditProfileSection.PHONE, LocalizationManager.getString("edit_profile_phone"), false,
            LocalizationManager.getString("edit_profile_phone_hint"), 2, InputType.TYPE_CLASS_PHONE, false);
        addHeaderView(LocalizationManager.getString("edit_profile_contact_details"), 1);

        addSectionView(EditProfileSection.ABOUT_MY_COMPANY, LocalizationManager.getString("edit_profile_about_my_company"), true,
            LocalizationManager.getString("edit_profile_about_my_company_hint"), 5, htmlInputType, true);
        addSectionView(EditProfileSection.ABOUT_ME, LocalizationManager.getString("edit_profile_about_me"), true,
            LocalizationManager.getString("edit_profile_about_me_hint"), 5, htmlInputType, false);
        addSectionView(EditProfileSection.POSITION, LocalizationManager.getString("edit_profile_position"), false,
            LocalizationManager.getString("edit_profile_position_hint"), 2, textInputType, false);
        addSectionView(EditProfileSection.COMPANY, LocalizationManager.getString("edit_profile_company"), false,
            LocalizationManager.getString("edit_profile_company_hint"), 2, textInputType, false);
        addSectionView(EditProfileSection.LAST_NAME, LocalizationManager.getString("edit_profile_last_name"), true,
            LocalizationManager.getString("edit_profile_last_name_hint"), 2, textInputType, false);
        addSectionView(EditProfileSection.FIRST_NAME, LocalizationManager.getString("edit_profile_first_name"), true,
            LocalizationManager.getString("edit_profile_first_name_hint"), 2, textInputType, false);
        addSectionView(EditProfileSection.TITLE, LocalizationManager.getString("edit_profile_title"), false,
            LocalizationManager.getString("edit_profile_title_hint"), 2, textInputType, false);
        addHeaderView(LocalizationManager.getString("edit_profile_personal_information"), 0);
    }

    /**
     * Adds one group title at the top of the container. With section shading enabled, the
     * background alpha comes from ColorUtils for this group index and the separator is hidden;
     * otherwise the header is fully opaque and shows the separator.
     */
    private void addHeaderView(String headerTxt, int position) {
        int backgroundAlpha = 255;
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.nn_edit_profile_header, null);
        RelativeLayout layoutGroup = (RelativeLayout)view.findViewById(R.id.layoutGroup);
        MegTextView txtVwGroupTitle = (MegTextView)view.findViewById(R.id.txtVwGroupTitle);
        ImageView imgVwGroupSeparator = (ImageView)view.findViewById(R.id.imgVwGroupSeparator);

        if (CurrentEventConfigurationProvider.isSectionHeaderShadingEnabled()) {
            backgroundAlpha = ColorUtils.getGroupBackgroundAlpha(position, 0);
            imgVwGroupSeparator.setVisibility(View.GONE);
        } else {
            backgroundAlpha = 255;
            imgVwGroupSeparator.setVisibility(View.VISIBLE);
        }
        layoutGroup.setBackgroundDrawable(ColorUtils.getGroupBackground(backgroundAlpha));

        txtVwGroupTitle.setText(headerTxt);
        txtVwGroupTitle.setTextColor(
            Utils.getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString()));

        // Inserted at index 0, like the fields, so it sits above the fields added before it.
        sectionLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one labelled field and puts it at the top of the container. The tag goes on both the
     * section view and its edit text, and the watcher gets the section view so it can update the
     * label inside it.
     */
    private void addSectionView(EditProfileSection section, String titleText, boolean charactersLeftEnabled, String editTextHint,
        int editTextLines, int inputType, boolean addBottomMargin) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sectionView = inflater.inflate(R.layout.nn_edit_profile_section_layout, null);

        sectionView.setTag(section);

        TextView txtTitle = (TextView) sectionView.findViewById(R.id.txtTitle);
        txtTitle.setText(titleText);

        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle);
        editTitle.setLines(editTextLines);
        editTitle.setTag(section);
        // Attached before the initial setText, so filling the field already runs the watcher. That
        // stores the text in the map and sets attendeeDetailsModified, and the fetch receiver
        // resets the flag after a rebuild for this reason.
        editTitle.addTextChangedListener(new MyTextWatcher(sectionView));
        editTitle.setHint(editTextHint);
        editTitle.setInputType(inputType);

        // Also records the stored value in the map, so a field the user never touches is still
        // sent unchanged.
        String editTextString = getEditTextString(section);
        if (!TextUtils.isEmpty(editTextString)) {
            // Stored values are rendered as HTML, so markup becomes styled text and entities are
            // decoded. The watcher then stores the plain text of the field, without the markup.
            editTitle.setText(Html.fromHtml(editTextString));
        }

        if (charactersLeftEnabled){
            // Runs after setText, so the label counts the raw stored string with any markup. For
            // example, a stored value of 9 characters that shows as 2 gives 491 until the next
            // edit recounts.
            setEditTextCharactersLeftOrRequiredText(sectionView, editTextString != null ? editTextString.length() : 0);
        }

        if (addBottomMargin) {
            // Changes the LinearLayout params the edit text already has, so no new params need to
            // be set.
            LinearLayout.LayoutParams sectionViewParams = (LinearLayout.LayoutParams) editTitle.getLayoutParams();
            sectionViewParams.setMargins(Utils.dpToPx(0, getActivity()), Utils.dpToPx(0, getActivity()), Utils.dpToPx(0, getActivity()),
                Utils.dpToPx(20, getActivity()));
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        sectionLayout.addView(sectionView,0, params);
    }

    /**
     * Builds the one websites section, with three boxes filled from getWebsitesEditTextArray.
     * getEditTextString has no website case, so each box's value is put into the map here.
     */
    private void addWebsitesSectionView() {
        //Inflate the layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View sectionView = inflater.inflate(R.layout.nn_edit_profile_websites_section_layout, null);

        //Set the title text
        TextView txtTitle = (TextView) sectionView.findViewById(R.id.txtTitle);
        txtTitle.setText(LocalizationManager.getString("edit_profile_website"));

        //Get websites array
        ArrayList<String> websitesEditTextList = getWebsitesEditTextArray();

        //Set the website text box
        EditText editTitle = (EditText) sectionView.findViewById(R.id.editTitle1);
        editTitle.setLines(2);
        editTitle.setTag(EditProfileSection.WEBSITE1);
        // Here the watcher gets the edit text itself, which carries the WEBSITE tag. No
        // characters-left label is looked up for these sections.
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle));
        editTitle.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle.setText(websitesEditTextList.get(0));
        editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE1, websitesEditTextList.get(0));
        }

        //Set the website text box
        editTitle = (EditText) sectionView.findViewById(R.id.editTitle2);
        editTitle.setLines(2);
        editTitle.setTag(EditProfileSection.WEBSITE2);
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle));
        editTitle.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle.setText(websitesEditTextList.get(1));
        editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE2, websitesEditTextList.get(1));
        }

        //Set the website text box
        editTitle = (EditText) sectionView.findViewById(R.id.editTitle3);
        editTitle.setLines(2);
        editTitle.setTag(EditProfileSection.WEBSITE3);
        editTitle.addTextChangedListener(new MyTextWatcher(editTitle));
        editTitle.setHint(LocalizationManager.getString("edit_profile_website_hint"));
        editTitle.setText(websitesEditTextList.get(2));
        editTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(EditProfileSection.WEBSITE3, websitesEditTextList.get(2));
        }

        sectionLayout.addView(sectionView,0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the attendee's stored value for a section and records it in the field map. It
     * returns an empty string when there is no attendee, and also for the website keys, which the
     * switch does not cover. A getter that returns null puts null in the map, and addSectionView
     * then leaves the box empty.
     */
    private String getEditTextString(EditProfileSection section) {
        String editTextString = "";

        if (attendee != null) {
            switch (section) {
                case TITLE:
                    editTextString = attendee.getTitle();
                    break;
                case FIRST_NAME:
                    editTextString = attendee.getFirstName();
                    break;
                case LAST_NAME:
                    editTextString= attendee.getLastName();
                    break;
                case FULL_NAME:
                    editTextString= attendee.getFullName();
                    break;
                case COMPANY:
                    editTextString =  attendee.getCompany();
                    break;
                case POSITION:
                    editTextString = attendee.getPosition();
                    break;
                case ABOUT_ME:
                    editTextString = attendee.getAboutMe();
                    break;
                case ABOUT_MY_COMPANY:
                    editTextString = attendee.getAboutMyCompany();
                    break;
                case PHONE:
                    editTextString = attendee.getPhone();
                    break;
                case EMAIL:
                    editTextString = attendee.getEmail();
                    break;
                case TWITTER:
                    editTextString= attendee.getTwitter();
                    break;
                case XING:
                    editTextString = attendee.getXing();
                    break;
                case LINKEDIN:
                    editTextString = attendee.getLinkedInd();
                    break;
            }
        }

        if (editProfileSectionsTextHashtable != null) {
            editProfileSectionsTextHashtable.put(section, editTextString);
        }

        return editTextString;
    }

    /**
     * Always returns exactly three entries, with an empty string where the attendee has no site.
     * For example, two stored sites a and b give a, b and an empty string, and any site beyond the
     * third is dropped.
     */
    private ArrayList<String> getWebsitesEditTextArray() {
        ArrayList<String> websitesEditTextList = new ArrayList<>();
        websitesEditTextList.add(0,"");
        websitesEditTextList.add(1,"");
        websitesEditTextList.add(2,"");

        if (attendee != null) {
            ArrayList<String> list = attendee.getWebSites();
            if (list != null) {
                for (int i=0; i<list.size() && i<websitesEditTextList.size(); i++) {
                    // Removing and then adding at the same index replaces that slot while keeping
                    // the list at three entries.
                    websitesEditTextList.remove(i);
                    websitesEditTextList.add(i, list.get(i));
                }
            }
        }

        return websitesEditTextList;
    }

    /**
     * Despite its name, limit is the current text length. About fields show 500 minus that length,
     * and first and last name show the required-field text. Other sections match no case and keep
     * their label.
     */
    private void setEditTextCharactersLeftOrRequiredText(View view, int limit) {
        TextView txtEditCharsLeft = (TextView)view.findViewById(R.id.txtEditCharsLeft);
        EditProfileSection section = (EditProfileSection) view.getTag();

        switch (section) {
            case ABOUT_MY_COMPANY:
            case ABOUT_ME:
                String charsLeft = String.valueOf(500 - limit);
                txtEditCharsLeft.setText(charsLeft + " " + LocalizationManager.getString("characters_left"));
                break;
            case FIRST_NAME:
            case LAST_NAME:
                txtEditCharsLeft.setText(LocalizationManager.getString("edit_profile_field_required"));
                break;
        }
    }

    /**
     * finish() leads to onDestroyActionMode, which closes the fragment, so this is the exit used
     * by every close path. Nothing happens when no action mode is active.
     */
    private void removeActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Runs once the action mode ends. It unlocks the drawer, hides the keyboard, pops this
     * fragment and then opens the next screen. With meetings enabled it always opens the
     * availability screen; otherwise the attendee list and the redirect link can each open on
     * their own.
     */
    private void closeEditProfileFragment() {
        FragmentActivity activity = getActivity();
        DrawerLayout mDrawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            Utils.hideKeyBoard(activity, rootView.getWindowToken());
        }

        FragmentUtils.removeLastNetworkingFragmentFromStack(activity);

        if (isNetworkingMeetingsEnabled) {
            FragmentUtils.openAvailabilityScreen(activity, showAttendeesList, redirectMeglink);
        }
        else {
            if (showAttendeesList) {
                FragmentUtils.openAttendeesListScreen(activity);
            }

            if (!TextUtils.isEmpty(redirectMeglink)) {
                FragmentLauncher.handleNetworkingFragment(activity, redirectMeglink, redirectMeglink, "", false);
            }
        }
    }

    /**
     * While connected it sends the edited attendee and stays open until the update-finished
     * broadcast reports back. While offline it shows a short toast and a dialog whose OK button
     * ends editing without sending.
     */
    private void saveProfileChanges() {
        if (isConnected) {
            Attendee modifiedAttendee = getModifiedAttendeeFromInputs();
            sendAttendeeDetailModificationToServer(modifiedAttendee);
        }
        else {
            Toast.makeText(getActivity(), LocalizationManager.getString("attendee_update_failed"), 0).show();
            showNoInternetConnectionDialog();
        }
    }

    /**
     * Offered when Cancel is pressed with unsaved changes. Save goes through the normal send path,
     * and discard closes without sending anything.
     */
    private void showSaveProfileChangesConfirmationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
            .setMessage(LocalizationManager.getString("save_before_exit"))
            .setPositiveButton(LocalizationManager.getString("save"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveProfileChanges();
                }
            })
            .setNegativeButton(LocalizationManager.getString("discard"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeActionMode();
                }
            })
            .create();

        dialog.show();
    }

    /**
     * After a failed offline save, the OK button ends the action mode and closes the screen, so
     * the edits are lost.
     */
    private void showNoInternetConnectionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = alertDialogBuilder
            .setTitle(LocalizationManager.getString("no_internet_connection"))
            .setMessage(LocalizationManager.getString("profile_changes_not_saved"))
            .setPositiveButton(LocalizationManager.getString("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeActionMode();
                }
            }).create();

        dialog.show();
    }

    private boolean isAttendeeDetailModified() {
        return attendeeDetailsModified;
    }

    private boolean isAttendeeDetailImageModified() {
        return attendeeDetailImageModified;
    }

    /**
     * Read by onActionItemClicked before either menu action, so an empty required name blocks both
     * saving and cancelling.
     */
    private boolean isFirstNameOrLastNameEmpty() {
        return firstNameEmpty || lastNameEmpty;
    }

    /**
     * Builds the attendee to send from the field map, keeping the identifiers, image URLs, etag
     * and tags of the current attendee. It needs attendee to be non-null. It also refreshes both
     * name flags, using TextUtils.isEmpty, so a null name counts as empty.
     */
    private Attendee getModifiedAttendeeFromInputs() {
        Attendee modifiedAttendee = null;
        if (editProfileSectionsTextHashtable != null) {
            Set<EditProfileSection> profileSections = editProfileSectionsTextHashtable.keySet();

            String title = null;
            String fullName = null;
            String firstName = null;
            String lastName = null;
            String company = null;
            String position= null;
            String aboutMe= null;
            String aboutMyCompany= null;
            String phone= null;
            String email= null;
            String xing= null;
            String linkedInd= null;
            String twitter= null;
            ArrayList<String> webSites = new ArrayList<>();

            for (EditProfileSection section : profileSections) {
                switch (section) {
                    case TITLE:
                        title = editProfileSectionsTextHashtable.get(EditProfileSection.TITLE);
                        break;
                    case FIRST_NAME:
                        firstName = editProfileSectionsTextHashtable.get(EditProfileSection.FIRST_NAME);

                        if (TextUtils.isEmpty(firstName)) {
                            firstNameEmpty = true;
                        }
                        else {
                            firstNameEmpty = false;
                        }
                        break;
                    case LAST_NAME:
                        lastName = editProfileSectionsTextHashtable.get(EditProfileSection.LAST_NAME);

                        if (TextUtils.isEmpty(lastName)) {
                            lastNameEmpty = true;
                        }
                        else {
                            lastNameEmpty = false;
                        }
                        break;
                    case COMPANY:
                        company = editProfileSectionsTextHashtable.get(EditProfileSection.COMPANY);
                        break;
                    case POSITION:
                        position = editProfileSectionsTextHashtable.get(EditProfileSection.POSITION);
                        break;
                    case ABOUT_ME:
                        aboutMe = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_ME);
                        break;
                    case ABOUT_MY_COMPANY:
                        aboutMyCompany = editProfileSectionsTextHashtable.get(EditProfileSection.ABOUT_MY_COMPANY);
                        break;
                    case PHONE:
                        phone = editProfileSectionsTextHashtable.get(EditProfileSection.PHONE);
                        break;
                    case EMAIL:
                        email = editProfileSectionsTextHashtable.get(EditProfileSection.EMAIL);
                        break;
                    case TWITTER:
                        twitter= editProfileSectionsTextHashtable.get(EditProfileSection.TWITTER);
                        break;
                    case XING:
                        xing = editProfileSectionsTextHashtable.get(EditProfileSection.XING);
                        break;
                    case LINKEDIN:
                        linkedInd = editProfileSectionsTextHashtable.get(EditProfileSection.LINKEDIN);
                        break;

                    case WEBSITE1:
                        case WEBSITE2:
                        case WEBSITE3:
                            webSites.add(editProfileSectionsTextHashtable.get(section));
                            break;
                }

                // Recomputed after every key once both names are known. For example, Ada and
                // Lovelace give Ada Lovelace, and the full name stays null when either name key is
                // missing.
                if (firstName != null && lastName != null) {
                    fullName = firstName.concat(" ").concat(lastName);
                }
            }

            modifiedAttendee = new Attendee(attendee.getUuid(), title, fullName, firstName, lastName,
                company, position, attendee.getUrl(), attendee.getTableImageUrl(), attendee.getEtag(), attendee.getImageUrl(),
                attendee.getDetailImageUrl(), aboutMe, aboutMyCompany, phone, email, webSites, twitter, xing, linkedInd, attendee.getTags());
        }

        return modifiedAttendee;
    }

    private void fetchAttendeeDetails() {
        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_status_message_fetching"), Toast.LENGTH_SHORT).show();
        // Passes true, so the broadcasts for this fetch can be told apart from fetches started
        // elsewhere.
        NativeNetworkingManager.getInstance(getActivity()).fetchLoggedAttendeeDetailsFromServer(true);
    }

    /**
     * Starts an update only when none exists or the previous one has finished. For example, a
     * second Done press while a task is still running is ignored.
     */
    private void sendAttendeeDetailModificationToServer (Attendee modifiedAttendee) {
        boolean sendDetails = false;
        if (attendeeDetailsUpdateTask != null) {
            if (attendeeDetailsUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendDetails = true;
            }
        }
        else {
            sendDetails = true;
        }

        if (sendDetails) {
            sendAttendeeDetailsProgress.showLoadingDialog();
            attendeeDetailsUpdateTask = new AttendeeDetailsUpdateTask(getActivity(), modifiedAttendee, profileImageFile,
                isAttendeeDetailImageModified());
            attendeeDetailsUpdateTask.execute();
        }
    }

    // Tells whether the receivers are currently registered with the activity
    private boolean receiversRegistered = false;

    /**
     * One receiver for the fetch and update broadcasts. It tells them apart by the intent action,
     * because registerBroadcastReceivers attaches it under four filters.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The progress bar is hidden for any of the four actions, including the
            // update-finished one.
            progressBar.setVisibility(View.GONE);

            if (intent.getAction().equals("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER") ||
                intent.getAction().equals("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED")) {

                boolean taskTriggeredByEditProfile = intent.getBooleanExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", false);
                if (taskTriggeredByEditProfile) {
                    // Re-reads the attendee from EventsManager, where the fetch is expected to
                    // have stored it, and rebuilds the fields from it.
                    attendee = EventsManager.getInstance().getLoggedAttendee();
                    if (attendee != null) {
                        initializeAndUpdateViews();
                        // The flags are reset after the rebuild, because setting the initial texts
                        // runs the watchers and would otherwise mark the profile as changed.
                        attendeeDetailsModified = false;
                        firstNameEmpty = false;
                        lastNameEmpty = false;
                    }
                }
            }
            else if (intent.getAction().equals("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE")) {
                boolean taskTriggeredByEditProfile = intent.getBooleanExtra("BROADCAST_PARAM_TASK_TRIGGERED_BY_EDIT_PROFILE", false);
                if (taskTriggeredByEditProfile) {
                    // A failed fetch started here shows a toast and closes the screen instead of
                    // letting the user edit stale data.
                    Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_fetch_failed"), Toast.LENGTH_SHORT).show();
                    removeActionMode();
                }
            }
            else if (intent.getAction().equals("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED")) {

                if (sendAttendeeDetailsProgress.isLoadingDialogShowing()) {
                    sendAttendeeDetailsProgress.dismissLoadingDialog();
                }

                // Succeeded deletes the local image file and closes the screen. RequestFailed
                // keeps the screen open so the user can try again. Invalid clears the session
                // token and closes.
                NetworkingConstants.AttendeeDetailsUpdateResult result = (NetworkingConstants.AttendeeDetailsUpdateResult) intent.getSerializableExtra("BROADCAST_PARAM_RESULT");
                switch (result) {
                    case Succeeded:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_status_message_success"), Toast.LENGTH_SHORT).show();
                        if (profileImageFile != null && profileImageFile.exists()) {
                            profileImageFile.delete();
                        }
                        removeActionMode();
                        break;
                    case RequestFailed:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        break;
                    case Invalid:
                        Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_error_message_send_failed"), Toast.LENGTH_LONG).show();
                        NativeNetworkingManager.getInstance(getActivity()).setSessionToken(null);
                        removeActionMode();
                        break;
                }
            }
        }
    };

    /**
     * Separate receiver for connectivity changes; it only re-reads the state from
     * NetworkStateManager.
     */
    private BroadcastReceiver networkStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handledNetworkStateChange();
        }
    };

    /**
     * States other than Online and Offline leave the banner and isConnected as they were.
     */
    private void handledNetworkStateChange() {
        NetworkStateManager.NetworkState currentNetworkState = NetworkStateManager.getInstance().getCurrentNetworkState();
        if (currentNetworkState == NetworkStateManager.NetworkState.Online) {
            layoutNotConnected.setVisibility(View.GONE);
            isConnected = true;
        }
        else if (currentNetworkState == NetworkStateManager.NetworkState.Offline) {
            layoutNotConnected.setVisibility(View.VISIBLE);
            isConnected = false;
        }
    }

    /**
     * Shows the detail image URL of the attendee. When there is no attendee, the URL and initials
     * are null.
     */
    private void configureProfileImage() {
        imgVwIcon = (NetworkImageView) rootView.findViewById(R.id.image);
        imgVwIcon.setVisibility(View.VISIBLE);

        String attendeeDetailImageUrl = null;
        String attendeeInitials = null;

        if (attendee != null) {
            attendeeDetailImageUrl = attendee.getDetailImageUrl();
            attendeeInitials = attendee.getInitials();
        }

        Utils.setupItemImageUrlWithPlaceHolder(getVolley().getImageLoader(), imgVwIcon, attendeeInitials, attendeeDetailImageUrl, 42);
    }

    /**
     * Decodes the picked gallery image in one of two ways. URIs whose text contains com.google are
     * read through a file descriptor at full size. Any other URI is resolved through MediaStore to
     * a file path and decoded downsampled to the image view's size.
     */
    private Bitmap getBitmapFromGalleryData(Intent data) {
        Uri selectedImage = data.getData();
        Bitmap bitmap = null;
        if (selectedImage.toString().contains("com.google")) {
            try {
                ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(selectedImage, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Assumes the query returns at least one row with a DATA column.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            bitmap = getImageProfileBitmapFromFilePath(picturePath);
        }

        return bitmap;
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with a sample
     * size set by the smaller of the two ratios. It needs imgVwIcon laid out with a non-zero size,
     * because the divisions use its width and height.
     */
    private Bitmap getImageProfileBitmapFromFilePath(String imagePath) {
        // Get the dimensions of the View
        int targetW = imgVwIcon.getWidth();
        int targetH = imgVwIcon.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        return scaledBitmap;
    }

    /**
     * Clears the default drawable, the current bitmap and the background, so none of them shows
     * through the new image. The delete option calls this with null.
     */
    private void displayImage(Bitmap imageBitmap) {
        imgVwIcon.setDefaultImageDrawable(null);
        imgVwIcon.setImageBitmap(null);
        imgVwIcon.setBackgroundDrawable(null);
        Utils.setupItemImageBitmapWithPlaceHolder(imageBitmap, imgVwIcon, attendee.getInitials(), 42);
    }

    /**
     * The order of the option labels decides the indexes the click handler switches on: 0 takes a
     * photo, 1 picks from the gallery and 2 deletes.
     */
    private void imagePickerDialog() {
        final String[] pictureOptions = {LocalizationManager.getString("edit_profile_take_photo"), LocalizationManager.getString("edit_profile_gallery"),
            LocalizationManager.getString("edit_profile_delete") };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(LocalizationManager.getString("image_picker_choose"))
            .setNegativeButton(LocalizationManager.getString("cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .setItems(pictureOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
                        // The camera writes the full-size photo to profileImageFile, which
                        // onActivityResult reads when no data extra comes back.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(profileImageFile));
                        cameraIntent.putExtra("return-data", true);
                        startActivityForResult(cameraIntent, CAMERA_IMAGE_PICKER_SELECT);
                        break;
                    case 1:
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, GALLERY_IMAGE_PICKER_SELECT);
                        break;
                    case 2:
                        // Deleting drops the file reference and marks the image as changed, so the
                        // update task gets a null file with the flag set.
                        profileImageFile = null;
                        displayImage(null);
                        attendeeDetailImageModified = true;
                        break;
                }
                }
            });
        builder.show();
    }

    /**
     * Makes sure the directory and an empty file exist. Failures are only printed, so
     * profileImageFile can be set even when the file was not created.
     */
    private void createProfileImageFile() {
        try {
            File baseDir = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath() + "/");
            baseDir.mkdirs();
            profileImageFile =  new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(),
                EDIT_PROFILE_IMAGE_FILENAME);

            if (!profileImageFile.exists()) {
                profileImageFile.createNewFile();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points profileImageFile back at the fixed path before checking, which restores it after the
     * delete option or a failed save set it to null.
     */
    private boolean isProfileImageFileCreated() {
        boolean fileCreated = false;

        try {
            profileImageFile = new File(MultiEventsApplication.getInstance().getExternalEventAssetsStoragePath(),
                EDIT_PROFILE_IMAGE_FILENAME);
            fileCreated = profileImageFile.exists();
        }
        catch (Exception ignored) {
        }

        return fileCreated;
    }

    /**
     * Overwrites the profile file with a JPEG at quality 80 and inserts a copy into MediaStore. It
     * writes only when the file exists. Any failure sets profileImageFile to null, so the next
     * update sends no file.
     */
    private void saveBitmapToFile(Bitmap imageBitmap) {
        OutputStream fOut = null;
        try {
            if (isProfileImageFileCreated()) {
                fOut = new FileOutputStream(profileImageFile);
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                    profileImageFile.getAbsolutePath(), profileImageFile.getName(), profileImageFile.getName());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            profileImageFile = null;
        }
        finally {
            try {
                if (fOut != null) {
                    fOut.flush();
                    fOut.close();
                }
            }
            catch (IOException e) {
                profileImageFile = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a crop only when at least one activity answers the crop action for images, choosing
     * the first one explicitly. The crop works on the file the camera just wrote, with a 150 by
     * 150 square output. It returns false when there is no cropper or starting one throws, and
     * onActivityResult then uses the camera image directly.
     */
    private boolean performCameraImageCrop() {
        boolean cropLaunched = false;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        if (size == 0) {
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), 0).show();
        }
        else {
            try {
                intent.setData(Uri.fromFile(profileImageFile));
                intent.putExtra("crop", true);
                intent.putExtra("outputX", 150);
                intent.putExtra("outputY", 150);
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                // Also asks for output to a new temp file. The PIC_CROP branch accepts either a
                // returned bitmap or a returned URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
                intent.putExtra("outputFormat", "JPG");
                ResolveInfo res = list.get(0);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(intent, PIC_CROP);
                cropLaunched = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cropLaunched;
    }

    /**
     * Starts an implicit crop intent on the picked image with a 150 by 150 square output. When no
     * activity handles it, the start throws, and the catch shows a toast and returns false so the
     * image is decoded directly.
     */
    private boolean performGalleryImageCrop(Intent data) {
        boolean cropPerformed = true;
        try {
            Uri selectedImage = data.getData();
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            cropIntent.setDataAndType(selectedImage, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 150);
            cropIntent.putExtra("outputY", 150);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
            cropIntent.putExtra("outputFormat", "JPG");

            startActivityForResult(cropIntent, PIC_CROP);
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_crop_not_supported"), 0).show();
            cropPerformed = false;
        }
        return cropPerformed;
    }

    /**
     * Scales so that the longest side becomes 512 pixels and keeps the aspect ratio, truncating
     * the other side. For example, 1200 by 800 gives 512 by 341, and a 150 by 150 crop is enlarged
     * to 512 by 512.
     */
    public Bitmap resizeImage(Bitmap bitmap) {
        int size = 512;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float multFactor;
        // Every pair of sizes falls into one of the three branches, so the -1 starting values
        // never reach createScaledBitmap.
        int newWidth = -1;
        int newHeight = -1;
        //High
        if (originalHeight > originalWidth) {
            newHeight = size;
            multFactor = (float) originalWidth / (float) originalHeight;
            newWidth = (int) (newHeight * multFactor);

        }
        //Wide
        else if (originalWidth > originalHeight) {
            newWidth = size;
            multFactor = (float) originalHeight / (float) originalWidth;
            newHeight = (int) (newWidth * multFactor);
        }
        else if (originalHeight == originalWidth) {
            newHeight = size;
            newWidth = size;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Creates a temp file in the external storage root for crop output and marks it for deletion
     * when the process exits. It returns null when the file cannot be created.
     */
    private Uri getTempFileUri() {
        Uri fileUri = null;
        try {
            File tempFile = File.createTempFile("crop", ".jpg", Environment.getExternalStorageDirectory());
            tempFile.deleteOnExit();
            fileUri = Uri.fromFile(tempFile);
        }
        catch (IOException ignored) {
        }
        return fileUri;
    }

    private void registerBroadcastReceivers() {
        // The flag keeps each resume from registering the receivers a second time.
        if (receiversRegistered) {
            return;
        }
        receiversRegistered = true;
        // The same receiver object is registered under four single-action filters, and onReceive
        // branches on the action.
        getActivity().registerReceiver(broadcastReceiver,
            new IntentFilter("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_FETCHED_FROM_SERVER"));
        getActivity().registerReceiver(broadcastReceiver,
            new IntentFilter("DEBUG_BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_UNCHANGED"));
        getActivity().registerReceiver(broadcastReceiver,
            new IntentFilter("BROADCAST_LOGGED_ATTENDEE_DETAILS_NOT_FETCHED_FROM_SERVER_FAILURE"));
        getActivity().registerReceiver(broadcastReceiver,
            new IntentFilter("BROADCAST_ATTENDEE_DETAILS_UPDATE_FINISHED"));
        getActivity().registerReceiver(networkStateBroadcastReceiver, new IntentFilter("BROADCAST_NETWORK_STATE_CHANGED"));
    }

    /**
     * One unregisterReceiver call per receiver removes all of its filters. Any exception, such as
     * for receivers that were never registered, is logged, and the flag is cleared either way.
     */
    private void unregisterBroadcastReceivers() {
        try {
            if (networkStateBroadcastReceiver != null) {
                getActivity().unregisterReceiver(networkStateBroadcastReceiver);
            }

            if (broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
            }
        }
        catch (Exception e) {
            LoggingUtils.logMessage("Error unregistering broadcast receivers", null);
        }
        receiversRegistered = false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    /**
     * Checks the name flags before both items, then closes at once when nothing changed. With
     * changes, Cancel asks whether to save and Done saves. It always returns true, so the click
     * counts as handled even when it was blocked.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (isFirstNameOrLastNameEmpty()) {
            Toast.makeText(getActivity(), LocalizationManager.getString("edit_profile_empty_fields_message"), Toast.LENGTH_SHORT).show();
        }
        else {
            if (item.getItemId() == R.id.cancel) {
                if (!isAttendeeDetailModified() && !isAttendeeDetailImageModified()) {
                    removeActionMode();
                }
                else {
                    showSaveProfileChangesConfirmationDialog();
                }
            }
            if (item.getItemId() == R.id.done) {
                if (!isAttendeeDetailModified() && !isAttendeeDetailImageModified()) {
                    removeActionMode();
                }
                else {
                    saveProfileChanges();
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared so that a later onCreateView starts a new action mode rather than keeping the
        // finished one.
        actionMode = null;
        // Runs however the action mode ends, whether through finish() or the system close control,
        // so ending it always leaves this screen.
        closeEditProfileFragment();
    }


}
