/*
 * Runs a membership sign-up screen: onCreate binds the form's views and wires pick-list dialogs
 * and a date picker that record the user's choices into fields. On submit, validationChecking
 * shows an error label for each bad field and, when every check passes, calls create_new_acc.
 * create_new_acc rereads the form, maps the choices to the codes the server takes and posts them
 * with Volley, and the response callbacks close the loading dialog and show a toast or the
 * thank-you dialog. State moves between these steps through instance fields, such as the 1-based
 * list positions set by the pick-list dialogs and mailerInput, which the submit button sets before
 * validation. Touches outside text boxes hide the soft keyboard.
 */
package com.teldavel.yk.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Activity whose fields hold both the bound views and the string values gathered just before a
 * request is sent.
 */
public class RegisterFormActivity extends ActionBarActivity {
	
	Button forgotBtn, resetBtn, submitBtn;
	EditText Name, icNo, emailAddress, mobileNo, passwordNo, verifyPassword;
	EditText mailingAddressET, postcodeET, postcodeInput;
	/**
	 * Request values that create_new_acc fills in on each submit; mailerInput is set first by the
	 * submit button.
	 */
	String nric, email, mobilePhone, password, dobInput, nationInput, countryInput, genderInput, maritalInput, mailerInput;
	String addressInput, stateInput, occupationInput, name, address;
	String gender, maritalStatus;
	TextView tncTxt, errorMgs, occupationTV, countryTV, icErrMgs, nameErrMgs, emailErrMgs, mobileErrMgs, passwordErrMgs, confirmErrMgs, postcodeErrMgs, nationTV, link;
	RadioGroup genderRadioGroup, maritalRadioGroup;
	ImageView arrowSecImg;
	RadioButton genderRadioButton, maritalRadioButton;
	private CheckBox promotionUpdCheck, tncCheck;
	private LinearLayout tncLayout;
	LinearLayout memberProfileLayout, memberSectionLayout, benefitDialogLayout, nationalityLayout, countryLayout;
	LinearLayout  stateLayout, birthLayout, occupationLayout;
	TextView birthTV, stateTV;
	/**
	 * Date the picker opens at: today's date from onCreate, then the last date picked.
	 */
	private int year, month, day;
	private ProgressDialog loadingDialog; 

	/**
	 * True while the member section is expanded; the section starts collapsed.
	 */
	boolean flag = false;
	boolean createAcc = true;
	/**
	 * Display texts for the four pick lists, loaded from array resources; the position of a tapped
	 * list row indexes these arrays.
	 */
	String[] nations, countrys, states, occupations;
	String passportGet, icGet, status, message, PasswordNum, EmailAddress, country, occupation, state, postcode, nationality, Status, dob, postcodeInput2;
	public static final String MYPERFERENCES = "MyPrefs";
	ListView nationList, countryList, occupationList, stateList;
    SharedPreferences settings;
    /**
     * Overall validation result; it is reset to true at the start of each validationChecking run
     * and cleared by any failed check.
     */
    Boolean checkEmpty;
    /**
     * Chosen pick-list entries, each stored as position plus one, so 0 means nothing has been
     * picked yet and is sent as "0".
     */
    int v, nationsPos, countryPos, statesPos, occupationsPos;
    /**
     * Used as the Context for the dialog builders and layout inflaters.
     */
    final Context context = this; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the views inflate with
		// it.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_form);
	    settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
	    SharedPreferences.Editor settingsEditor = settings.edit();
	    settingsEditor.commit();
	    
	    // Must run after setContentView so the content layout exists; it walks the whole tree
	    // under it so that taps outside text boxes hide the keyboard.
	    setupUI(findViewById(R.id.mainPersonalContentLayout));
	    
	    // One shared loading dialog: validationChecking shows it and each request callback
	    // dismisses it; it is cancelable, so Back can also close it.
	    loadingDialog = new ProgressDialog(this);
	    loadingDialog.setCancelable(true);
	    loadingDialog.setMessage("Loading...");
	    
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setBackgroundDrawable(null);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle(Html.fromHtml("<small>Silver Reel Pictures</small>"));
		actionBar.setIcon(R.drawable.icon_gsc);
		
		Name = (EditText)findViewById(R.id.nameEdit);
		icNo = (EditText)findViewById(R.id.icEdit);
		mobileNo = (EditText)findViewById(R.id.mobileNum);
		passwordNo = (EditText)findViewById(R.id.passwordNum);
		// Keeps the default typeface while the transformation masks each typed character.
		passwordNo.setTypeface(Typeface.DEFAULT);
		passwordNo.setTransformationMethod(new PasswordTransformationMethod());
		
		verifyPassword = (EditText)findViewById(R.id.verifyPassword);
		verifyPassword.setTypeface(Typeface.DEFAULT);
		verifyPassword.setTransformationMethod(new PasswordTransformationMethod());
		
		emailAddress = (EditText)findViewById(R.id.emailAddressEdit);
		
		submitBtn = (Button)findViewById(R.id.doneBtn);
		tncLayout = (LinearLayout)findViewById(R.id.tncLayout);
		tncCheck = (CheckBox)findViewById(R.id.tncCheck);
		promotionUpdCheck = (CheckBox)findViewById(R.id.promotionUpdCheck);
		
		nameErrMgs = (TextView)findViewById(R.id.nameError);
		postcodeErrMgs = (TextView)findViewById(R.id.postcodeError);
		icErrMgs = (TextView)findViewById(R.id.icError);
		emailErrMgs = (TextView)findViewById(R.id.emailError);
		mobileErrMgs = (TextView)findViewById(R.id.mobileError);
		passwordErrMgs = (TextView)findViewById(R.id.passwordError);
		confirmErrMgs = (TextView)findViewById(R.id.confirmPasswordError);
		
		memberSectionLayout = (LinearLayout)findViewById(R.id.sectionTwo);
		memberProfileLayout = (LinearLayout)findViewById(R.id.membersContentLayout);
		benefitDialogLayout = (LinearLayout)findViewById(R.id.benefitLayout);
		nationalityLayout = (LinearLayout)findViewById(R.id.nationLayout);
		nationTV = (TextView)findViewById(R.id.nationalityInput);
		nations = getResources().getStringArray(R.array.nationArray);
		
		countryLayout = (LinearLayout)findViewById(R.id.countryLayout);
		countryTV = (TextView)findViewById(R.id.countryInput);
		countrys = getResources().getStringArray(R.array.countryArray);
		
		stateLayout = (LinearLayout)findViewById(R.id.stateLayout);
		stateTV = (TextView)findViewById(R.id.stateInput);
		states = getResources().getStringArray(R.array.stateArray);
		
		occupationLayout = (LinearLayout)findViewById(R.id.occupationLayout);
		occupationTV = (TextView)findViewById(R.id.occupationInput);
		occupations = getResources().getStringArray(R.array.occupationArray);
		
		birthLayout = (LinearLayout)findViewById(R.id.birthLayout);
		birthTV = (TextView)findViewById(R.id.birthInput);
		
		mailingAddressET = (EditText)findViewById(R.id.mailingAddressInput);
		postcodeET = (EditText)findViewById(R.id.postcodeInput);
		
		// Reads the button the layout checks by default. Each group needs one checked button at
		// startup; otherwise the id is -1, findViewById returns null and getText throws.
		genderRadioGroup = (RadioGroup)findViewById(R.id.gender);
		genderRadioButton = (RadioButton)findViewById(genderRadioGroup.getCheckedRadioButtonId());
		genderInput = genderRadioButton.getText().toString();
		Log.i("genderRadio", genderInput);
		
		maritalRadioGroup = (RadioGroup)findViewById(R.id.marital);
		maritalRadioButton = (RadioButton)findViewById(maritalRadioGroup.getCheckedRadioButtonId());
		maritalInput = maritalRadioButton.getText().toString();
		Log.i("maritalRadio", maritalInput);
		
		// Seeds the picker with today's date; Calendar.MONTH is zero-based, so March is 2.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		arrowSecImg = (ImageView)findViewById(R.id.arrowImg);
		
		// Shows the terms layout.
		setEditEnabled(true);
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set on every tap because create_new_acc overwrites mailerInput with "1" or "0";
				// recomputing it here keeps the checkbox as its only source.
				if(promotionUpdCheck.isChecked())
					{mailerInput = "True";}
				else
					{mailerInput = "False";}

                Log.i("mailer input", mailerInput);
				
				// Validation starts the network request itself when all checks pass.
				validationChecking();
			}
		});
		
		// Html.fromHtml turns the anchors into link spans, and the LinkMovementMethod set below
		// makes them open when tapped.
		String tncContent = "<p>By submitting this form, I agree to SRP's <font color='#fea811'><a href=\"http://docs.google.com/viewer?url=http%3A%2F%2Fmobile.cinema.example%2FMobile%2FTC.rtf\">"+"Terms & Conditions</a></font> and <font color='#fea811'><a href=\"http://www.cinema.example/html/default.aspx?ID=43&PID=89\">"+
				"Privacy Policy</a></font>. I hereby confirm that the information provided is accurate, complete and up-to-date.</p>";
		
		tncTxt = (TextView)findViewById(R.id.tncTxt);
		tncTxt.setMovementMethod(LinkMovementMethod.getInstance());
		tncTxt.setText(Html.fromHtml(tncContent));
		
		benefitDialogLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				benefitDialog();
			}
		});
		
		memberSectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// flag tracks whether the member section is expanded. Each tap swaps the
				// visibility and the arrow icon together.
				if(flag)
				{
					memberProfileLayout.setVisibility(View.GONE);
					arrowSecImg.setImageResource(R.drawable.arrow_down);
					flag = false;
				}
				else
				{
					memberProfileLayout.setVisibility(View.VISIBLE);
					arrowSecImg.setImageResource(R.drawable.arrow_up);
					flag = true;
				}
				
			}
		});
		
		nationalityLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nationDialog();
			}
		});
		
		birthTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showDialog calls onCreateDialog with this id the first time and reuses that
				// dialog afterwards.
				showDialog(DATE_PICKER_ID);
			}
		});
		
		countryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				countryDialog();
			}
		});
		
		stateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stateDialog();
			}
		});
		
		occupationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				occupationDialog();
			}
		});
	}
	/**
	 * getCurrentFocus returns null when no view has focus; then there is no keyboard to hide.
	 */
	public static void hideSoftKeyboard(Activity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Activity.INPUT_METHOD_SERVICE);
	    if (activity.getCurrentFocus() != null) inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}
	/**
	 * Recursive: attaches the hide-keyboard touch listener to the given view unless it is an
	 * EditText, then repeats for every child of a ViewGroup. The listener returns false, so the
	 * touch is not consumed and click listeners still fire.
	 */
	public void setupUI(View view) {

	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {

	        view.setOnTouchListener(new View.OnTouchListener() {

	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                hideSoftKeyboard(RegisterFormActivity.this);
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
	 * Runs every check without stopping at the first failure, so all bad fields show their error
	 * labels at once. checkEmpty ends true only when every check passed; then the loading dialog
	 * is shown and create_new_acc sends the form. Each failing branch sets its label text, and
	 * each passing branch hides the label again.
	 */
	private void validationChecking() {
		
		String nameText = Name.getText().toString();
		String icText = icNo.getText().toString();
		String emailText = emailAddress.getText().toString();
		String mobileText = mobileNo.getText().toString();
		String passwordText = passwordNo.getText().toString();
		String confirmPasswordText = verifyPassword.getText().toString();
		String postcodeGet = postcodeET.getText().toString();
		// The pattern test uses this trimmed copy, while the emptiness test uses the raw text. So
		// an input of only spaces is not empty, trims to "", fails the pattern and shows Invalid
		// Email Address.
		String email = emailAddress.getText().toString().trim();
		String emailPattern = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";
		String mgs = "Message";
		// Any 6 to 20 characters except line breaks.
		String passwordregex ="^(.){6,20}$";
		// 7 to 20 characters, each a digit or a non-word character such as +, - or a space;
		// letters and underscores fail. So +60 12-3456789 passes and 0123abc does not.
		String mobileRegex ="^[\\W0-9]{7,20}$";
		// Any 1 to 20 characters; this pattern only limits length.
		String IcRegex = "^(.){1,20}$";
		// The postcode is optional. When it is present it must be 5 to 10 digits.
		String postcodeRegex = "^[0-9]{5,10}$";
		
		checkEmpty = true;
		
		// Only the completely empty string fails, so a name made of spaces passes.
		if(nameText.equalsIgnoreCase(""))
  		{
   			nameErrMgs.setVisibility(View.VISIBLE);
   	    	checkEmpty = false;
  		}
  	 	else
  	 	{
  	 		nameErrMgs.setVisibility(View.GONE);
  	 	} 
		
		// Nonempty text longer than 20 characters fails the pattern; 21 characters, for example,
		// fails.
		if(icText.equalsIgnoreCase(""))
  		{
   			icErrMgs.setVisibility(View.VISIBLE);
   			checkEmpty = false;
  		}
		else if(!icText.matches(IcRegex))
		{
			icErrMgs.setText("Maximum 20 digits");
			icErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
  	 	else
  	 	{
  	 		icErrMgs.setVisibility(View.GONE);
  	 	}
  	 	
		if(emailText.equalsIgnoreCase(""))
		{
			emailErrMgs.setText("Please enter your email address");
			emailErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
		else if(!email.matches(emailPattern))
		{
			emailErrMgs.setText("Invalid Email Address");
			emailErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
  	 	else
  	 	{
  	 		emailErrMgs.setVisibility(View.GONE);
  	 	}
  	 	
		if(mobileText.equalsIgnoreCase(""))
  		{
   			mobileErrMgs.setVisibility(View.VISIBLE);
   			checkEmpty = false;
  		}
  	 	else if(!mobileText.matches(mobileRegex))
  	 	{
  	 		mobileErrMgs.setText("Minimum 7 digits, maximum 20 digits.");
  	 		mobileErrMgs.setVisibility(View.VISIBLE);
  	 		checkEmpty = false;
		}
  	 	else
  	 	{
  	 		mobileErrMgs.setVisibility(View.GONE);
  	 	}
  	 	
		if(passwordText.equalsIgnoreCase(""))
		{
			passwordErrMgs.setText("Please specify a valid password.");
			passwordErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
		else if(!passwordText.matches(passwordregex))
		{
			passwordErrMgs.setText("Minimum 6 digits and maximum 20 digits.");
			passwordErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
  	 	else
  	 	{
  	 		passwordErrMgs.setVisibility(View.GONE);
  	 	}
  	 	
		// The confirm field is compared exactly, as typed, against the password field by
		// isMatchPassword.
		if(confirmPasswordText.equalsIgnoreCase(""))
		{
			confirmErrMgs.setText("Please enter your confirm password");
			confirmErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
		else if(!isMatchPassword())
		{
			confirmErrMgs.setText("Confirm password do not match");
			confirmErrMgs.setVisibility(View.VISIBLE);
			checkEmpty = false;
		}
  	 	else
  	 	{
  	 		confirmErrMgs.setVisibility(View.GONE);
  	 	}
		
		// The emptiness test trims, but the pattern test below uses the untrimmed text, so "
		// 12345" counts as present and then fails.
		if(!(postcodeGet.trim().equalsIgnoreCase("")))
		{
			if(!postcodeGet.matches(postcodeRegex))
	  	 	{
	  	 		postcodeErrMgs.setText("minimum 5 digits and maximum 10 digits.");
	  	 		postcodeErrMgs.setVisibility(View.VISIBLE);
	  	 		checkEmpty = false;
			}
	  	 	else
	  	 	{
	  	 		postcodeErrMgs.setVisibility(View.GONE);
	  	 	}
		}
		else
		{
			postcodeErrMgs.setVisibility(View.GONE);
		}
		
		// The terms checkbox reports with a toast instead of a label, and it still blocks
		// submission.
		if(!tncCheck.isChecked())
  		{
  			Toast.makeText(getApplicationContext(), "Please make sure that the Term and Conditions checkbox is ticked.", Toast.LENGTH_SHORT).show();
  			checkEmpty = false;
  		}
		else
  		{
  			Log.i("jordan",mgs);
  		}

		if(!checkEmpty)
  		{
  			Log.i("checkEmpty2","false");
  		}
		 else
  		{
  			// The loading dialog is shown before the request is queued; the callbacks in
  			// create_new_acc dismiss it.
  			if(checkEmpty)
			{
				Log.i("checkEmpty3","true");
				loadingDialog.show();
				create_new_acc();
			}
  		}
	}
	

	/**
	 * Builds the request body from the current form, converts UI values to the codes the server
	 * takes, then posts it. mailerInput must already be set by the submit button, since its
	 * equalsIgnoreCase call would fail on null. Each call creates a new Volley queue.
	 */
	public void create_new_acc()
	{
		RequestQueue mQueue;
		mQueue = Volley.newRequestQueue(this);

	    name = Name.getText().toString();
	    nric = icNo.getText().toString();
	    email = emailAddress.getText().toString();
	    mobilePhone = mobileNo.getText().toString();
	    password = passwordNo.getText().toString();
	    dobInput = birthTV.getText().toString();

	    // Positions are sent as decimal strings; for example, the third nationality is sent as "3"
	    // and no choice as "0".
	    nationInput = Integer.toString(nationsPos);
	    countryInput = Integer.toString(countryPos);
	    addressInput = mailingAddressET.getText().toString();
	    stateInput = Integer.toString(statesPos);
	    postcodeInput2 = postcodeET.getText().toString();
	    occupationInput = Integer.toString(occupationsPos);
	    // Pick up the radio buttons selected now, not the ones checked at startup
	    genderRadioButton = (RadioButton)findViewById(genderRadioGroup.getCheckedRadioButtonId());
	    maritalRadioButton = (RadioButton)findViewById(maritalRadioGroup.getCheckedRadioButtonId());
	    genderInput = genderRadioButton.getText().toString();
	    maritalInput = maritalRadioButton.getText().toString();
	    
	    Log.i("srpPassport", nric);
	    Log.i("srpPassport2", String.valueOf(nric.length()));
	    // IDs shorter than 12 characters are sent as a passport number
	    if(nric.length() < 12)
	    {
	    	// For example, a 12-character ID such as 900101145678 goes to NRIC with Passport
	    	// empty, and an 8-character ID goes to Passport with NRIC empty.
	    	passportGet = nric;
	    	icGet = "";
	    }
	    else
	    {
	    	icGet = nric;
	    	passportGet = "";
	    }
	    	
	    // When no date was picked, the birth label still holds its placeholder text, and today's
	    // date is sent instead.
	    if(dobInput.equalsIgnoreCase("Date of Birth"))
	    {
	    	long date = System.currentTimeMillis();

			// The trailing space in this pattern matches the trailing space appended by
			// pickerListener, so both paths produce the same month/day/year shape, for example
			// "03/07/2001 " here and "3/7/2001 " from the picker.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy ");

			String dateString = sdf.format(date);
			dobInput = dateString;
	    }

	    // Any text other than Male, compared case-insensitively, is sent as F.
	    if(genderInput.equalsIgnoreCase("Male"))
	    	{genderInput = "M";}
		else
	    	{genderInput = "F";}
	    
	    // Married becomes 2; every other status becomes 1.
	    if(maritalInput.equalsIgnoreCase("Married"))
	    	{maritalInput = "2";}
		else
	    	{maritalInput = "1";}
	    
	    // Turns the checkbox string from the submit handler into 1 or 0 for the body.
	    if(mailerInput.equalsIgnoreCase("True"))
	    	{mailerInput = "1";}
		else
	    	{mailerInput = "0";}
	    
	    // Empty optional fields get fixed filler values, so the body never holds an empty address
	    // or postcode.
	    if(addressInput.equalsIgnoreCase(""))
	    	{addressInput = "Address";}
	    
	    if(postcodeInput2.equalsIgnoreCase(""))
	    	{postcodeInput2 = "00000";}
	    
	    String create_profile_url = Uri.parse(FinalVar.URI_CREATE_PROFILE).buildUpon().build().toString();
	    Log.i("Testing", create_profile_url);

	    // MobileNo and ContactNo both carry the same mobile number.
	    HashMap<String,String> obj = new HashMap<String, String>();
	    obj.put("Email", email);
        obj.put("Password", password);
        obj.put("Fullname", name);
        obj.put("MobileNo", mobilePhone);
        obj.put("NRIC", icGet);
        obj.put("Passport", passportGet);
        obj.put("ContactNo", mobilePhone);
        obj.put("DOB", dobInput);
        obj.put("Gender", genderInput);
        obj.put("MaritalStatus", maritalInput);
        obj.put("Nationality", nationInput);
        obj.put("Country", countryInput);
        obj.put("Address", addressInput);
        obj.put("State", stateInput);
        obj.put("Postcode", postcodeInput2);
        obj.put("Occupation", occupationInput);
        obj.put("Mailer", mailerInput);
        
        
        Log.i("log email", email);
        Log.i("log name", name);
        Log.i("log mobilePhone",  mobilePhone);
        Log.i("log nric",  icGet);
        Log.i("log passport",passportGet);
        Log.i("log contactno", mobilePhone);
        Log.i("log dobInput", dobInput);
        Log.i("log genderInput",genderInput);
        Log.i("log maritalInput",maritalInput);
        Log.i("log nationInput",nationInput);
        Log.i("log countryInput", countryInput);
        Log.i("log addressInput", addressInput);
        Log.i("log stateInput", stateInput);
        Log.i("log postcodeInput2", postcodeInput2);
        Log.i("log occupationInput", occupationInput);
        Log.i("log mailerInput", mailerInput);
 
	    // The HashMap is the request body.
	    JsonPostRequest request = new JsonPostRequest (Request.Method.POST,
	    		create_profile_url, obj, new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A Status of Successful shows the thank-you dialog, and Failed shows the server's
			// Message. Any other status leaves the loading dialog open. A missing Status or
			// Message key throws a JSONException, caught below, which also leaves it open.
			try
            {
				Log.i("Testing", response.toString());
                Log.i("update_profile_info", response.toString());
                status = response.getString("Status");
            	message = response.getString("Message");
            	Log.i("update status",  status);
            	Log.i("update message", message);
                    if(status.equalsIgnoreCase("Successful"))
                    {
		            	thankDialog();
		            	Toast.makeText(getApplicationContext(), "Success",
								Toast.LENGTH_SHORT).show();
		            	loadingDialog.dismiss();
                    }
                    else if(status.equalsIgnoreCase("Failed"))
					{
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
						loadingDialog.dismiss();
					}
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
		}
    }, new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
               // Network or HTTP failures land here: a generic toast is shown and the loading
               // dialog closes.
               Toast.makeText(getApplicationContext(), "Error",
                Toast.LENGTH_SHORT).show();
               Log.i("log error", error.toString());
               loadingDialog.dismiss();
        }
        
        
    });

	                // Adding the request starts it on the queue's worker threads; Volley delivers
	                // the listener calls back on the main thread.
	                mQueue.add(request);
	}
	
	/**
	 * True shows the terms layout; false hides it.
	 */
	public void setEditEnabled(boolean bool)
	{
		if(bool)
		{
			tncLayout.setVisibility(View.VISIBLE);
			
		}
		else
		{
			tncLayout.setVisibility(View.GONE);
		}
	}

	//validation switch
	public boolean isMatchPassword() {
		// Exact, case-sensitive comparison of the two password fields' text. Two empty fields
		// count as matching, which is why validationChecking tests for empty first.
		return passwordNo.getText().toString().equals(verifyPassword.getText().toString());
	}

	/**
	 * True only for ID text of 6 to 12 characters inclusive; 5 or 13 characters fail.
	 */
	public boolean isValidConfirmIc() {
		int i = icNo.length();
		if (i < 6 || i > 12) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * True only for mobile text of exactly 9 or 10 characters.
	 */
	public boolean isValidHp() {
		int i = mobileNo.length();
		if (i != 9 && i != 10) {
			return false;
		} else if (i <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Shown after a Successful response; its OK button opens LoginActivity.
	 */
	public void thankDialog(){
		LayoutInflater layoutInflater = LayoutInflater.from(context);
        View editDialogView = layoutInflater.inflate(R.layout.thank_you_dialog, null);
        AlertDialog edit = new AlertDialog.Builder(context).create();

        edit.setView(editDialogView);

        editDialogView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent i = new Intent(RegisterFormActivity.this,LoginActivity.class);
        		startActivity(i);
        	}
        });
        edit.show();
		
	}

	/**
	 * Shows a dialog with two actions: one opens ForgotPasswordActivity and the other only shows a
	 * toast. The listeners can be attached after show because the views already exist in the
	 * inflated layout.
	 */
	public void failDialog() {
		final View dialoglayout = getLayoutInflater().inflate(R.layout.activity_registration_form_fail_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialoglayout);
		builder.show();

		dialoglayout.findViewById(R.id.forgotPasswordBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterFormActivity.this,ForgotPasswordActivity.class);
				startActivity(i);
			}
		});

		dialoglayout.findViewById(R.id.resetEmailBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Reset Email", 
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void benefitDialog(){
		// Numbered benefit list written as HTML; Html.fromHtml below converts the paragraphs and
		// links.
		String benefitContent = "<p>1. A chance to get movie passes or vouchers to any movie related events at SRP cinemas.</p>"+
		"<p>2. Plenty of fun and amusing contests that will definitely keep you coming back for more.</p>"+
		"<p>3.Win exclusive limited edition movie premiums.</p>" +
		"<p>4.FREE movie treat on your birthday. To print birthday coupon, <a href=\"http://www.cinema.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
		"<p>5. Enjoy 20% discount on food and beverage off for your birthdays. " +
		"To print discount coupon, <a href=\"http://www.cinema.example/Members/Features/Members_Index.aspx\">click here</a>.</p>" +
		"<p>6. Load up on FREE complimentary movie passes.</p>" +
		"<p>7. Updates on the newest and hottest movie news.</p>";
		View benefitView = LayoutInflater.from(context).inflate(R.layout.benefit_layout, null);
		TextView benefitTxt = (TextView)benefitView.findViewById(R.id.sentence2);
		// Needed so the click-here anchors respond to taps.
		benefitTxt.setMovementMethod(LinkMovementMethod.getInstance());
		benefitTxt.setText(Html.fromHtml(benefitContent));
		Log.i("Test",benefitContent);
		// Final so the OK listener can dismiss it.
		final AlertDialog edit = new AlertDialog.Builder(context).create();
		edit.setView(benefitView);
		
		benefitView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		edit.dismiss();
        	}
		});
		edit.show();
	}
	
	/**
	 * Opens the date picker layout in a dialog whose OK button only closes it; no date is read
	 * from it.
	 */
	public void birthDialog(){
		View birthView = LayoutInflater.from(context).inflate(R.layout.date_picker_layout, null);
		final AlertDialog birthAlert = new AlertDialog.Builder(context).create();
		birthAlert.setView(birthView);
		
		birthView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		birthAlert.dismiss();
        	}
		});
		birthAlert.show();
	}
	
	/**
	 * Shows the nationality list. A tap writes the entry's text to the nationality label and
	 * stores position plus one in nationsPos. The list rows must follow the order of the nations
	 * array, since the same position indexes it.
	 */
	public void nationDialog(){
		View nationView = LayoutInflater.from(context).inflate(R.layout.registration_nationality, null);
		final AlertDialog nation = new AlertDialog.Builder(context).create();
		nation.setView(nationView);
		
		nationList =  (ListView)nationView.findViewById(R.id.nationalityListView);
		nationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				nationTV.setText(nations[position]);
				nationsPos = position;
				// The first entry is stored as 1, which keeps 0 for nothing picked.
				nationsPos = nationsPos + 1;
				nation.dismiss();
			}
		});
		nation.show();
	}
	
	/**
	 * Same pattern as nationDialog for countries, writing countryTV and countryPos.
	 */
	public void countryDialog(){
		View countryView = LayoutInflater.from(context).inflate(R.layout.registration_coutry_dialog, null);
		final AlertDialog countryAlert = new AlertDialog.Builder(context).create();
		countryAlert.setView(countryView);
		
		countryList =  (ListView)countryView.findViewById(R.id.countrylistView);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				countryTV.setText(countrys[position]);
				countryPos = position;
				countryPos = countryPos + 1;
				countryAlert.dismiss();
			}
		});
		countryAlert.show();
	}
	
	/**
	 * Same pattern as nationDialog for states, writing stateTV and statesPos.
	 */
	public void stateDialog(){
		View stateView = LayoutInflater.from(context).inflate(R.layout.registration_state_dialog, null);
		final AlertDialog stateAlert = new AlertDialog.Builder(context).create();
		stateAlert.setView(stateView);
		
		stateList =  (ListView)stateView.findViewById(R.id.statelistView);
		stateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stateTV.setText(states[position]);
				statesPos = position;
				statesPos = statesPos + 1;
				stateAlert.dismiss();
			}
		});
		stateAlert.show();
	}
	
	/**
	 * Same pattern as nationDialog for occupations, writing occupationTV and occupationsPos.
	 */
	public void occupationDialog(){
		View occupationView = LayoutInflater.from(context).inflate(R.layout.registration_occupation_dialog, null);
		final AlertDialog occupationAlert = new AlertDialog.Builder(context).create();
		occupationAlert.setView(occupationView);
		
		occupationList =  (ListView)occupationView.findViewById(R.id.occupationlistView);
		occupationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				occupationTV.setText(occupations[position]);
				occupationsPos = position;
				occupationsPos = occupationsPos + 1;
				occupationAlert.dismiss();
			}
		});
		occupationAlert.show();
	}
	
	// Listener for date dialog
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                int monthOfYear, int dayOfMonth) {
            // Stores the picked date so a reopened picker starts there, then writes it to the
            // birth label as month/day/year with a trailing space. monthOfYear is zero-based, so
            // picking 25 December 1990 gives 11 and the label reads 12/25/1990 followed by a
            // space.
            year  = selectedYear;
            month = monthOfYear;
            day   = dayOfMonth;
            birthTV.setText( new StringBuilder().append(month + 1)
                    .append("/").append(day).append("/").append(year).append(" "));
        }
    };
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null, so no dialog is shown.
        switch (id) {
        case DATE_PICKER_ID:
 
            // open date picker dialog set to the current date
            return new DatePickerDialog(this, pickerListener, year, month,  day);
        }
        return null;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_register_form, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
