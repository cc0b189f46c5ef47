/*
 * Shows the profile of the user whose email and password are saved in the MyPrefs preferences, and
 * lets them edit it and send it back to a server. On create it posts the saved credentials with
 * Volley to the profile endpoint and fills the read-only fields from the JSON reply. The edit
 * button has two modes: the first press unlocks the fields and the terms box, and the second
 * validates the form and, if it passes, posts the edited values. A successful update saves the new
 * credentials, locks the form again and shows a confirmation dialog. A sliding menu drawer, opened
 * from the action bar, takes back presses first.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.teldavel.yk.utils.SlidingMenuDrawer;

import org.json.JSONObject;

import java.util.HashMap;

public class PersonalDetailActivity extends ActionBarActivity{
	/**
	 * The enabled state of these fields also serves as the view/edit mode flag that the edit
	 * button reads.
	 */
	EditText name, icNo, emailAddress, mobileNo, passwordNo;
	/**
	 * Values from the last profile reply, copied into the form when its status is Successful.
	 */
	String fullName,nrIC,emailWS,phone;
	/**
	 * Credentials read from preferences in onCreate and replaced after a successful update; both
	 * go into every profile request.
	 */
	String PasswordNum,EmailAddress;
	ImageButton editButton, logoutButton;
	ImageButton saveButton;
	TextView tncTxt;
	private LinearLayout tncLayout;
	private CheckBox tncCheck;
	/**
	 * Name of the preference file holding the credentials under the keys emailAddress and
	 * passwordNum.
	 */
	public static final String MYPERFERENCES="MyPrefs";
	SharedPreferences settings;
	public static boolean editSave=false;
	/**
	 * getProfileInfo reassigns this to the bare endpoint before each use.
	 */
	String get_personal_info=FinalVar.URI_GET_PROFILE+"?email="+EmailAddress+"&password="+PasswordNum;
	/**
	 * Snapshot of the form taken in updateProfile; the update response handler reads these after
	 * the request returns.
	 */
	String name_update,ic_update,email_update,mobile_update,password_update;
	/**
	 * updateProfile reassigns this to the bare endpoint before each use.
	 */
	private String updated_profile_info = FinalVar.URI_UPDATE_PROFILE+"?fullName="+name_update+"&NRIC="+ic_update+"&email="+email_update+"&mobileNo="+mobile_update+"&password="+password_update+"&passport=NULL&contactno=NULL&dob=NULL&gender=NULL&MaritalStatus=NULL&Nationality=NULL&Country=NULL&Address=NULL&State=NULL&Postcode=NULL&Occupation=NULL";
	/**
	 * Kept for the inflater and dialog builders inside the click listeners, where this would be
	 * the listener.
	 */
	final Context context = this;
	private SlidingMenuDrawer slidingmenu;

	@Override
	public void onBackPressed() {
	// An open drawer is closed first, so back only leaves the screen once the menu is hidden.
	if (slidingmenu.isMenuShowing())
	{
		slidingmenu.showContent();

	}else {
		super.onBackPressed();
	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		// Only the first event of a back press is handled here; repeats from holding the key go to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (slidingmenu.isMenuShowing())
			{
				slidingmenu.showContent();
			}else {
				// Finishes directly once the drawer is closed; the key is reported as consumed by
				// returning true.
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle Instances) {
		// Set before setContentView so the inflated layout uses this theme.
		setTheme(R.style.GSCTheme);
		super.onCreate(Instances);
		setContentView(R.layout.activity_personal_detail);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Walks the whole content tree so that touching any non-text view hides the keyboard.
		setupUI(findViewById(R.id.mainPersonalContentLayout));
		slidingmenu = new SlidingMenuDrawer(PersonalDetailActivity.this,8);
		slidingmenu.init();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_two_button_layout, null);

		// The custom view replaces the hidden default title and home icon, so the title and drawer
		// button come from this layout.
		actionBar.setCustomView(v);
		TextView title=(TextView)v.findViewById(R.id.actionbarTitle);
		title.setText("Silver Reel Theatres");

		ImageButton actionBarDrawerBtn = (ImageButton) v.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});


		/*set shared preference*/
		settings= getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
		// Empty strings when nothing is saved; they are sent to the server as they are.
		EmailAddress=settings.getString("emailAddress","");
		PasswordNum=settings.getString("passwordNum","");

		name=(EditText)findViewById(R.id.nameEdit);
		icNo=(EditText)findViewById(R.id.icEdit);
		emailAddress=(EditText)findViewById(R.id.emailEdit);
		mobileNo=(EditText)findViewById(R.id.mobileEdit);
		passwordNo=(EditText)findViewById(R.id.passwordEdit);
		logoutButton=(ImageButton)findViewById(R.id.logoutBtn);
		editButton=(ImageButton)findViewById(R.id.editBtn);
		tncLayout=(LinearLayout)findViewById(R.id.tncLayout);
		tncCheck=(CheckBox)findViewById(R.id.tncCheck);

		// Must follow the findViewById calls above, because it touches every field; the form
		// starts locked.
		setEditEnabled(false);
		// Asynchronous: the fields fill in only when the reply arrives.
		getProfileInfo();
		logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = LayoutInflater.from(context);
				View deleteDialogView = li.inflate(R.layout.logout_dialog, null);
				final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(context);
				final AlertDialog deleteDialog = deleteDialogBuilder.create();
				deleteDialog.setView(deleteDialogView);
				deleteDialogView.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
				deleteDialogView.findViewById(R.id.logoutBtn).setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
						// SplashActivity in the task, and the intent carries an exit extra for it.
						Intent i= new Intent(PersonalDetailActivity.this,SplashActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("exit",true);
						startActivity(i);
					}
				});
				deleteDialog.show();
			}
		});

		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A disabled name field means view mode, so this press switches to edit mode.
				if (!name.isEnabled())
				{
					setEditEnabled(true);
					// Clearing the box makes the user agree to the terms again on every edit.
					tncCheck.setChecked(false);
					name.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);
					editButton.setImageResource(R.drawable.btn_save_off);
				}
				else
				{
					// In edit mode a press runs validation; if it fails, the form stays editable,
					// and only a successful update locks it again.
					checkFieldsForEmptyValues();
				}	

			}
		});	
		
		// Builds HTML with two anchors for the terms and the privacy page, coloured through font
		// tags.
		String cs="<p>By submitting this form, I agree to SRT's <font color='#fea811'><a href=\"http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.cinema-app.example%2FMobile%2FTC.rtf\">Terms & Conditions</a></font>";
		cs = cs+" and <font color='#fea811'><a href=\"http://www.cinema-app.example/html/default.aspx?ID=433&PID=435\">Privacy Policy</a></font>";
		cs=cs+". I hereby confirm that the information provided is accurate, complete and up-to-date.</p>";

		tncTxt= (TextView) findViewById(R.id.tncTxt);
		// Without LinkMovementMethod the anchors would show as text but taps would not open them.
		tncTxt.setMovementMethod(LinkMovementMethod.getInstance());
		tncTxt.setText(Html.fromHtml(cs));
	}

	/**
	 * Does nothing when no view has focus, since hiding needs a focused view's window token.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = 
				(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focused = activity.getCurrentFocus();
		if (focused == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(
				focused.getWindowToken(), 0);
	}
	/**
	 * Recursive: each view that is not an EditText gets the listener, and each ViewGroup passes
	 * the call on to all its children.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {
			view.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(PersonalDetailActivity.this);
					// Returning false leaves the touch unconsumed, so buttons and other views
					// still react to it normally.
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
	 * Locks or unlocks all five fields together; locked fields turn grey and the terms block is
	 * hidden, unlocked ones turn white and show it.
	 */
	public void setEditEnabled(boolean enabled){
		name.setEnabled(enabled);
		icNo.setEnabled(enabled);
		emailAddress.setEnabled(enabled);
		mobileNo.setEnabled(enabled);
		passwordNo.setEnabled(enabled);

		if (enabled) {
			name.setTextColor(getResources().getColor(R.color.white));
			icNo.setTextColor(getResources().getColor(R.color.white));
			emailAddress.setTextColor(getResources().getColor(R.color.white));
			mobileNo.setTextColor(getResources().getColor(R.color.white));
			passwordNo.setTextColor(getResources().getColor(R.color.white));
			tncLayout.setVisibility(View.VISIBLE);
		}else {
			name.setTextColor(getResources().getColor(R.color.disable_gray));
			icNo.setTextColor(getResources().getColor(R.color.disable_gray));
			emailAddress.setTextColor(getResources().getColor(R.color.disable_gray));
			mobileNo.setTextColor(getResources().getColor(R.color.disable_gray));
			passwordNo.setTextColor(getResources().getColor(R.color.disable_gray));
			tncLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Confirmation shown after a successful update; the OK button only dismisses it.
	 */
	public void editDialog (){
		LayoutInflater li = LayoutInflater.from(context);
		View editDialogView = li.inflate(R.layout.update_success_dialog, null);
		final AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(context);
		final AlertDialog edit = deleteDialogBuilder.create();
		edit.setView(editDialogView);
		editDialogView.findViewById(R.id.okBtn).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				edit.dismiss();
			}
		});
		edit.show();
	}	
	/**
	 * Creates a new request queue on every call and posts the stored email and password as the
	 * request body.
	 */
	public void getProfileInfo(){
		//Sending Volley to get Personal Information.
		RequestQueue mQueue = Volley.newRequestQueue(this);
		get_personal_info=FinalVar.URI_GET_PROFILE;
		HashMap<String, String> credentials = new HashMap<String, String>();	//sent in the POST body, not in the URL
		credentials.put("email", EmailAddress);
		credentials.put("password", PasswordNum);

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,get_personal_info, credentials, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					 JSONObject obj = new JSONObject();
					    obj.put ("email", EmailAddress);
					    obj.put ("password", PasswordNum);
					    
					// All four profile keys are read before the status check, so a reply missing
					// any of them throws and shows the retrieve-failure toast instead of Fail.
					String status= response.getString("Status");
					fullName= response.getString("Fullname");
					nrIC= response.getString("NRIC");
					emailWS= response.getString("Email");
					phone= response.getString("MobileNo");
					if (status.equalsIgnoreCase("Successful"))
					{
						name.setText(fullName);
						icNo.setText(nrIC);
						emailAddress.setText(emailWS);
						mobileNo.setText(phone);
						// The password field shows the stored password, not a value from the
						// reply.
						passwordNo.setText(PasswordNum);
						Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Fail", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Unable to retrieve the personal info.", Toast.LENGTH_SHORT).show();
				}

			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Called for network or HTTP failures, as opposed to a reply whose status is not
				// Successful.
				Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	/*for update personal info*/
	private void checkFieldsForEmptyValues() {
		String nameText,email,emailText,mobileText,passwordText;
		// The fields are already enabled in edit mode; this keeps the form editable while
		// validation messages are shown.
		name.setEnabled(true);
		icNo.setEnabled(true);
		emailAddress.setEnabled(true);
		mobileNo.setEnabled(true);
		passwordNo.setEnabled(true);
		tncLayout.setVisibility(View.VISIBLE);
		nameText= name.getText().toString();
		icNo.getText().toString();
		email= emailAddress.getText().toString().trim();
		String emailPattern = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";
		emailText=emailAddress.getText().toString();
		mobileText=mobileNo.getText().toString();
		passwordText=passwordNo.getText().toString();
		String tnc_check=tncCheck.getText().toString();
		
		// Checks run in this order and only the first failure is reported; the IC number is not
		// checked for emptiness.
		if (nameText.length()==0) {
			Toast.makeText(getApplicationContext(), "Please enter your name.", Toast.LENGTH_SHORT).show();
		} else if (emailText.length()==0) {
			Toast.makeText(getApplicationContext(), "Please enter your email address.", Toast.LENGTH_SHORT).show();
		} else if (mobileText.length()==0) {
			Toast.makeText(getApplicationContext(), "Please enter your mobile number.", Toast.LENGTH_SHORT).show();
		} else if (passwordText.length()==0) {
			Toast.makeText(getApplicationContext(), "Please enter your password.", Toast.LENGTH_SHORT).show();
		} else if (tncCheck.isChecked()==false) {
			Toast.makeText(getApplicationContext(), "You must agree with terms and conditions before proceed.", Toast.LENGTH_SHORT).show();
		} else if (!(email.matches(emailPattern))) {
			Toast.makeText(getApplicationContext(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
		} else {
			/*sending volley now*/
			updateProfile();
		}  
	}
	
	/**
	 * Sends the current form values, not the last fetched ones, as a POST body to the update
	 * endpoint.
	 */
	public void updateProfile (){
		RequestQueue mQueue = Volley.newRequestQueue(this);
		name_update= name.getText().toString();
		ic_update= icNo.getText().toString();
		email_update= emailAddress.getText().toString();
		mobile_update=mobileNo.getText().toString();
		password_update=passwordNo.getText().toString();
		updated_profile_info = FinalVar.URI_UPDATE_PROFILE;
		//the fields, with the password, go in the POST body, not in the URL
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("fullName", name_update);
		fields.put("NRIC", ic_update);
		fields.put("email", email_update);
		fields.put("mobileNo", mobile_update);
		fields.put("password", password_update);
		// The remaining profile fields are sent as the literal text NULL.
		for (String unchanged : new String[] {"passport", "contactno", "dob", "gender", "MaritalStatus", "Nationality", "Country", "Address", "State", "Postcode", "Occupation"}) {
			fields.put(unchanged, "NULL");
		}

		JsonPostRequest request = new JsonPostRequest(Request.Method.POST,updated_profile_info, fields, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {

					JSONObject obj = new JSONObject();
					obj.put ("name", name_update);
					obj.put ("nric", ic_update);
					obj.put ("email", email_update);
					obj.put ("mobileNo", mobile_update);
					obj.put ("password", password_update);
					String status= response.getString("Status");

					if (status.equalsIgnoreCase("Successful"))
					{
						// commit writes synchronously, so the new credentials are already saved
						// when a later getProfileInfo call reads the fields.
						settings.edit().putString("emailAddress", email_update).putString("passwordNum", password_update).commit();
						EmailAddress = email_update;
						PasswordNum = password_update;
						// Going back to view mode here is the only way the edit mode ends after a
						// submit.
						setEditEnabled(false);
						editButton.setImageResource(R.drawable.btn_edit_off);
						editDialog();
					}
					else
					{
						// The form stays in edit mode so the user can correct the values and press
						// save again.
						Toast.makeText(getApplicationContext(), "Update Fail", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Cant Get it.", Toast.LENGTH_SHORT).show();
				}

			}
		},
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request leaves the form in edit mode, and the stored credentials are
				// unchanged.
				Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_personal_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed but triggers no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
