/*
 * Callback taking a MegEditText and its text through onImeBack.
 */
package com.meldavo.interfaces;

import com.meldavo.widget.MegEditText;

public interface EditTextImeBackListener {
	public void onImeBack(MegEditText ctrl, String text);
}
