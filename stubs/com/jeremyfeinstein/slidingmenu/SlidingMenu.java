// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.SlidingMenu (not the real library): a
// FrameLayout that takes the activity's window content and lays the menu view over its left side. toggle, showMenu
// and showContent show or hide the menu; mode, touch mode and shadow settings are only stored.
package com.jeremyfeinstein.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_WINDOW = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private View content, menu;
	private int mode, touchModeAbove, shadowWidth, shadowDrawable, behindOffset;
	private OnOpenedListener onOpenedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** Moves the window's content (action bar included) into this layout and puts this layout in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View v = activity.findViewById(android.R.id.content);
		while (v.getParent() != decor) {
			v = (View) v.getParent();
		}
		int index = decor.indexOfChild(v);
		decor.removeViewAt(index);
		content = v;
		addView(content);
		decor.addView(this, index, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the menu into this layout, hidden, leaving the behind offset of the content uncovered. */
	public void setMenu(int layoutResId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		menu.setVisibility(View.GONE);
		addView(menu, lp);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public boolean isMenuShowing() {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens at once and calls onOpened before returning; the real menu slides open first.
	 */
	public void showMenu() {
		menu.setVisibility(View.VISIBLE);
		if (content != null) {
			content.setTranslationX(getWidth() - behindOffset);
		}
		if (onOpenedListener != null) {
			onOpenedListener.onOpened();
		}
	}

	public void showContent() {
		if (menu != null) {
			menu.setVisibility(View.GONE);
		}
		if (content != null) {
			content.setTranslationX(0);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
