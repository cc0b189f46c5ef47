package com.teldavel.yk.Layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of a promotion page (fragment_promotion's promotionLayout). PromotionPagerAdapter
 * scales it while the pages scroll.
 */
public class PromotionLayout extends LinearLayout {

	/**
	 * This two-argument constructor is the one the framework calls when inflating the layout XML,
	 * so it must stay.
	 */
	public PromotionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Scales the page to the given factor on both axes, about its centre.
	 */
	public void setScaleBoth(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}
