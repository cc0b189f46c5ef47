/*
 * Fetches the cinema locations as XML, parses them with android.sax into CinemaLocation objects
 * and lists them under an action bar with a drawer button. onCreate shows a progress dialog and
 * starts a NetRequest. On success the response goes through parseLocations into arrList, which
 * then backs a CinemaLocationAdapter. On any error a dialog offers to restart this screen or to
 * leave for HistoryActivity. The SAX callbacks in parseLocations share the fields tempObj,
 * tempOpDate and tempDisplayDate: a location start resets them, each show appends to them, and the
 * location end sorts them and stores a copy of tempObj.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldavel.yk.R;
import com.teldavel.yk.adapters.CinemaLocationAdapter;
import com.teldavel.yk.data.CinemaLocation;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Cinema list screen: every location of getEpaymentLocations through CinemaLocationAdapter, whose
 * rows open CinemaLocationDetailActivity. The location button opens the map (FindCinemaActivity);
 * the menu takes the place of the old tab buttons.
 */
public class CinemaActivity extends ActionBarActivity {
	private ImageButton locationButton;
	
	ListView cinemaList;
	
	/**
	 * Parsed locations in document order. parseLocations clears this list before each parse, and
	 * the adapter is built on this same list.
	 */
	ArrayList<CinemaLocation> arrList = new ArrayList<CinemaLocation>();
	/**
	 * Scratch object, refilled at every location start. Only copies of it go into arrList, so the
	 * next location can overwrite it.
	 */
	CinemaLocation tempObj = new CinemaLocation();
	/**
	 * Parallel to tempDisplayDate: index i of each list belongs to the same show. The sort in
	 * parseLocations moves both lists together to keep that pairing.
	 */
	ArrayList<String> tempOpDate = new ArrayList<String>();
	ArrayList<String> tempDisplayDate = new ArrayList<String>();
	
	SlidingMenuDrawer slidingmenu;
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; the screen is left only when the drawer is already
		// closed.
		if (slidingmenu.isMenuShowing()) {
			slidingmenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
			// Close a duplicate instance started again from the launcher
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				// A launcher intent (MAIN action plus LAUNCHER category) reaching an instance that
				// is not the task root means the app is already running. finish() only marks the
				// activity for closing, so the rest of onCreate still runs.
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
						&& action != null && action.equals(Intent.ACTION_MAIN)) {
					finish();
				}
			}
			// The theme is set before super.onCreate and setContentView so that the inflated
			// layout picks it up.
			setTheme(R.style.GSCTheme);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cinema_list);
			
			// The drawer is built and initialised before the action bar button below wires
			// toggle() to it, and before onBackPressed can use it.
			slidingmenu = new SlidingMenuDrawer(this, 2);
			slidingmenu.init();
			ActionBar actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			// The inflated two-button bar replaces the default title, which is hidden above; its
			// drawer button toggles the menu.
			View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.actionbar_two_button_layout, null);
			actionBar.setCustomView(customView);
			((TextView) customView.findViewById(R.id.actionbarTitle)).setText("Cinemas");
			((ImageButton) customView.findViewById(R.id.actionbarDrawerBtn)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					slidingmenu.toggle();
				}
			});
			((TextView) findViewById(R.id.headerTxt)).setText("Cinemas");
			new Analytic(this).execute("Cinemas");
			
			locationButton = (ImageButton) findViewById(R.id.cinemaLocationBtn);
			
			cinemaList = (ListView) findViewById(R.id.cinemaListView);
			
			locationButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(CinemaActivity.this, FindCinemaActivity.class));
				}
			});
			    
		    // The dialog is shown before the request starts and is dismissed by every callback.
		    // It is cancelable, so the back key can close it while loading.
		    final ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(true); 
			loadingDialog.setMessage("Loading...");
			loadingDialog.show();
			
			NetRequest myTask = new NetRequest(this);
			// setOnSuccessListener is only called after execute() has started the request; the
			// result is posted later, on the main thread.
			myTask.execute(FinalVar.URI_EPAYMENT_LOCATION);
			myTask.setOnSuccessListener(new NetRequest.OnSuccessListener() {
				public void doSuccess(String response) {
					// The dialog is dismissed before parsing, so it is gone even if the list ends
					// up empty.
					loadingDialog.dismiss();
					// If parsing fails, arrList keeps the locations completed before the error, so
					// the list can be partial rather than empty.
					parseLocations(response);
					CinemaLocationAdapter adapter = new CinemaLocationAdapter(CinemaActivity.this, R.id.cinemaListView, arrList);
					cinemaList.setItemsCanFocus(true);
					cinemaList.setAdapter(adapter);
					// The adapter is attached only here, after parsing, so the list shows nothing
					// until the response arrives.
					cinemaList.setDivider(null);
				}

				// Server errors take the same path as network errors.
				public void doServerError() {
					doError();
				}

				public void doError() {
					loadingDialog.dismiss();
					final AlertDialog alertDialog = new AlertDialog.Builder(CinemaActivity.this).create();
					alertDialog.setTitle("");
					alertDialog.setMessage("Network connection error");
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// RETRY starts a new instance with the same intent and closes this
							// one, so the request runs again from onCreate.
							startActivity(getIntent());
							finish();
						}
					});
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// CANCEL leaves for HistoryActivity instead of staying on an empty
							// list.
							startActivity(new Intent(CinemaActivity.this, HistoryActivity.class));
							finish();
						}
					});
					alertDialog.show();
				}
			});
			
			new Banner(this, (RelativeLayout) findViewById(R.id.banner));
	}

	/**
	 * Reads locations/location@value,name,thumb,address,latitude,longitude with their
	 * show@display,opsdate into arrList, the shows of each location ordered by opsdate.
	 */
	private void parseLocations(String response) {
		RootElement root = new RootElement("locations");
		Element entry = root.getChild("location");
		// The listener sits on location/show only, so show elements anywhere else are ignored.
		// Each show adds its display and opsdate values at the same index.
		entry.getChild("show").setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				tempDisplayDate.add(attrs.getValue("display"));
				tempOpDate.add(attrs.getValue("opsdate"));
			}
		});
		entry.setStartElementListener(new StartElementListener() {
			public void start(Attributes attrs) {
				tempObj.setId(attrs.getValue("value"));
				tempObj.setName(attrs.getValue("name"));
				tempObj.setThumb(attrs.getValue("thumb"));
				tempObj.setAddress(attrs.getValue("address"));
				tempObj.setLatitude(attrs.getValue("latitude"));
				tempObj.setLongitude(attrs.getValue("longitude"));
				// The lists are shared across locations; without this clear, each location would
				// also get the shows of every location before it.
				tempDisplayDate.clear();
				tempOpDate.clear();
			}
		});
		entry.setEndElementListener(new EndElementListener() {
			public void end() {
				// opsdate values are parsed as yyyy-MM-dd, so comparing the parsed values orders
				// them by calendar date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				// bubble sort by opsdate, moving each display date with its opsdate
				for (int x = 0; x < tempOpDate.size(); x++) {
					// Each inner pass compares neighbours y and y+1, and add(y, remove(y+1)) moves
					// the later element in front. For opsdates [B, A] with A earlier, one pass
					// gives [A, B], and the display dates swap the same way. The outer loop
					// repeats the pass once per element, which is enough to fully order the list.
					for (int y = 0; y < tempOpDate.size() - 1; y++) {
						try {
							if (sdf.parse(tempOpDate.get(y)).compareTo(sdf.parse(tempOpDate.get(y + 1))) > 0) {
								tempOpDate.add(y, tempOpDate.remove(y + 1));
								tempDisplayDate.add(y, tempDisplayDate.remove(y + 1));
							}
						} catch (ParseException e) {
							// A pair that fails to parse keeps its current order, and the pass
							// goes on.
							e.printStackTrace();
						}
					}
				}
				tempObj.setDisplaydate(tempDisplayDate);
				tempObj.setOpsdate(tempOpDate);
				// A copy is stored because tempObj itself is refilled by the next location start.
				arrList.add(tempObj.copy());
			}
		});
		try {
			// Clearing first keeps a repeated parse from duplicating entries.
			arrList.clear();
			// Any exception, such as malformed XML, stops parsing and is only printed; locations
			// finished before it stay in arrList.
			Xml.parse(response, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
