package com.teldavel.yk;

import android.app.Application;

import com.orm.SugarContext;
import com.teldavel.yk.data.Messages;

/**
 * The application object (android:name in the manifest). It sets up Sugar ORM, which stores
 * data/SplashItem, and holds the process-wide inbox state the screens share.
 */
public class GSCApplication extends Application {

	/**
	 * Whether the inbox popup was already shown in this process (PromotionActivity).
	 */
	public boolean hasShowPopup = false;
	/**
	 * Unread announcement and promotion counts for the drawer badges; negated when logged out.
	 */
	public int totalAnnouncement = 0;
	public int totalPromotion = 0;
	/**
	 * The message InboxDetailActivity shows; set before starting it.
	 */
	public Messages.WrapperMessages.Message msg;

	@Override
	public void onCreate() {
		super.onCreate();
		// Sugar must be initialised before any SplashItem is read or saved, and onCreate runs
		// before any activity of the process.
		SugarContext.init(this);
	}

	@Override
	public void onTerminate() {
		// Sugar is released before the superclass teardown, the reverse of the order used in
		// onCreate.
		SugarContext.terminate();
		super.onTerminate();
	}
}
