/*
 * Toggles a read-more control between two layouts by rewriting RelativeLayout rules on its two
 * children, found by id. Collapsed shows the localized "read more" text above an unrotated symbol.
 * Expanded pins the symbol to the top, flipped 180 degrees, with "read less" text below it. Each
 * method clears the other state's rules, so the two can alternate in any order.
 */
package com.meldavo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavo.LocalizationManager;
import com.meldavo.R;

public class ReadMoreButton extends RelativeLayout {
	public ReadMoreButton(Context context) {
		super(context);
	}
	
	public ReadMoreButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReadMoreButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setContentExpanded() {
		getReadMoreText().setText(LocalizationManager.getString("news_read_less"));
		LayoutParams layoutParams = (RelativeLayout.LayoutParams) getReadMoreSymbol().getLayoutParams();
		// Passing 0 removes the BELOW rule set by the collapsed state. Keeping it would make text
		// and symbol depend on each other.
		layoutParams.addRule(RelativeLayout.BELOW, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) getReadMoreText().getLayoutParams();
		layoutParams2.addRule(RelativeLayout.BELOW, R.id.read_more_symbol);
		getReadMoreSymbol().setRotation(180f);
	}
	public void setContentCollapsed() {
		getReadMoreText().setText(LocalizationManager.getString("news_read_more"));
		LayoutParams layoutParams = (RelativeLayout.LayoutParams) getReadMoreSymbol().getLayoutParams();
		// The parent-top pin is removed so the symbol's new BELOW rule decides where it sits.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.read_more_text);
		LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) getReadMoreText().getLayoutParams();
		// The text's BELOW rule is cleared. Otherwise each child would be placed below the other,
		// a circular dependency RelativeLayout cannot resolve.
		layoutParams2.addRule(RelativeLayout.BELOW, 0);
		getReadMoreSymbol().setRotation(0f);
	}
	
	/**
	 * Each call looks the child up by id again and casts it without a check.
	 */
	public TextView getReadMoreText() {
		return (TextView)findViewById(R.id.read_more_text);
	}
	
	public ImageView getReadMoreSymbol() {
		return (ImageView)findViewById(R.id.read_more_symbol);
	}
}
