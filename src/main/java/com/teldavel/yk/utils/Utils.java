package com.teldavel.yk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

	/**
	 * Compares the installed versionName with the server's and_version, both dotted numbers
	 * ("2.3.27"), part by part (a missing part counts as 0). Returns 1 (forced update) when the
	 * server is newer in the major or minor part, 2 (optional update) when it is newer only in a
	 * later part, and 0 when it is not newer or a version is missing (e.g. not fetched yet).
	 */
	public static int checkAppVersion(String appVersion, String serverVersion) {
		if (appVersion == null || serverVersion == null) {
			return 0;
		}
		String[] app = appVersion.trim().split("\\.");
		String[] server = serverVersion.trim().split("\\.");
		// Runs to the longer version, so "2.3" and "2.3.0" compare equal.
		for (int i = 0; i < Math.max(app.length, server.length); i++) {
			int a = versionPart(app, i);
			int s = versionPart(server, i);
			if (a != s) {
				// App 2.3.27: server 2.4.0 differs at index 1 and gives 1, server 2.3.30 gives 2,
				// and server 2.2.99 gives 0 at the first differing part.
				return s < a ? 0 : (i < 2 ? 1 : 2);
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		try {
			// A part that is not a plain number, such as "27-beta", counts as 0.
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Formats an inbox date ("yyyy-MM-dd", a time after it is ignored) with the given pattern.
	 * A date that does not parse is returned as it is.
	 */
	public static String getFormattedDate(String date, String pattern) {
		return reformat(date, "yyyy-MM-dd", pattern);
	}

	/**
	 * Formats a booking's transaction date "yyyy-MM-dd HH:mm[:ss]" as e.g. "31 Jan 2024 01:05 PM".
	 * A date that does not parse is returned as it is.
	 */
	public static String formattedTransDate(String transdate) {
		return reformat(transdate, "yyyy-MM-dd HH:mm", "dd MMM yyyy hh:mm a");
	}

	private static String reformat(String date, String from, String to) {
		if (date == null) {
			// Null in gives null out.
			return date;
		}
		try {
			// parse reads only the leading text the pattern needs, so seconds or a time after it
			// are ignored. Locale.US keeps month names and AM/PM in English, and fresh instances
			// avoid sharing a SimpleDateFormat, which is not thread-safe.
			return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date.trim()));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * An empty list gives 0; a null element throws NullPointerException on unboxing, and the total
	 * wraps silently on int overflow.
	 */
	public static int sum(ArrayList<Integer> list) {
		int total = 0;
		for (Integer i : list) {
			total += i;
		}
		return total;
	}

	/**
	 * Shows a view by growing its height from 0 to its content height over duration ms.
	 */
	public static void expand(View v, int duration) {
		// Measured at the parent's exact width with unbounded height, so target is the full
		// content height. The parent must already be laid out, or its width is 0.
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int target = v.getMeasuredHeight();
		// The height is set to 0 before VISIBLE, so the view never shows at full size before the
		// animation starts.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		animateHeight(v, 0, target, duration);
	}

	/**
	 * Hides a view by shrinking its height to 0 over duration ms; it ends GONE.
	 */
	public static void collapse(View v, int duration) {
		// Starts from the last measured height, so a view never measured collapses from 0.
		animateHeight(v, v.getMeasuredHeight(), 0, duration);
	}

	private static void animateHeight(final View v, final int from, final int to, int duration) {
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if (interpolatedTime == 1) {
					// At the end the view goes back to wrapping its content, or away.
					v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					if (to == 0) {
						v.setVisibility(View.GONE);
					}
				} else {
					// e.g. from 0 to 200 at interpolatedTime 0.25 sets height 50.
					v.getLayoutParams().height = from + (int) ((to - from) * interpolatedTime);
				}
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the animation framework that the view's bounds change on every frame.
				return true;
			}
		};
		a.setDuration(duration);
		v.startAnimation(a);
	}

	/**
	 * True when the QB Pay app is installed; otherwise opens its store page and returns false.
	 */
	public static boolean qbpayChecker(Context context) {
		if (QBPay.isQbInstalled(context)) {
			return true;
		}
		QBPay.openPlayStore(context);
		return false;
	}
}
