/*
 * Static helpers for an Android event app, covering HTML rendering, unit conversion, fonts,
 * contact actions, colour contrast, image decoding and small string or JSON conversions. Event
 * descriptions flow through bindHtmlToTextView: the font size is set from a resource, the style
 * block is stripped, the HTML is parsed into spans, and each link span is swapped for one that
 * routes clicks to FragmentLauncher. Dial, email, map, share and address-book actions each build
 * an Intent from a ContactDetail or plain strings and start it on the given context. The only
 * shared state is the typeface cache; placeholder images take their colours from the current event
 * configuration.
 */
package com.meldavo.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.meldavo.ApplicationManager;
import com.meldavo.LocalizationManager;
import com.meldavo.MultiEventsApplication;
import com.meldavo.R;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Email;
import com.meldavo.database.Phone;
import com.meldavo.database.generated.EntityColumns;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.Event;
import com.meldavo.eventsmanager.EventsManager;
import com.meldavo.main.FragmentLauncher;
import com.meldavo.widget.HtmlToTextViewTagHandler;
import com.meldavo.widget.TextDrawable;
import com.meldavo.widget.URLImageParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class Utils {

	/**
	 * Cache of loaded typefaces keyed by asset path, so each font file is read from assets once;
	 * Hashtable synchronizes each get and put.
	 */
	private static Hashtable<String, Typeface> typeFaceTable = new Hashtable<String, Typeface>();

	public static String getDescriptionToSupportedHtmlFormat(Context context,
			String description) {
		String descriptionString = description;
		// Looks up an integer resource named "xsmall" plus the current font style through
		// reflection, so the style string must match a field of R.integer.
		int size = context.getResources().getInteger(
				Utils.getResourcesInteger("xsmall".concat(
						ApplicationManager.getInstance(context)
								.getFontStyle())));
		System.out.println("Description text font size:" + size);
		// Only the first "font-size: 11pt;" is replaced, and only when it appears with that exact
		// spacing, so other sizes in the HTML keep their values.
		descriptionString = descriptionString.replaceFirst(
				Pattern.quote("font-size: 11pt;"), "font-size: " + size + "pt;");
		// Pattern.quote makes "*" literal, and the two replaceFirst calls turn the first two
		// asterisks, typically CSS universal selectors, into "body".
		descriptionString = descriptionString.replaceFirst(
				Pattern.quote("*"), "body");
		descriptionString = descriptionString
				.replaceFirst(Pattern.quote("*"), "body");
		return descriptionString;
	}

	public static String removeStyleFromDescription(String formattedDescription) {
		// The closing tag is searched from the opening tag's index, so a stray "</style>" before
		// the first "<style>" is ignored; the 8 added below is the length of "</style>".
		int s = formattedDescription.indexOf("<style>");
		int e = formattedDescription.indexOf("</style>", s);
		String description = formattedDescription;

		if (s != -1 && e != -1) {
			// String.replace removes every occurrence of the found block's exact text, not only
			// the first one; with either tag missing the input comes back unchanged.
			description = formattedDescription.replace(
					formattedDescription.substring(s, e + 8), "");
		}
		return description;
	}

	public static void bindHtmlToTextView(final Context context,
			String description, TextView textView) {
		String formattedDescription = getDescriptionToSupportedHtmlFormat(
				context, description);

		// The style block is cut after the font size is rewritten, so the size edit only matters
		// if the style survives elsewhere; Html.fromHtml would otherwise show the CSS as plain
		// text.
		formattedDescription = removeStyleFromDescription(formattedDescription);

		SpannableStringBuilder htmlSpannable = getTextViewHTML(context,
				formattedDescription, textView);
		// Setting the text is skipped when the parsed result is empty, so the view keeps whatever
		// text it already had.
		if (!TextUtils.isEmpty(htmlSpannable))
			textView.setText(htmlSpannable, TextView.BufferType.SPANNABLE);
		}

		public static SpannableStringBuilder getTextViewHTML(Context context, String html, TextView textView) {
			URLImageParser p = new URLImageParser(context, textView);
			// URLImageParser loads inline images into the given TextView, and
			// HtmlToTextViewTagHandler handles tags that Html.fromHtml does not know.
			Spanned spanned = Html.fromHtml(html, p, new HtmlToTextViewTagHandler());
			SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
			URLSpan[] urls = strBuilder.getSpans(0, spanned.length(),
					URLSpan.class);
			// Each URLSpan from the parsed HTML is replaced in place, so links open inside the app
			// instead of through the default browser behaviour.
			for (URLSpan span : urls) {
				makeLinkClickable(context, strBuilder, span);
			}
			return strBuilder;
		}

		public static void makeLinkClickable(final Context context,
				SpannableStringBuilder strBuilder, final URLSpan span) {
			int start = strBuilder.getSpanStart(span);
			int end = strBuilder.getSpanEnd(span);
			int flags = strBuilder.getSpanFlags(span);
			ClickableSpan clickable = new ClickableSpan() {
				public void onClick(View view) {
					String link = span.getURL();
					// The cast means the context passed to getTextViewHTML must be a
					// FragmentActivity by the time the link is clicked, or a ClassCastException is
					// thrown.
					FragmentLauncher.handleMeglink((FragmentActivity) context, "",
							link, 0, null);
				}
			};
			// The new span copies the old span's range and flags before the old one is removed, so
			// the link keeps its styling and extent.
			strBuilder.setSpan(clickable, start, end, flags);
			strBuilder.removeSpan(span);
		}

		public static int dpToPx(int dp, Context context) {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at
			// density 1.5 gives 4.5 + 0.5 = 5 px.
			int px = (int) (dp * (displayMetrics.density) + 0.5);
			return px;
		}

		public static int pxToDp(int px, Context context) {
			DisplayMetrics displayMetrics = context.getResources()
					.getDisplayMetrics();
			// Adding 0.5 rounds the same way in reverse; 5 px at density 1.5 gives 3.33 + 0.5 =
			// 3.83, which truncates to 3 dp.
			int dp = (int) (px / (displayMetrics.density) + 0.5);
			return dp;
		}

		public static boolean isAnyActivityVisible(Context context) {
			// The application context must be a MultiEventsApplication, which tracks whether any
			// activity is in the foreground.
			boolean baseActivity = ((MultiEventsApplication) context
					.getApplicationContext()).isActivityVisible();

			return baseActivity;
		}

		public static boolean showMapsImages() {
			return false;
		}

		public static String getDeviceDefaultLanguage() {
			return Locale.getDefault().getLanguage();
		}

		public static Typeface getTypeFaceForPath(String path, Context context) {
			Typeface tf = typeFaceTable.get(path);
			// A failed load is swallowed and not cached, so the method returns null and the next
			// call with the same path tries again.
			if (tf == null) {
				try {
					tf = Typeface.createFromAsset(context.getAssets(), path);
					typeFaceTable.put(path, tf);
				} catch (Exception e) {
				}
			}

			return tf;
		}

		public static int getResourcesInteger(String name) {
			// Scans the generated R.integer fields by name; if no field matches or reading it
			// fails, the result stays 0, which is not a valid resource id.
			Field[] fields = R.integer.class.getFields();
			int test = 0;
			for (Field field : fields) {

				String fieldName = field.getName();
				if (name.equals(fieldName)) {
					try {
						test = field.getInt(R.integer.class);
						break;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

			return test;
		}

		private static boolean isValidPhoneNumber(String phoneNumber) {
			boolean isValid = false;
			if (!TextUtils.isEmpty(phoneNumber)) {
				// Patterns.PHONE is a loose pattern, so strings with digits, spaces, dashes or a
				// leading plus usually count as valid.
				isValid = Patterns.PHONE.matcher(phoneNumber).matches();
			}
			return isValid;
		}

		public static String getPhoneNumber(String number) {
			// A number that matches is returned as given; anything else goes through
			// PhoneNumberUtils.formatNumber, whose result callNumber checks for null.
			return Utils.isValidPhoneNumber(number) ? number
					: PhoneNumberUtils.formatNumber(number);
		}

		public static void callNumber(Context context, String number) {
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is needed.
			if (getPhoneNumber(number) != null)
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + getPhoneNumber(number))));
		}

		public static void sendEmail(Context context, String emailAdd,
				String subject, String body) {

			// With no attachment and request code 0, this reaches the same startActivityForResult
			// path, so the context must still be a FragmentActivity.
			sendEmail(context, emailAdd, subject, body, null, 0);
		}

		/**
		 * The intent is started for a result with reqCode, which needs a FragmentActivity context.
		 */
		public static void sendEmail(Context context, String emailAdd,
				String subject, String body, Uri attachment, int reqCode) {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { emailAdd });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			if (body != null)
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(body));
			if (attachment != null)
				emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
			try {
				((FragmentActivity) context).startActivityForResult(emailIntent, reqCode);
			} catch (ActivityNotFoundException e) {
				// A duration of 0 is Toast.LENGTH_SHORT; this toast runs when no installed app
				// handles ACTION_SEND for text/plain.
				Toast.makeText(context,
						LocalizationManager.getString("compatible_application_not_found"), 0)
						.show();
			}

	}

	public static void showMultiEmailsDialog(final Context context,
			ContactDetail contactDetail, final String subject,
			final String body) {

		// The two-line list layout shows the email type in text1 and the address in text2; the
		// empty-string concatenation prints "null" for missing values instead of throwing.
		final ArrayAdapter<Email> emailAdapter = new ArrayAdapter<Email>(
				context, android.R.layout.simple_list_item_2,
				android.R.id.text1, contactDetail.getEmail()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);

				Email email = getItem(position);
				((TextView) view.findViewById(android.R.id.text1))
						.setText("" + email.getType());
				((TextView) view.findViewById(android.R.id.text2))
						.setText("" + email.getAddress());
				((TextView) view.findViewById(android.R.id.text1))
						.setTextColor(Color.BLACK);
				((TextView) view.findViewById(android.R.id.text2))
						.setTextColor(Color.BLACK);
				return view;
			}
		};

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(LocalizationManager.getString("email"))
				.setAdapter(emailAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The tapped row's address becomes the only recipient, and the subject and
						// body pass through unchanged.
						String email = emailAdapter.getItem(which).getAddress();
						sendEmail(context, email, subject, body);
					}
				}).create();
		dialog.show();

	}

	public static void openAddressInMap(Context context,
			ContactDetail contactDetail) {
		// Address, city and zip are added with a trailing ", " only when non-empty, and country is
		// always added; for example "Main St 1", "", "1000", "BE" gives "Main St 1, 1000, BE".
		// These getters must not return null here.
		String address = (contactDetail.getAddress().length() > 0 ? contactDetail
				.getAddress() + ", " : "")
				+ (contactDetail.getCity().length() > 0 ? contactDetail
						.getCity() + ", " : "")
				+ (contactDetail.getZip().length() > 0 ? contactDetail.getZip()
						+ ", " : "") + contactDetail.getCountry();
		// The geo:0,0?q= form asks the maps app to search for the encoded text instead of placing
		// a pin at fixed coordinates.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q="
				+ Uri.encode(address)));
		context.startActivity(intent);
	}

	public static void hideKeyBoard(Context context, IBinder windowToken) {
		((InputMethodManager) context
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(windowToken, 0);
	}

	public static void showKeyBoard(Context context, View view) {
		((InputMethodManager) context
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
				.showSoftInput(view,
						InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Try to decode typeFace Object from given fontPath request
	 * 
	 * @param fontPath
	 *            : path of typeface
	 */
	public static Typeface decodeTypeFace(Context context, String fontPath) {
		Typeface tf = null;
		if (fontPath != null) {
			try {
				// A value like "@string/name" is resolved through reflection to that string
				// resource, and the resource's text is then used as the asset path; any other
				// value is used as the path directly.
				tf = getTypeFaceForPath(
						fontPath.startsWith("@string") ? context
								.getResources()
								.getString(
										R.string.class.getField(
												fontPath.replace("@string/", ""))
												.getInt(null)) : fontPath,
						context);
			} catch (Exception e) {
				// A missing resource field or an unreadable font ends here and the method returns
				// null.
				e.printStackTrace();
			}
		}
		return tf;
	}

	/**
	 * Bind custom Typeface to a TextView if it found
	 */
	public static void setCustomTypeFace(Context context, TextView textView,
			String fontPath, int typeFaceStyle) {
		if (fontPath != null) {

			Typeface tf;
			tf = decodeTypeFace(context, fontPath);

			// When no typeface can be loaded, the view keeps its current typeface and the
			// requested style is not applied.
			if (tf != null)
				textView.setTypeface(tf, typeFaceStyle);
		}
	}

	public static void share(Context context, String value, String subject) {
		if (value != null) {
			// With no subject given, the current event's NAME is used, or an empty string when no
			// event is selected.
			if (subject == null) {
				Event event = EventsManager.getInstance().getCurrentEvent();
				subject = "";
				if (event != null) {
					subject = event.getSelectedEvent(context).getAsString(
							EntityColumns.NAME);
				}
			}
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
			share.putExtra(Intent.EXTRA_TEXT, value);
			// The chooser lets the user pick a target app each time, even if a default for
			// ACTION_SEND is set.
			context.startActivity(Intent.createChooser(share, "Share via"));

		}
	}

	public static void exportToAddressBook(Context context,
			ContactDetail contactDetail) {
		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

		// Sets the MIME type to match the Contacts Provider
		intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

		/*
		 * Inserts new data into the Intent. This data is passed to the
		 * contacts app's Insert screen
		 */
		if (!TextUtils.isEmpty(contactDetail.getTitle()))
			intent.putExtra(Intents.Insert.NAME, contactDetail.getTitle());

		// Title and company are put only when non-empty, so the contacts app does not prefill
		// blank fields.
		if (!TextUtils.isEmpty(contactDetail.getCompany()))
			intent.putExtra(Intents.Insert.COMPANY, contactDetail.getCompany());

		/*
		 * In order to send to the contacts app specific data rows, wrap the
		 * information using ArrayList<ContentValues> and then put the list in
		 * the Intent.
		 */

		ArrayList<ContentValues> data = new ArrayList<ContentValues>();

		if (contactDetail.getPhones() != null
				&& contactDetail.getPhones().size() > 0) {
			for (Phone phone : contactDetail.getPhones()) {
				ContentValues row = new ContentValues();
				// Each phone becomes a custom-typed row whose label is the phone's own type text.
				row.put(Contacts.Data.MIMETYPE,
						CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				row.put(CommonDataKinds.Phone.TYPE,
						CommonDataKinds.Phone.TYPE_CUSTOM);
				row.put(CommonDataKinds.Phone.LABEL, phone.getType());
				row.put(CommonDataKinds.Phone.NUMBER, phone.getNumber());
				data.add(row);
			}
		}

		if (contactDetail.getEmail() != null
				&& contactDetail.getEmail().size() > 0) {
			for (Email email : contactDetail.getEmail()) {
				ContentValues emailRow = new ContentValues();
				emailRow.put(Contacts.Data.MIMETYPE,
						CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				// Every email and website is marked as a work entry, whatever its type in
				// ContactDetail.
				emailRow.put(CommonDataKinds.Email.TYPE,
						CommonDataKinds.Email.TYPE_WORK);
				emailRow.put(CommonDataKinds.Email.ADDRESS, email.getAddress());
				data.add(emailRow);
			}
		}

		if (contactDetail.getWebSites() != null
				&& contactDetail.getWebSites().size() > 0) {
			for (String website : contactDetail.getWebSites()) {
				ContentValues webSiteRow = new ContentValues();
				webSiteRow.put(Contacts.Data.MIMETYPE,
						CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				webSiteRow
						.put(CommonDataKinds.Website.TYPE,
								CommonDataKinds.Website.TYPE_WORK);
				webSiteRow.put(CommonDataKinds.Website.URL, website);
				data.add(webSiteRow);
			}
		}

		// The postal row is always added, even when every address field is empty, in which case it
		// carries only its MIME type.
		ContentValues postal = new ContentValues();

		postal.put(CommonDataKinds.StructuredPostal.MIMETYPE,
				CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		if (!TextUtils.isEmpty(contactDetail.getAddress()))
			postal.put(CommonDataKinds.StructuredPostal.STREET,
					contactDetail.getAddress());
		if (!TextUtils.isEmpty(contactDetail.getCity()))
			postal.put(CommonDataKinds.StructuredPostal.CITY,
					contactDetail.getCity());
		if (!TextUtils.isEmpty(contactDetail.getZip()))
			postal.put(CommonDataKinds.StructuredPostal.POSTCODE,
					contactDetail.getZip());
		if (!TextUtils.isEmpty(contactDetail.getCountry()))
			postal.put(CommonDataKinds.StructuredPostal.COUNTRY,
					contactDetail.getCountry());

		data.add(postal);

		// Intents.Insert.DATA carries the rows, which are read by the contacts app's insert or
		// edit screen.
		intent.putParcelableArrayListExtra(Intents.Insert.DATA, data);

		context.startActivity(intent);
	}

	public static String getContactAddress(ContactDetail contactDetails) {
		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(contactDetails.getAddress()))
			builder.append(contactDetails.getAddress());

		// A newline goes before the city only when something is already written, so the result
		// never starts with a separator.
		if (!TextUtils.isEmpty(contactDetails.getCity())) {
			if (!TextUtils.isEmpty(builder))
				builder.append("\n");
			builder.append(contactDetails.getCity());
		}

		if (!TextUtils.isEmpty(contactDetails.getZip())) {
			// Zip follows the city on the same line after ", ", or starts a new line when there is
			// no city; for example "A", "", "Z", "C" gives "A\nZ\nC", while city "B" gives "A\nB,
			// Z\nC".
			if (!TextUtils.isEmpty(builder)
					&& !TextUtils.isEmpty(contactDetails.getCity()))
				builder.append(", ");
			else if (!TextUtils.isEmpty(builder)
					&& TextUtils.isEmpty(contactDetails.getCity()))
				builder.append("\n");
			builder.append(contactDetails.getZip());
		}

		if (!TextUtils.isEmpty(contactDetails.getCountry())) {
			if (!TextUtils.isEmpty(builder))
				builder.append("\n");

			builder.append(contactDetails.getCountry());
		}

		// The trim removes surrounding whitespace carried in from the fields themselves.
		return builder.toString().trim();
	}

	public static void changeLayerTypeToSoftware(View view) {
		// Software layering is applied only when the app reports hardware acceleration for the
		// view's context.
		if (MultiEventsApplication.getInstance().isHardwareAccelerated(
				view.getContext())) {
			try {
				// Reflection reads LAYER_TYPE_SOFTWARE and calls setLayerType(int, Paint) with a
				// null paint, so this code compiles without those members; any reflection failure
				// is printed and the view is left unchanged.
				int flag = View.class.getField(
						"LAYER_TYPE_SOFTWARE").getInt(null);
				Method method = View.class.getMethod("setLayerType",
						new Class[] { Integer.TYPE, Paint.class });
				method.invoke(view, new Object[] { flag, null });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String[] toSegmentsArray(String input) {
		// Lowercases with the default locale, removes every space and splits on commas; for
		// example "Foo, Bar Baz" gives ["foo", "barbaz"].
		final String[] split = input.toLowerCase().replaceAll(" ", "")
				.split(",");
		return split;
	}

	public static int getMatchingForegroundColorForBackgroundColor(
			String backgroundColorHex) {
		int foregroundColor = Color.WHITE;

		if (backgroundColorHex != null) {

			int backgroundColor = -1;

			// Strings without "#" are parsed as a decimal ARGB int, such as "-16777216" for opaque
			// black; other forms go to Color.parseColor, and bad input throws.
			if (!backgroundColorHex.startsWith("#"))
				backgroundColor = Integer.parseInt(backgroundColorHex);
			else
				backgroundColor = Color.parseColor(backgroundColorHex);

			float rBg = Color.red(backgroundColor) / 255f;
			float gBg = Color.green(backgroundColor) / 255f;
			float bBg = Color.blue(backgroundColor) / 255f;

			// relative luminance of the background
			float y = 0.2126f * rBg + 0.7152f * gBg + 0.0722f * bBg;

			float primarySwapPosition = 0.65F;
			float secondarySwapPosition = 0.1F;

			// The luminance bands give: above 0.9 dark gray, above 0.65 black, above 0.1 white,
			// otherwise light gray. For example, #00FF00 has y 0.7152 and gets black, #808080 has
			// y about 0.502 and gets white, and #FFFFFF gets dark gray.
			if (y > (1 - secondarySwapPosition))
				foregroundColor = Color.DKGRAY;

			else if (y > primarySwapPosition)
				foregroundColor = Color.BLACK;

			else if (y > secondarySwapPosition)
				foregroundColor = Color.WHITE;

			else
				foregroundColor = Color.LTGRAY;
		}

		// A null colour string skips the calculation and yields white.
		return foregroundColor;
	}

	public static byte[] getAssetBinaryFromUrl(String url) {
		byte[] bitmapdata = null;
		try {
			URL imageUrl = new URL(url);
			URLConnection ucon = imageUrl.openConnection();

			InputStream inputStream = ucon.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];
			int len = 0;
			// Reads in 1024-byte chunks until end of stream; any failure while connecting or
			// reading is printed and null is returned.
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			bitmapdata = baos.toByteArray();

		} catch (Exception e) {
			System.out.println("getAssetBinaryFromUrl Error: " + e.toString());
		}
		return bitmapdata;
	}

	public static String getNonNullString(String string) {
		return string == null ? "" : string;
	}
	
	
	public static Bitmap getDecodedBitmapFromResources(Context context, int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		boolean done = false;
		int downsampleBy = 1;
		Bitmap bitmap = null;
		// retry with a larger sample size until the bitmap fits in memory
		while (!done) {
			// inSampleSize rises 1, 2, 3 and so on after each OutOfMemoryError; a decode that
			// returns null without throwing still ends the loop.
			options.inSampleSize = downsampleBy++;
			try {
				bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
				done = true;
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}
	
	
	public static Bitmap getDecodedBitmapFromFile(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		boolean done = false;
		int downsampleBy = 1;
		Bitmap bitmap = null;
		// retry with a larger sample size until the bitmap fits in memory
		while (!done) {
			// Uses the same retry scheme as the resource variant, with the file path decoded
			// directly.
			options.inSampleSize = downsampleBy++;
			try {
				bitmap = BitmapFactory.decodeFile(filePath, options);
				done = true;
			} catch (OutOfMemoryError e) {
			}
		}
		return bitmap;
	}

	public static void setupItemImageUrlWithPlaceHolder(ImageLoader imageLoader, NetworkImageView niv, String fromText, String imageUrl,
			int txtSizeIndex) {
		// Wraps the plain URL in an ImageLoader.ImageUrl and delegates to the overload below.
		setupItemImageUrlWithPlaceHolder(imageLoader, niv, fromText, new ImageLoader.ImageUrl(imageUrl, true), txtSizeIndex);
	}
	
	public static void setupItemImageUrlWithPlaceHolder(ImageLoader imageLoader, NetworkImageView niv, String fromText,
			ImageLoader.ImageUrl imageUrl, int txtSizeIndex) {

		// The placeholder text colour is chosen from the event's primary colour by the luminance
		// rules above, so the initials stay readable on that background.
		int textColor = getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString());
		niv.setVisibility(View.VISIBLE);

		Drawable mPlaceHolder = niv.getDefaultImageDrawable();

		if (!TextUtils.isEmpty(fromText)) {
			// A TextDrawable placeholder is created once per view and later calls only update its
			// text; a non-TextDrawable default image is left untouched.
			if (mPlaceHolder == null) {
				mPlaceHolder = new TextDrawable(niv.getContext(),
						fromText, CurrentEventConfigurationProvider.getEventPrimaryColor(), null, txtSizeIndex, textColor);
				niv.setDefaultImageDrawable(mPlaceHolder);
			} else {
				if (mPlaceHolder instanceof TextDrawable) {
					((TextDrawable) mPlaceHolder).setText(fromText);
				}
			}
			
		}
		
		// With no loader the view shows only its default drawable, because no URL is set.
		if (imageLoader != null) 
			niv.setImageUrl(imageUrl, imageLoader);
	}

	public static void setupItemImageBitmapWithPlaceHolder(Bitmap bitmap, NetworkImageView niv, String fromText, int txtSizeIndex) {

		int textColor = getMatchingForegroundColorForBackgroundColor(CurrentEventConfigurationProvider.getEventPrimaryColorString());
		niv.setVisibility(View.VISIBLE);

		Drawable mPlaceHolder = niv.getDefaultImageDrawable();

		// With no bitmap a text placeholder is used; on first creation it is set both as default
		// image and background, while a reused placeholder only gets new text.
		if (bitmap == null) {
			if (!TextUtils.isEmpty(fromText)) {
				if (mPlaceHolder == null) {
					mPlaceHolder = new TextDrawable(niv.getContext(), fromText,
							CurrentEventConfigurationProvider.getEventPrimaryColor(), null, txtSizeIndex, textColor);
					niv.setDefaultImageDrawable(mPlaceHolder);
					niv.setBackgroundDrawable(mPlaceHolder);
				} else {
					if (mPlaceHolder instanceof TextDrawable) {
						((TextDrawable) mPlaceHolder).setText(fromText);
					}
				}
			}
		} else {
			// The bitmap is shown as the background, not through the NetworkImageView's URL
			// loading.
			niv.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}

	}

	
	public static String getStringFromJSON(JSONObject json, String key) {
		String value = null;
		if (json != null && !json.isNull(key)) {
			// optString turns non-string values into their text form; null json, a missing key,
			// JSON null and an empty string all give null.
			value = json.optString(key);
			if (TextUtils.isEmpty(value)) {
				value = null;
			}
		}
		return value;
	}

	public static String splitAndGetLast(String str, String splitSeq) {
		// StringUtils.split treats splitSeq as a set of separator characters and drops empty
		// tokens, so "a/b/" with "/" gives "b"; input with no tokens gives an empty array and the
		// index below throws.
		String[] splitArray = StringUtils.split(str, splitSeq);
		return splitArray[splitArray.length-1];
	}

	public static void closeNavigationDrawer(FragmentActivity activity) {
		
		// The activity's layout must contain R.id.drawer_layout; all drawers are closed, but only
		// when the start drawer is open.
		if (((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START))
			((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
		
	}
	
	public static String getCommaSeparatedListString(ArrayList<String> list){
		StringBuilder sb = new StringBuilder();
		for (String listString : list) {
			sb.append(listString).append(",");
		}
		// Removes the trailing comma, so ["a", "b"] gives "a,b" and an empty list gives "".
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	public static ArrayList<String> getArrayListFromString(String commaSeparatedString){
		ArrayList<String> list;
		if (commaSeparatedString!=null){
			list = new ArrayList<String>();
			// String.split drops trailing empty strings, so "a,b," gives ["a", "b"], while ""
			// gives a list with one empty string and null gives an empty list.
			List<String> commas = Arrays.asList(commaSeparatedString.split(","));
			for (String listString : commas) {
				list.add(listString);
			}	
		}
		else{
			list = new ArrayList<String>();
		}
		return list;
	}
}
