/*
 * Shows one cinema whose fields arrive in an intent bundle: thumbnail, name, address, a map
 * marker, a two-page pager, a favourite toggle and a buy button. onCreate does all the setup and
 * ends by starting the header slide-in animation. The pager buttons share cinema_detail_page to
 * know which page is showing. The favourite button reads and rewrites the shared cinemaFavorite
 * string and persists it to shared preferences on every click. The buy button forwards the same
 * bundle unchanged to BookingFromCinemaActivity.
 */
package com.teldavel.yk.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teldavel.yk.Fragments.MyGoogleMapFragment;
import com.teldavel.yk.R;
import com.teldavel.yk.adapters.CinemaDetailPagerAdapter;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CinemaLocationDetailActivity extends ActionBarActivity{
	
	private GoogleMap map;
	private Banner banner;
	private ImageButton bCloseBtn;
	private WebView bWebView;
	private RelativeLayout bannerLayout;
	
	private ProgressDialog dialog;
	
	/**
	 * Bundle value 1 opens the info page and any other value, including a missing key read as 0,
	 * opens the map page; after a click it is always 1 or 2.
	 */
	private int cinema_detail_page;
	private String cinemaID;
	private String name;
	private double longitude;
	private double latitude;
	private String address;
	private String thumb;
	/**
	 * Kept so the buy button can pass exactly the bundle this screen received.
	 */
	Bundle b;
	
	 private LinearLayout headerLayout;
	
	//shared preference to save data
	SharedPreferences settings;
	
	/**
	 * Favourites are one string of "_<id>," entries, such as "_12,_7,"; the delimiters on both
	 * sides stop id "2" from matching inside "_12,".
	 */
	String cinemaFavorite;
	
	private SlidingMenuDrawer slidingmenu;
	
	
	
	ImageLoader imageLoader;
	
	View[] viewArray = new View[2];

	@Override
	public void onBackPressed() {
		// Back closes an open sliding menu first and leaves the activity only when the menu is
		// already hidden.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();


		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		/*
		 * use to prevent activities relaunch in a new instance at every time user launches the application
		 * */
	    if (!isTaskRoot()) {
	        // A launcher tap that lands on a non-root instance closes it, so the user returns to
	        // the task that is already running.
	        Intent intent = getIntent();
	        final String intentAction = intent.getAction();
	        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
	            finish();
	        }
	    }
		
		// The theme is set before super.onCreate so it applies to the window and to every view
		// inflated afterwards.
		setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
	    
	    //free memory by system
		System.gc();
		
		setContentView(R.layout.activity_cinema_location_detail);
		slidingmenu = new SlidingMenuDrawer(CinemaLocationDetailActivity.this , 2);
		slidingmenu.init();
		
		//custom action bar
		ActionBar actionBar = getSupportActionBar();
		
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater actionBarInflator = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionBarView = actionBarInflator.inflate(R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(actionBarView);
		
		TextView actionBarTitle = (TextView)actionBarView.findViewById(R.id.actionbarTitle);
		actionBarTitle.setText("Starlight Movie Theatres");
		
		ImageButton actionBarDrawerBtn = (ImageButton)actionBarView.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingmenu.toggle();
			}
		});
		
		
				new Analytic(CinemaLocationDetailActivity.this)
				    .execute("Cinemas_CinemaDetail");
		
		//get data from intent and bundle
		b = getIntent().getBundleExtra("bundle");
		// The "bundle" extra and its coordinate strings are required: a missing bundle or
		// coordinate throws a NullPointerException, and a non-numeric coordinate throws a
		// NumberFormatException.
		thumb = b.getString("cinema_thumb");
		address = b.getString("cinema_address");
		latitude = Double.parseDouble(b.getString("cinema_latitude"));
		longitude = Double.parseDouble(b.getString("cinema_longitude"));
		name = b.getString("cinema_name");
		cinemaID = b.getString("cinema_id");
		cinema_detail_page = b.getInt("cinema_detail_page");
		
		//set Image
			ImageView cinemaImg = (ImageView)findViewById(R.id.cinemaImg);
			
			//set image size
			int imageSize = (int)this.getResources().getDimension(R.dimen.detailActivity_image_size);
			
			// Log.i rejects a null message, so a missing cinema_thumb fails here.
			Log.i("Cinema Detail Thumb",thumb);

			
			//universal image loading library
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_thumb)
					.showImageForEmptyUri(R.drawable.img_thumb)
					.showImageOnFail(R.drawable.img_thumb)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.build();
			
			File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
			// Uses the application context and the img_thumb placeholders; if another screen
			// already initialised the singleton, this configuration is ignored.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
			        .memoryCacheExtraOptions(480, 800)
			        .threadPoolSize(3)
			        .threadPriority(Thread.NORM_PRIORITY - 1)
			        .tasksProcessingOrder(QueueProcessingType.FIFO)
			        .denyCacheImageMultipleSizesInMemory()
			        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
			        .memoryCacheSize(2 * 1024 * 1024)
			        .discCache(new UnlimitedDiskCache(cacheDir))
			        .discCacheSize(50 * 1024 * 1024)
			        .discCacheFileCount(100)
			        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			        .defaultDisplayImageOptions(displayImageOptions)
			        .build();
			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();
			// With no options given, the call uses the default options of whichever configuration
			// initialised the singleton.
			imageLoader.displayImage(thumb,cinemaImg);
			
			
		
		//Set Cinema Name
		TextView cinemaNameTxt = (TextView)findViewById(R.id.cinemaNameTxt);
		cinemaNameTxt.setText(name);
		
		TextView cinemaAddressTxt = (TextView)findViewById(R.id.cinemaAddressTxt);
		cinemaAddressTxt.setText(address);
		
		//initialize Google map
		
		
		  MyGoogleMapFragment fm = (MyGoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

	        // The map arrives asynchronously, so the marker is added only once it is ready. The
	        // camera jumps to the point at zoom 25, then animates out to zoom 15 over 3000 ms.
	        fm.getMapAsync(new OnMapReadyCallback() {

	            @Override
	            public void onMapReady(GoogleMap googleMap) {

	                map = googleMap;


	                LatLng gscLocation = new LatLng(latitude,
	        				longitude);
	        		
	        	//add Marker
	        	map.addMarker(new MarkerOptions().position(gscLocation).title(name)
	        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_gsc)));
	        	map.moveCamera(CameraUpdateFactory.newLatLngZoom(gscLocation, 25));
	        	map.animateCamera(CameraUpdateFactory.zoomTo(15),3000,null);


	            }

	        });
		

		//initilize Layout
		final LinearLayout addressLayout = (LinearLayout)findViewById(R.id.addressDisplayLayout);
		final LinearLayout mapLayout = (LinearLayout)findViewById(R.id.mapDisplayLayout);
		
		
		
		//set button click events
		final ImageButton buyCinemaBtn = (ImageButton)findViewById(R.id.buyCinemaBtn);
		final ImageButton cinemaViewAddressBtn = (ImageButton)findViewById(R.id.cinemaViewAddressBtn);
		final ImageButton cinemaViewMapBtn = (ImageButton)findViewById(R.id.cinemaViewMapBtn);
		final ImageButton favoriteBtn =  (ImageButton)findViewById(R.id.cinemaFavoriteBtn);
		
		// get data from shared preference
		settings = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);
		// An empty default means "no favourites", so the indexOf check below simply fails.
		cinemaFavorite = settings.getString("gscfavoritecinema", "");
		
		// For id "7" in "_12,_7," the search finds "_7," at index 4 and shows the button as on;
		// otherwise it keeps the drawable from the layout.
		if (cinemaFavorite.indexOf("_"+cinemaID+",") != -1) {
			favoriteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_favorite_on));
		}
		
		//buy ticket button
		buyCinemaBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CinemaLocationDetailActivity.this, BookingFromCinemaActivity.class);
				intent.putExtra("bundle", b);
				startActivity(intent);
				
			}
		});
		
		//favorite button
		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the entry: removing "_7," from "_12,_7," cuts the text from index 4 for
				// 3 characters, leaving "_12,"; adding appends "_7,".
				int index = cinemaFavorite.indexOf("_"+cinemaID+",");
				if (index == -1) {
					cinemaFavorite += "_"+cinemaID+",";
					Toast.makeText(CinemaLocationDetailActivity.this, "Added Cinema to Favorite List", Toast.LENGTH_SHORT).show();
					favoriteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_favorite_on));
					
				} 
				else{
					cinemaFavorite = cinemaFavorite.substring(0, index) + cinemaFavorite.substring(index+("_"+cinemaID+",").length());
					Toast.makeText(CinemaLocationDetailActivity.this, "Removed Cinema from Favorite List", Toast.LENGTH_SHORT).show();
					favoriteBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_favorite_off));
				}
				
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("gscfavoritecinema",cinemaFavorite);
				// commit writes synchronously on the UI thread, so the stored list matches the
				// button before the click returns.
				editor.commit();
				
				
			}
		});
		
		
		//initialize view pager and pager adapter
		CinemaDetailPagerAdapter pageAdapter = new CinemaDetailPagerAdapter(this);
		// Page 0 is the cinema information and page 1 is the location.
		final ViewPager cinemaPager = (ViewPager) findViewById(R.id.cinemaLocationViewPager); 
		cinemaPager.setAdapter(pageAdapter);
		
		//set initial current item
		cinemaPager.setCurrentItem(0);
		
		// Only the selected page's button is switched to its "on" drawable; the other keeps
		// whatever the layout gives it.
		if (cinema_detail_page == 1) {
			cinemaPager.setCurrentItem(0);
			cinemaViewAddressBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_infor_on));
		} else {
			cinemaPager.setCurrentItem(1);
			cinemaViewMapBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_location_on));
		}
		
		//cinema address button
		cinemaViewAddressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard skips redundant work when the info page is already selected; a
				// starting value such as 0 still lets both buttons switch.
				if (cinema_detail_page != 1) {
					cinemaPager.setCurrentItem(0);
					
					cinemaViewAddressBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_infor_on));
					cinemaViewMapBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_location_off));
					
					cinema_detail_page = 1;
				}
				
			}
		});
		
		//cinema map button
		cinemaViewMapBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
				if (cinema_detail_page != 2) {
					cinemaPager.setCurrentItem(1);
					
					cinemaViewAddressBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_infor_off));
					cinemaViewMapBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_sub_location_on));
					
					cinema_detail_page = 2;
				}
				
				
			}
		});
		
		// headerLayout must be assigned before performAnimation, which reads it on every frame.
		headerLayout = (LinearLayout) findViewById(R.id.cinemaTitleInnerLayout);
		performAnimation();
		
	}


	/**
	 * Slides the header down into view over 1000 ms. dp holds the header height in pixels and
	 * margin is its negative. Each frame sets a top margin of margin * (1 - t): with a 100 px
	 * header, t = 0.25 gives -75 and t = 1 gives 0.
	 */
	public void performAnimation() {
		
		final int dp = (int) this.getResources().getDimension(R.dimen.detail_headerLayout_height);
		final int margin = dp*-1;
		
		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				
				// A fresh LayoutParams is built each frame with full width and the fixed header
				// height, so only the top margin changes.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp);
				lp.setMargins(0, (int) (margin*(1-interpolatedTime)), 0, 0);
				CinemaLocationDetailActivity.this.headerLayout.setLayoutParams(lp);
			}
	   };
	   anim.setDuration(1000);
	   headerLayout.startAnimation(anim);  
		
	}


}
