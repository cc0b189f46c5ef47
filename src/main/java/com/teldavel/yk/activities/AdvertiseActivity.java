/*
 * Shows the contact details for advertising, loaded from a server. onCreate sets up the drawer and
 * action bar, sends an analytics tag, shows a loading dialog and requests the advertise XML. On
 * success the email and phone elements fill both the fields and the text views. On either kind of
 * error, a dialog offers to retry by restarting this activity or to cancel and go to the history
 * screen. Tapping the email or phone text opens a mail chooser or the dialer with the loaded
 * value.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;

public class AdvertiseActivity extends ActionBarActivity {
	SlidingMenuDrawer slidingmenu;
	ProgressDialog dialog;
	
	/**
	 * email and phone stay null until the response is parsed; the click handlers read them at tap
	 * time.
	 */
	String email;
	String phone;
	@Override
	public void onBackPressed() {
		if(slidingmenu.isMenuShowing()){
			slidingmenu.showContent();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		System.gc();
		setContentView(R.layout.activity_advertise);

		slidingmenu = new SlidingMenuDrawer(AdvertiseActivity.this, 6);
		slidingmenu.init();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater actionBarInflator = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionBarView = actionBarInflator.inflate(
				R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(actionBarView);

		TextView actionBarTitle = (TextView) actionBarView
				.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText("Silver Reel Theatres");

		ImageButton actionBarDrawerBtn = (ImageButton) actionBarView
				.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});
		
		// Sent on every creation, including the restart triggered by RETRY.
		new Analytic(this).execute("About_AdvertiseHere");

		
		dialog = new ProgressDialog(AdvertiseActivity.this);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		dialog.show();
		
		
		final TextView emailTxt = (TextView) findViewById(R.id.emailTxt);
		final TextView phoneTxt = (TextView) findViewById(R.id.phoneTxt);
		NetRequest nr = new NetRequest(AdvertiseActivity.this);
		nr.execute(FinalVar.URI_ADVERTISE_HERE);
		nr.setOnSuccessListener( new NetRequest.OnSuccessListener() {
			
			@Override
			public void doSuccess(String result) {
				// The loading dialog is dismissed before parsing, so it is gone even if parsing
				// fails.
				dialog.dismiss();
				
				RootElement root = new RootElement("advertise");
				Element emailElement = root.getChild("email");
				// Fires with the element's text once </email> is read, filling the field used by
				// the email tap and the text view. Only an <email> directly under <advertise>
				// matches.
				emailElement.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						email = body;
						emailTxt.setText(email);
					}
					
				});
				Element phoneElement = root.getChild("phone");
				phoneElement.setEndTextElementListener(new EndTextElementListener() {

					@Override
					public void end(String body) {
						phone = body;
						phoneTxt.setText(phone);
					}
					
				});
				
				// Parse errors are only printed; any value set before the error stays shown.
				try{
					Xml.parse(result, root.getContentHandler());
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void doError() {
				dialog.dismiss();
				final AlertDialog alertDialog = new AlertDialog.Builder(AdvertiseActivity.this)
						.create();
				alertDialog.setTitle("");
				alertDialog.setMessage("Network connection error");
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
									startActivity(getIntent());
									finish();
							}
						});
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								Intent i = new Intent(
										AdvertiseActivity.this,
										HistoryActivity.class);
								startActivity(i);
								finish();
							}
						});
				alertDialog.show();
			}

			@Override
			public void doServerError() {
				// Server errors reuse the connection-error dialog unchanged.
				doError();
			}

			
		});
		
		emailTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message/rfc822 type limits the chooser to mail apps. The loaded address goes
				// in as the only recipient, with a fixed subject and an empty body.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("message/rfc822");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"[SRT Android app]");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(intent,
						"Send mail ..."));
			}
		});
		
		phoneTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:"+phone));
				startActivity(callIntent); 
			}
		});

	}

}
