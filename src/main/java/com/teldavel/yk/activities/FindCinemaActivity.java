/*
 * Shows cinema locations on a Google map. It requests an XML list of cinemas from the server,
 * parses each location and its show dates into CinemaLocation objects, drops one marker per
 * cinema, and opens a detail screen when a marker's info window is tapped. The map and the server
 * reply arrive asynchronously and in either order, so onMapReady and doSuccess each call
 * setMapMarker once the other side is present. Separately, the first valid location fix adds a
 * current-location pin, zooms the camera and stops listening. The SAX callbacks share tempObj,
 * tempOpDate and tempDisplayDate, so each location's start must come before its show children and
 * its end.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldavel.yk.Fragments.MyGoogleMapFragment;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.data.CinemaLocation;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Holds the map, the loading dialogs and the parsed cinema list that the network and map callbacks
 * share.
 */
public class FindCinemaActivity extends ActionBarActivity {
	private GoogleMap map;
	private ProgressDialog dialog, gpsLoadingDialog;
	NetRequest nr ;
	SlidingMenuDrawer slidingmenu ;
	/**
	 * Starts true and is set true again on every valid fix; a null fix sets it false, so only the
	 * first of several null fixes in a row shows the alert.
	 */
	boolean mapShown = true;
	
	/**
	 * One entry per parsed location element, in document order; setMapMarker relies on index i
	 * here matching index i in its marker list.
	 */
	ArrayList<CinemaLocation> arrList = new ArrayList<CinemaLocation>();	
	
	/**
	 * Scratch object refilled at every location start; what goes into arrList is the result of
	 * copy() at that location's end.
	 */
	CinemaLocation tempObj = new CinemaLocation();
	/**
	 * Parallel lists of the current location's show attributes; the same index in both belongs to
	 * the same show element.
	 */
	ArrayList<String> tempOpDate = new ArrayList<String>();
	ArrayList<String> tempDisplayDate = new ArrayList<String>();
	
	@Override
	public void onBackPressed() { 
	    // The first back press closes an open sliding menu instead of leaving the screen.
	    if(slidingmenu.isMenuShowing()){
	    	slidingmenu.showContent();
	    }else{
	    	super.onBackPressed();
	    }
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // If this activity is not the root of its task and was started by a launcher MAIN intent,
		 // it calls finish().
		 if (!isTaskRoot()) {

             final Intent intent = getIntent();
             final String intentAction = intent.getAction();
             if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
             && intentAction != null
                && intentAction.equals(Intent.ACTION_MAIN)) {

             finish();
             }
			}
		super.setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		System.gc();
		super.setContentView(R.layout.activity_find_cinema);
		slidingmenu=new SlidingMenuDrawer(this,2);
		slidingmenu.init();
		
		//set up custom action bar
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mCustomView = mInflater.inflate(R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(mCustomView);
		TextView title = (TextView) mCustomView.findViewById(R.id.actionbarTitle);
		title.setText("Silver Reel Theatres");
		
		ImageButton menuBtn = (ImageButton)mCustomView.findViewById(R.id.actionbarDrawerBtn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});
		
		//analytic
		new Analytic(this).execute("Cinemas_MapView");
		
		//App Loading Progress Dialog
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		dialog.show();

		//init gps loading dialog
		gpsLoadingDialog = new ProgressDialog(this); 
		gpsLoadingDialog.setCancelable(true);
		gpsLoadingDialog.setMessage("Finding Current Location...");
		gpsLoadingDialog.show();
		
		
		// The map comes later through getMapAsync, so code that needs it must either check map for
		// null or run from onMapReady.
		MyGoogleMapFragment mf = (MyGoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		mf.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
						
				map = googleMap;
				// the cinema list may have arrived first
				if (arrList.size() > 0) setMapMarker();
					
				// Turning on the my-location layer is what starts delivery to the change listener
				// below.
				map.setMyLocationEnabled(true);
				
				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
					@Override
					public void onMyLocationChange(Location location) {
						

						Log.i("Location-1", "Get Location Started");					
						if(location!=null){

							
						Log.i("Location-1", "Location != null");
							
							mapShown = true;
							
							LatLng currentPosition = new LatLng(location.getLatitude(), location.getLongitude());

					    	//Marker
					    	map.addMarker(new MarkerOptions()
									.position(currentPosition)
									.title("Current Location")
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_mark)));
					    	// Jumps straight in at zoom 25, then animates out to zoom 12 over 3000
					    	// ms.
					    	map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition,25));
							map.animateCamera(CameraUpdateFactory.zoomTo(12), 3000, null);
							// Removing the listener and disabling the layer after the first fix
							// means the pin and camera move happen only once.
							map.setOnMyLocationChangeListener(null);
							map.setMyLocationEnabled(false);

							if(gpsLoadingDialog!=null){
								gpsLoadingDialog.dismiss();
							}							
																			
						}
						else
						{	
							Log.i("Location-1", "Location == null");
							//only alert the first time no location is found
							if(mapShown==true){
								if(gpsLoadingDialog!=null){
									gpsLoadingDialog.dismiss();
								}
		            			
								final AlertDialog alertDialog = new AlertDialog.Builder(FindCinemaActivity.this).create();
					    		alertDialog.setTitle("");
					    		alertDialog.setMessage("Unable to detect current location");
					    		// RETRY restarts the screen by launching the same intent and
					    		// finishing this one; CANCEL only closes the alert, and the
					    		// listener stays registered.
					    		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"RETRY", new DialogInterface.OnClickListener() {
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) {
					    				alertDialog.dismiss();
					    				startActivity(getIntent());
					    				finish();
					    			}
					    		});
					    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"CANCEL", new DialogInterface.OnClickListener() {
					    			@Override
					    			public void onClick(DialogInterface dialog, int which) {
					    				alertDialog.dismiss();
					    			}
					    		});
					    		alertDialog.show();
							}
							
							mapShown = false;
						}
					}
				});				
								
			}
		});


		//request cinema locations from server
		this.getData();			
	}
	
	/**
	 * Pairs a placed map Marker with its coordinates and cinema id.
	 */
	public class mapMarker {
		LatLng location;
		Marker marker;
		String id;
	}
	
	/**
	 * Starts the location request and handles its three outcomes: parse and place markers on
	 * success, or offer retry or leave on either kind of failure.
	 */
	private void getData(){

		//Get NetRequest
		nr = new NetRequest(this);
		//Execute service url
		nr.execute(FinalVar.URI_EPAYMENT_LOCATION);
		//Handle success connect
		nr.setOnSuccessListener(new NetRequest.OnSuccessListener(){

			@Override
			public void doSuccess(final String result) {
				if(dialog!=null){
					dialog.dismiss();
				}
				System.out.println(result);
				
				 // Matches only the path locations > location > show; elements anywhere else in
				 // the XML are ignored.
				 RootElement root = new RootElement("locations");
			     Element locationElement = root.getChild("location");
			      Element showElement = locationElement.getChild("show");
			      showElement.setStartElementListener(new StartElementListener(){

					@Override
					public void start(Attributes attributes) {
						// A missing attribute is stored as null, since getValue returns null for
						// an absent name.
						tempDisplayDate.add(attributes.getValue("display"));
						tempOpDate.add(attributes.getValue("opsdate"));
						
					}});  		      
			      locationElement.setStartElementListener(new StartElementListener(){

					@Override
					public void start(Attributes attributes) {
						Log.e("xml",attributes.getValue("name"));
						String name 	= attributes.getValue("name");
						String thumb 	= attributes.getValue("thumb");
						String address 	= attributes.getValue("address");
						String id	 	= attributes.getValue("value");
						String latitude	= attributes.getValue("latitude");
						String longitude = attributes.getValue("longitude");
						
						// Clearing the date lists here keeps shows from the previous location from
						// carrying over into this one.
						tempObj.setAddress(address);
						tempObj.setId(id);
						tempObj.setName(name);
						tempObj.setThumb(thumb);
						tempObj.setLatitude(latitude);
						tempObj.setLongitude(longitude);
						tempDisplayDate.clear();
						tempOpDate.clear();
						
					}});
			      locationElement.setEndElementListener(new EndElementListener(){

					

					public void end() {
						
				        // Sorts the show pairs by opsdate in ascending order, swapping both arrays
				        // together so each display string stays with its opsdate. Example:
				        // opsdates [B, A] with A earlier become [A, B], and their display strings
				        // follow. The outer loop makes n passes of n−1 comparisons each, and a
				        // pair that fails to parse is logged and left as it is.
				        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
				        String[] displayDates = tempDisplayDate.toArray(new String[tempDisplayDate.size()]);
				        String[] opDates = tempOpDate.toArray(new String[tempOpDate.size()]);
				        //bubble sort both lists by opsdate
				        for (int x = 0; x < displayDates.length; x++) {
			                for (int y = 0; y < opDates.length - 1; y++) {
			                    try {
				                    Date d1 = formatter.parse(opDates[y]);
									Date d2 = formatter.parse(opDates[y + 1]);
									if(d1.compareTo(d2)>0){
										//swap date
										String temp = displayDates[y];
				                        displayDates[y] = displayDates[y + 1];
				                        displayDates[y + 1] = temp;
				                        //swap opsdate
				                        temp = opDates[y];
				                        opDates[y] = opDates[y + 1];
				                        opDates[y + 1] = temp;
				                    }
								} catch (ParseException e) {
									e.printStackTrace();
								}				                
			                }
				        }	
				        
				        // Writes the sorted order back into the shared lists before they are
				        // stored on tempObj.
				        tempDisplayDate.clear();
				        tempOpDate.clear();
				        for (int x = 0; x < displayDates.length; x++) {
				        	tempDisplayDate.add(displayDates[x]);
							tempOpDate.add(opDates[x]);
				        }	
				        
						tempObj.setDisplaydate(tempDisplayDate);
						tempObj.setOpsdate(tempOpDate);
						
						arrList.add(tempObj.copy());
					}
					
			      
			});
			      try {
			    	// Emptying the list first means a second successful reply replaces the cinemas
			    	// instead of appending duplicates.
			    	arrList.clear();
					Xml.parse(result,root.getContentHandler());
					
					// If the map is already ready, markers are placed now; otherwise onMapReady
					// places them when it sees a non-empty list.
					if (map != null) setMapMarker();
				} catch (Exception e) {
					// Any parse failure is rethrown as an unchecked exception rather than shown to
					// the user.
					throw new RuntimeException(e);
				}}

			@Override
			public void doError() {
				if(dialog!=null){
					dialog.dismiss();
				}
				final AlertDialog alertDialog = new AlertDialog.Builder(FindCinemaActivity.this).create();
	    		alertDialog.setTitle("");
	    		alertDialog.setMessage("Network connection error");
	    		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"RETRY", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				alertDialog.dismiss();
	    				startActivity(getIntent());
	    				finish();
	    			}
	    		});
	    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"CANCEL", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				alertDialog.dismiss();
	    				
	    				Intent i = new Intent(FindCinemaActivity.this, HistoryActivity.class);
	    				startActivity(i);
	    				finish();
	    			}
	    		});
	    		alertDialog.show();
			}

			@Override
			public void doServerError() {
				if(dialog!=null){
					dialog.dismiss();
				}
				final AlertDialog alertDialog = new AlertDialog.Builder(FindCinemaActivity.this).create();
	    		alertDialog.setTitle("");
	    		alertDialog.setMessage("Network connection error");
	    		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"RETRY", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				alertDialog.dismiss();
	    				startActivity(getIntent());
	    				finish();
	    			}
	    		});
	    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"CANCEL", new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				alertDialog.dismiss();
	    				
	    				Intent i = new Intent(FindCinemaActivity.this, HistoryActivity.class);
	    				startActivity(i);
	    				finish();
	    			}
	    		});
	    		alertDialog.show();
				
			}});
	}
	
	/**
	 * Builds one marker per cinema by parsing its latitude and longitude strings with
	 * Double.parseDouble, so a missing or non-numeric value throws. markerList index i is built
	 * from arrList index i, and the click listener relies on that pairing.
	 */
	private void setMapMarker(){	
		final ArrayList<mapMarker> markerList = new ArrayList<mapMarker>();
		
		if (arrList.size()>0){
			int ilen = arrList.size();
			for (int i = 0; i < ilen; i++) {
				mapMarker tempMapMarker = new mapMarker();
				tempMapMarker.location = new LatLng(
						Double.parseDouble(arrList.get(i).getLatitude()), 
						Double.parseDouble(arrList.get(i).getLongitude()));
				tempMapMarker.marker = map.addMarker(new MarkerOptions()
		    	.position(tempMapMarker.location)
		    	.title(arrList.get(i).getName())
		    	.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_gsc)));
				tempMapMarker.id = arrList.get(i).getId();
				markerList.add(tempMapMarker);
				Log.i("Set Marker",arrList.get(i).getName());
		}
	}
		// A single listener covers all markers, and each call to setMapMarker replaces it.
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

			@Override
			public void onInfoWindowClick(Marker marker) {
				Log.i("Select Marker", "Clicked " + marker.toString());
				int ilen = markerList.size();
				for(int j=0; j< ilen; j++){
					//compare 
					Log.i("Select Marker", "loop " + markerList.get(j).marker.toString());
					// Finds the tapped marker by scanning markerList for an equal marker, then
					// reads the cinema at the same index j from arrList. The current-location pin
					// has no entry here, so tapping its window does nothing.
					if(marker.equals(markerList.get(j).marker)){
						Log.i("Select Marker", markerList.get(j).id);
						Intent intent = new Intent(FindCinemaActivity.this, CinemaLocationDetailActivity.class);  
						// The cinema fields go into a nested Bundle, which is attached to the
						// intent under the key "bundle".
						Bundle extras = new Bundle();  
						extras.putString("cinema_id", arrList.get(j).getId());  
						extras.putString("cinema_name", arrList.get(j).getName());  
						extras.putString("cinema_thumb", arrList.get(j).getThumb());  
						extras.putString("cinema_address", arrList.get(j).getAddress());  
						extras.putString("cinema_latitude", arrList.get(j).getLatitude());
						extras.putString("cinema_longitude", arrList.get(j).getLongitude());
						extras.putStringArrayList("arr_op_date", arrList.get(j).getOpsdate());  
				    	extras.putStringArrayList("arr_display_date", arrList.get(j).getDisplaydate());
				    	extras.putInt("cinema_detail_page", 1); //1 meaning from map view
						intent.putExtra("bundle", extras);
						startActivity(intent);
					}
				}
			}	        	
	    });			
	}
}
