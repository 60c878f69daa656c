/*
 * Radio button styled from the app-wide font style: its only constructor reads the unprefixed
 * textSize and textStyle attributes and turns them into a size resource and a typeface.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class MegRadioButton extends RadioButton {

	public MegRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		String fontName = ApplicationManager.getInstance(context)
				.getFontStyle();
		setupTextSize(attrs, fontName);
		setupTextStyle(attrs, fontName);

	}

	@SuppressWarnings("deprecation")
	private void setupTextSize(AttributeSet attrs, String fontName) {
		// The key is the attribute value plus the font name, for example "small" and "Sans" give
		// "smallSans"; the integer it resolves to is used in sp.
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
			// The "Default" font name keeps the system typeface in the chosen style; any other
			// name loads a ttf from fonts/ named by the style followed by the font.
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
