/*
 * Shows one movie's details from the "bundle" extra passed in by the caller, then fetches the
 * synopsis, stars and category from a web service and fills them in. onCreate fills the header
 * fields, image and action bar straight from the bundle, then calls getSynopsis, which runs a
 * NetRequest and handles its success or error callbacks. On success the XML response is parsed
 * into the text views, the progress dialog is closed, and performAnimation slides the header down
 * before the detail layout is shown. Button handlers pass bundle data on to the booking, share and
 * trailer screens.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.Xml;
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

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.RoundedImageView;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import org.xml.sax.Attributes;

/**
 * Its layout keeps movieDetailLayout hidden until the synopsis request succeeds, because only then
 * is it made visible.
 */
public class MovieDetailActivity extends ActionBarActivity{
	
	/**
	 * Created anew on each getSynopsis call; its callbacks update the views below from the
	 * request's result.
	 */
	private NetRequest netRequest;
	LinearLayout headerLayout;
	private ProgressDialog dialog;
	TextView movieSynopsisTxt,movieCategoryTxt,movieStarsTxt;
	/**
	 * Starts empty and is filled only when the response is parsed, so a share before then sends an
	 * empty synopsis.
	 */
	String movieSynopsis = "";
	SlidingMenuDrawer slidingmenu ;
	float scale;
	LinearLayout movieDetailLayout;
	/**
	 * Read once in onCreate from "movie_trailer_url" and used by the trailer button for both
	 * launch paths.
	 */
	String movieTrailer;
	String movieName = "";
	/**
	 * Kept for the share screen even when null or empty, in which case no image was loaded.
	 */
	String moviePicture = "";
	
	ImageLoader imageLoader;
	private Banner banner;
	private RelativeLayout bannerLayout;
	private ImageButton bCloseBtn;
	private WebView bWebView;
	/**
	 * Extras passed in by the caller under "bundle"; getSynopsis and the click listeners read it
	 * long after onCreate returns.
	 */
	private Bundle bundle;
	
	@Override
	public void onBackPressed(){
		
		// Back first closes an open drawer; only when the drawer is closed does it leave the
		// screen.
		if (slidingmenu.isMenuShowing()) {
        	
        	slidingmenu.showContent();
        	
        }else{
        	
        	super.onBackPressed();
        	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// Any exception during setup is only printed, so setup stops at that step and the screen
		// stays partly built.
		try {
	
        //finish if launched from the launcher while the task already exists
        if (!isTaskRoot()) {
        	
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
        
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views use it.
        setTheme(R.style.GSCTheme);
        
        super.onCreate(savedInstanceState);
        
        System.gc();
        
        setContentView(R.layout.activity_movie_detail);
             
        scale = getApplicationContext().getResources().getDisplayMetrics().density;

        slidingmenu = new SlidingMenuDrawer(this,3);
        slidingmenu.init();
        
        // Images get corners rounded by 50 pixels and show img_thumb while loading, for an empty
        // URI and on failure. They are cached in memory and on disk, and EXIF orientation is
        // honoured.
        DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(50)).showImageOnLoading(R.drawable.img_thumb).showImageForEmptyUri(R.drawable.img_thumb).showImageOnFail(R.drawable.img_thumb).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    	
    	File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		// Three loader threads take tasks in FIFO order and share a 2 MB frequency-limited memory
		// cache. Images are decoded at no more than 480x800. The disk cache lives in the app cache
		// directory, is limited to 50 MB and 100 files, and names its files by hash code.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800).threadPoolSize(3).threadPriority(4).tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).discCache(new UnlimitedDiskCache(cacheDir)).discCacheSize(50 * 1024 * 1024).discCacheFileCount(100).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(options).build();
		
		// The loader is a process-wide singleton, so this configuration is shared by every screen
		// that uses ImageLoader.getInstance().
		ImageLoader.getInstance().init(config);
		
		imageLoader = ImageLoader.getInstance();
        
        // The default title and home icon are turned off, and a custom two-button bar is used in
        // their place.
        ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater actionBarInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View actionBarView = actionBarInflator.inflate(R.layout.actionbar_two_button_layout,null);
		actionBar.setCustomView(actionBarView);
		
		TextView actionBarTitle = (TextView)actionBarView.findViewById(R.id.actionbarTitle);
		
		actionBarTitle.setText("Starlight Pictures");
		
		ImageButton actionBarDrawerBtn = (ImageButton)actionBarView.findViewById(R.id.actionbarDrawerBtn);
		
		// The bar's drawer button opens or closes the same drawer that onBackPressed checks.
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				slidingmenu.toggle();
			}
		});
		
		Analytic analytic = new Analytic(this);
    	analytic.execute("Movies_MovieDetail");
		
        // Stays open until the synopsis request succeeds and parses, or one of its error callbacks
        // runs. Because it can be cancelled, the user can dismiss it sooner.
        dialog=new ProgressDialog(this);
        dialog.setCancelable(true);
  	 	dialog.setMessage("Loading...");
  	 	dialog.show();
  	 	
  	 	 // The caller must supply this extra. If it is null, the next line throws, and the catch
  	 	 // below stops the rest of setup.
  	 	 bundle = getIntent().getBundleExtra("bundle");
		
		 movieTrailer = bundle.getString("movie_trailer_url");
		 
		 headerLayout = (LinearLayout)findViewById(R.id.movieTitleInnerLayout);
		 movieDetailLayout = (LinearLayout)findViewById(R.id.movieDetailLayout);
		
		 ImageView movieImg = (ImageView)findViewById(R.id.movieImg);
		 
		 RoundedImageView round = new RoundedImageView(this);
		 
		 int radius = (int)this.getResources().getDimension(R.dimen.detailActivity_image_size);
		 
		// An image is loaded only for a non-empty URL; otherwise the layout's default image stays.
		if(bundle.getString("movie_thumb_big") != null &&  bundle.getString("movie_thumb_big").length()>0 ){
			 
			imageLoader.displayImage(bundle.getString("movie_thumb_big"), movieImg);
		}
		
		moviePicture = bundle.getString("movie_thumb_big");
		
		TextView movieNameTxt = (TextView) findViewById(R.id.movieNameTxt);
		movieNameTxt.setText(bundle.getString("movie_title"));
		movieName = bundle.getString("movie_title");
		
		TextView movieLanguageTxt = (TextView) findViewById(R.id.movieLanguageTxt);
		movieLanguageTxt.setText(bundle.getString("movie_lang"));
		
		TextView movieRatingTxt = (TextView) findViewById(R.id.movieRatingTxt);
		movieRatingTxt.setText(bundle.getString("movie_rating"));
		
		TextView movieDurationTxt = (TextView) findViewById(R.id.movieDurationTxt);
		movieDurationTxt.setText(bundle.getString("movie_duration"));
		
		movieSynopsisTxt = (TextView) findViewById(R.id.movieSynopsisTxt);
		movieCategoryTxt = (TextView) findViewById(R.id.movieCategoryTxt);
		movieStarsTxt = (TextView) findViewById(R.id.movieStarsTxt);
		
		// Starts the network request for the synopsis, stars and category, whose views were just
		// looked up.
		getSynopsis();
		
		ImageButton buyMovieBtn = (ImageButton)findViewById(R.id.buyMovieBtn);
		
		// Passes the same extras bundle on unchanged, so the booking screen sees the same movie
		// keys.
		buyMovieBtn.setOnClickListener(new View.OnClickListener(){
			
        	@Override
        	public void onClick(View v){
        		
        		Intent buyMovieIntent = new Intent(MovieDetailActivity.this,BookingFromMovieActivity.class);
        		buyMovieIntent.putExtra("bundle", bundle);
        		startActivity(buyMovieIntent);
        	}
        });
		
		View shareMovieBtn = findViewById(R.id.shareMovieBtn);
		
		shareMovieBtn.setOnClickListener(new View.OnClickListener(){
			
        	@Override
        	public void onClick(View v){
        		
        		Intent shareMovieIntent = new Intent(MovieDetailActivity.this,FacebookShareActivity.class);
        		// This local bundle hides the field and carries only the share fields. shareType 1
        		// is read by the share screen.
        		Bundle bundle = new Bundle();
				bundle.putString("name", "Check out movie info via Starlight Mobile Apps (iPhone or Android)");
				Log.i("Movie Picture 1",""+moviePicture);
				bundle.putString("picture", moviePicture);
				bundle.putString("caption",movieName);
				// For example, a title "Alpha" with synopsis "A heist" gives "Alpha: A heist", or
				// "Alpha: " if the response has not arrived yet.
				bundle.putString("description", movieName +": "+movieSynopsis);
				bundle.putString("link","www.starlight.example");
				bundle.putInt("shareType",1);
				shareMovieIntent.putExtra("bundle", bundle);
        		startActivity(shareMovieIntent);
        	}
        });
		
		ImageButton playTrailerBtn = (ImageButton)findViewById(R.id.playTrailerBtn);
		
		playTrailerBtn.setOnClickListener(new View.OnClickListener(){
			
        	@Override
        	public void onClick(View v){
        		
        		// An empty or missing trailer URL shows the "No available movie trailer" alert
        		// instead.
        		if(bundle.getString("movie_trailer_url") !=null && bundle.getString("movie_trailer_url").length() > 0){	
        			
        			// On Honeycomb (API 11) and later the trailer plays in YoutubeTrailerActivity.
        			// Older devices hand the URL to whatever app handles ACTION_VIEW.
        			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            		{
            			Intent in = new Intent(MovieDetailActivity.this,YoutubeTrailerActivity.class);
            			// This local bundle hides the field and holds only the trailer URL.
            			Bundle bundle = new Bundle();
            			bundle.putString("movie_trailer_url", movieTrailer);
            			in.putExtra("bundle", bundle);
            			startActivity(in);
            		}else{
            		
            			Intent intent = new Intent(Intent.ACTION_VIEW);
                        Log.i("Trailer",movieTrailer);
                        intent.setData(Uri.parse(movieTrailer));
                        startActivity(intent);
        			}	
            		
        		}else{
        			
        			final AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("No available movie trailer");
					
					alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which){
							alertDialog.dismiss();
						}
					});
					
					alertDialog.show();
				}
            }
        });
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	 }
	
	/**
	 * Builds the detail URL by appending the bundle's "movie_code" as the movieid query parameter
	 * and runs it through NetRequest. Success fills the text views and reveals the layout; both
	 * error paths close the dialog and offer a retry.
	 */
	public void getSynopsis(){
		
		netRequest = new NetRequest(this);
		
		netRequest.execute(FinalVar.URI_MOVIE_DETAIL+"?movieid="+bundle.getString("movie_code"));

		
		Log.i("MovieDetail", "WebService URI"+"http://epayment.starlight.example/ws_showtime/service.asmx/getMovieDetails?movieid="+bundle.getString("movie_code"));
		
		netRequest.setOnSuccessListener(new NetRequest.OnSuccessListener() {
			
			@Override
			public void doSuccess(String result) {
				
				// Expects a "films" root with "film" children and reads their attributes. With
				// several film elements, each one overwrites the views, so the last one wins.
				RootElement root = new RootElement("films");
				Element entry = root.getChild("film");
			    entry.setStartElementListener(new StartElementListener() {
	            public void start(Attributes attributes) {
	            	
	            	  // Attributes are read by name; a missing attribute gives null for that
	            	  // field.
	            	  movieSynopsis = attributes.getValue("synopsis");
	            	  movieSynopsisTxt.setText(attributes.getValue("synopsis"));
	            	  movieStarsTxt.setText(attributes.getValue("main_stars"));
	            	  movieCategoryTxt.setText(attributes.getValue("category"));
	            }
			 });	
				
				try {	
						// Malformed XML makes parse throw, and the catch only prints it. The
						// progress dialog then stays open and the detail layout stays hidden.
						Xml.parse(result, root.getContentHandler());
						
						if(dialog!=null){
				 		  dialog.dismiss();
				 	 	}
						
						// The header animation starts before the layout is shown, so both appear
						// together.
						performAnimation();
						movieDetailLayout.setVisibility(View.VISIBLE);
			        
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			 	 @Override
			 	 public void doError() {
			 		 if(dialog!=null){
					  dialog.dismiss();
				 	 }
			 		 
			 		final AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which){
							alertDialog.dismiss();
							// Reusing getIntent keeps the same "bundle" extra, so the new screen
							// requests the same movie code.
							startActivity(getIntent());
		            		MovieDetailActivity.this.finish();
						}
					});
					
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which){
							alertDialog.dismiss();
							MovieDetailActivity.this.finish();
						}
					});
					
					alertDialog.show();
			 	 }
				 // A server-side failure offers the same retry, but CANCEL goes to HistoryActivity
				 // instead of simply closing.
				 public void doServerError() {
					 if(dialog!=null){
						 dialog.dismiss();
					 }
			 		 
			 		 final AlertDialog alertDialog = new AlertDialog.Builder(MovieDetailActivity.this).create();
					 alertDialog.setTitle("");
					 alertDialog.setMessage("Network connection error");
					
					 alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener(){
						
						 @Override
						 public void onClick(DialogInterface dialog, int which){
							 alertDialog.dismiss();
							 startActivity(getIntent());
			            	 MovieDetailActivity.this.finish();
						 }
				 });
					
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which){
							alertDialog.dismiss();
							Intent i = new Intent(MovieDetailActivity.this, HistoryActivity.class);
							startActivity(i);
			            	MovieDetailActivity.this.finish();
						}
					});
					
					alertDialog.show();
			 	 }

				
		});
	}
	
	/**
	 * Slides the header in from above by animating its top margin from minus its height to zero
	 * over one second.
	 */
	public void performAnimation(){
				
		final int headerHeight = (int)this.getResources().getDimension(R.dimen.detail_headerLayout_height);
		// For a header height of 120 px, the margin is -120, which places the header fully above
		// its normal position at the start.
		final int margin = headerHeight * -1;
		
		Animation anim = new Animation(){
		 	
		 	@Override 
		 	protected void applyTransformation(float interpolatedTime, Transformation t){
		 		
		 		super.applyTransformation(interpolatedTime, t);
			 	
		 		// New params are built on every frame with a fixed height of headerHeight, so any layout
		 		// params set on headerLayout elsewhere are replaced while this animation runs.
		 		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,headerHeight);
			 	float factor = 1.0f-interpolatedTime;
			 	
			 	// The factor goes from 1 to 0. With margin -120, an interpolated time of 0 gives
			 	// -120, 0.5 gives -60 and 1 gives 0. The cast cuts the value toward zero.
			 	params.setMargins(0, (int)(factor*margin), 0,0);
			 	
			 	headerLayout.setLayoutParams(params);
			 		  				
		 	} 
		};
		 	
		anim.setDuration(1000);
		
		
		// The animation runs on headerLayout itself, whose layout params are changed on every
		// frame by applyTransformation.
		headerLayout.startAnimation(anim);
		
		
		 
	}
	
}
