/*
 * Runs the sign-in screen: it checks the typed email and password, posts them with Volley to
 * FinalVar.URI_LOGIN, and on a successful, verified reply stores the profile fields in the
 * "MyPrefs" preferences before starting the MessageCount service and opening PromotionActivity.
 * onCreate wires the layout, sliding menu and text-field touch handling, then attaches the button
 * listeners only if a network is reported. Control for a login runs from the login button to
 * checkFieldsForEmptyValues, then getLoginStatus, then one of the two Volley callbacks. Failed or
 * erroring attempts share the loginCount counter, and from the third one on a dialog points the
 * user to the skip button.
 */
package com.teldavel.yk.activities;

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
import android.os.Handler;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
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
import com.android.volley.Response;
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

public class LoginActivity extends BaseActivity {
	Button loginButton, createAccButton, skipButton;
	EditText emailAddress, passwordNo;
	
	/**
	 * Points at this activity; benefitDialog uses it both to inflate its view and to build its
	 * AlertDialog.
	 */
	final Context context = this;
	/**
	 * Name of the private preferences file; every read and write in this class goes through this
	 * name.
	 */
	public static final String MYPERFERENCES = "MyPrefs";
	SharedPreferences settings;
	String EmailAddress;
	
	/**
	 * Filled from the login reply in getLoginStatus; until a reply arrives these hold null, which
	 * matters for the writes made in onCreate.
	 */
	String status, message, userId, fullName, emailGet, contactNo, verifyStatus, email, password;

	private CheckBox rememberMeCheck;
	private ProgressDialog dialog;
	private ProgressDialog loadingDialog;
	LinearLayout benefitDialogLayout;

	String isApproved;

	TextView forgotPasswordTV, orTV;

	/**
	 * loginCount counts failed or erroring attempts for this activity instance only; count is set
	 * to its value after each increment. It starts again at zero when the activity is recreated
	 * and is never reset on success.
	 */
	int count, loginCount;

	SlidingMenuDrawer slidingmenu;

	/**
	 * Set by the first touch on either text field and cleared one second later by startTimer, so
	 * touches inside that window can be told apart.
	 */
	boolean isViewClicked = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true in the back-key branch, so the event is reported as handled and the default
		// back handling never runs for this screen.
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (slidingmenu.isMenuShowing()) {
				slidingmenu.showContent();
			} else {
				// ask whether to exit or not
				AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);         
		        myAlertDialog.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
		        final AlertDialog alertDialog = myAlertDialog.create();  
		        alertDialog.setTitle("Exit");
		        alertDialog.setMessage("Are you sure?");    
		        
		        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Goes back to SplashActivity with CLEAR_TOP and an "exit" extra rather
		            	// than finishing here; SplashActivity is left to act on that extra.
		            	Intent i = new Intent(LoginActivity.this, SplashActivity.class);
		        		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        		i.putExtra("exit", true);
		        		startActivity(i);   
		            }           
		        });  
		        
		        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		                
		            }  
		        });  
		        alertDialog.show(); 
			}

		} else {
			 bRet = super.onKeyDown(keyCode, event);
		}
	    return bRet;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window is created, and
		// requestWindowFeature must run before setContentView.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		slidingmenu = new SlidingMenuDrawer(this, 9);
		slidingmenu.init();
		// Attaches keyboard-hiding touch listeners across the whole tree; EditText views are
		// skipped, so the field listeners set below are not overwritten.
		setupUI(findViewById(R.id.mainPersonalContentLayout));

		loadingDialog = new ProgressDialog(LoginActivity.this);
		loadingDialog.setCancelable(true);
		loadingDialog.setMessage("Loading...");

		settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();

		emailAddress = (EditText) findViewById(R.id.emailET);
		passwordNo = (EditText) findViewById(R.id.passwordET);
		loginButton = (Button) findViewById(R.id.loginbtn);

		createAccButton = (Button) findViewById(R.id.createAccBtn);
		skipButton = (Button) findViewById(R.id.skipBtn);
		orTV = (TextView) findViewById(R.id.or);
		benefitDialogLayout = (LinearLayout) findViewById(R.id.benefitLayout);
	
		rememberMeCheck = (CheckBox) findViewById(R.id.rememberMeCheck);
				
		// This commit has no pending edits, because it runs before any put call.
		settingsEditor.commit();

		// Get the value of saved registered email address while login activity loaded
		EmailAddress = settings.getString("emailAddress", "");
		emailAddress.setText(EmailAddress);
		
		// Because status, userId, fullName, emailGet and contactNo are still null here, putString
		// with null removes those five keys, and passwordNum is reset to the empty password
		// field's text. The saved email is written back unchanged.
		settingsEditor.putString("emailAddress", emailAddress.getText().toString());
		settingsEditor.putString("passwordNum", passwordNo.getText().toString());
		settingsEditor.putString("status", status);
		settingsEditor.putString("userID", userId);
		settingsEditor.putString("fullName", fullName);
		settingsEditor.putString("emailGet", emailGet);
		settingsEditor.putString("contactNo", contactNo);
		settingsEditor.commit();
		

		// With long-click disabled, a long press on either field does not bring up the text
		// selection and paste actions.
		emailAddress.setLongClickable(false);
	 	passwordNo.setLongClickable(false);
	 	
	 	// Each ACTION_DOWN reaches onDown; returning true from the detector makes the touch
	 	// listener consume the event before the EditText sees it.
	 	GestureDetector gestureDetector = new GestureDetector(LoginActivity.this, new GestureDetector.SimpleOnGestureListener(){

		        @Override
		        public boolean onDown(MotionEvent e) {
		            // Example: a tap at 0 s goes through to the field and starts the timer, a tap
		            // at 0.4 s is consumed, and a tap at 1.2 s goes through again because the flag
		            // was cleared at 1.0 s.
		            if(!isViewClicked)
		            {
		                isViewClicked = true;
		                startTimer();
		                return super.onDown(e);
		            }
		            else
		            {
		                return true;
		            }

		        }
		        
		        private void startTimer() {
		            // The Handler is bound to the main looper of the thread handling touches, so
		            // the reset runs on the UI thread with no extra locking.
		            Handler handler = new Handler();

		            handler.postDelayed(new Runnable()
		            {
		                public void run() 
		                {
		                    isViewClicked = false;
		                }
		            }, 1000);
		        }

		    });
	 	emailAddress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	 	
	 	passwordNo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Without a reported network only the error dialog is shown; the forgot-password, login,
		// create-account, skip and benefit listeners are never attached, so those views do nothing
		// until the activity is restarted.
		if(!isNetworkAvailable())
		{
			whenNetworkError();
		}
		else{
			
		// Forget password textview Onclick & links to a new form of Forgot Password Activity
		forgotPasswordTV = (TextView) findViewById(R.id.forgetPassword);
		// LinkMovementMethod lets any link inside this text respond to taps, alongside the plain
		// click listener below.
		forgotPasswordTV.setMovementMethod(LinkMovementMethod.getInstance());
		forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
					startActivity(i);
			}
		});
		
		// Login button
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rememberMe flag is written as "Y" or "N" on every tap, before validation, so
				// it is recorded even when the input is then rejected.
				if (rememberMeCheck.isChecked()) {
					settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();

					settingsEditor.putString("rememberMe", "Y");					
					settingsEditor.commit();

					Log.i("remember", "checked");
				} else  {					
					settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
					SharedPreferences.Editor settingsEditor = settings.edit();

					settingsEditor.putString("rememberMe", "N");					
					settingsEditor.commit();
					Log.i("remember", "no check");
				}
					
					checkFieldsForEmptyValues();
					
			}
			});
	
		createAccButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent b = new Intent(LoginActivity.this,
						RegisterFormActivity.class);
				
				startActivity(b);
				
			}
		});

		
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The callback given to showSkipDialog is what opens PromotionActivity without
				// signing in.
				showSkipDialog(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent b = new Intent(LoginActivity.this,
								PromotionActivity.class);
						
						startActivity(b);

						
					}

				});
			}
		});
		
			benefitDialogLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					benefitDialog();
				}
			});
		}
	}

	// login function
	private void checkFieldsForEmptyValues() {
		// Get all edittext texts
		String emaiAdd;
		// The emptiness checks below use this untrimmed text, while the pattern test uses the
		// trimmed copy; a field holding only spaces therefore passes the empty checks and is
		// reported as invalid.
		emaiAdd = emailAddress.getText().toString();
		
		String password = passwordNo.getText().toString();
		String email = emailAddress.getText().toString().trim();
		//check if any of the fields are vaccant
		
		//regex for email 
		  String emailPattern = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";

		
		if(emaiAdd.length() ==0 && password.length()==0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your email address and password.", Toast.LENGTH_SHORT).show();
		}
		
		else if(emaiAdd.length() == 0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your email address.", Toast.LENGTH_SHORT).show();
			
		}
		else if (password.length() == 0)
		{
			Toast.makeText(getApplicationContext(), "Please enter your password.", Toast.LENGTH_SHORT).show();
		}
		else if(!email.matches(emailPattern))
		{
			Toast.makeText(getApplicationContext(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The request is only queued here; its callbacks run later on the main thread, so the
			// dialog is always shown before either callback can dismiss it.
			getLoginStatus();
			loadingDialog.show();
		}
	}

	
	
	//final login function
	public void getLoginStatus() {
	
		// A new RequestQueue is created on every call rather than shared between attempts.
		final RequestQueue mQueue = Volley.newRequestQueue(LoginActivity.this);

		// The untrimmed field texts are sent, not the trimmed email that passed the pattern test.
		email = emailAddress.getText().toString();
		password = passwordNo.getText().toString();

		String get_login_url = FinalVar.URI_LOGIN;

		// the credentials go in the POST body, not in the URL
		HashMap<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("email", email);
		loginParams.put("password", password);
		
		Log.i("Testing", get_login_url);
		JsonPostRequest request = new JsonPostRequest(
				Request.Method.POST, get_login_url, loginParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("Mcd", response.toString());
							// getString throws JSONException when a key is missing, which sends
							// control to the catch block below and counts the attempt as a
							// failure.
							status = response.getString("Status");
							Log.i("McdStatus", status);

							// Only a "Status" equal to "Successful", ignoring case, leads on to
							// the profile fields; any other value is treated as a rejected login.
							if (status.equalsIgnoreCase("Successful")) {
								
								message = response.getString("Message");
								userId = response.getString("UserID");
								fullName = response.getString("FullName");
								emailGet = response.getString("Email");
								contactNo = response.getString("ContactNo1");
								verifyStatus = response.getString("VerifyStatus");

								// An account whose VerifyStatus is not "True" (any case) gets a
								// toast and nothing is stored, even though the server reported
								// success.
								if (verifyStatus.equalsIgnoreCase("True")) {
									settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
									SharedPreferences.Editor settingsEditor = settings.edit();

									//Entered email address into emailAddress sharedpreferences
									settingsEditor.putString("emailAddress", emailAddress.getText().toString());
									settingsEditor.putString("passwordNum", passwordNo.getText().toString());
									settingsEditor.putString("status", status);
									settingsEditor.putString("userID", userId);
									settingsEditor.putString("fullName", fullName);
									settingsEditor.putString("emailGet", emailGet);
									settingsEditor.putString("contactNo", contactNo);
									
									// commit writes synchronously, so the stored values are on
									// disk before MessageCount is started and PromotionActivity is
									// opened.
									settingsEditor.commit();
									
									// Replaces what the user typed with the email the server
									// returned.
									emailAddress.setText(emailGet);
											
									
									Intent s = new Intent (LoginActivity.this, MessageCount.class);
									startService(s);
									
									Intent b = new Intent(LoginActivity.this,PromotionActivity.class);
									startActivity(b);
									loadingDialog.dismiss();
								} else {
									Toast.makeText(getApplicationContext(), "Oops! Account is not verified.",
											Toast.LENGTH_SHORT).show();
									loadingDialog.dismiss();
								}
							} else {
								loadingDialog.dismiss();
								message = response.getString("Message");
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
								// Example: the first and second rejections only show the server's
								// message; the third and every later one also shows the skip
								// dialog, since loginCount keeps climbing.
								count = ++loginCount;
								if(count >= 3)
								{
									Log.i("login", "in");
									final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
									alertDialog.setTitle("Error");
									alertDialog.setMessage("Please click skip button to proceed.");
									alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													alertDialog.dismiss();
				
												}

											});
									alertDialog.show();
								
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception in the success path lands here, including a missing
							// key partway through a successful reply, and counts as one more
							// failed attempt.
							count = ++loginCount;
							Log.i("count", String.valueOf(count));
							settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
							SharedPreferences.Editor settingsEditor = settings.edit();
							settingsEditor.putInt("loginCount", count);
		
							Log.i("loginCount1", String.valueOf(loginCount));

							if(count >= 3)
							{
								Log.i("login", "in");
								final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
								alertDialog.setTitle("Error");
								alertDialog.setMessage("Please click skip button to proceed.");
								alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												alertDialog.dismiss();
			
											}

										});
								alertDialog.show();
							
							}
							Toast.makeText(getApplicationContext(), "Error",
									Toast.LENGTH_SHORT).show();
							Log.e("catchErr", "I got an err", e);
							loadingDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport and HTTP errors share the failure counter with rejected
						// logins, so two rejections and one timeout together trigger the skip
						// dialog.
						count = ++loginCount;
						Log.i("count", String.valueOf(count));
						settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
						SharedPreferences.Editor settingsEditor = settings.edit();
						settingsEditor.putInt("loginCount", count);
	
						Log.i("loginCount1", String.valueOf(loginCount));

						if(count >= 3)
						{
							Log.i("login", "in");
							final AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
							alertDialog.setTitle("Error");
							alertDialog.setMessage("Please click skip button to proceed.");
							alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											alertDialog.dismiss();
		
										}

									});
							alertDialog.show();
						
						}
						Toast.makeText(getApplicationContext(), "Error",
								Toast.LENGTH_SHORT).show();
						Log.i("catchErr", String.valueOf(error));
						loadingDialog.dismiss();

					}
				});
		// Each try waits up to 30 seconds before Volley applies its default retry count and
		// backoff multiplier.
		int socketTimeout = 30000;// 30 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(policy);
		mQueue.add(request);
		
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		      = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns true whenever the system reports an active network, without inspecting that
		// network's connection state.
		return activeNetworkInfo != null;
	}
	private void whenNetworkError()
	{
		if (dialog != null) {
			dialog.dismiss();
		}
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("");
		alertDialog.setMessage("Network connection error");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// RETRY relaunches this activity with the same intent and finishes the
						// current one, so onCreate and its network check run again.
						startActivity(getIntent());
						finish();

					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						// CANCEL leaves the login flow for HistoryActivity and finishes this
						// screen.
						Intent i = new Intent(LoginActivity.this, HistoryActivity.class);
						startActivity(i);
						finish();
					}
				});

		alertDialog.show();

	}

	
	
	public void benefitDialog(){
		
		// Written as HTML so Html.fromHtml turns the paragraphs into spaced blocks and the anchors
		// into links.
		String benefitContent = 
				"<p>1. A chance to get movie passes or vouchers to any movie related events at Starlight cinemas.</p>" +
				"<p>2. Plenty of fun and amusing contests that will definitely keep you coming back for more.</p>" +
				"<p>3.Win exclusive limited edition movie premiums.</p>" +
				"<p>4.FREE movie treat on your birthday. To print birthday coupon, <a href=\"http://www.starlight.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
				"<p>5. Enjoy 20% discount on food and beverage off for your birthdays. To print discount coupon, <a href=\"http://www.starlight.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
				"<p>6. Load up on FREE complimentary movie passes.</p>" +
				"<p>7. Updates on the newest and hottest movie news.</p>";
		
		
	    // Inflated with a null parent because the AlertDialog supplies the container when setView
	    // is applied.
	    View benefitView = LayoutInflater.from(context).inflate(R.layout.benefit_layout, null);
	    TextView benefitTxt = (TextView) benefitView.findViewById(R.id.sentence2);

	    // LinkMovementMethod is required for the anchors produced by Html.fromHtml to respond to
	    // taps.
	    benefitTxt.setMovementMethod(LinkMovementMethod.getInstance());	  
	    benefitTxt.setText(Html.fromHtml(benefitContent));
	    Log.i("Test", benefitContent);
	    
	    final AlertDialog edit = new AlertDialog.Builder(context).create();
		edit.setView(benefitView);

		// The dialog has no built-in buttons; the OK view inside the inflated layout is the only
		// control that dismisses it in code.
		final View okBtn = benefitView.findViewById(R.id.okBtn);
	    okBtn.setOnClickListener(new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	edit.dismiss();
	        }
	    });

		edit.show();
	
	}

	
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    // The keyboard is hidden through the focused view's window token, so with nothing focused
	    // there is no token and the method returns without doing anything.
	    View focusedView = activity.getCurrentFocus();
	    if (focusedView == null) {
	        return;
	    }
	    inputMethodManager.hideSoftInputFromWindow(
	        focusedView.getWindowToken(), 0);
	}

	public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {

	        // Returning false leaves the touch unconsumed, so the view still gets its normal click
	        // and scroll handling after the keyboard is hidden. Any touch listener the view
	        // already had is replaced.
	        view.setOnTouchListener(new View.OnTouchListener() {

	            public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(LoginActivity.this);
	                return false;
	            }

	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {

	        // Recursion covers nested layouts at any depth, so every non-EditText descendant of
	        // the root gets the listener.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

	            View innerView = ((ViewGroup) view).getChildAt(i);

	            setupUI(innerView);
	        }
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is reported as handled without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
