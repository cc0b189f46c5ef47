/*
 * Login screen for the booking flow: it validates the email and password fields, posts them to the
 * login endpoint with Volley and, for a verified account, saves the returned profile in the
 * "MyPrefs" preferences and forwards to BookingPersonalDetailActivity. Any "bundle" extra this
 * screen was started with is passed on both after login and after the skip dialog, so the booking
 * context survives. The response fields are held in instance fields and read by the callbacks that
 * run after the request. If no network is found at creation, only a retry/cancel dialog is set up
 * and none of the click handlers are attached.
 */
package com.teldavel.yk.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonPostRequest;
import com.android.volley.toolbox.Volley;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.MessageCount;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import org.json.JSONObject;

import java.util.HashMap;

public class LoginBookingActivity extends BaseActivity {

	SlidingMenuDrawer slidingmenu;
	LinearLayout benefitDialogLayout;
	private CheckBox rememberMeCheck;
	Button loginButton;
	Button createAccButton;
	Button skipButton;
	EditText emailAddress;
	EditText passwordNo;
	TextView forgotPasswordTV;
	final Context context = this;
	String email;
	String password;
	private ProgressDialog dialog,loadingDialog;
	SharedPreferences settings;
	public static final String MYPERFERENCES = "MyPrefs" ;
	String status;
	String userId;
	String fullName;
	String emailGet;
	String contactNo;
	String verifyStatus;
	String message;
	/**
	 * Counts failed login attempts for this activity instance only; it starts at 0 each time the
	 * screen is created and is read back into count by the failure paths.
	 */
	int loginCount;
	String isApproved;
	int count;

    /**
     * The back key first closes the sliding menu if it is open, and only finishes the activity
     * when the menu is already closed. Repeated key events from holding the key are passed to the
     * superclass, so one press cannot both close the menu and leave the screen.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
    		if(slidingmenu.isMenuShowing()) slidingmenu.showContent();
    		else finish();        	
	    } else {
	        flag = super.onKeyDown(keyCode, event);
	    }
    	return flag;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window picks it up, and the title feature
		// is requested before setContentView, which the platform requires.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login_booking);
		slidingmenu = new SlidingMenuDrawer(this, 1);
		slidingmenu.init();				

		//set up loading dialog
		setupUI(findViewById(R.id.mainPersonalContentLayout));
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");

		emailAddress = (EditText) findViewById(R.id.emailET);
		passwordNo = (EditText) findViewById(R.id.passwordET);
		loginButton = (Button) findViewById(R.id.loginbtn);
		createAccButton = (Button) findViewById(R.id.createAccBtn);
		skipButton = (Button) findViewById(R.id.skipBtn);
		benefitDialogLayout = (LinearLayout) findViewById(R.id.benefitLayout);
		rememberMeCheck = (CheckBox) findViewById(R.id.rememberMeCheck);

		//store current field values in sharedpreference
		settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		// At this point the fields hold whatever the layout gives them and status has not yet been
		// assigned in this instance, so this overwrites the stored credentials and status with
		// those values.
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString("emailAddress", emailAddress.getText().toString());
		settingsEditor.putString("passwordNum", passwordNo.getText().toString());
		settingsEditor.putString("status",status);
		settingsEditor.commit();
		// The network check runs once, here; with no active network, none of the listeners below
		// are attached and the buttons do nothing.
		if(!isNetworkAvailable()) {
			whenNetworkError();
		} else {	
			//Forget password click event
			forgotPasswordTV = (TextView) findViewById(R.id.forgetPassword);
			forgotPasswordTV.setMovementMethod(LinkMovementMethod.getInstance());
			forgotPasswordTV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(LoginBookingActivity.this, ForgotPasswordActivity.class);
					startActivity(i);
				}
			});
			// The remember-me choice is written as "Y" or "N" before validation, so it is saved
			// even when the fields are then rejected.
			loginButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					//rememberme check button
					if(rememberMeCheck.isChecked())
					{
						settings = getSharedPreferences(MYPERFERENCES,Context.MODE_PRIVATE);
						SharedPreferences.Editor settingsEditor = settings.edit();	
						settingsEditor.putString("rememberMe", "Y");                              
						settingsEditor.commit();
						Log.i("rememberMe","checked");
					}
					else
					{
						settings = getSharedPreferences(MYPERFERENCES,Context.MODE_PRIVATE);
						SharedPreferences.Editor settingsEditor = settings.edit();
						settingsEditor.putString("rememberMe", "N");
						settingsEditor.commit();	
						Log.i("rememberMe","no check");
						Log.i("remember booking","login booking");
					}

					checkFieldsForEmptyValues();		
				}
			});
			//create account button click event
			createAccButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent b = new Intent(LoginBookingActivity.this, RegisterFormActivity.class);
					startActivity(b);
				}
			});
			//skip button click event
			skipButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// showSkipDialog receives the action to run on confirmation, which opens the
					// personal detail screen with the forwarded bundle and closes this one.
					showSkipDialog(new OnClickListener() {


						@Override
						public void onClick(View v) {
							Intent i = new Intent(LoginBookingActivity.this, BookingPersonalDetailActivity.class);
							if(getIntent().hasExtra("bundle")) i.putExtra("bundle", getIntent().getBundleExtra("bundle"));
							startActivity(i);
							finish();
						}
					});
				}
			});

			benefitDialogLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					benefitDialog();					
				}
			});
			
			// Long-click is disabled and double taps are routed through the detector below, whose
			// onDoubleTap returns true so that touch event is consumed by the listener instead of
			// reaching the text field.
			emailAddress.setLongClickable(false);
			passwordNo.setLongClickable(false);
			final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			    public boolean onDoubleTap(MotionEvent e) {
			        return true;
			    }
			});
			emailAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              // Returns the detector's result, so only events the detector reports as handled,
              // such as the double tap, are withheld from the field; ordinary taps still reach it.
              return gestureDetector.onTouchEvent(motionEvent);
            }
          });
			 passwordNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
              return gestureDetector.onTouchEvent(motionEvent);
            }
          });
		}	

	}

	/**
	 * Hides the soft keyboard for the window that currently has focus; with no focused view there
	 * is no window token and nothing is done.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
	    if (activity.getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * Walks the view tree depth-first from the given root. Each view that is not an EditText,
	 * containers included, gets a touch listener that hides the keyboard; that listener replaces
	 * any touch listener already set on the view.
	 */
	@SuppressLint("ClickableViewAccessibility") public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	    view.setOnTouchListener(new OnTouchListener() {

	        public boolean onTouch(View v, MotionEvent event) {
	        	hideSoftKeyboard(LoginBookingActivity.this);
	            // Returning false leaves the touch unconsumed, so buttons and other views still
	            // handle it after the keyboard is hidden.
	            return false;
	        }

	    });
	    }
	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	    	for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	    	View innerView = ((ViewGroup) view).getChildAt(i);
	    	setupUI(innerView);
	    	}
	    }
	   }

	/**
	 * Checks run in order and stop at the first failure, so an empty email takes precedence over
	 * an invalid one. The emptiness checks use the raw text, while the format check uses trimmed
	 * text.
	 */
	private void checkFieldsForEmptyValues(){
		String emailText = emailAddress.getText().toString();
		String passwordText = passwordNo.getText().toString();
		String email = emailAddress.getText().toString().trim();
		String emailPattern = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";
		if(emailText.length()==0 && passwordText.length()==0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your email address and password.", Toast.LENGTH_SHORT).show();

		}
		else if(emailText.length()==0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your email address.", Toast.LENGTH_SHORT).show();
		} 
		else if(passwordText.length()==0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your password.", Toast.LENGTH_SHORT).show();
		}
		else if(!email.matches(emailPattern))
		{
			Toast.makeText(getApplicationContext(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// The request is asynchronous and its callbacks run later on the main thread, so
			// showing the dialog after queuing it is still in time for the callbacks to dismiss
			// it.
			getLoginStatus();
			loadingDialog.show();
		}
	}



	public void getLoginStatus() {
		// A new request queue is created on each login attempt.
		RequestQueue mQueue = Volley.newRequestQueue(this);

		// The raw, untrimmed field text is sent, not the trimmed value used by the format check.
		email = emailAddress.getText().toString();
		password = passwordNo.getText().toString();

		//Queries for login, with the credentials in the POST body
		final String get_login_url = FinalVar.URI_LOGIN;
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("email", email);
		loginParams.put("password", password);


		JsonPostRequest request = new JsonPostRequest(Request.Method.POST, get_login_url, loginParams, 
				new Listener<JSONObject>() {

			public void onResponse(JSONObject response) {
				try {

					//get status (Successful or error)
					status = response.getString("Status");
					Log.i("status", status);
					// successful then
					if(status.equalsIgnoreCase("Successful"))
					{
						//get other details
						message = response.getString("Message");
						// getString throws if any of these keys is missing, which sends a
						// "Successful" response down the catch path and counts it as a failed
						// attempt.
						userId = response.getString("UserID");
						fullName = response.getString("FullName");
						emailGet = response.getString("Email");
						contactNo = response.getString("ContactNo1");
						verifyStatus = response.getString("VerifyStatus");

						// Only an account whose VerifyStatus is "True", in any letter case, is
						// logged in; an unverified account keeps the user on this screen with a
						// toast.
						if(verifyStatus.equalsIgnoreCase("True")){
							// Store all details to sharedpreference
							settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
							SharedPreferences.Editor settingsEditor = settings.edit();
							settingsEditor.putString("emailAddress", emailAddress.getText().toString());
							settingsEditor.putString("passwordNum", passwordNo.getText().toString());
							settingsEditor.putString("status",status);
							settingsEditor.putString("userID",userId);
							settingsEditor.putString("fullName",fullName);
							settingsEditor.putString("emailGet",emailGet);
							settingsEditor.putString("contactNo",contactNo);
							settingsEditor.commit();
							// The email field is replaced with the address the server returned
							// before this screen finishes.
							emailAddress.setText(emailGet);

							//Start message count service
							Intent s = new Intent(LoginBookingActivity.this, MessageCount.class);
							startService(s);					

							// forward to personal detail activity
							Intent b = new Intent(LoginBookingActivity.this, BookingPersonalDetailActivity.class);
							// The booking bundle is forwarded so the next screen continues the
							// same booking.
							if(getIntent().hasExtra("bundle")) b.putExtra("bundle", getIntent().getBundleExtra("bundle"));
							startActivity(b);
							loadingDialog.dismiss();
							finish();
						}
						else{
							Toast.makeText(getApplicationContext(), "Oops! Account is not verified.", Toast.LENGTH_SHORT).show();
							loadingDialog.dismiss();

						}
					}
					// login error
					else
					{
						loadingDialog.dismiss();
						message = response.getString("Message");
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();	

					}

				} catch (Exception e) {
					e.printStackTrace();

					//count itself for loginout error
					count = loginCount++;
					Log.i("count", String.valueOf(count));

					//input on shared pref for login error count
					settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();
					settingsEditor.putInt("loginCount", count);
					Log.i("loginCount1", String.valueOf(loginCount));							

					// At this threshold the user is pointed to the skip button instead of
					// retrying; the generic error toast below is still shown either way.
					if(count >= 3)

					{
						Log.i("login", "in" );								
						final AlertDialog alertDialog = new AlertDialog.Builder(LoginBookingActivity.this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Please click skip button to proceed.");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});                  
						alertDialog.show();
					}
					Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
					loadingDialog.dismiss();
				}

			}

		}, new ErrorListener() 
		{

			public void onErrorResponse(VolleyError error) {
				//count itself for loginout error
				count = loginCount++;
				Log.i("count", String.valueOf(count));

				//input on shared pref for login error count
				settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putInt("loginCount", count);
				Log.i("loginCount1", String.valueOf(loginCount));



				if(count >= 3)

				{
					Log.i("login", "in" );								
					final AlertDialog alertDialog = new AlertDialog.Builder(LoginBookingActivity.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage("Please click skip button to proceed.");
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
						}
					});                  
					alertDialog.show();
				}
				Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();

			}

		});		


		// With one retry and a backoff multiplier of 1, Volley doubles the timeout for the retry:
		// 30 s for the first try, 60 s for the second, so the error listener can fire after about
		// 90 s.
		int socketTimeout = 30000;//30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
		request.setRetryPolicy(policy);

		mQueue.add(request);

	}


	/**
	 * Only checks that an active network exists; it does not check whether that network is
	 * actually connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	// when connection error
	private void whenNetworkError()
	{
		// A progress dialog still in the dialog field is closed before the error dialog is shown.
		if(dialog != null)
			dialog.dismiss();  
		final AlertDialog alertDialog = new AlertDialog.Builder(LoginBookingActivity.this).create();
		alertDialog.setTitle("");
		alertDialog.setMessage("Network connection error");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"RETRY", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Retry restarts this activity with the same intent, extras included, so the
				// network check in onCreate runs again.
				startActivity(getIntent());
				finish();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Cancel leaves the login flow for the history screen instead of the previous
				// screen.
				Intent i=new Intent(LoginBookingActivity.this, HistoryActivity.class);
				startActivity(i);
				finish();
			}
		});
		alertDialog.show();

	}

	public void benefitDialog(){
		String content = "<p>1. A chance to get movie passes or vouchers to any movie related events at Starlight cinemas.</p>" +
				"<p>2. Plenty of fun and amusing contests that will definitely keep you coming back for more.</p>" +
				"<p>3.Win exclusive limited edition movie premiums.</p>" +
				"<p>4.FREE movie treat on your birthday. To print birthday coupon, <a href=\"http://www.cinema.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
				"<p>5. Enjoy 20% discount on food and beverage off for your birthdays. To print discount coupon, <a href=\"http://www.cinema.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
				"<p>6. Load up on FREE complimentary movie passes.</p>" +
				"<p>7. Updates on the newest and hottest movie news.</p>";

		View benefitDialog = LayoutInflater.from(context).inflate(R.layout.benefit_layout, null);
		TextView becomeMember = (TextView)benefitDialog.findViewById(R.id.sentence2);
		// The link movement method makes the anchors in the HTML clickable; without it the links
		// would render but not respond.
		becomeMember.setMovementMethod(LinkMovementMethod.getInstance());
		becomeMember.setText(Html.fromHtml(content));
		Log.i("Test",content);
		// The dialog uses the inflated custom layout, so its own OK view, not a dialog button, is
		// what closes it.
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setView(benefitDialog);
		View okBtn = benefitDialog.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled without doing anything; every other item goes
		// to the superclass.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
