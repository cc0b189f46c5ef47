/*
 * Downloads the cinema location XML, parses every location with its show dates into CinemaLocation
 * objects, and lists only the locations whose ids appear in the favorites string kept in shared
 * preferences. The SAX listeners share tempObj and the two temp date lists: a location start fills
 * tempObj and clears the dates, each show start appends one date pair, and the location end sorts
 * the pairs and stores a copy of tempObj. After a successful parse, onResume rebuilds the
 * favorites from the cached locations without another request whenever the stored string differs
 * from the adapter's. The back key closes the drawer first, then asks before exiting.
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
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.CinemaLocationAdapter;
import com.teldavel.yk.data.CinemaLocation;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.SlidingMenuDrawer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

public class FavoriteCinemaActivity extends ActionBarActivity
{

    CinemaLocationAdapter       cinemaLocationAdapter;
    /**
     * Every parsed location; onResume filters favorites from this list again.
     */
    ArrayList<CinemaLocation>   arrList             = new ArrayList<CinemaLocation>();
    /**
     * The favorite subset handed to the adapter on the first successful load.
     */
    ArrayList<CinemaLocation>   arrFavoriteList     = new ArrayList<CinemaLocation>();
    CinemaLocation              tempObj             = new CinemaLocation();         // cinema currently being parsed
    /**
     * Parallel to tempDisplayDate: index i of both lists comes from the same show element.
     */
    ArrayList<String>           tempOpDate          = new ArrayList<String>();
    ArrayList<String>           tempDisplayDate     = new ArrayList<String>();
    private ProgressDialog      dialog;
    ListView                    listView;
    NetRequest                  nr;

    private RelativeLayout      bannerLayout;
    private Banner              banner;
    private WebView             bWebView;
    private ImageButton         bCloseBtn;

    /**
     * The back key and the action bar button both drive this drawer.
     */
    SlidingMenuDrawer           slidingmenu;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // Starts true so a handled back press is consumed and not passed on.
        boolean result = true;

        // Only the first back event counts; held-key repeats fall to the else branch and go to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            // An open drawer takes the first back press, so the exit dialog only appears over the
            // content.
            if(slidingmenu.isMenuShowing())
            {
                slidingmenu.showContent();

            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
                final AlertDialog exitDialog = builder.create();
                exitDialog.setTitle("Exit");
                exitDialog.setMessage("Are you sure?");
                exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit goes through SplashActivity with CLEAR_TOP and an "exit" extra,
                        // leaving that activity to close the app.
                        Intent i = new Intent(FavoriteCinemaActivity.this, SplashActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("exit", true);
                        startActivity(i);
                    }
                });
                exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                exitDialog.show();

            }

        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so the views created afterwards use it.
        setTheme(R.style.GSCTheme);
        super.onCreate(savedInstanceState);
        System.gc();
        setContentView(R.layout.activity_cinema);

        // Cancelable loading dialog; each network callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setCancelable(true);
        dialog.setMessage("Loading...");
        dialog.show();

        slidingmenu=new SlidingMenuDrawer(this,5);
        slidingmenu.init();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.black)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_two_button_layout, null);
        actionBar.setCustomView(v);

        TextView titleView=(TextView)v.findViewById(R.id.actionbarTitle);
        titleView.setText("Starlight Movie Halls");
        ImageButton drawerBtn=(ImageButton)v.findViewById(R.id.actionbarDrawerBtn);
        drawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingmenu.toggle();
            }
        });

        ((TextView) findViewById(R.id.headerTxt)).setText("My Favorite Cinemas");

        // Logs this screen under a fixed event name.
        new Analytic (this).execute("Cinemas_Favorite");

        listView = (ListView) findViewById(R.id.cinemaListView);

        // Starts the request; the list stays empty until the success callback sets an adapter.
        getData();

        bannerLayout = (RelativeLayout)findViewById(R.id.banner);
        bCloseBtn = (ImageButton)findViewById(R.id.btnCloseBanner);
        banner = new Banner (this, bannerLayout);
    }


    /**
     * Fetches the location XML through NetRequest and handles success, network error and server
     * error in its callbacks.
     */
    private void getData()
    {

        nr = new NetRequest(FavoriteCinemaActivity.this);
        nr.execute(FinalVar.URI_EPAYMENT_LOCATION);
        nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {

            @Override
            public void doSuccess(String response) {
                if (dialog!=null) {
                    dialog.dismiss();
                }
                System.out.println(response);
                // The parser expects a locations root holding location elements, each with show
                // children.
                RootElement root = new RootElement("locations");
                Element entry = root.getChild("location");

                // Fires once per show inside the current location, between that location's start
                // and end listeners.
                Element showPart = entry.getChild("show");
                showPart.setStartElementListener(new StartElementListener() {
                        public void start(Attributes attrs) {
                            tempDisplayDate.add(attrs.getValue("display"));
                            tempOpDate.add(attrs.getValue("opsdate"));

                        }
                    }
                );

                // tempObj is overwritten here for each location, which is why the end listener
                // stores a copy.
                entry.setStartElementListener(new StartElementListener() {
                        public void start(Attributes attrs) {
                            String name = attrs.getValue("name");
                            String thumb = attrs.getValue("thumb");
                            String address = attrs.getValue("address");
                            String id = attrs.getValue("value");
                            String latitude = attrs.getValue("latitude");
                            String longitude = attrs.getValue("longitude");


                            tempObj.setAddress(address);
                            tempObj.setId(id);
                            tempObj.setName(name);
                            tempObj.setThumb(thumb);
                            tempObj.setLatitude(latitude);
                            tempObj.setLongitude(longitude);


                            // Clearing here keeps one location's show dates from carrying into the
                            // next.
                            tempDisplayDate.clear();
                            tempOpDate.clear();

                        }
                    }
                );


                entry.setEndElementListener(new EndElementListener() {


                        // With shows opsdate A, B, C where B is earlier than A, the first pass
                        // swaps the first two pairs, giving B, A, C, and the display labels move
                        // the same way.
                        public void end() {
                            Log.i("Cinema Activity Logging", "4");
                            // opsdate values are parsed as year-month-day; a value that fails to
                            // parse is logged and its pair stays where it is.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                            String[] displayDates; // to be sorted
                            String[] opDates; // to be sorted
                            displayDates = tempDisplayDate.toArray(new String[tempDisplayDate.size()]);
                            opDates = tempOpDate.toArray(new String[tempOpDate.size()]);
                            String temp;

                            //sort the arrays to list items in chronological order
                            for (int x = 0 ; x < displayDates.length; x++) {
                                // Bubble-sort pass over adjacent pairs; both arrays are swapped
                                // together so each display label stays matched with its opsdate.
                                for(int y = 0 ; y < opDates.length - 1 ; y++) {
                                    try {
                                        Date d1 = sdf.parse(opDates[y]);
                                        Date d2 = sdf.parse(opDates[y + 1]);
                                        int comparison = d1.compareTo(d2);
                                        if(comparison> 0) {
                                            temp = displayDates[y]; displayDates[y] =displayDates[y + 1] ;displayDates[y + 1] =temp;
                                            temp = opDates[y] ;opDates[y] =opDates[y + 1] ;opDates[y + 1] =temp;
                                        }
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // The temp lists are refilled from the sorted arrays so tempObj gets
                            // the dates in order.
                            tempDisplayDate.clear();
                            tempOpDate.clear();
                            for (int x = 0 ; x < displayDates.length; x++) {
                                tempDisplayDate.add(displayDates[x]);
                                tempOpDate.add(opDates[x]);
                            }
                            //end of sort

                            tempObj.setDisplaydate(tempDisplayDate);
                            tempObj.setOpsdate(tempOpDate);

                            // tempObj is reused, so the list receives tempObj.copy() and not
                            // tempObj itself.
                            arrList.add(tempObj.copy());
                        }
                    }
                );

                try {
                    // The list is emptied before parsing so a repeated success does not append
                    // duplicate locations. A parse failure gets the server error's RETRY/CANCEL choice.
                    arrList.clear();
                    // Parsing runs synchronously; by the next line every location end has run and
                    // arrList is complete.
                    Xml.parse(response, root.getContentHandler());
                } catch (Exception e) {
                    doServerError();
                    return;
                }

                // The favorites string is comma-separated entries of an underscore plus a location
                // id, with a trailing comma, e.g. "_12,_40,".
                String cinemaFavorite = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).getString("gscfavoritecinema", "");

                Log.i("Cinema Favorite String" , cinemaFavorite);
                if(!cinemaFavorite.equals("")) {
                    // For "_12,_40," this gives "_12,_40", which splits into "_12" and "_40".
                    cinemaFavorite = cinemaFavorite.substring(0, cinemaFavorite.length()-(1)); //Remove trailing comma
                    Log.i("Cinema Favorite List" , cinemaFavorite);
                    String[] splitFaveCinema = cinemaFavorite.split(",");
                    for(int i =0 ; i< arrList.size() ;i++){
                        Log.i("Cinema List" , arrList.get(i).getId());
                        for(int j =0;j<splitFaveCinema.length;j++){
                            Log.i("Split Favorite List" , ""+splitFaveCinema[j]);
                            // A location with id "12" matches "_12"; if an id appears twice in the
                            // string, that location is added twice.
                            if(splitFaveCinema[j].equals("_"+arrList.get(i).getId())){
                                Log.i("matched Favorite" , arrList.get(i).getId() + " " +splitFaveCinema[j]);
                                arrFavoriteList.add(arrList.get(i));
                            }
                        }
                    }

                    for(int i =0 ; i< arrFavoriteList.size() ;i++){
                        Log.i("Favorite List" , arrFavoriteList.get(i).getId());
                    };

                    // The list shows only favorites, in arrList order rather than the order saved
                    // in preferences.
                    cinemaLocationAdapter = new CinemaLocationAdapter(FavoriteCinemaActivity.this, R.id.cinemaListView, arrFavoriteList);
                    listView.setItemsCanFocus(true);
                    listView.setAdapter(cinemaLocationAdapter);
                    listView.setDivider(null);
                }
                else{
                    // An empty preference string means no favorites were saved.
                    Toast.makeText(FavoriteCinemaActivity.this, "No Favorite Cinema", Toast.LENGTH_LONG).show();
                    // an empty list still gets an adapter, so onResume can refresh it on return
                    cinemaLocationAdapter = new CinemaLocationAdapter(FavoriteCinemaActivity.this, R.id.cinemaListView, arrFavoriteList);
                    listView.setAdapter(cinemaLocationAdapter);
                }
            }

            @Override
            public void doError() {
                if (dialog!=null) {
                    dialog.dismiss();
                }
                // Same dialog as doServerError: RETRY restarts this activity with its own intent,
                // CANCEL moves to HistoryActivity; both finish this one.
                final AlertDialog alertDialog = new AlertDialog.Builder(FavoriteCinemaActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                // setButton2 holds RETRY and setButton holds CANCEL, so each occupies a different
                // dialog button slot.
                alertDialog.setButton2("RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        startActivity(getIntent());
                        finish();
                    }
                });
                alertDialog.setButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent i = new Intent(FavoriteCinemaActivity.this, HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }

            // Also reached from a failed XML parse in doSuccess, not only from NetRequest.
            @Override
            public void doServerError() {
                if (dialog!=null) {
                    dialog.dismiss();
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(FavoriteCinemaActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton2("RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        startActivity(getIntent());
                        finish();
                    }
                });
                alertDialog.setButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        Intent i = new Intent(FavoriteCinemaActivity.this, HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public void onResume(){
        // On the first resume after onCreate the adapter is still null, because it is only created
        // inside doSuccess.
        super.onResume();

        if(cinemaLocationAdapter!=null){
            Log.i("On Resume" , "On Resume");
            String cinemaFavorite = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE).getString("gscfavoritecinema", "");

            Log.i("cinemaAdapterList" , cinemaLocationAdapter.getCinemaFavorite());
            Log.i("cinemaFavorite" , cinemaFavorite);

            // The adapter keeps the favorites string it was last given, so a change made on
            // another screen shows up here as a mismatch.
            if(!cinemaFavorite.equals(cinemaLocationAdapter.getCinemaFavorite())){
                Log.i("Kena" , "kena");
                // Built fresh from arrList with no network call; stays empty when the stored
                // string is empty.
                ArrayList<CinemaLocation> arrFavoriteListResume = new ArrayList<CinemaLocation>();
                if(!cinemaFavorite.equals("")){
                    // Same format and trimming as in doSuccess; the trimmed copy is used only for
                    // splitting.
                    String newCinemaFavorite = cinemaFavorite.substring(0, cinemaFavorite.length()-(1)); //Remove trailing comma
                    Log.i("Cinema Favorite List" , cinemaFavorite);
                    String[] splitFaveCinema = newCinemaFavorite.split(",");
                    for(int i =0 ; i< arrList.size() ;i++){
                        Log.i("Cinema List" , arrList.get(i).getId());
                        for(int j =0;j<splitFaveCinema.length;j++){
                            Log.i("Split Favorite List" , ""+splitFaveCinema[j]);
                            // An id matches only when the entry is exactly an underscore followed
                            // by that id.
                            if(splitFaveCinema[j].equals("_"+arrList.get(i).getId())){
                                Log.i("matched Favorite" , arrList.get(i).getId() + " " +splitFaveCinema[j]);
                                arrFavoriteListResume.add(arrList.get(i));
                            }
                        }
                    }

                    for(int i =0 ; i< arrFavoriteListResume.size() ;i++){
                        Log.i("Favorite List" , arrFavoriteListResume.get(i).getId());
                    };

                }

                // Passes the new string with the new list, so the next resume compares against
                // this string.
                cinemaLocationAdapter.setCinemaFavorite(cinemaFavorite , arrFavoriteListResume);
            }
        }

    }
}
