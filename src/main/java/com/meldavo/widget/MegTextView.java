/*
 * Text view that applies the app-wide font style to its size and typeface, using the unprefixed
 * textSize and textStyle layout attributes.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.meldavo.ApplicationManager;
import com.meldavo.utils.Utils;

public class MegTextView extends TextView {

	public MegTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		// Skipped in the layout editor's preview, so ApplicationManager and the font resources are
		// not consulted there and the view renders with its plain attributes.
		if (!isInEditMode()) {
			String fontName = ApplicationManager.getInstance(context)
					.getFontStyle();
			setupTextSize(attrs, fontName);
			setupTextStyle(attrs, fontName);
		}

	}

	public MegTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			String fontName = ApplicationManager.getInstance(context)
					.getFontStyle();
			setupTextSize(attrs, fontName);
			setupTextStyle(attrs, fontName);
		}

	}

	@SuppressWarnings("deprecation")
	private void setupTextSize(AttributeSet attrs, String fontName) {
		// Without the attribute, the size set by the superclass stays; otherwise the attribute
		// value plus the font name names an integer resource that is applied in sp.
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
			// Style strings other than the four known ones become NORMAL, but the raw text still
			// goes into the font file path.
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
