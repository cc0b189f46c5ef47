/*
 * Lets a user view, edit and save a name, email, mobile number and IC/passport number. It runs
 * either as a standalone profile screen or as a booking step before ticket or seat selection.
 * onCreate picks the follow-on screen from the incoming bundle. It then fills the form from the
 * profile web service when the stored login status is successful, or from locally saved
 * preferences otherwise, and setupBehaviour decides whether the form opens editable. Save
 * validates through checkUserData and writes the four fields to the local booking preferences
 * file; for logged-in users it also posts the full profile through updateProfile, whose response
 * decides whether to move on. Two preference files are shared: Mysettings holds login state and
 * the cached server profile, and settings holds the locally entered booking details.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonPostRequest;
import com.android.volley.toolbox.Volley;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The four EditTexts are the source of truth for saving; the String fields hold values loaded from
 * preferences or the service, and updateProfile reuses them as scratch storage for the request.
 */
public class BookingPersonalDetailActivity extends ActionBarActivity
{
	private SlidingMenuDrawer	slidingmenu;

	private EditText			nameEdit;
	private EditText			emailEdit;
	private EditText			mobileEdit;
	private EditText			icEdit;

	private ImageButton			nextBtn;
	private ImageButton			saveBtn;

	TextView					tncTxt;
	private CheckBox			tncCheck;
	private LinearLayout		tncLayout;

	/**
	 * These start as empty strings rather than null because setupBehaviour calls equals("") on
	 * them to decide whether the loaded profile is complete.
	 */
	private String				name				= "";
	private String				email				= "";
	private String				mobile				= "";
	private String				ic					= "";
	private String				dob					= "";
	/**
	 * Profile attributes are filled from the service response or from Mysettings, then converted
	 * into codes by updateProfile before being posted.
	 */
	String						gender;
	String						maritalStatus;
	String						nationality;
	String						country;
	String						address;
	String						state;
	String						postcode;
	String						occupation;
	String						mailer;
	private String				passport			= "";
	/**
	 * Holds whichever of NRIC or passport the service returned, with NRIC preferred; it is what
	 * the IC field shows and what setupBehaviour checks.
	 */
	private String				icPassportGet		= "";

	/**
	 * Set once in onCreate from the bundle's passed_from value; passed_from 1 and 2 both map to 2.
	 */
	private int					passedFrom;	//1 - no next screen, 2 - ticket selection, 3 - seat selection

	/**
	 * Booking state from the previous screen, forwarded unchanged to ticket or seat selection; it
	 * stays null when no bundle extra was sent, and in that case passedFrom is 1.
	 */
	private Bundle				bundle;

	final Context				context				= this;			//reference for open dialog

	/**
	 * Name of the preference file that holds login status, credentials and the cached server
	 * profile; this is a separate file from the booking details file opened as settings.
	 */
	public static final String	MYPERFERENCES		= "MyPrefs";
	/**
	 * pDialog is shown by each network call; loadingDialog is shown before getProfileInfo and
	 * dismissed in its callbacks, so both must be closed on every response path.
	 */
	private ProgressDialog		pDialog;
	SharedPreferences			Mysettings;
	SharedPreferences			settings;
	private ProgressDialog		loadingDialog;
	/**
	 * Read once in onCreate and compared case-insensitively to TAG_SUCCESS; the result chooses
	 * online versus offline loading, the save path, and whether email stays locked while editing.
	 */
	String						Status;
	String						EmailAddress;
	String						PasswordNum;
	private static final String	TAG_SUCCESS			= "Successful";
	/**
	 * Screen name sent to Analytic; onCreate picks one of four values from the entry path.
	 */
	private String				GoogleAnalyticScreen;

	/**
	 * Back first closes an open drawer; the activity is only left when the content is already
	 * showing.
	 */
	@Override
	public void onBackPressed()
	{
		if (slidingmenu.isMenuShowing())
		{
			slidingmenu.showContent();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When this launcher entry starts on top of an existing task, the activity finishes so
		// that the existing task is shown instead. finish() only marks the activity to close, so
		// the rest of onCreate still runs.
		if (!isTaskRoot())
		{
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
			{
				finish();
			}
		}
		// The theme must be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		System.gc();

		setContentView(R.layout.activity_booking_personal_detail);

		// Walks the whole content tree so that touching anything other than a text field hides the
		// keyboard.
		setupUI(findViewById(R.id.mainPersonalContentLayout));

		slidingmenu = new SlidingMenuDrawer(this, 8);
		slidingmenu.init();

		loadingDialog = new ProgressDialog(this);

		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");

		// The default title and home icon are hidden and replaced by a custom layout that carries
		// the title and the drawer toggle.
		ActionBar actionbar = getSupportActionBar();

		// set background color
		actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(true);
		actionbar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.actionbar_two_button_layout, null);
		actionbar.setCustomView(mCustomView);

		TextView titleTxt = (TextView) mCustomView.findViewById(R.id.actionbarTitle);
		titleTxt.setText("Starlight Pictures");

		ImageButton drawerBtn = (ImageButton) mCustomView.findViewById(R.id.actionbarDrawerBtn);
		drawerBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				slidingmenu.toggle();
			}
		});

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");

		//get intent from other activity
		if (!getIntent().hasExtra("bundle"))
		{
			passedFrom = 1;
			GoogleAnalyticScreen = "PersonalDetails";
		}
		else
		{
			//bundle passed
			bundle = getIntent().getBundleExtra("bundle");

			if (bundle.getInt("passed_from") == 1)
			{
				passedFrom = 2;
				GoogleAnalyticScreen = "Cinemas_PersonalDetails";
			}
			else if (bundle.getInt("passed_from") == 2)
			{
				passedFrom = 2;
				GoogleAnalyticScreen = "Movies_PersonalDetails";
			}
			else if (bundle.getInt("passed_from") == 3)
			{
				passedFrom = 3;
				GoogleAnalyticScreen = "FasTicket_PersonalDetails";
			}
			else
			{
				passedFrom = 1;
				GoogleAnalyticScreen = "PersonalDetails";
			}

		}

		//Find component
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		emailEdit = (EditText) findViewById(R.id.emailEdit);
		mobileEdit = (EditText) findViewById(R.id.mobileEdit);
		icEdit = (EditText) findViewById(R.id.icEdit);

		tncCheck = (CheckBox) findViewById(R.id.tncCheck);
		tncLayout = (LinearLayout) findViewById(R.id.tncLayout);

		saveBtn = (ImageButton) findViewById(R.id.saveBtn);
		nextBtn = (ImageButton) findViewById(R.id.nextBtn);

		// Next saves the current field text locally without running checkUserData, then routes by
		// passedFrom. Only setupBehaviour makes this button visible, and only when all four loaded
		// values were non-empty; setEditEnabled(true) hides it again.
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//go to next activity and save data
				Log.i("profile", "next button");

				settings = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor myEditor = settings.edit();

				myEditor.putString("gscemail", emailEdit.getText().toString());
				myEditor.putString("gscname", nameEdit.getText().toString());
				myEditor.putString("gscmobile", mobileEdit.getText().toString());
				myEditor.putString("gscic", icEdit.getText().toString());

				myEditor.commit();

				// In the standalone case there is nowhere to go, so both buttons are hidden after
				// saving and the user only sees a toast.
				if (passedFrom == 1)	//no next screen, stay here
				{
					saveBtn.setVisibility(View.GONE);
					nextBtn.setVisibility(View.GONE);
					Log.i("profile", "from 1");
					Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
				}
				else if (passedFrom == 2)	//next button will go to ticket selection activity
				{
					Log.i("profile", "from 2");
					Intent intent = new Intent(BookingPersonalDetailActivity.this, TicketSelectionActivity.class);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					// finish closes this form so it is not returned to when the user comes back
					// from the next screen.
					finish();
				}
				else if (passedFrom == 3)	//next button will go to seat selection activity
				{
					Intent intent = new Intent(BookingPersonalDetailActivity.this, SeatSelectionActivity.class);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
					finish();
				}
			}
		});

		// Both files are opened before the load branch because displayOfflineData reads from
		// settings and getProfileInfo posts credentials read from Mysettings.
		Mysettings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		settings = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);

		Status = Mysettings.getString("status", "");
		EmailAddress = Mysettings.getString("emailAddress", "");

		Log.i("emailAddressShared", EmailAddress);

		PasswordNum = Mysettings.getString("passwordNum", "");

		// Logged-in users load from the service. Its success, failure and parse-error paths each
		// either fill the form or call displayOfflineData, so the form gets filled on every path.
		if (Status.equalsIgnoreCase(TAG_SUCCESS))
		{
			//get data from web service
			loadingDialog.show();
			getProfileInfo();
		}
		else
		{
			//display data offline
			displayOfflineData();
			Log.i("setEditEnabled", "display1");
		}

		//Enable edit text mode
		final View editBtn = findViewById(R.id.editBtn);
		// Edit only acts while the form is locked. It clears the terms box, so the user has to
		// agree again before checkUserData will pass, and it focuses the name field with the
		// keyboard open.
		editBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!nameEdit.isEnabled())
				{
					setEditEnabled(true);
					Log.i("setEditEnabled", "5");
					tncCheck.setChecked(false);
					nameEdit.requestFocus();

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		//Terms and policy text view
		final String tncContent = "<p>By submitting this form, I agree to Starlight Pictures' "
				+ "<font color='#fea811'><a href=\"http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.cinemaapp.example%2FMobile%2FTC.rtf\">Terms & Conditions</a></font> "
				+ "and <font color='#fea811'><a href=\"http://www.cinemaapp.example/html/default.aspx?ID=433&PID=435\">Privacy Policy</a></font>. "
				+ "I hereby confirm that the information provided is accurate, complete and up-to-date.</p>";

		// LinkMovementMethod must be set for the anchors in the HTML text to respond to taps.
		tncTxt = (TextView) findViewById(R.id.tncTxt);
		tncTxt.setMovementMethod(LinkMovementMethod.getInstance());
		tncTxt.setText(Html.fromHtml(tncContent));

		//Google Analytic
		if (GoogleAnalyticScreen != null && !GoogleAnalyticScreen.equals(""))
		{
			new Analytic(BookingPersonalDetailActivity.this).execute(GoogleAnalyticScreen);
		}

		// Save validates first in both branches. Logged-in users also save locally and lock the
		// form, but navigation waits for updateProfile's success callback; other users move on
		// right after the local save.
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Status.equalsIgnoreCase(TAG_SUCCESS))	// check whether user login
				{
					if (checkUserData(nameEdit.getText().toString(), emailEdit.getText().toString(), mobileEdit.getText().toString(), icEdit.getText().toString()))
					{
						settings = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
						SharedPreferences.Editor myEditor = settings.edit();

						myEditor.putString("gscemail", emailEdit.getText().toString());
						myEditor.putString("gscname", nameEdit.getText().toString());
						myEditor.putString("gscmobile", mobileEdit.getText().toString());
						myEditor.putString("gscic", icEdit.getText().toString());

						myEditor.commit();

						setEditEnabled(false);
						Log.i("profile", "save button");
						updateProfile();
					}
				}
				else if (checkUserData(nameEdit.getText().toString(), emailEdit.getText().toString(), mobileEdit.getText().toString(), icEdit.getText().toString()))
				{
					// On this path the local preference write is the only persistence, so
					// navigation follows straight after commit.
					settings = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor myEditor = settings.edit();

					myEditor.putString("gscemail", emailEdit.getText().toString());
					myEditor.putString("gscname", nameEdit.getText().toString());
					myEditor.putString("gscmobile", mobileEdit.getText().toString());
					myEditor.putString("gscic", icEdit.getText().toString());

					myEditor.commit();

					if (passedFrom == 1)	//no next screen, stay here
					{
						setEditEnabled(false);
						saveBtn.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
					}
					else if (passedFrom == 2)	//go to ticket selection activity
					{
						Intent intent = new Intent(BookingPersonalDetailActivity.this, TicketSelectionActivity.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						finish();
					}
					else if (passedFrom == 3)	//go to seat selection activity
					{
						Intent intent = new Intent(BookingPersonalDetailActivity.this, SeatSelectionActivity.class);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						finish();
					}
				}

			}
		});

	}

	/**
	 * Runs the checks in a fixed order and toasts only the first failure, returning true only when
	 * every check passes. For example, mobile "12345" is non-empty but its length 5 is <= 6, so
	 * the minimum-length message appears before the IC, numeric or email checks run. "1234567"
	 * passes the length check and must then be all digits.
	 */
	private boolean checkUserData(String name, String email, String mobile, String ic)
	{
		boolean readyUpdate = false;

		if (name.length() <= 0)
		{
			Toast.makeText(getApplicationContext(), "Please fill the name", Toast.LENGTH_SHORT).show();
		}
		else if (email.length() <= 0)
		{
			Toast.makeText(getApplicationContext(), "Please fill the email", Toast.LENGTH_SHORT).show();
		}
		else if (mobile.length() <= 0)
		{
			Toast.makeText(getApplicationContext(), "Please fill the phone", Toast.LENGTH_SHORT).show();
		}
		else if (mobile.length() <= 6)
		{
			Toast.makeText(getApplicationContext(), "Phone minimum length is 7 characters", Toast.LENGTH_SHORT).show();
		}
		else if (ic.length() <= 0)
		{
			Toast.makeText(getApplicationContext(), "Please fill the ic no", Toast.LENGTH_SHORT).show();
		}
		else if (!isNumeric(mobile))
		{
			Toast.makeText(getApplicationContext(), "Please fill the phone no with numeric only", Toast.LENGTH_SHORT).show();
		}
		else if (!isValidMail(email))
		{
			Toast.makeText(getApplicationContext(), "Please fill the email with correct format", Toast.LENGTH_SHORT).show();
		}
		else if (!tncCheck.isChecked())
		{
			Toast.makeText(getApplicationContext(), "You must agree with terms and conditions before proceed", Toast.LENGTH_SHORT).show();
		}
		else
		{
			readyUpdate = true;
		}

		return readyUpdate;
	}

	/**
	 * TextUtils.isDigitsOnly returns true only when every character is a digit, so a '+', space or
	 * dash in the number makes this false and validation fails.
	 */
	private boolean isNumeric(String mobile)
	{
		boolean isNumber = false;

		try
		{
			isNumber = TextUtils.isDigitsOnly(mobile);
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		}

		return isNumber;
	}

	private boolean isValidMail(String mail)
	{
		String EMAIL_PATTERN = ".+@.+\\.[a-z]+";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(mail);
		return matcher.matches();
	}

	/**
	 * getCurrentFocus returns null when no view has focus. The resulting exception is caught and
	 * logged, so a touch with nothing focused simply does nothing.
	 */
	public static void hideSoftKeyboard(Activity activity)
	{
		try
		{
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Recurses depth-first through the view tree. EditTexts get no listener so that touching a
	 * field still opens the keyboard, and the listener returns false so each touch still reaches
	 * the view's own handlers.
	 */
	public void setupUI(View view)
	{
		//Set up touch listener for non-text box views to hide keyboard. 
		if (!(view instanceof EditText))
		{
			view.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					hideSoftKeyboard(BookingPersonalDetailActivity.this);
					return false;
				}

			});
		}

		//If a layout container, iterate over children and seed recursion. 
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * Toggles the four fields together along with the editing controls. Enabling shows the terms
	 * row and the save button and hides next; disabling greys the fields and hides the terms row
	 * but leaves button visibility to the caller.
	 */
	public void setEditEnabled(boolean bool)
	{
		//Enable or disable edit text
		nameEdit.setEnabled(bool);
		emailEdit.setEnabled(bool);
		mobileEdit.setEnabled(bool);
		icEdit.setEnabled(bool);

		if (bool == true)
		{
			nameEdit.setTextColor(getResources().getColor(R.color.white));
			emailEdit.setTextColor(getResources().getColor(R.color.white));
			mobileEdit.setTextColor(getResources().getColor(R.color.white));
			icEdit.setTextColor(getResources().getColor(R.color.white));

			tncLayout.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.VISIBLE);

			nextBtn.setVisibility(View.GONE);

			saveBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_save_off));	//swap resources
			Log.i("profile", "bool2");
		}
		else
		{
			nameEdit.setTextColor(getResources().getColor(R.color.disable_gray));
			emailEdit.setTextColor(getResources().getColor(R.color.disable_gray));
			mobileEdit.setTextColor(getResources().getColor(R.color.disable_gray));
			icEdit.setTextColor(getResources().getColor(R.color.disable_gray));

			tncLayout.setVisibility(View.GONE);
		}

		// A logged-in user's email stays locked even in edit mode. This block must run after the
		// enabling above so that it overrides it.
		if (Status.equalsIgnoreCase(TAG_SUCCESS) && bool == true)	//user login
		{
			emailEdit.setEnabled(false);
			emailEdit.setTextColor(getResources().getColor(R.color.disable_gray));
		}

	}

	/**
	 * Any empty loaded value opens the form in edit mode so the user can complete it. A complete
	 * profile keeps the fields' current enabled state, ticks the terms box, and shows next only
	 * when there is a follow-on screen.
	 */
	public void setupBehaviour()
	{
		//Show or hide data in edit text
		if (name.equals("") || email.equals("") || mobile.equals("") || icPassportGet.equals(""))
		{
			setEditEnabled(true);
			Log.i("setEditEnabled", "1");
			Log.i("setEditEnabledNAme", name);
			Log.i("setEditEnabledEmail", email);
			Log.i("setEditEnabledMobile", mobile);
			Log.i("setEditEnabledPassport", icPassportGet);
			Log.i("setEditEnabledTEst", "1" + "End");
		}
		else
		{
			tncCheck.setChecked(true);

			if (passedFrom != 1) //no next screen, so no next button
			{
				nextBtn.setVisibility(View.VISIBLE);
				Log.i("profile", "setup");
			}
		}
	}

	/**
	 * Fills the form from the local booking file. Missing keys read as empty strings, which
	 * setupBehaviour then treats as an incomplete profile.
	 */
	public void displayOfflineData()
	{
		//show local data

		name = settings.getString("gscname", "");
		email = settings.getString("gscemail", "");
		mobile = settings.getString("gscmobile", "");
		icPassportGet = settings.getString("gscic", "");

		nameEdit.setText(name);
		emailEdit.setText(email);
		mobileEdit.setText(mobile);
		icEdit.setText(icPassportGet);

		setupBehaviour();
		Log.i("setEditEnabled", "displayOffline");
	}

	/**
	 * Posts the stored email and password to the profile endpoint using a new Volley queue created
	 * for this call. Volley delivers the callbacks on the main thread, so they update views
	 * directly.
	 */
	public void getProfileInfo()
	{
		RequestQueue mQueue = Volley.newRequestQueue(this);
		pDialog.show();
		String get_personal_info = FinalVar.URI_GET_PROFILE;
		HashMap<String, String> credentials = new HashMap<String, String>();	//sent in the POST body, not in the URL
		credentials.put("email", EmailAddress);
		credentials.put("password", PasswordNum);

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, get_personal_info, credentials, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					if (pDialog != null && pDialog.isShowing())
					{
						pDialog.dismiss();
					}

					// Any status other than Successful, any missing key (org.json getString throws
					// JSONException), and any network error all end in displayOfflineData.
					if (response.getString("Status").equalsIgnoreCase("Successful"))
					{
						name = response.getString("FullName");
						ic = response.getString("NRIC");

						email = response.getString("Email");
						mobile = response.getString("MobileNo");
						dob = response.getString("DOB");
						gender = response.getString("Gender");
						maritalStatus = response.getString("MaritalStatus");
						nationality = response.getString("Nationality");
						country = response.getString("Country");
						address = response.getString("Address");
						state = response.getString("State");
						postcode = response.getString("Postcode");
						occupation = response.getString("Occupation");
						mailer = response.getString("Mailer");
						passport = response.getString("Passport");

						Log.i("gscICPass", passport);
						Log.i("gscICPass2", ic);
						// NRIC takes priority over passport. For example, an empty NRIC with
						// Passport "A123" puts A123 into the IC field and into icNo.
						if (ic.equalsIgnoreCase(""))
						{
							icPassportGet = passport;
						}
						else
						{
							icPassportGet = ic;
						}

						nameEdit.setText(name);
						icEdit.setText(icPassportGet);
						emailEdit.setText(email);
						mobileEdit.setText(mobile);

						//Save data
						SharedPreferences.Editor myEditor = Mysettings.edit();
						myEditor.putString("fullName", name);
						myEditor.putString("icNo", icPassportGet);
						myEditor.putString("emailGet", email);
						myEditor.putString("contactNo", mobile);
						myEditor.putString("dob", dob);
						myEditor.putString("gender", gender);
						myEditor.putString("maritalStatus", maritalStatus);
						myEditor.putString("nationality", nationality);
						myEditor.putString("country", country);
						myEditor.putString("address", address);
						myEditor.putString("state", state);
						myEditor.putString("postcode", postcode);
						myEditor.putString("occupation", occupation);
						myEditor.putString("mailer", mailer);
						myEditor.putString("passport", response.getString("Passport"));
						myEditor.commit();

						// This runs only after the fields and cached values are set, because
						// setupBehaviour reads the just-assigned name, email, mobile and
						// icPassportGet.
						setupBehaviour();
						Log.i("setEditEnabled", "getProfileInfo");
						loadingDialog.dismiss();

					}
					else
					{
						loadingDialog.dismiss();
						displayOfflineData();
						Log.i("setEditEnabled", "display2");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					loadingDialog.dismiss();
					displayOfflineData();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{

				if (pDialog != null && pDialog.isShowing())
				{
					pDialog.dismiss();
				}
				loadingDialog.dismiss();
				displayOfflineData();

				Log.i("Get Profile", String.valueOf(error.getMessage()));
			}
		});

		mQueue.add(request);

	}

	String	fullName;
	String	nrIC;
	String	emailWS;
	String	phone;
	String	dateString;
	String	password_update;
	String	name_update;
	String	ic_update;
	String	passport_update_get;
	String	ic_update_get;
	String	mobile_update;
	String	email_update;

	/**
	 * Resolved once from FinalVar when the class loads and shared by all instances.
	 */
	private static String	url_update_profile	= FinalVar.URI_UPDATE_PROFILE;

	/**
	 * Builds the full profile from the four edited fields plus values cached by getProfileInfo,
	 * converts text values into the codes the request carries, and posts it. Success saves and
	 * navigates; any failure re-enables editing so the user can retry.
	 */
	public void updateProfile()
	{
		long date = System.currentTimeMillis();

		// Today's date in MM/dd/yyyy is the default DOB. A cached DOB that differs is parsed as
		// dd/MM/yyyy and written out as MM/dd/yyyy; for example, 25/12/1990 becomes 12/25/1990. If
		// parsing fails, the cached string is sent unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String dateString = sdf.format(date);
		Log.i("dateOfBirth", dateString);

		email = emailEdit.getText().toString();
		name_update = nameEdit.getText().toString();
		ic_update = icEdit.getText().toString();
		mobile_update = mobileEdit.getText().toString();

		gender = Mysettings.getString("gender", "M");

		dob = Mysettings.getString("dob", dateString);
		if (!dob.equals(dateString))
		{
			sdf = new SimpleDateFormat("dd/MM/yyyy");
			try
			{
				Date tempDob = sdf.parse(dob);
				sdf = new SimpleDateFormat("MM/dd/yyyy");
				dob = sdf.format(tempDob);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		address = Mysettings.getString("address", "address");

		postcode = Mysettings.getString("postcode", "00000");

		maritalStatus = Mysettings.getString("maritalStatus", "");

		// Only Married, in any letter case, maps to "2"; every other value, including empty, maps
		// to "1".
		if (maritalStatus.equalsIgnoreCase("Married"))
		{
			maritalStatus = "2";
		}
		else
		{
			maritalStatus = "1";
		}

		mailer = Mysettings.getString("mailer", "");

		Log.i("mailer", mailer);

		// "True" in any case maps to "1"; anything else, including a missing value, maps to "0".
		if (mailer.equalsIgnoreCase("True"))
		{
			mailer = "1";
		}
		else
		{
			mailer = "0";
		}

		Log.i("mailer integer", mailer);

		// Names are converted to 1-based positions in the resource arrays. For example, the third
		// entry of nationArray becomes "3". A name not found gives indexOf -1, so "0" is sent, and
		// the default "0" is passed through unchanged. The same rule applies to country, state and
		// occupation below.
		String[] nationArray = getResources().getStringArray(R.array.nationArray);
		ArrayList<String> nationArrayList = new ArrayList<String>(Arrays.asList(nationArray));

		nationality = Mysettings.getString("nationality", "0");

		if (!nationality.equalsIgnoreCase("0"))
		{
			nationality = nationArrayList.indexOf(nationality) + 1 + "";
		}

		country = Mysettings.getString("country", "0");

		if (!country.equalsIgnoreCase("0"))
		{
			ArrayList<String> countryArrayList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.countryArray)));
			country = countryArrayList.indexOf(country) + 1 + "";
		}

		state = Mysettings.getString("state", "0");

		if (!state.equalsIgnoreCase("0"))
		{
			String[] stateArray = getResources().getStringArray(R.array.stateArray);
			ArrayList<String> stateArrayList = new ArrayList<String>(Arrays.asList(stateArray));
			state = stateArrayList.indexOf(state) + 1 + "";
		}

		occupation = Mysettings.getString("occupation", "0");

		if (!occupation.equalsIgnoreCase("0"))
		{
			String[] occupationArray = getResources().getStringArray(R.array.occupationArray);
			ArrayList<String> occupationArrayList = new ArrayList<String>(Arrays.asList(occupationArray));
			occupation = occupationArrayList.indexOf(occupation) + 1 + "";
		}

		// The length decides which field carries the value: 12 or more characters go to NRIC,
		// anything shorter goes to Passport, and the other field is sent empty. For example, an
		// 8-character entry is sent as Passport.
		if (ic_update.length() < 12)
		{
			passport_update_get = ic_update;
			ic_update_get = "";
		}
		else
		{
			ic_update_get = ic_update;
			passport_update_get = "";
		}

		// Parsing and rebuilding adds no path or query parts, so the request goes to the
		// configured update URL as it is.
		String updated_profile_info = Uri.parse(url_update_profile).buildUpon().build().toString();

		Log.i("update_profile_info", updated_profile_info);

		HashMap<String, String> obj = new HashMap();	//object created to  be converted into a json obj

		//parameter which will be pass to volley request method POST
		obj.put("Email", email);
		obj.put("FullName", name_update);
		obj.put("MobileNo", mobile_update);
		obj.put("NRIC", ic_update_get);
		obj.put("Passport", passport_update_get);
		// MobileNo and ContactNo both carry the edited mobile number.
		obj.put("ContactNo", mobile_update);
		obj.put("DOB", dob);
		obj.put("Gender", gender);
		obj.put("MaritalStatus", maritalStatus);
		obj.put("Nationality", nationality);
		obj.put("Country", country);
		obj.put("Address", address);
		obj.put("State", state);
		obj.put("Postcode", postcode);
		obj.put("Occupation", occupation);
		obj.put("Mailer", mailer);

		pDialog.show();

		RequestQueue mQueue = Volley.newRequestQueue(this);
		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, updated_profile_info, obj, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					if (pDialog != null && pDialog.isShowing())	//dismiss the loading dialog
					{
						pDialog.dismiss();
					}

					// getString throws when Status is absent, which sends control to the catch
					// below as a failed update.
					String result = response.getString("Status");

					Log.i("update_profile_info", response.toString());

					if (result.equalsIgnoreCase("Successful"))
					{
						// The IC field shows the raw entry, whichever of NRIC or Passport it was
						// sent as.
						nameEdit.setText(name_update);
						icEdit.setText(ic_update);
						emailEdit.setText(email);
						mobileEdit.setText(mobile_update);

						// Only the four edited values are written back; the other cached profile
						// fields in Mysettings keep their earlier values for the next update.
						SharedPreferences.Editor myEditor = Mysettings.edit();
						myEditor.putString("fullName", name_update);
						myEditor.putString("icNo", ic_update);
						myEditor.putString("emailGet", email);
						myEditor.putString("contactNo", mobile_update);
						myEditor.commit();

						Log.i("Successful", "Update Success");

						if (passedFrom == 1)	//no next screen, stay here
						{
							saveBtn.setVisibility(View.GONE);
							nextBtn.setVisibility(View.GONE);
							Log.i("profile", "from 1");
							Toast.makeText(getApplicationContext(), "Save Successfully", Toast.LENGTH_SHORT).show();
						}
						else if (passedFrom == 2)	//go to ticket selection activity
						{
							Log.i("profile", "from 2");
							Intent intent = new Intent(BookingPersonalDetailActivity.this, TicketSelectionActivity.class);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
							finish();
						}
						else if (passedFrom == 3)	//go to seat selection activity
						{
							Intent intent = new Intent(BookingPersonalDetailActivity.this, SeatSelectionActivity.class);
							intent.putExtra("bundle", bundle);
							startActivity(intent);
							finish();
						}
					}
					else
					{
						// The server's Message is shown when present, otherwise a generic text.
						// Editing is re-enabled because the save handler locked the form before
						// posting.
						String errorMsg = "Update Fail";

						if (response.has("Message"))
						{
							errorMsg = response.getString("Message");
						}

						Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
						Log.i("Failed", errorMsg);
						
						setEditEnabled(true);
						Log.i("setEditEnabled", "2");
					}
				}
				catch (Exception e)
				{
					// Any parse error in a response is reported as a failed update, and editing is
					// reopened just as for a rejected status.
					Toast.makeText(getApplicationContext(), "Update Fail", Toast.LENGTH_SHORT).show();
					Log.i("Failed", "Updated Fail");
					e.printStackTrace();

					setEditEnabled(true);
					Log.i("setEditEnabled", "3");
				}

			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// On a network error no local preference is rolled back; the local booking file
				// written by the save handler keeps the new values while the form reopens for
				// another try.
				if (pDialog != null && pDialog.isShowing())	//dismiss the loading dialog
				{
					pDialog.dismiss();
				}

				Toast.makeText(getApplicationContext(), "Update Fail", Toast.LENGTH_SHORT).show();

				setEditEnabled(true);
				Log.i("setEditEnabled", "4");
				
				Log.i("ErrorResponse", error.toString());
			}
		});

		mQueue.add(request);
	}

	//Inflate the xml layout to dialog and use the dialog to alert user
	public void editDialog()
	{
		View promptsView = LayoutInflater.from(context).inflate(R.layout.update_success_dialog, null);

		final AlertDialog edit = new AlertDialog.Builder(context).create();
		edit.setView(promptsView);

		promptsView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edit.dismiss();
			}
		});
		// show it
		edit.show();
	}
}
