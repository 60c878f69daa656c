/*
 * Button whose text size and typeface come from the app-wide font style held by
 * ApplicationManager, applied from plain textSize and textStyle attributes that are read with no
 * namespace from the layout XML. The one-argument constructor skips this setup.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class MegButton extends Button {

	public MegButton(Context context) {
		super(context);
	}

	public MegButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		String fontName = ApplicationManager.getInstance(context)
				.getFontStyle();
		setupTextSize(attrs, fontName);
		setupTextStyle(attrs, fontName);
		// Clears any text transformation so the label shows exactly as written, for example
		// without being forced to upper case.
		setTransformationMethod(null);
	}

	public MegButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		String fontName = ApplicationManager.getInstance(context)
				.getFontStyle();
		setupTextSize(attrs, fontName);
		setupTextStyle(attrs, fontName);
		setTransformationMethod(null);
	}

	@SuppressWarnings("deprecation")
	private void setupTextSize(AttributeSet attrs, String fontName) {
		// The raw attribute string plus the font name forms a resource key: textSize "large" with
		// font "Sans" gives "largeSans", and that key's integer resource is applied in sp. If the
		// attribute is missing, the size is left unchanged.
		String textSizeConst = attrs.getAttributeValue(null, "textSize");
		if (textSizeConst != null) {
			String key = textSizeConst.concat(fontName);
			int value = Utils.getResourcesInteger(key);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext()
					.getResources().getInteger(value));
		}
	}

	private void setupTextStyle(AttributeSet attrs, String fontName) {
		String textStyleConst = attrs.getAttributeValue(null, "textStyle");
		if (textStyleConst != null) {
			int typeface;
			if (textStyleConst.equals("normal"))
				typeface = Typeface.NORMAL;
			else if (textStyleConst.equals("bold"))
				typeface = Typeface.BOLD;
			else if (textStyleConst.equals("italic"))
				typeface = Typeface.ITALIC;
			else if (textStyleConst.equals("bold_italic"))
				typeface = Typeface.BOLD_ITALIC;
			else
				typeface = Typeface.NORMAL;
			// The name "Default" keeps the platform typeface in the chosen style. Any other name
			// loads fonts/<style><font>.ttf, for example fonts/boldSans.ttf, built from the raw
			// attribute text even when that text mapped to NORMAL.
			if (fontName.equals("Default")) {
				setTypeface(null, typeface);
			} else {
				String fontStyle = "fonts/".concat(textStyleConst)
						.concat(fontName).concat(".ttf");
				setupFont(fontStyle, typeface);

			}

		}

	}

	private void setupFont(String fontStyle, int typeface) {
		Utils.setCustomTypeFace(getContext(), this, fontStyle, typeface);
	}
}
