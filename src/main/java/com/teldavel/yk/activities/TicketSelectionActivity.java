/*
 * Lets the user choose how many tickets of each type, and optionally how many food combos, to buy
 * for a screening before seat selection. onCreate reads the shared TicketPricing data and inflates
 * one spinner row per visible ticket type and per combo. Each spinner listener scales its choice
 * by the seats per step, stores it in a count list that lines up with the pricing list, writes it
 * back into the pricing object and refreshes the running total. The Next button checks those
 * counts with checkForm and then passes the incoming bundle on to SeatSelectionActivity.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.teldavel.yk.R;
import com.teldavel.yk.data.ComboPricingObject;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.ImageRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;

import java.util.ArrayList;

/**
 * Needs a "bundle" extra and a non-empty ticket pricing list, otherwise onCreate sends the user to
 * FastTicketActivity instead.
 */
public class TicketSelectionActivity extends ActionBarActivity {
	SlidingMenuDrawer slidingmenu;
	public static final String MYPERFERENCES = "MyPrefs";
	String Status;
	/**
	 * Holds one seat count per entry of arrTicketPricing, in the same order, so an index here
	 * matches an index there; hidden types stay at 0.
	 */
	ArrayList<Integer> arrTicketAmount;
	/**
	 * Holds one combo count per entry of arrComboPricing, in the same order; it is only created
	 * when the combo section is shown.
	 */
	ArrayList<Integer> arrComboAmount;
	TextView txtTotalAmount;
	TextView txtComboAmount;
	SharedPreferences Mysettings;
	private String GoogleAnalyticScreen; 

	@Override

	public void onBackPressed() {
		// Closes an open drawer first, so Back only leaves the screen when the menu is already
		// hidden.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// finish when started from the launcher while not the task root
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
					&& intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {

				finish();
			}

		}
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_selection);
		
		// This check has to run before anything else reads the bundle or the pricing data, because
		// the code below dereferences both without null checks; the return stops the rest of
		// onCreate.
		if(!getIntent().hasExtra("bundle") || TicketPricing.getTicketPricingObject()==null 
				|| TicketPricing.getTicketPricingObject().arrTicketPricing==null 
				|| TicketPricing.getTicketPricingObject().arrTicketPricing.size()<=0){
			Intent i = new Intent(this, FastTicketActivity.class);
			startActivity(i);
			finish();
			return;
		}
		
		final Bundle b = getIntent().getBundleExtra("bundle");

		// The drawer gets passed_from plus one, so a caller value of 1 becomes 2.
		slidingmenu = new SlidingMenuDrawer(this, b.getInt("passed_from") + 1);
		slidingmenu.init();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// inflate the custom action bar layout
		LayoutInflater actionBarInflator = (LayoutInflater) getSystemService(
				LAYOUT_INFLATER_SERVICE);
		View actionBarView = actionBarInflator.inflate(
				R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(actionBarView);

		// hook up components and action
		TextView actionBarTitle = (TextView) actionBarView
				.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText("Starlight Picture House");

		ImageButton actionBarDrawerBtn = (ImageButton) actionBarView
				.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});

		// Three adapters are used: the single list for one-seat steps and combos, and the twin and
		// four lists for seats sold in pairs or fours.
		ArrayAdapter<CharSequence> ticketAdapter = ArrayAdapter
				.createFromResource(this, R.array.array_no_of_ticket,
						R.layout.simple_spinner_item);
		ticketAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> twinTicketAdapter = ArrayAdapter
				.createFromResource(this, R.array.array_no_of_ticket_twin,
						R.layout.simple_spinner_item);
		twinTicketAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

		ArrayAdapter<CharSequence> fourTicketAdapter = ArrayAdapter
				.createFromResource(this, R.array.array_no_of_ticket_four,
						R.layout.simple_spinner_item);
		fourTicketAdapter
				.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		
		// Only passed_from values 1 and 2 name a screen; any other value leaves the name null and
		// the analytics call below is skipped.
		if(b.getInt("passed_from")==1)
			GoogleAnalyticScreen = "Cinemas_TicketSelection";
		else if(b.getInt("passed_from")==2)
			GoogleAnalyticScreen = "Movies_TicketSelection";

		if(GoogleAnalyticScreen!=null&&!GoogleAnalyticScreen.equals("")){
			new Analytic(TicketSelectionActivity.this).execute(GoogleAnalyticScreen);
		}
		
		// Unrated films ("NA" or "TBA") get a plain notice, and a rating of "18" gets a custom
		// dialog whose Accept button only closes it; any other rating shows nothing.
		if (b.getString("movie_rating").equals("NA")
				|| b.getString("movie_rating").equals("TBA")) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			alertbox.setMessage("As the movie has not been rated yet,only ADULT tickets are available for now");
			alertbox.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertbox.show();
		} else if(b.getString("movie_rating").equals("18")){
			final Dialog dialog = new Dialog(this);
			dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_rating_plus18_dialog);
			dialog.setTitle("Ticket List");
			dialog.setCancelable(true);
			dialog.show();
			Button accept = (Button)dialog.findViewById(R.id.btnAccept); 
            accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		final TicketPricing tp = TicketPricing.getTicketPricingObject();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout ticketWrapper = (LinearLayout) findViewById(R.id.ticketContentLayout);
		txtTotalAmount = (TextView) findViewById(R.id.totalTicketTxt);
		arrTicketAmount = new ArrayList<Integer>();
		arrTicketAmount.clear();
		// x counts every pricing entry, hidden or not, so each spinner's stored index still points
		// at the matching slot in arrTicketAmount.
		int x = 0;
		for (TicketPricingObject obj : tp.arrTicketPricing) {
			Integer myAmount = 0;
			// The zero slot is added before the hidden check, so hidden types still keep their
			// place in the count list.
			arrTicketAmount.add(myAmount);
			if(obj.getHideEpay().equalsIgnoreCase("1")) {
				x++;
				continue;
			}
			
			View v = inflater.inflate(
					R.layout.list_ticket_selection, null);
			TextView t = (TextView) v.findViewById(R.id.ticketTypeTxt);
			t.setText(obj.getType());
			TextView amount = (TextView) v
					.findViewById(R.id.ticketAmountTxt);
			amount.setText("0 seat(s)");
			Spinner spin = (Spinner) v
					.findViewById(R.id.ticketSpinner);
			
			// the cinemaViewMapBtn tag holds the seats per spinner step
			if(obj.getSeatcategory().equals("1") || "BeanBag".equals(obj.getType())){
				spin.setAdapter(ticketAdapter);
				spin.setTag(R.id.cinemaViewMapBtn, 1);
				if(obj.getTicketPurchased()!=null)
					spin.setSelection(Integer.parseInt(obj.getTicketPurchased()));
			}
			else if(obj.getSeatcategory().equals("2")){
				spin.setAdapter(twinTicketAdapter);
				spin.setTag(R.id.cinemaViewMapBtn, 2);
				if(obj.getTicketPurchased()!=null)
					spin.setSelection(Integer.parseInt(obj.getTicketPurchased()) / 2);
				
			}
			else if("CuddleCouch".equals(obj.getType())){
				spin.setAdapter(fourTicketAdapter);
				spin.setTag(R.id.cinemaViewMapBtn, 4);
				if(obj.getTicketPurchased()!=null)
					spin.setSelection(Integer.parseInt(obj.getTicketPurchased()) / 4);
				
			}else{
				spin.setAdapter(ticketAdapter);
				spin.setTag(R.id.cinemaViewMapBtn, 1);
				if(obj.getTicketPurchased()!=null)
					spin.setSelection(Integer.parseInt(obj.getTicketPurchased()));
			}

			// Each spinner carries its own state in tags: the slot index, the row's count TextView
			// as the default tag, and the pricing object. This lets one listener shape serve every
			// row.
			spin.setTag(R.id.search_go_btn, x);
			spin.setTag(amount);
			spin.setTag(R.id.search_voice_btn, obj);
			spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					int pos = ((Integer) parent.getTag(R.id.search_go_btn))
							.intValue();

					TextView txtAmount = (TextView) parent.getTag();
					int amount = position;
					// Calling findViewById on the spinner returns the spinner itself, because its
					// id matches, so this reads the multiplier set on the same spinner above.
					Integer multiplier = (Integer) parent.findViewById(R.id.ticketSpinner).getTag(R.id.cinemaViewMapBtn);
					
					amount *= multiplier;

					txtAmount.setText(amount + " seat(s)");
					arrTicketAmount.set(pos, amount);

					// The total is summed from the counts of all rows. Going over the limit only
					// shows a warning here; the hard stop is in checkForm.
					int totalAmount = (int) Utils.sum(arrTicketAmount);
					txtTotalAmount.setText(totalAmount + " seat(s)");

					if (totalAmount > FinalVar.MAX_PURCHASED_TICKET)
						Toast.makeText(getApplicationContext(),
								"The maximum number of tickets are 6",
								Toast.LENGTH_SHORT).show();
					
			    	// Writing the count back into the shared pricing object lets a later visit
			    	// restore the spinner position from getTicketPurchased.
			    	TicketPricingObject obj = (TicketPricingObject) parent.getTag(R.id.search_voice_btn);			    	
			    	obj.setTicketPurchased(amount+"");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			ticketWrapper.addView(v);
			
			x++;
		}

		Log.i("Combo Pricing",tp.arrComboPricing.size()+" size");
		
		// Combos are shown only when some exist and the payment type is not an e-voucher;
		// otherwise arrComboAmount and txtComboAmount stay null.
		if(tp.arrComboPricing.size()>0&&!b.getString("paymentType").equals(FinalVar.E_VOUCHER)){
			LinearLayout comboLayout = (LinearLayout)findViewById(R.id.comboLayout);
			comboLayout.setVisibility(View.VISIBLE);
			LinearLayout comboWrapper = (LinearLayout) findViewById(R.id.comboContentLayout);
			txtComboAmount = (TextView) findViewById(R.id.totalComboTxt);
			arrComboAmount = new ArrayList<Integer>();
			arrComboAmount.clear();
			int y = 0;
			for (ComboPricingObject obj : tp.arrComboPricing) {
				Integer myAmount = 0;
				arrComboAmount.add(myAmount);
				
				View v = inflater.inflate(
						R.layout.list_combo_selection, null);
				
				TextView comboTypeTxt = (TextView)v.findViewById(R.id.comboTypeTxt);
				comboTypeTxt.setText(obj.getCombo_desc());
				
				ViewFlipper comboTypeStatus = (ViewFlipper)v.findViewById(R.id.comboSpinnerParent);
				TextView comboStatusTxt = (TextView)v.findViewById(R.id.comboSpinnerTxt);
				// When a combo is marked sold out with "Y", the flipper switches to its second
				// child to show the sold-out message instead of the spinner.
				if("Y".equals(obj.getSold_out_flag())){
					comboTypeStatus.setDisplayedChild(1);
					comboStatusTxt.setText(obj.getSold_out_msg());
					comboStatusTxt.setMaxLines(2);
				}
				
				TextView comboDetailTxt = (TextView)v.findViewById(R.id.comboDetailTxt);
				comboDetailTxt.setText(Html.fromHtml("<font>RM "+obj.getPrice()+"</font><br/><font>"+obj.getDetail_desc()+"</font>"));
								
				final ImageView comboImg = (ImageView) v.findViewById(R.id.comboImg);
				// The image loads in the background, and the listener sets the bitmap on this
				// row's ImageView once it arrives.
				ImageRequest imageReq = new ImageRequest();
				imageReq.execute(obj.getImage_url());
				imageReq.setOnImageSuccessListener(new ImageRequest.OnImageSuccessListener(){
		            @Override
		            public void doSuccess(String result, Bitmap bmp){
		            	comboImg.setImageBitmap(bmp);
		            }
		        });
				
				TextView amount = (TextView) v
						.findViewById(R.id.comboAmountTxt);
				amount.setText("0 set(s)");
				
				Spinner spin = (Spinner) v
						.findViewById(R.id.comboSpinner);
				 
				// Combos use the single-step adapter with no multiplier, so the spinner position
				// is the number of sets.
				spin.setAdapter(ticketAdapter);
				
				spin.setTag(R.id.search_go_btn, y);
				spin.setTag(amount);
				spin.setTag(R.id.search_voice_btn, obj);
				spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						int pos = ((Integer) parent.getTag(R.id.search_go_btn))
								.intValue();

						TextView txtAmount = (TextView) parent.getTag();
						int amount = position;

						txtAmount.setText(amount + " set(s)");
						arrComboAmount.set(pos, amount);

						int totalAmount = (int) Utils.sum(arrComboAmount);
						txtComboAmount.setText(totalAmount + " set(s)");

				    	ComboPricingObject obj = (ComboPricingObject) parent.getTag(R.id.search_voice_btn);			    	
				    	obj.setAmount_purchased(amount+"");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
				comboWrapper.addView(v);
				
				y++;
			}
		}
		
		ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkForm()) {

					// The chosen counts are already stored in the shared pricing objects, so only
					// the original bundle is passed on to seat selection.
					TicketPricing tp = TicketPricing.getTicketPricingObject();
				  
				  System.out.println(tp.arrTicketPricing.get(0).getTicketPurchased() 
						  + " tickets");
				  
					Intent i = new Intent(TicketSelectionActivity.this, SeatSelectionActivity.class);
    				 i.putExtra("bundle", b);
    				 startActivity(i);
					
				}
			}
		});

	}

	/**
	 * Runs its checks in order (none chosen, then over the limit, then a child without an adult)
	 * and shows a toast for the first one that fails. It returns true only when all three pass,
	 * and combos are never checked.
	 */
	private boolean checkForm() {

		boolean blnCheck = false;

		int totalAmount = (int) Utils.sum(arrTicketAmount);

		if (totalAmount == 0)
			Toast.makeText(getApplicationContext(),
					"Please select at least one to proceed", Toast.LENGTH_LONG)
					.show();
		else if (totalAmount > FinalVar.MAX_PURCHASED_TICKET)
			Toast.makeText(getApplicationContext(),
					"The maximum number of tickets are 6", Toast.LENGTH_SHORT)
					.show();
		else if (!this.isChildHasParent())
			Toast.makeText(
					getApplicationContext(),
					"Please note that, if there is a child ticket,the movie purchase must accompanied by at least 1 adult or senior ticket",
					Toast.LENGTH_SHORT).show();
		else
			blnCheck = true;

		return blnCheck;

	}

	/**
	 * Finds the first "Children" entry with a count above 0. If there is none, the rule holds.
	 * Otherwise it returns true only if some other slot also has a count above 0, whatever that
	 * slot's type is. For example, counts [0, 2, 1] with Children at index 1 return true, while
	 * [0, 2, 0] return false.
	 */
	private boolean isChildHasParent() {

		int position = -1;
		int x = 0;
		Log.i("Child Parent: ",TicketPricing
				.getTicketPricingObject().arrTicketPricing.size()+" Size");
		
		for (TicketPricingObject obj : TicketPricing
				.getTicketPricingObject().arrTicketPricing) { 	
			
			Log.i("Price: ",arrTicketAmount.get(x)+" Ticket");
			
			if (obj.getType().equals("Children")
					&& arrTicketAmount.get(x)>0) {

				position = x;
				break;
			}

			x++;
		}

		x = 0;
		if (position > -1) {

			// The scan relies on arrTicketAmount having the same order as arrTicketPricing, which
			// onCreate sets up by adding a slot for every entry.
			for (Integer a : arrTicketAmount) {
				System.out.println(a);
				if (x != position&&a>0)
					return true;
				else				
					x++;
			}
		} else {

			return true;

		}

		return false;

	}

	/**
	 * Appends two fixed combo entries to the shared pricing list; any combo section built after
	 * this call would show them as well.
	 */
	public void TestingCombo(){
		TicketPricing tp = TicketPricing.getTicketPricingObject();
		ComboPricingObject cbo = new ComboPricingObject();
		cbo.setId("206001");
		cbo.setCombo_desc("E Combo 1");
		cbo.setImage_url("http://mobile.starlight.example/econ/ecombo1.jpg");
		cbo.setPrice("6.80");
		cbo.setDetail_desc("1 x Caramel Popcorn REGULAR 1 x Soft Drink REGULAR (ice)");
		cbo.setHlb_disc_flag("Y");
		tp.arrComboPricing.add(cbo);	
		
		ComboPricingObject cbo2 = new ComboPricingObject();
		cbo2.setId("206002");
		cbo2.setCombo_desc("E Combo 2");
		cbo2.setImage_url("http://mobile.starlight.example/econ/ecombo2.jpg");
		cbo2.setPrice("6.80");
		cbo2.setDetail_desc("1 x Caramel Popcorn REGULAR 1 x Mineral Water Spritzer");
		cbo2.setHlb_disc_flag("Y");
		tp.arrComboPricing.add(cbo2);	
		
	}
	
}
