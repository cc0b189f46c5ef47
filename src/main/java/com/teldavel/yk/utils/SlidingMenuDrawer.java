/*
 * Builds a left-side sliding navigation menu on top of an activity and sends taps on its entries
 * to other screens, web links, a social-links dialog or the login/logout flow. init must run
 * first. It creates the menu and loads titles and icons from resource arrays. It then calls
 * checkLogin, which reads the saved login status from shared preferences and adjusts the header
 * views and the last title. onItemClick, the dialogs and the small pass-through methods all depend
 * on that menu, adapter and status state. Logging out runs logoutDialog and then clearDataDialog;
 * each confirmation re-reads login state, refreshes the adapter and notifies an optional listener.
 */
package com.teldavel.yk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.activities.AboutActivity;
import com.teldavel.yk.activities.BookingPersonalDetailActivity;
import com.teldavel.yk.activities.CinemaActivity;
import com.teldavel.yk.activities.FastTicketActivity;
import com.teldavel.yk.activities.FavoriteCinemaActivity;
import com.teldavel.yk.activities.InboxPromotionActivity;
import com.teldavel.yk.activities.LoginActivity;
import com.teldavel.yk.activities.MovieActivity;
import com.teldavel.yk.activities.PromotionActivity;
import com.teldavel.yk.activities.SplashActivity;
import com.teldavel.yk.adapters.NavDrawerAdapter;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;

/**
 * Implements the list's click interface itself, so init registers this object directly as the
 * drawer list's item listener.
 */
public class SlidingMenuDrawer implements AdapterView.OnItemClickListener {

	private ListView mDrawerList;
	private NavDrawerAdapter mAdapter;
	private TypedArray arrImageListOff, arrImageListOn;
	private String[] mNavTitles;
	private SlidingMenu menu;
	private Activity activity;
	/**
	 * Stays -1 with the one-argument constructor; the two-argument constructor stores the given
	 * index plus one (passing 3 stores 4), and init hands this value to the adapter.
	 */
	private int highlighted = -1;

	/**
	 * settings points at the MYPERFERENCES file after checkLogin; the "Yes" handler in
	 * clearDataDialog briefly points it at another file until its own checkLogin call reopens
	 * MYPERFERENCES.
	 */
	private SharedPreferences settings, Mysettings;
	private String EmailAddress, PasswordNum, Status, fullName;
	public static final String MYPERFERENCES = "MyPrefs";
	/**
	 * Static, so it is shared across all drawers; it is set to true when logout is confirmed and
	 * nothing in this class sets it back.
	 */
	public static boolean justLogout = false;
	private TextView userName;
	private LinearLayout nameLayout;
	private OnChangeLoginStatusListener onChangeLoginStatusListener;

	View userEdit;

	/**
	 * Neither constructor builds the menu, so toggle, isMenuShowing and setTouchModeAbove fail on
	 * a null menu until init has run.
	 */
	public SlidingMenuDrawer(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenuDrawer(Activity activity, int highlighted) {
		this.activity = activity;
		this.highlighted = highlighted + 1;
	}

	/**
	 * Requires mNavTitles to be loaded with at least 11 entries, because index 10 is overwritten;
	 * calling it before init throws on the null array. A missing "status" key reads as an empty
	 * string, which takes the logged-out branch.
	 */
	public void checkLogin() {
		settings = activity.getSharedPreferences(MYPERFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.commit();
		EmailAddress = settings.getString("emailAddress", "");
		PasswordNum = settings.getString("passwordNum", "");
		Status = settings.getString("status", "");
		fullName = settings.getString("fullName", "");
		// Only an exact case-insensitive match of "Successful" counts as logged in; any other
		// stored value hides the name header.
		if (Status.equalsIgnoreCase("Successful")) {
			// These views belong to the drawer layout, so they can only be found once setMenu has
			// put the drawer into the activity's window.
			userEdit = activity.findViewById(R.id.userEdit);
			userEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(
							activity.getApplicationContext(),
							BookingPersonalDetailActivity.class);
					activity.startActivity(intent);
				}
			});
			userName = (TextView) activity.findViewById(R.id.userName);
			userName.setText(fullName);
			mNavTitles[10] = "Log out";
		} else {
			nameLayout = (LinearLayout) activity.findViewById(R.id.nameLayout);
			nameLayout.setVisibility(View.GONE);
			mNavTitles[10] = "Login/Register";
		}

	}

	/**
	 * Posts all setup to the UI thread; when called from the UI thread, runOnUiThread runs it at
	 * once, otherwise the fields stay null until the posted work runs.
	 */
	public void init() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				menu = new SlidingMenu(activity);
				menu.setMode(SlidingMenu.LEFT);
				menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
				menu.setShadowWidthRes(R.dimen.shadow_width);
				menu.setShadowDrawable(R.drawable.shadow);
				menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
				menu.attachToActivity(activity, SlidingMenu.SLIDING_WINDOW);
				// Inflating the drawer here must come before checkLogin and the list lookup, since
				// both find views inside this layout.
				menu.setMenu(R.layout.drawer);

				arrImageListOff = activity.getResources().obtainTypedArray(
						R.array.nav_array_off);
				arrImageListOn = activity.getResources().obtainTypedArray(
						R.array.nav_array_on);
				mNavTitles = activity.getResources().getStringArray(
						R.array.nav_array);

				// Placed after the titles are loaded and before the adapter is built, so the
				// adapter receives the already adjusted login/logout title.
				checkLogin();

				mDrawerList = (ListView) activity.findViewById(R.id.right_drawer);
				mAdapter = new NavDrawerAdapter(activity,
						R.layout.nav_drawer_item, mNavTitles, arrImageListOff,
						arrImageListOn, highlighted);

				// Item 9 is only offered while logged out
				if (Status.equalsIgnoreCase("Successful")) {
					mAdapter.hide(9);
				} else {
					mAdapter.unHide(9);
				}

				mDrawerList.setAdapter(mAdapter);
				mDrawerList.setOnItemClickListener(SlidingMenuDrawer.this);

				menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
					@Override
					public void onOpened() {
						// Invalidating on every open makes the list rebuild its rows, so highlight
						// and login-dependent state shown in the drawer are current each time it
						// slides in.
						mAdapter.notifyDataSetInvalidated();
					}
				});
			}
		});
	}

	public void toggle() {
		menu.toggle();
	}
	
	public void setTouchModeAbove(int touchMode) {
		menu.setTouchModeAbove(touchMode);
	}
	
	public boolean isMenuShowing() {
		return menu.isMenuShowing();
	}

	/**
	 * Unlike toggle, this posts the close to the UI thread, so it may be called from a background
	 * thread.
	 */
	public void showContent() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				menu.showContent();
			}
		});
	}

	/**
	 * List positions map to fixed actions. intent stays null when the target screen is already the
	 * current activity or when the action is not a screen switch, and then the menu is left as it
	 * is.
	 */
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		mDrawerList.setItemChecked(position, true);
		Intent intent = null;
		if (position == 0) {
			if (!(activity instanceof InboxPromotionActivity)) {
				intent = new Intent(activity.getApplicationContext(),
						InboxPromotionActivity.class);
				// Opening the inbox from the menu marks it as a popup request and clears the
				// application-wide flag that records whether the popup was shown.
				intent.putExtra("type", "POPUP");
				((GSCApplication) activity.getApplicationContext()).hasShowPopup = false;
			}
		} else if (position == 1) {
			if (!(activity instanceof PromotionActivity))
				intent = new Intent(activity.getApplicationContext(),
						PromotionActivity.class);
		} else if (position == 2) {
			openUrl("https://www.bank.example/en/personal-banking/credit-cards/rewards-points/gold-and-platinum-cards.html");
		} else if (position == 3) {
			if (!(activity instanceof CinemaActivity))
				intent = new Intent(activity.getApplicationContext(),
						CinemaActivity.class);
		} else if (position == 4) {
			if (!(activity instanceof MovieActivity))
				intent = new Intent(activity.getApplicationContext(),
						MovieActivity.class);
		} else if (position == 5) {
			if (!(activity instanceof FastTicketActivity))

				intent = new Intent(activity.getApplicationContext(),
						FastTicketActivity.class);
		} else if (position == 6) {
			if (!(activity instanceof FavoriteCinemaActivity))
				intent = new Intent(activity.getApplicationContext(),
						FavoriteCinemaActivity.class);
		} else if (position == 7) {
			if (!(activity instanceof AboutActivity))
				intent = new Intent(activity.getApplicationContext(),
						AboutActivity.class);
		} else if (position == 8) {
			// The social dialog needs no new screen, so the menu is closed right away instead of
			// through the delayed close below.
			createSocialDialog();
			menu.showContent();
			
		} else if (position == 9) {
			// When logged in, positions 9 and 10 both offer logout; when logged out, 9 opens the
			// personal details screen and 10 opens login. Neither acts from the login screen
			// itself.
			if (Status.equalsIgnoreCase("Successful")) {
				if (!(activity instanceof LoginActivity)) {
					logoutDialog();
				}
			} else {
				if (!(activity instanceof BookingPersonalDetailActivity)) {
					intent = new Intent(activity.getApplicationContext(),
							BookingPersonalDetailActivity.class);
				}
			}
		} else if (position == 10) {
			if (Status.equalsIgnoreCase("Successful")) {
				if (!(activity instanceof LoginActivity)) {
					logoutDialog();
				}
			} else {
				if (!(activity instanceof LoginActivity)) {
					intent = new Intent(activity.getApplicationContext(),
							LoginActivity.class);
				}
			}
		}
		
		if (intent != null) {
			// Close the menu shortly after the new screen starts
			CountDownTimer mCD = new CountDownTimer(500, 500) {

				@Override
				public void onTick(long arg0) {}

				@Override
				public void onFinish() {
					menu.showContent();
				}
			};
			mCD.start();
			activity.startActivity(intent);
			
			GSCApplication gsc = (GSCApplication) activity.getApplication();
			if (position == 0 && gsc.hasShowPopup && position != 8 && position != 7) {
				activity.finish();
			}
		}
	}
	
	public void openUrl(String url) {
		String path = "http://";
		if (url.contains("http")) {
			path = "";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(path + url));
		activity.startActivity(intent);
	}
	
	/**
	 * Each of the three buttons opens its page with ACTION_VIEW, sends a SocialNetwork analytics
	 * event whose label names the network, and then dismisses the dialog.
	 */
	private void createSocialDialog() {
		
		final Dialog socialPageDialog = new Dialog(activity);
		socialPageDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		socialPageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		socialPageDialog.setContentView(R.layout.layout_social_page_dialog);
		ImageButton facebookBtn = (ImageButton) socialPageDialog
				.findViewById(R.id.facebookBtn);
		ImageButton twitterBtn = (ImageButton) socialPageDialog
				.findViewById(R.id.twitterBtn);
		ImageButton instagramBtn = (ImageButton) socialPageDialog
				.findViewById(R.id.instagramBtn);
		
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.facebook.com/examplepage"));
				activity.startActivity(intent);
				Analytic analytic = new Analytic(activity);
				Tracker t = analytic.getDefaultTracker();
				t.send(new HitBuilders.EventBuilder()
						.setCategory("SocialNetwork")
						.setAction("SocialNetwork_Selection")
						.setLabel("SocialNetwork_Facebook").build());
				socialPageDialog.dismiss();
			}
		});
		
		twitterBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://twitter.com/examplepage"));
				activity.startActivity(intent);
				Analytic analytic = new Analytic(activity);
				Tracker t = analytic.getDefaultTracker();
				t.send(new HitBuilders.EventBuilder()
						.setCategory("SocialNetwork")
						.setAction("SocialNetwork_Selection")
						.setLabel("SocialNetwork_Twiter").build());
				socialPageDialog.dismiss();
			}
		});
		
		instagramBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.instagram.com/examplepage"));
				activity.startActivity(intent);
				Analytic analytic = new Analytic(activity);
				Tracker t = analytic.getDefaultTracker();
				t.send(new HitBuilders.EventBuilder()
						.setCategory("SocialNetwork")
						.setAction("SocialNetwork_Selection")
						.setLabel("SocialNetwork_Instagram").build());
				socialPageDialog.dismiss();
			}
		});
		socialPageDialog.show();
		
	}

	/**
	 * The logout button writes through settings, so checkLogin must already have run; in normal
	 * use init guarantees this. Cancel only dismisses the dialog and changes no state.
	 */
	public void logoutDialog() {
		final Context context = activity;
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View deleteDialogView = inflater.inflate(R.layout.logout_dialog,
				null);
		final AlertDialog deleteDialog = new AlertDialog.Builder(context)
				.create();
		deleteDialog.setView(deleteDialogView);
		deleteDialogView.findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
		deleteDialogView.findViewById(R.id.logoutBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						justLogout = true;
						SharedPreferences.Editor myEditor = settings.edit();
						myEditor.putString("status", "");
						myEditor.commit();
						GSCApplication gsc_app = (GSCApplication)activity.getApplicationContext();
						// Positive counters are flipped to negative on logout
						if(gsc_app.totalAnnouncement > 0) {
							gsc_app.totalAnnouncement = gsc_app.totalAnnouncement * -1; 
						}
						
						if(gsc_app.totalPromotion > 0) {
							gsc_app.totalPromotion = gsc_app.totalPromotion * -1;
						}
						deleteDialog.dismiss();
						Toast.makeText(activity.getApplicationContext(),
								"Success logout.", Toast.LENGTH_SHORT).show();
						
						// Re-reading now finds an empty status, so the header is hidden and title
						// 10 becomes "Login/Register"; the adapter is told to re-check as well
						// before it redraws.
						checkLogin();
						mAdapter.checkLogin();
						mAdapter.notifyDataSetChanged();
						menu.showContent();

						if (onChangeLoginStatusListener != null) {
							onChangeLoginStatusListener.onChange();
						}
						// Logout always continues into the data-clearing question; by then the
						// status is already cleared whichever answer is chosen.
						clearDataDialog();
					}
				});
		deleteDialog.show();
	}

	/**
	 * "No" keeps all stored data and opens the login screen. "Yes" empties two preference files,
	 * deletes registered booking history from the local database, and then opens the login screen.
	 */
	public void clearDataDialog() {
		final Context context = activity;
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View clearDataDialogView = inflater.inflate(
				R.layout.logout_clean_data, null);
		final AlertDialog clearDialog = new AlertDialog.Builder(context)
				.create();
		clearDialog.setView(clearDataDialogView);
		clearDataDialogView.findViewById(R.id.noBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						clearDialog.dismiss();
						Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
						activity.startActivity(intent);
						
					}
				});
		clearDataDialogView.findViewById(R.id.yesBtn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						settings = activity.getSharedPreferences(
								"GSCMyPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor myEditor = settings.edit();
						myEditor.clear();
						myEditor.commit();
						Mysettings = activity.getSharedPreferences(
								"MyPrefs", Context.MODE_PRIVATE);
						SharedPreferences.Editor myEditor2 = Mysettings.edit();
						myEditor2.clear();
						myEditor2.commit();
						// Remove locally stored bookings that belong to the registered history
						SQLiteDatabaseAdapter SQLHelper = new SQLiteDatabaseAdapter(
								context);
						try {

							// The two detail deletes must run before the header delete, because
							// their EXISTS subqueries match header rows flagged 'Y'; deleting
							// headers first would leave those detail rows behind.
							SQLHelper.open();
							SQLHelper
									.execSQL("DELETE FROM ticketdetail WHERE EXISTS (SELECT * FROM ticketheader "
											+ "WHERE ticketdetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')");
							SQLHelper
									.execSQL("DELETE FROM combodetail WHERE EXISTS (SELECT * FROM ticketheader "
											+ "WHERE combodetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')");
							Log.i("SQL table3",
									"DELETE FROM combodetail WHERE EXISTS (SELECT * FROM ticketheader "
											+ "WHERE combodetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')");
							Log.i("SQL",
									"DELETE FROM ticketdetail WHERE EXISTS (SELECT * FROM ticketheader "
											+ "WHERE ticketdetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')");
							SQLHelper
									.execSQL("DELETE FROM ticketheader WHERE is_register_history = 'Y'");
						} catch (Exception ex) {
							// A database error is only printed, so the preferences are already
							// cleared and the dialog still closes and moves to login; close always
							// runs in finally.
							ex.printStackTrace();
						} finally {
							SQLHelper.close();
						}

						clearDialog.dismiss();
						Toast.makeText(activity.getApplicationContext(),
								"Data clear.", Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
						activity.startActivity(intent);

						// MyPrefs is now empty, so this reopens it and leaves Status empty,
						// putting the drawer into its logged-out state.
						checkLogin();
						mAdapter.checkLogin();
						mAdapter.notifyDataSetChanged();
						menu.showContent();

						// On this path the listener fires a second time, after the earlier call
						// made when logout was confirmed.
						if (onChangeLoginStatusListener != null) {
							onChangeLoginStatusListener.onChange();
						}
					}
				});
		clearDialog.show();
	}

	/**
	 * Asks for confirmation before exiting. "YES" sends SplashActivity an intent with an exit
	 * flag; "NO" only dismisses the dialog.
	 */
	public void logoutDilaog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(activity.getResources().getDrawable(
				R.drawable.ic_launcher));
		AlertDialog alertDialog2 = builder.create();
		alertDialog2.setTitle("Exit");
		alertDialog2.setMessage("Are you sure?");

		alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								activity.getApplicationContext(),
								SplashActivity.class);
						// With CLEAR_TOP, if SplashActivity is already in the task, the activities
						// above it are finished and it receives this intent.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exit", true);
						activity.startActivity(intent);
					}
				});
		alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog2.show();
	}

	/**
	 * Called after a confirmed logout and again after a confirmed data clear.
	 */
	public interface OnChangeLoginStatusListener {
		public void onChange();
	}

	/**
	 * Holds a single listener; a new call replaces the previous one, and passing null stops the
	 * notifications.
	 */
	public void setChangeLoginStatusListener(
			OnChangeLoginStatusListener onChangeLoginStatusListener) {
		this.onChangeLoginStatusListener = onChangeLoginStatusListener;

	}
}
