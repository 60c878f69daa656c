/*
 * Edit field that takes its text size and typeface from the app-wide font style, and tells a
 * registered listener when the back key is released before the input method handles it. Only the
 * two XML-inflation constructors exist, and both run the font setup.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.EditText;

import com.meldavo.ApplicationManager;
import com.meldavo.interfaces.EditTextImeBackListener;
import com.meldavo.utils.Utils;

public class MegEditText extends EditText {
	/**
	 * Set through setOnEditTextImeBackListener; it may stay null, in which case back presses are
	 * only dispatched.
	 */
	private EditTextImeBackListener mOnImeBack;

	public MegEditText(Context context, AttributeSet attrs) {

		super(context, attrs);
		String fontName = ApplicationManager.getInstance(context)
				.getFontStyle();
		setupTextSize(attrs, fontName);
		setupTextStyle(attrs, fontName);

	}

	public MegEditText(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		String fontName = ApplicationManager.getInstance(context)
				.getFontStyle();
		setupTextSize(attrs, fontName);
		setupTextStyle(attrs, fontName);

	}

	@SuppressWarnings("deprecation")
	private void setupTextSize(AttributeSet attrs, String fontName) {
		// Looked up with a null namespace, so this is the unprefixed textSize attribute in the
		// layout; its value plus the font name selects an integer resource that is used as the
		// size in sp.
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
			// Style strings other than the four known ones fall back to NORMAL.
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
			if (fontName.equals("Default")) {
				setTypeface(null, typeface);
			} else {
				// The path uses the raw attribute text, for example italic with font Sans gives
				// fonts/italicSans.ttf.
				String fontStyle = "fonts/".concat(textStyleConst)
						.concat(fontName).concat(".ttf");
				setupFont(fontStyle, typeface);
			}

		}

	}

	private void setupFont(String fontStyle, int typeface) {
		Utils.setCustomTypeFace(getContext(), this, fontStyle, typeface);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up of BACK triggers the listener, so one press gives one callback with the
		// current text. The event is then passed through dispatchKeyEvent, and that call's result
		// is returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (mOnImeBack != null)
				mOnImeBack.onImeBack(this, getText().toString());
		}
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Register a callback to be invoked when the back key is released while
	 * the input method is shown.
	 * 
	 * @param listener
	 *            The callback that will run.
	 */
	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

}
