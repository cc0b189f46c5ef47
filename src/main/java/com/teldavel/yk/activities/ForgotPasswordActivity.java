/*
 * Checks the typed email on the device, then asks the server to reset its password with one GET
 * request and reports the reply. The click handler shows loadingDialog before calling
 * resetPassword, and both Volley callbacks dismiss it, so it does not stay up after a reply or an
 * error. The screen closes only when the server's Status is "Successful".
 */
package com.teldavel.yk.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the member service to reset the password of the email address entered. Opened from both
 * login screens and the registration form.
 */
public class ForgotPasswordActivity extends ActionBarActivity {
	EditText emailAddress;
	ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);

		emailAddress = (EditText) findViewById(R.id.forgotEmailTxt);
		loadingDialog = new ProgressDialog(ForgotPasswordActivity.this);
		loadingDialog.setMessage("Loading...");

		Button submitBtn = (Button) findViewById(R.id.forgotSubmitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so surrounding spaces neither count as input nor fail the pattern.
				String email = emailAddress.getText().toString().trim();
				// the same email pattern as the login form
				String emailPattern = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";
				if (email.length() == 0) {
					Toast.makeText(getApplicationContext(), "Please enter your email address.", Toast.LENGTH_SHORT).show();
				} else if (!email.matches(emailPattern)) {
					Toast.makeText(getApplicationContext(), "Invalid Email Address.", Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog.show();
					resetPassword(email);
				}
			}
		});
	}

	void resetPassword(String email) {
		RequestQueue mQueue = Volley.newRequestQueue(ForgotPasswordActivity.this);
		String url = Uri.parse(FinalVar.URI_FORGOT_PASSWORD).buildUpon()
				.appendQueryParameter("email", email).build().toString();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing, so a malformed reply still closes the dialog.
						loadingDialog.dismiss();
						try {
							Toast.makeText(getApplicationContext(), response.getString("Message"),
									Toast.LENGTH_SHORT).show();
							// Any other status, compared ignoring case, keeps the form open for
							// another try; a reply with no Status key throws after the Message
							// toast and is only logged.
							if (response.getString("Status").equalsIgnoreCase("Successful")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Timeouts, no connection and HTTP error codes all give this one toast and
						// leave the screen open.
						Toast.makeText(getApplicationContext(), "Network connection error", Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(request);
	}
}
