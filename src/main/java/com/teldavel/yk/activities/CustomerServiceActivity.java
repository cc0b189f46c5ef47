/*
 * Shows the customer-service email address and phone number from string resources and makes both
 * tappable. Tapping the email opens a mail chooser with the address and a fixed subject filled in.
 * Tapping the phone number opens the dialler.
 */
package com.teldavel.yk.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.Analytic;

/**
 * Customer service contacts from the About screen: the email opens the mail app and the phone
 * number the dialler, as on the Advertise screen.
 */
public class CustomerServiceActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		new Analytic(this).execute("About_CustomerService");

		final String email = getString(R.string.customer_service_email);
		final String phone = getString(R.string.customer_service_phone);
		TextView emailTxt = (TextView) findViewById(R.id.csEmailTxt);
		TextView phoneTxt = (TextView) findViewById(R.id.csPhoneTxt);
		emailTxt.setText(email);
		phoneTxt.setText(phone);

		emailTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The message/rfc822 type narrows the chooser to apps that handle email.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				intent.putExtra(Intent.EXTRA_SUBJECT, "[SRT Android app]");
				startActivity(Intent.createChooser(intent, "Send mail ..."));
			}
		});
		phoneTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only places the number in the dialler; the user still has to start
				// the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + phone));
				startActivity(callIntent);
			}
		});
	}
}
