/*
 * Shows one inbox message, either an announcement or a promotion, taken from the shared
 * GSCApplication object, and keeps the unread counts on that object in step with the server.
 * onCreate picks a layout from the message type, sets up the action bar and the sliding menu,
 * fills the views with drawPromotion, then calls tagReadPromotions. That call posts a read tag
 * only for a logged-in user, and its success chains into getPromotions. getPromotions converts the
 * XML message list to JSON, parses it with Gson and lets doMessageCount store the counts. For
 * cinema or movie buttons, drawPromotion starts a SAX fetch whose callbacks fill shared temp
 * fields and then bind the button to a booking screen.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.HistoryAdapter;
import com.teldavel.yk.data.CinemaLocation;
import com.teldavel.yk.data.Messages;
import com.teldavel.yk.data.Movie;
import com.teldavel.yk.transitions.RoundedTransformation;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.GSCApi;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Registers itself with the sliding menu as its login-status listener, so onChange can reload
 * Status when the user logs in or out from the drawer.
 */
public class InboxDetailActivity extends BaseActivity implements SlidingMenuDrawer.OnChangeLoginStatusListener {
	
	public final String TAG = "InboxPromotionsActivity";
	/**
	 * Name of the preferences file that onCreate and onChange open; the "status" and
	 * "emailAddress" keys read from it decide the user id sent to the server.
	 */
	public static final String MYPERFERENCES = "MyPrefs";
	/**
	 * Progress dialog shared by the network calls: the read-tag handler shows and dismisses it,
	 * refreshPromotion replaces it with a new one, and the cinema and movie success handlers
	 * dismiss it if it is non-null.
	 */
	private ProgressDialog dialog;
	private ListView listView;
	private HistoryAdapter historyAdapter;
	private ImageButton deleteModeBtn;
	private LinearLayout deletePanelLayout;
	private Button deleteCancelBtn;
	private Button deleteBtn;
	private WebView bWebView;
	private ImageButton bCloseBtn;
	private ImageButton btnRefresh;
	private RequestQueue mQueue;
	private RelativeLayout bannerLayout;
	String EmailAddress;
	
	/**
	 * Login status string; only a case-insensitive "Successful" counts as logged in, which sends
	 * EmailAddress as the user id and keeps the unread counts positive.
	 */
	private String Status;
	Messages my_messages;
	Messages my_messages2;

	/**
	 * Defaults to "p" and is replaced by the "type" intent extra when one is present; only a
	 * "POPUP" value is ever tested.
	 */
	String type = "p";
	private SharedPreferences settings;
	private SlidingMenuDrawer slidingmenu;
	private TextView headerTxt;
	ImageView inbox_img;
	TextView inbox_date;
	TextView inbox_title;
	TextView inbox_tnc;
	TextView inbox_link;
	View inbox_link_wrapper;
	TextView inbox_btn;
	/**
	 * The message on screen, read from GSCApplication.msg by onCreate and again by every
	 * drawPromotion, so a refresh that swaps the application's message is picked up here.
	 */
	Messages.WrapperMessages.Message msg;
	private Banner banner;
	/**
	 * Starts as the "msgs" intent extra, if given, and is overwritten with the converted JSON
	 * after each successful list fetch.
	 */
	private String json_msgs;
	Messages msgs;
	/**
	 * Latest message list parsed by getPromotions or refreshPromotion; doMessageCount counts from
	 * it, and refreshPromotion searches it by id.
	 */
	Messages msgs2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The whole setup is inside one try, so any exception, such as a null message on the
		// application object, ends onCreate with only a printed stack trace.
		try {
			
		// When this activity is not the root of its task but was started by a launcher MAIN
		// intent, it finishes so that the task already running is shown rather than a second copy.
		if (!isTaskRoot()) {
		    final Intent intent = getIntent();
		    final String intentAction = intent.getAction();

		    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		        finish();
		    }
		}
		
		Log.i("Start History Activity", "true");
		
		
		// The extras are read before super.onCreate; a missing extra leaves the field at its
		// default.
		if(getIntent().getStringExtra("type") != null){
			type = getIntent().getStringExtra("type");
		}
		if(getIntent().getStringExtra("msgs") != null){
			json_msgs = getIntent().getStringExtra("msgs");
		}
		
    	// The theme is set before super.onCreate and setContentView so that the chosen layout is
    	// inflated with it.
    	this.setTheme(R.style.GSCTheme);
		super.onCreate(savedInstanceState);
		GSCApplication gsc = (GSCApplication) getApplicationContext();
		msg = gsc.msg;
		// A typ of "A" selects the announcement layout; any other value, null included, selects
		// the promotion layout.
		if ("A".equals(msg.typ)) {
			setContentView(R.layout.activity_inbox_detail);
		}else{
			setContentView(R.layout.activity_inbox_detail_promo);
		}
		System.gc();

		// The drawer is initialised here because the action-bar button below toggles it and
		// onKeyDown asks whether its menu is showing.
		slidingmenu = new SlidingMenuDrawer(this, -1);
		slidingmenu.init();

		settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.commit();

		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View aView = inflator.inflate(R.layout.actionbar_two_button_layout, null);
		actionBar.setCustomView(aView);
		TextView title = (TextView) aView.findViewById(R.id.actionbarTitle);
		title.setText("Silver Reel Theatres");
		final ImageButton actionBarDrawerBtn = (ImageButton) aView.findViewById(R.id.actionbarDrawerBtn);
		actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			slidingmenu.toggle();
			}
		});
		// After this call the drawer reports login changes to onChange.
		slidingmenu.setChangeLoginStatusListener(this);
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		
		Log.i(TAG, "Started GetMsg");
		// drawPromotion writes to each of these views, so whichever layout was chosen needs every
		// one of these ids.
		inbox_img = (ImageView) findViewById(R.id.img);
		inbox_date = (TextView) findViewById(R.id.date);
		inbox_title = (TextView) findViewById(R.id.title);
		inbox_link = (TextView) findViewById(R.id.link);
		inbox_link_wrapper = findViewById(R.id.link_wrapper);
		inbox_tnc = (TextView) findViewById(R.id.tnc);
		inbox_btn = (TextView) findViewById(R.id.btn);
		headerTxt = (TextView) findViewById(R.id.headerTxt);
		// The views are filled before the login data is read, because drawing depends only on the
		// application's message.
		drawPromotion();
		


		// Both values must be loaded before tagReadPromotions, which builds its user id from them.
		Status = settings.getString("status", "");
		EmailAddress = settings.getString("emailAddress", "");
		tagReadPromotions();

		bannerLayout = (RelativeLayout) findViewById(R.id.banner);
		bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
		banner = new Banner(this, bannerLayout);

		btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				refreshPromotion();
			}
		});

		// The refresh handler is wired but the button starts invisible.
		btnRefresh.setVisibility(View.INVISIBLE);
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Posts a form marking msg as read, then on success reloads the full list through
	 * getPromotions so the unread counts are recomputed after the server has recorded the read.
	 * For a user who is not logged in, or who has an empty email, nothing is sent, so the counts
	 * are not touched.
	 */
	private void tagReadPromotions() {
		
		String curdt = "";
		String userid = "";
		String token = "12345";
		String msgid = msg.id;
		
		// The three branches reduce to one rule: only a "Successful" status uses the stored email,
		// and every other status gives an empty user id.
		if(Status.equalsIgnoreCase("Successful")){
			userid = EmailAddress;	// when login
		}else if(Status.equalsIgnoreCase("Failed") ){
			userid = "";
		}else{
			userid = "";
		}
		
		// Current time as a 24-hour "yyyy-MM-dd HH:mm:ss" string in the device's default locale.
		curdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
		
		RequestParams params = new RequestParams();
		params.add("curdt", curdt);
		params.add("userid", userid);
		params.add("token", token);
		params.add("msgid", msgid);
		params.add("platform", "MOB");
		params.add("type", "AND");

		Log.i("InboxPromotion", params.toString());

		// An empty user id skips the request entirely, so no dialog is shown and getPromotions is
		// not called.
		if(!TextUtils.isEmpty(userid)){
			GSCApi.post(FinalVar.URI_DO_TAG_READ_MSG, params,
					new AsyncHttpResponseHandler() {
		
		
						@Override
						public void onStart() {
							super.onStart();
							// The dialog is shown in onStart and dismissed in onFinish, which the
							// library runs after either success or failure.
							dialog.show();
						}
		
		
						@Override
						public void onFinish() {
							super.onFinish();
							dialog.dismiss();
						}
		
		
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		
		
							Log.i("InboxPromotionsActivity", new String(responseBody));
		
							String xml = new String(responseBody);
		
							// The response body is only logged; reaching success is what triggers
							// the reload.
							getPromotions();
		
						}
		
		
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		
		

							// On failure the error is logged and nothing is retried, so the stored
							// counts keep their earlier values.
							Log.e("InboxPromotionsActivity", "Error:" + statusCode);

			                error.printStackTrace();
		
						}
		
		
					});
		}
	}
	
	/**
	 * Fetches the full message list with no dialog, using the same user-id rule plus curver "1".
	 * The XML reply goes through convertXmlToJson and then Gson into msgs2, and doMessageCount
	 * then updates the application's counts or finishes the activity when nothing was parsed.
	 */
	private void getPromotions() {
		String curdt = "";
		String userid = "";
		String token = "12345";
		String curver = "1";
		
		if(Status.equalsIgnoreCase("Successful")){
			userid = EmailAddress;	// when login
		}else if(Status.equalsIgnoreCase("Failed") ){
			userid = "";
		}else{
			userid = "";
		}
		
		curdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
		
		RequestParams params = new RequestParams();
		params.add("curdt", curdt);
		params.add("userid", userid);
		params.add("token", token);
		params.add("curver", curver);

		Log.i("InboxPromotion", params.toString());

		GSCApi.post(FinalVar.URI_DO_GET_MSG, params,
				new AsyncHttpResponseHandler() {


					@Override
					public void onStart() {
						super.onStart();

						if(!type.equals("POPUP")){
						}

					}


					@Override
					public void onFinish() {
						super.onFinish();
					}


					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


						Log.i(TAG, new String(responseBody));

						String xml = new String(responseBody);
						String json_str = convertXmlToJson(xml);


						Log.i(TAG, json_str);



						    GsonBuilder gsonBuilder=new GsonBuilder();

						    Gson gson = gsonBuilder.create();
							json_msgs = convertXmlToJson(xml);
							// Each convertXmlToJson call repeats the regex and the conversion on
							// the same XML, so json_msgs and the parsed text are the same string.
							msgs2 = gson.fromJson(convertXmlToJson(xml), Messages.class);
						
						doMessageCount();


					}


					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						// A failed fetch leaves msgs2 and the counts as they were.
						Log.e(TAG, "Error:" + statusCode);

			            error.printStackTrace();

					}


				});
	}
	
	
	/**
	 * Reloads the list behind a fresh progress dialog and redraws the screen from it. On success
	 * it replaces GSCApplication.msg with the entry whose id matches the current one, then calls
	 * drawPromotion, which reads that object again. If no id matches, the old message is redrawn
	 * unchanged. Counts are not recomputed here.
	 */
	void refreshPromotion(){
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Loading...");
		dialog.show();
		String curdt = "";
		String userid = "";
		String token = "12345";
		String curver = "1";
		
		if(Status.equalsIgnoreCase("Successful")){
			userid = EmailAddress;	// when login
		}else if(Status.equalsIgnoreCase("Failed") ){
			userid = "";
		}else{
			userid = "";
		}
		
		curdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());
		
		RequestParams params = new RequestParams();
		params.add("curdt", curdt);
		params.add("userid", userid);
		params.add("token", token);
		params.add("curver", curver);

		Log.i("InboxPromotion", params.toString());

		GSCApi.post(FinalVar.URI_DO_GET_MSG, params,
				new AsyncHttpResponseHandler() {


					@Override
					public void onStart() {
						super.onStart();

						if(!type.equals("POPUP")){
						}

					}


					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the dialog shown at the
						// start is always closed.
						dialog.dismiss();
					}


					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {


						Log.i(TAG, new String(responseBody));

						String xml = new String(responseBody);
						String json_str = convertXmlToJson(xml);


						Log.i(TAG, json_str);



						    GsonBuilder gsonBuilder=new GsonBuilder();

						    Gson gson = gsonBuilder.create();
							json_msgs = convertXmlToJson(xml);
							msgs2 = gson.fromJson(convertXmlToJson(xml), Messages.class);
							
							GSCApplication gsc = (GSCApplication) getApplicationContext();
							// With duplicate ids the loop keeps the last match, because it does
							// not stop at the first one.
							for(int i=0;i<msgs2.msgs.msg.size();i++){
								if(msgs2.msgs.msg.get(i).id.equals(gsc.msg.id)){
									gsc.msg = msgs2.msgs.msg.get(i);
								}
							}

							drawPromotion();


					}


					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						Log.e(TAG, "Error:" + statusCode);

			            error.printStackTrace();

					}


				});
	}
	
	/**
	 * Counts unread messages per type from msgs2 and stores them on GSCApplication. Only a read
	 * value of "N" counts as unread, and only types "A" and "P" are counted. For example, messages
	 * A/N, A/Y and P/N give one announcement and one promotion. When logged out these become -1
	 * and -1, while zero stays zero because only positive counts are negated. A null list finishes
	 * the activity instead.
	 */
	void doMessageCount(){

		int count_a = 0;
		int count_p = 0;
		// my_messages2 is set before the null check, so it is null too when the activity finishes.
		my_messages2 = msgs2;
		
		if(my_messages2 == null){
			finish();
			return;
		}
		Iterator<Messages.WrapperMessages.Message> message_itr = my_messages2.msgs.msg.iterator();
		while(message_itr.hasNext()){
		    Messages.WrapperMessages.Message m = message_itr.next();
		    if("A".equals(m.typ)){
				Log.v("Msg", m.read);
		    	if("N".equals(m.read)){
		    		count_a++;
		    	}
		    }else if("P".equals(m.typ)){
		    	if("N".equals(m.read)){
		    		count_p++;
		    	}
		    }
		}
		// Both counts are written every time, so a fetch with no unread messages resets them to
		// zero.
		GSCApplication gsc_app = (GSCApplication) getApplicationContext();
		gsc_app.totalAnnouncement = count_a;
		gsc_app.totalPromotion = count_p;
		
		// counts are stored negative while logged out
		if (!Status.equalsIgnoreCase("Successful")) {
			if(gsc_app.totalAnnouncement  > 0){
				gsc_app.totalAnnouncement *= -1;
			}
			if(gsc_app.totalPromotion > 0){
				gsc_app.totalPromotion *= -1;
			}
			
		}
		
		Log.v("Msg", "Total Announcement: " + count_a);
	}
	
	/**
	 * Turns the server's XML into a JSON string for Gson. The regex replaces every newline that is
	 * not directly followed by '<'. So "a\nb" becomes "a&#13;&#10;b", while the newline in
	 * "<x/>\n<y/>" is kept, because it sits between tags.
	 */
	public String convertXmlToJson(String xml) {  
        // escape line breaks inside text content before converting
		xml = xml.replaceAll("\n(?!<)", "&#13;&#10;");
		Log.i("InboxPromotion", xml);
        // forceList makes /msgs/msg and /msgs/popup/pup JSON arrays even when the XML holds only
        // one such element. Without it, a single element would come out as an object.
        XmlToJson xmlToJson = new XmlToJson.Builder(xml)
        	.forceList("/msgs/msg")
        	.forceList("/msgs/popup/pup")
        	.build();
        return (xmlToJson.toString());
	}

	/**
	 * Handles only the first BACK event of a press; repeated events while the key is held fall
	 * through to super. An open menu is closed first. Otherwise the activity finishes, whether or
	 * not the type is "POPUP". Returning true stops the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(slidingmenu.isMenuShowing()){
				slidingmenu.showContent();
			}else if("POPUP".equals(type)){
				finish();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the views from GSCApplication.msg and wires the link and action button. Click
	 * listeners read the msg field at click time, so after a refresh they act on the newer
	 * message. Button type "G" gets an immediate FastTicket intent. Types "C" and "M" start an
	 * async fetch whose callback binds the listener later, so until then a click does nothing. Any
	 * other type is left with no listener.
	 */
	@SuppressWarnings("deprecation")
	private void drawPromotion(){
		GSCApplication gsc = (GSCApplication) getApplicationContext();
		msg = gsc.msg;
		// Corners are rounded by the _5sdp dimension in pixels, and the logo is shown while the
		// image loads or if it fails.
		Transformation transformation = new RoundedTransformation(getResources().getDimensionPixelSize(R.dimen._5sdp), 0, true, false);
		Picasso.with(getBaseContext())
		.load(msg.img)
        .placeholder(getResources().getDrawable(R.drawable.logo_gsc))
		.fit()
		.transform(transformation)
		.into(inbox_img);
		
		
		String str_date;
		// Announcements show only the start date with the weekday; everything else shows a "Valid
		// From start to end" range in the short day-month-year format.
		if("A".equals(msg.typ)){
			str_date = "" + Utils.getFormattedDate(msg.sta, "EEEE, dd MMM yyyy") ;
		}else{
			str_date = "Valid From " + Utils.getFormattedDate(msg.sta, "dd MMM yy") + " to " + Utils.getFormattedDate(msg.end, "dd MMM yy");
		}
		inbox_date.setText(str_date);
		// The body text is parsed as HTML, so markup sent in txt is rendered as styled text.
		inbox_tnc.setText(Html.fromHtml(msg.txt));
		inbox_title.setText(msg.ttl);
		// A message with a link makes both the text and its wrapper open the same URL; without
		// one, both views are hidden.
		if(msg.link != null){
			inbox_link.setText(msg.link.txt);
			inbox_link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openUrl(msg.link.url);
				}
			});
			inbox_link_wrapper.setOnClickListener(new View.OnClickListener() {

	
				@Override
				public void onClick(View view) {
					openUrl(msg.link.url);
				}

			});
		}else{
			inbox_link.setVisibility(View.GONE);
			inbox_link_wrapper.setVisibility(View.GONE);
		}
		
		if(msg.btn != null){
			inbox_btn.setText(msg.btn.txt);
			final Intent my_intent;
			if ("G".equals(msg.btn.typ)) {
				my_intent = new Intent(getApplicationContext(), FastTicketActivity.class);
			}else if ("C".equals(msg.btn.typ)) {
				// The intent stays null for cinema and movie buttons because the booking target is
				// known only after getCinemaData or getMovieData has fetched and matched
				// msg.btn.code.
				my_intent = null;
				getCinemaData();
			}else if ("M".equals(msg.btn.typ)) {
				my_intent = null;
				getMovieData();
			}else{
				my_intent = null;
			}
			if(my_intent != null){
				inbox_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (my_intent != null)
							startActivity(my_intent);
					}
				});
			}
		}else{
			inbox_btn.setVisibility(View.GONE);
		}

		if("A".equals(msg.typ)){
			headerTxt.setText("Announcements");
		}else{
			headerTxt.setText("Promotions");
		}
	}
	/**
	 * Downloads the cinema location XML, parses it with SAX into arrList, and binds the action
	 * button to the location whose id equals msg.btn.code. Each location start overwrites tempObj
	 * and clears the date lists, each show child adds one display and one opsdate entry, and each
	 * location end sorts the dates and stores the entry. A match opens BookingFromCinemaActivity
	 * with the location's details and dates; no match binds a "No Cinema Found" toast.
	 */
	void getCinemaData(){
			final NetRequest nr = new NetRequest(this);
			nr.execute(FinalVar.URI_EPAYMENT_LOCATION);
			nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {
	
				@Override
				public void doSuccess(String result) {
					if(dialog != null){
						dialog.dismiss();
					}
					RootElement root = new RootElement("locations");
					final Element entry = root.getChild("location");
					entry.getChild("show").setStartElementListener(new StartElementListener(){
						@Override
						public void start(Attributes attributes) {
							// Each show adds its display text and opsdate at the same time, which
							// keeps the two lists the same length.
							Log.i(TAG, "Display -> " + attributes.getValue("display"));
							Log.i(TAG, "Display -> " + attributes.getValue("opsdate"));
							tempDisplayDate.add(attributes.getValue("display"));
							tempOpDate.add(attributes.getValue("opsdate"));
						}
					});
					entry.setStartElementListener(new StartElementListener(){
						@Override
						public void start(Attributes attributes) {
							Log.e("xml", attributes.getValue("name"));
							// The cinema's name comes from the epayment_name attribute; the plain
							// name attribute is only logged.
							String name = attributes.getValue("epayment_name");
							String thumb = attributes.getValue("thumb");
							String address = attributes.getValue("address");
							String id = attributes.getValue("value");
							String latitude = attributes.getValue("latitude");
							String longitude = attributes.getValue("longitude");
	
							tempObj.setAddress(address);
							tempObj.setId(id);
							tempObj.setName(name);
							tempObj.setThumb(thumb);
							tempObj.setLatitude(latitude);
							tempObj.setLongitude(longitude);
	
							// The date lists are cleared at each location start so that one
							// location's shows do not carry over to the next.
							tempDisplayDate.clear();
							tempOpDate.clear();
						}
					});
					entry.setEndElementListener(new EndElementListener(){
	
						@Override
						public void end() {
							Log.i("Cinema Activity Logging", "4");
							SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
							String[] displayDates, opDates;
							// The two arrays are kept parallel: index i of displayDates is the display text
							// for the operation date at index i of opDates.
							displayDates = tempDisplayDate.toArray(new String[tempDisplayDate.size()]);	//display list
							opDates = tempOpDate.toArray(new String[tempOpDate.size()]);            	//operation date list
	
							String tmp;
							Date opDate = null, nextOpDate = null;
							// sort both lists together by operation date
							for (int x=0; x<displayDates.length; x++){
								// This is a bubble sort: each of the n passes compares neighbours
								// and swaps both arrays when the earlier date is later. For op
								// dates in the order third, first, second, the first pass gives
								// first, second, third. A pair that fails to parse is logged and
								// left unswapped.
								for (int y=0; y < opDates.length -1; y++){
									try {
										opDate = dfDate.parse(opDates[y]);
										nextOpDate = dfDate.parse(opDates[y+1]);
										if (opDate.compareTo(nextOpDate)>0) {
											tmp = displayDates[y];
											displayDates[y] = displayDates[y+1];
											displayDates[y+1] = tmp;
	
											tmp = opDates[y];
											opDates[y] = opDates[y+1];
											opDates[y+1] = tmp;
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
	
							// The shared lists are refilled in sorted order and then handed to
							// tempObj.
							tempDisplayDate.clear();
							tempOpDate.clear();
	
							for(int i = 0; i < displayDates.length; i++){
								tempDisplayDate.add(displayDates[i]);
								tempOpDate.add(opDates[i]);
							}
	
							tempObj.setDisplaydate(tempDisplayDate);
							tempObj.setOpsdate(tempOpDate);
	
	
							// tempObj is the one object overwritten at every location start, so
							// the list stores what copy() returns rather than tempObj itself.
							arrList.add(tempObj.copy());
						}
					});
					try {
						// arrList is cleared before parsing so that a repeated fetch does not keep
						// the previous locations.
						arrList.clear();
						Xml.parse(result, root.getContentHandler());
					} catch (Exception e) {
						// A parse error leaves the button without a listener.
						e.printStackTrace();
						return;
					}
					CinemaLocation my_cinemaLocation = null;
					for(int i=0; i<arrList.size();i++){
						// With duplicate ids the last matching location wins.
						if(arrList.get(i).getId().equals(msg.btn.code)){
							my_cinemaLocation = arrList.get(i);
						}
					}
					if(my_cinemaLocation != null){
						final Intent intent = new Intent(InboxDetailActivity.this, BookingFromCinemaActivity.class);
						Bundle b = new Bundle();
						b.putString("cinema_id", my_cinemaLocation.getId());
						b.putString("cinema_name", my_cinemaLocation.getName());
						b.putString("cinema_thumb", my_cinemaLocation.getThumb());
						b.putString("cinema_address", my_cinemaLocation.getAddress());
						b.putString("cinema_latitude", my_cinemaLocation.getLatitude());
						b.putString("cinema_longitude", my_cinemaLocation.getLongitude());
						// The op and display date lists go into the bundle in the same sorted
						// order, so the booking screen can pair them by index.
						b.putStringArrayList("arr_op_date", my_cinemaLocation.getOpsdate());
						b.putStringArrayList("arr_display_date", my_cinemaLocation.getDisplaydate());
						intent.putExtra("bundle", b);
						inbox_btn.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View view) {
								startActivity(intent);
							}
						});
					}else{
						inbox_btn.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View view) {
								Toast.makeText(getApplicationContext(), "No Cinema Found", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				}
	
				@Override
				public void doError() {
					try{
						if(dialog != null){
							dialog.dismiss();
						}
						final AlertDialog alertDialog = new AlertDialog.Builder(InboxDetailActivity.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Network connection error");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								startActivity(getIntent());
								finish();
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}catch(Exception e){
						//do nothing
					}
				}
				@Override
				public void doServerError() {
					try{
						Log.i("Server Error","Server Error");
						if(dialog != null){
							dialog.dismiss();
						}
						final AlertDialog alertDialog = new AlertDialog.Builder(InboxDetailActivity.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Network connection error");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								startActivity(getIntent());
								finish();
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}catch(Exception e){
						
					}
				}
			});
	}
	
	/**
	 * Parsing state shared by the SAX callbacks of getCinemaData and getMovieData; the per-item
	 * fields are overwritten at each location or film start.
	 */
	CinemaLocation tempObj = new CinemaLocation();
	ArrayList<CinemaLocation> arrList = new ArrayList<CinemaLocation>();
	ArrayList<String> tempOpDate = new ArrayList<String>();
	ArrayList<String> tempDisplayDate = new ArrayList<String>();
	ArrayList<Movie> movieList = new ArrayList<Movie>();
	Movie tempMovie = new Movie();
	
	/**
	 * Reports true whenever the system returns any active network info, without checking whether
	 * it is connected.
	 */
	private boolean isNetworkAvailable() {
		  ConnectivityManager connectivityManager 
		        = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		  return activeNetworkInfo != null;
    }
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onChange() {
		settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.commit();
		Status = settings.getString("status", "");
	}
	
	/**
	 * Same flow as getCinemaData, but for films: it parses the film XML into movieList and binds
	 * the button to the film whose code equals msg.btn.code. The differences are these: movieList
	 * is not cleared, so entries build up across calls; a parse error still goes on to the lookup;
	 * and a server error is only logged.
	 */
	public void getMovieData(){
				final NetRequest nr = new NetRequest(this);
				nr.execute(FinalVar.URI_EPAYMENT_MOVIE);
				nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {
		
					@Override
					public void doSuccess(String result) {
						if(dialog != null){
							dialog.dismiss();
						}
						Log.i("Movie List", result);
						RootElement root = new RootElement("films");
			            Element entry = root.getChild("film");
			            
			            entry.getChild("show").setStartElementListener(new StartElementListener(){
							@Override
							public void start(Attributes attributes) {
								tempDisplayDate.add(attributes.getValue("display"));
								// Each double space becomes one, in a single pass, so "a  b"
								// becomes "a b" while four spaces become two.
								tempOpDate.add(attributes.getValue("opsdate").replace("  ", " "));
							}
			            });
			            
			            entry.setStartElementListener(new StartElementListener(){
							@Override
							public void start(Attributes attributes) {
								String thumb = "";
								try{
									// A missing thumb_big returns null and makes length() throw
									// before the null test is reached; the catch leaves thumb
									// empty, as it does for an empty value.
									if(attributes.getValue("thumb_big").length() > 0 && attributes.getValue("thumb_big") != null){
										thumb = attributes.getValue("thumb_big");
									}
								}catch(Exception e){
									
								}
                                tempMovie.setFreelist(attributes.getValue("freelist"));
								tempMovie.setLang(attributes.getValue("lang"));
								tempMovie.setCode(attributes.getValue("code"));
								tempMovie.setTitle(attributes.getValue("title"));
								tempMovie.setRating(attributes.getValue("rating"));
								tempMovie.setThumb(thumb);
								// The raw attribute gets a suffix, so "120" is stored as "120
								// minutes".
								tempMovie.setDuration(attributes.getValue("duration") + " minutes");
								tempMovie.setTrailerUrl(attributes.getValue("trailer_url"));
								
								tempDisplayDate.clear();
								tempOpDate.clear();
							}
			            });
			            
			            entry.setEndElementListener(new EndElementListener(){
							@Override
							public void end() {
								// The single "d" in the pattern lets days with one or two digits
								// parse.
								SimpleDateFormat dfDate  = new SimpleDateFormat("yyyy-MM-d", Locale.US);
							
								String[] displayDates, opDates;
								displayDates = tempDisplayDate.toArray(new String[tempDisplayDate.size()]);	//display list
								opDates = tempOpDate.toArray(new String[tempOpDate.size()]);            	//operation date list
	
								String tmp;
								Date opDate = null, nextOpDate = null;
								// sort both lists together by operation date
								for (int x=0; x<displayDates.length; x++){
									for (int y=0; y < opDates.length -1; y++){
										try {
											opDate = dfDate.parse(opDates[y]);
											nextOpDate = dfDate.parse(opDates[y+1]);
											if (opDate.compareTo(nextOpDate)>0) {
												tmp = displayDates[y];
												displayDates[y] = displayDates[y+1];
												displayDates[y+1] = tmp;
					
												tmp = opDates[y];
												opDates[y] = opDates[y+1];
												opDates[y+1] = tmp;
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
								}
	
								tempDisplayDate.clear();
								tempOpDate.clear();
	
					            for(int i = 0; i < displayDates.length; i++){
					            	tempDisplayDate.add(displayDates[i]);
					            	tempOpDate.add(opDates[i]);
					            }
	
					            tempMovie.setDisplaydate(tempDisplayDate);
					            tempMovie.setOpsdate(tempOpDate);
	
	
					            // This is a copy for the same reason as in getCinemaData: tempMovie
					            // is reused for every film.
					            movieList.add(tempMovie.copy());
	
							}
			            });
						try {
							Xml.parse(result, root.getContentHandler());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i("Movie List", "1");
	
						Movie my_movie;
						my_movie = null;
						for(int i=0; i<movieList.size();i++){
							// With duplicate codes the last matching film wins, and because the
							// list grows with each call, a later fetch's entry replaces an earlier
							// one.
							if(movieList.get(i).getCode().equals(msg.btn.code)){
								my_movie = movieList.get(i);
							}
						}
						if(my_movie != null){
							final Intent intent = new Intent(InboxDetailActivity.this, BookingFromMovieActivity.class);
							final Bundle b = new Bundle();
						    b.putString("movie_code", my_movie.getCode());
						    b.putString("movie_title", my_movie.getTitle());
							b.putString("movie_thumb_big", my_movie.getThumb());
							b.putString("movie_lang", my_movie.getLang());
							b.putString("movie_duration", my_movie.getDuration());
							b.putString("movie_rating", my_movie.getRating());
							b.putString("movie_freelist", my_movie.getFreelist());
							b.putString("movie_trailer_url", my_movie.getTrailerUrl());
							// As for cinemas, the two date lists travel in matching sorted order.
							b.putStringArrayList("arr_op_date", my_movie.getOpsdate());
							b.putStringArrayList("arr_display_date", my_movie.getDisplaydate());
							intent.putExtra("bundle",  b);
							inbox_btn.setOnClickListener(new View.OnClickListener() {
				
								@Override
								public void onClick(View view) {
									startActivity(intent);
								}
							});
						}else{
							inbox_btn.setOnClickListener(new View.OnClickListener() {
				
								@Override
								public void onClick(View view) {
									Toast.makeText(getApplicationContext(), "No movie id found", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
					@Override
					public void doError() {
						if(dialog != null){
							dialog.dismiss();
						}
						final AlertDialog alertDialog = new AlertDialog.Builder(InboxDetailActivity.this).create();
						alertDialog.setTitle("");
						alertDialog.setMessage("Network connection error");
						alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								startActivity(getIntent());
								finish();
							}
						});
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
					@Override
					public void doServerError() {
						Log.i("Movie List", "1 Error");
					}
				});
		}

}
