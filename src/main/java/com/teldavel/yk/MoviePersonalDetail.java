/*
 * Shows a personal-detail screen with two alternative layouts, a bottom navigation bar and payment
 * buttons that lead on to ticket selection. onCreate builds everything: it opens on the first
 * layout, wires six navigation buttons to other screens or to Tools helpers, and binds two
 * check-mark buttons to one toggle. Both toggle buttons read and flip the shared isLoaded flag, so
 * either one switches the layouts and keeps both icons in step. The booking bundle from the
 * "bundle" extra goes, with an Intent for MovieTicketSelection, to the m2u and Paypal listeners,
 * and each listener is shared by a pair of buttons.
 */
package com.teldavel.yk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bugtrack.trace.ExceptionHandler;

public class MoviePersonalDetail extends Activity {
	
	private boolean detailsSet;
	ImageButton showDetailButton,showDetailButton2;
	/**
	 * True while the first layout is visible and both check-mark buttons show the unchecked icon;
	 * each toggle listener flips it together with the layout visibility and the icons.
	 */
	boolean isLoaded;
	/**
	 * Chooses which of the two layouts is visible when the screen opens.
	 */
	private boolean firstLayoutShown;
	private ImageButton firstButton;
    private ImageButton secondButton;
    private ImageButton thirdButton;
    private ImageButton fourthButton;
    private ImageButton fifthButton;
    private ImageButton sixthButton;
    private ImageButton paypalButton1;
    private ImageButton paypalButton2;
    private ImageButton m2uButton1;
    private ImageButton m2uButton2;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {

		  // Finishes this instance when a launcher MAIN intent opened it but it is not the root of
		  // its task, so tapping the app icon does not stack another copy on top of an existing
		  // task.
		  if(!isTaskRoot()) {
		    Intent intent = getIntent();
		    String intentAction = intent.getAction();
		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction!=null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		       
		    }
		  }
		  
       // The theme is set before super.onCreate and setContentView so that the inflated views use
       // it.
       setTheme(R.style.NormalTheme);
	   super.onCreate(savedInstanceState);       
       setContentView(R.layout.moviepersonaldetail);
       
       // Registers this activity with ExceptionHandler together with a crash-report endpoint.
       ExceptionHandler.register(this, "http://projects.crashreports.example/android_bug_track/server.php");

       // Declared final so the anonymous toggle listeners below can capture both layouts.
       final LinearLayout firstLayout = (LinearLayout) findViewById(R.id.layoutFirstPersonalDetail);
       final LinearLayout generalLayout = (LinearLayout) findViewById(R.id.layoutGeneralPersonalDetail);
       detailsSet = true;
       
       // Set to true just before the check, so the screen opens on the first layout with the
       // general layout gone.
       firstLayoutShown = true;
       if (firstLayoutShown)
       {
           generalLayout.setVisibility(View.GONE);
           firstLayout.setVisibility(View.VISIBLE);               
       }
       else
       {
           firstLayout.setVisibility(View.GONE);
           generalLayout.setVisibility(View.VISIBLE);        
       }
       
           
       // The six navigation buttons repeat on the other booking screens: the first four start
       // MovieTitle, CinemaOnlineTicketCinema, MyGSCSelection and MyCart as new activities, and
       // the last two call Tools helpers with this activity.
       firstButton = (ImageButton) findViewById(R.id.imageButton1);
       secondButton = (ImageButton) findViewById(R.id.imageButton2);
       thirdButton = (ImageButton) findViewById(R.id.imageButton3);
       fourthButton = (ImageButton) findViewById(R.id.imageButton4);
       fifthButton = (ImageButton)findViewById(R.id.imageButton5);
       sixthButton = (ImageButton) findViewById(R.id.imageButton6);
       showDetailButton = (ImageButton) findViewById(R.id.btnShowDetail);
       showDetailButton2 = (ImageButton) findViewById(R.id.btnShowDetail2); 
       m2uButton1 = (ImageButton) findViewById(R.id.m2u1);
       m2uButton2 = (ImageButton) findViewById(R.id.m2u2);
       paypalButton1 = (ImageButton) findViewById(R.id.paypal1);
       paypalButton2 = (ImageButton) findViewById(R.id.paypal2);
       
       firstButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MoviePersonalDetail.this, MovieTitle.class);
				startActivity(intent3);
        	

        	      
           }
       });     
       secondButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent3 = new Intent(MoviePersonalDetail.this, CinemaOnlineTicketCinema.class);
				startActivity(intent3);        	
        	      
           }
       });
       
       
       thirdButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
				Intent intent3 = new Intent(MoviePersonalDetail.this, MyGSCSelection.class);
				startActivity(intent3);
        	

        	      
           }
       });        
       fourthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				
				Intent intent6 = new Intent(MoviePersonalDetail.this, MyCart.class);
				startActivity(intent6);        	
        	      
           }
       });
       
       
       fifthButton.setOnClickListener(new OnClickListener() {

           public void onClick(View arg0) {        	   
          
       		Tools.RateApp(MoviePersonalDetail.this);

           }
       }); 
       
       sixthButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
			
       		Tools.AboutApp(MoviePersonalDetail.this);
        	

        	      
           }
       });  

              
       // Both buttons start unchecked, which matches isLoaded being true and the first layout
       // being visible.
       showDetailButton.setBackgroundResource(R.drawable.btn_uncheckmark);
       showDetailButton2.setBackgroundResource(R.drawable.btn_uncheckmark);
       
       isLoaded = true;
       
       // both buttons switch between the first and the general detail layout
       showDetailButton.setOnClickListener(new OnClickListener() {

           public void onClick(View v) {
               
               // Worked case: the first tap sees isLoaded true, hides the first layout, shows the
               // general one, sets isLoaded to false and checks both icons; the next tap on either
               // button reverses all three.
               if (isLoaded == true) {
                   firstLayout.setVisibility(View.GONE);
                   generalLayout.setVisibility(View.VISIBLE);
                   isLoaded = false;
                   
                   showDetailButton.setBackgroundResource(R.drawable.btn_checkmark);
                   showDetailButton2.setBackgroundResource(R.drawable.btn_checkmark);

                   

               } else {
                   generalLayout.setVisibility(View.GONE);
                   firstLayout.setVisibility(View.VISIBLE);
                   isLoaded = true;
                   
                   showDetailButton.setBackgroundResource(R.drawable.btn_uncheckmark);
                   showDetailButton2.setBackgroundResource(R.drawable.btn_uncheckmark);

               }
           }
       });
       
       // Same toggle as above; because it shares isLoaded and updates both icons, taps can
       // alternate between the two buttons without the icons and layouts drifting apart.
       showDetailButton2.setOnClickListener(new OnClickListener() {

           public void onClick(View v) {
               
               if (isLoaded == true) {
                   firstLayout.setVisibility(View.GONE);
                   generalLayout.setVisibility(View.VISIBLE);
                   isLoaded = false;
                   
                   showDetailButton.setBackgroundResource(R.drawable.btn_checkmark);
                   showDetailButton2.setBackgroundResource(R.drawable.btn_checkmark);
                   

               } else {
                   generalLayout.setVisibility(View.GONE);
                   firstLayout.setVisibility(View.VISIBLE);
                   isLoaded = true;
                   
                   showDetailButton.setBackgroundResource(R.drawable.btn_uncheckmark);
                   showDetailButton2.setBackgroundResource(R.drawable.btn_uncheckmark);
                   
               }
           }
       });           
       
       {
    	   // The bundle passed in by the previous screen and a single Intent for
    	   // MovieTicketSelection are shared by both payment listeners.
    	   Bundle bundle = getIntent().getBundleExtra("bundle");
		   Intent intent = new Intent(MoviePersonalDetail.this, MovieTicketSelection.class);
		   
		   M2uClickListener m2uListener = new M2uClickListener(this, bundle, intent);
		   
		   // One listener instance serves both m2u buttons, so they behave identically; the same
		   // holds for the two Paypal buttons below.
		   m2uButton1.setOnClickListener(m2uListener);
		   m2uButton2.setOnClickListener(m2uListener);			   
		   
		   final PaypalClickListener paypalListener = new PaypalClickListener(this, bundle, intent);
		   
		   paypalButton1.setOnClickListener(paypalListener);
		   paypalButton2.setOnClickListener(paypalListener);		   

       }    	         
	}

}
