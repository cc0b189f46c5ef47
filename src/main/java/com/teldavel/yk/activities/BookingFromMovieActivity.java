/*
 * Lets the user choose a date, cinema, showtime and payment method for one movie passed in through
 * the intent's "bundle" extra, then forwards that bundle, enriched with the choices, to the
 * personal-details or login booking screen. The four pickers form a chain: a date fetches showtime
 * XML in getMovieShowtimeData, a cinema builds the time list from that result, and a time fetches
 * ticket and combo pricing in getTicketPricingData, which loads the payment list through
 * getPaymentStatus on first use. Every upstream change resets and disables the pickers below it
 * and sets their position fields back to -1. getVersionData checks the installed version at
 * start-up, and the next button repeats that check before the film-type safety dialogs and
 * selectbyMovieProceed.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.data.AppVersion;
import com.teldavel.yk.data.ComboPricingObject;
import com.teldavel.yk.data.MovieShowTime;
import com.teldavel.yk.data.TicketPricing;
import com.teldavel.yk.data.TicketPricingObject;
import com.teldavel.yk.utils.Analytic;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.ImageRequest;
import com.teldavel.yk.utils.NetRequest;
import com.teldavel.yk.utils.RoundedImageView;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

/**
 * State is kept as index fields plus lists that are read by the same index. The dialog listeners
 * write the indexes, and the network callbacks refill the lists and adapters that the next picker
 * in the chain reads.
 */
public class BookingFromMovieActivity extends ActionBarActivity{

    SlidingMenuDrawer slidingmenu;
    /**
     * Name of the preferences file read in onCreate and again in selectbyMovieProceed. Its
     * "status" entry decides which booking screen opens next.
     */
    public static final String MYPERFERENCES = "MyPrefs";
    /**
     * Set in onCreate. selectbyMovieProceed reads its own local copy of the same preferences
     * rather than this field.
     */
    SharedPreferences settings;
    String EmailAddress, PasswordNum, Status;
    /**
     * Shown when a date, cinema or time change starts, and dismissed by the success or error
     * handler of the request that change started. It is cancelable, so back closes it even while a
     * request is still running.
     */
    private ProgressDialog loadingDialog;
    LinearLayout headerLayout;
    /**
     * The extra received from the calling screen. It supplies movie_code, movie_title,
     * movie_thumb_big and the two date lists, and selectbyMovieProceed adds the chosen cinema,
     * show and payment keys to this same object before passing it on.
     */
    private Bundle bundle;
    private ImageButton bCloseBtn;
    private WebView bWebView;
    /**
     * Holds whichever film-type safety dialog is open. It is a field so that the proceed and
     * cancel listeners created with it can dismiss it.
     */
    private Dialog DBoxAlert;
    /**
     * Analytics label chosen by the payment mapping in selectbyMovieProceed. Nothing resets it
     * between calls, so a payment label that matches no branch leaves the previous value in place
     * and that value is sent again.
     */
    private String GoogleAnalyticPaymentEvent;
    private static final String TAG = "BookingFromMovieActivity";
    /**
     * dates holds one display string per entry of dateOpList, built in onCreate. times is rebuilt
     * on each cinema choice, and its index lines up with that cinema's time, date, hall and
     * show-id lists.
     */
    String[] dates , times;
    TextView dateSelectionTxt, cinemaSelectionTxt, timeSelectionTxt, paymentSelectionTxt;
    ImageView dateSelectionBtn, cinemaSelectionBtn, timeSelectionBtn, paymentSelectionBtn;
    /**
     * Both lists come from the bundle and are read by the same index. An op-date entry is parsed
     * by character position (year at 0–3, month at 5–6, day at 8–9) and is sent as the oprndate
     * query value.
     */
    ArrayList<String> dateDisplayList, dateOpList;
    ArrayAdapter<String> dateSelectionAdapter, cinemaSelectionAdapter, timeSelectionAdapter, paymentSelectionAdapter;
    /**
     * Gets one entry per location element of the latest showtime response, in the same order as
     * cinemas, so cinemaPosition indexes both lists.
     */
    ArrayList<MovieShowTime> movieShowtimeList = new ArrayList<MovieShowTime>();
    /**
     * Scratch object that is overwritten while each location is parsed. The result of its copy()
     * is what gets stored in movieShowtimeList.
     */
    MovieShowTime tempMovieShowTime = new MovieShowTime();
    /**
     * The five temp lists collect show attributes for the location being parsed.
     * definedPaymentMethodList backs the payment adapter and is replaced by getPaymentStatus.
     */
    ArrayList<String> tempTimeList = new ArrayList<String>(), tempDateList = new ArrayList<String>(),
            tempHallNameList = new ArrayList<String>(), tempHallIDList = new ArrayList<String>(),
            tempShowIDList = new ArrayList<String>(), definedPaymentMethodList = new ArrayList<String>();
    /**
     * The value -1 means nothing is chosen yet. The date, cinema and time listeners compare the
     * tapped index with their field, so tapping the current choice again only closes the dialog
     * and reloads nothing.
     */
    int datePosition, cinemaPosition, timePosition, paymentPosition;
    /**
     * The "0.00" pattern gives combo prices two decimals, so "12.5" becomes "12.50" and "7"
     * becomes "7.00".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Labels shown in the cinema picker, one per location element. " *" is appended when the
     * location's freelist attribute is "Y".
     */
    ArrayList<String> cinemas = new ArrayList<String>();
    /**
     * Receives the server-side version in getVersionData. The next button reads it at tap time, so
     * it holds the parsed value only once that request has answered.
     */
    AppVersion getCurrentVersion = new AppVersion();
    String currentVersion = "";
    private Context mContext;
    private RelativeLayout bannerLayout;
    private Banner banner;
    /**
     * Becomes true after the first getPaymentStatus response. From then on getTicketPricingData
     * enables the payment picker directly instead of requesting the status again, and no code in
     * this class sets it back to false.
     */
    private boolean isPaymentCheck = false;

    @Override
    public void onBackPressed() {
            if(slidingmenu.isMenuShowing()){
                slidingmenu.showContent();
            }else {

                super.onBackPressed();
            }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the stored email, password and status strings; each one defaults to empty when its
        // key is absent.
        settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.commit();
        this.EmailAddress = settings.getString("emailAddress", "");
        this.PasswordNum = settings.getString("passwordNum", "");
        this.Status = settings.getString("status", "");
        try {
            // If this activity is not the root of its task but was started by a launcher MAIN
            // intent, finish() closes this extra instance. The rest of onCreate still runs,
            // because finish() only schedules the close.
            if (!isTaskRoot()) {
                final Intent intent = getIntent();
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && intentAction != null
                        && intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }
            // The theme must be applied before super.onCreate and setContentView, so that the
            // layout inflates with it.
            setTheme(R.style.GSCTheme);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_booking_from_movie);
            // request garbage collection
            System.gc();

        mContext = this;
        // The drawer is opened and closed both by the action-bar button below and by
        // onBackPressed.
        slidingmenu = new SlidingMenuDrawer(BookingFromMovieActivity.this, 3);
        slidingmenu.init();

        // The default action bar is emptied of icon and title and replaced by a custom view, whose
        // drawer button toggles the sliding menu.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater actionBarInflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View actionBarView = actionBarInflator.inflate(R.layout.actionbar_two_button_layout, null);
        actionBar.setCustomView(actionBarView);
        TextView actionBarTitle = (TextView) actionBarView.findViewById(R.id.actionbarTitle);
        actionBarTitle.setText("Starlight Theatres");
        ImageButton actionBarDrawerBtn = (ImageButton) actionBarView.findViewById(R.id.actionbarDrawerBtn);
        actionBarDrawerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingmenu.toggle();
            }
        });

        // Reports the "Movies_Selection" label through Analytic when the screen opens.
        Analytic analytic = new Analytic(this);
        analytic.execute("Movies_Selection");

        // One dialog is shared by every network step of the picker chain and by the retry
        // handlers.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("Loading...");

        // The bundle must carry the keys read below. A missing bundle or missing date list throws,
        // and the catch at the end of onCreate stops the remaining setup.
        bundle = getIntent().getBundleExtra("bundle");

        ImageView movieImg = (ImageView) findViewById(R.id.movieImg);
        RoundedImageView iv = new RoundedImageView(this);
        final int imageSize = (int) getResources().getDimension(R.dimen.detailActivity_image_size);
        // The poster is requested only when the bundle has a URL for it. The callback sets the
        // bitmap only when one was returned.
        if (bundle.getString("movie_thumb_big") != null) {
            ImageRequest imageReq = new ImageRequest();
            imageReq.execute(bundle.getString("movie_thumb_big"));
            imageReq.setOnImageSuccessListener(new ImageRequest.OnImageSuccessListener() {
                @Override
                public void doSuccess(String result, Bitmap bmp) {
                    if(bmp != null){
                        movieImg.setImageBitmap(bmp);
                    }

                }

            });
        }
        //set Movie Name
        TextView movieNameTxt = (TextView) findViewById(R.id.movieNameTxt);
        movieNameTxt.setText(bundle.getString("movie_title"));

        //set Date Selection TextView
        dateSelectionTxt = (TextView) findViewById(R.id.dateSelectionTxt);
        dateSelectionBtn = (ImageView) findViewById(R.id.dateSelectionBtn);
        // The date picker starts enabled. The cinema, time and payment pickers start disabled with
        // position -1 and are enabled one by one as each upstream choice completes.
        datePosition = -1;

        //Set Cinema selection TextView
        cinemaSelectionTxt = (TextView) findViewById(R.id.cinemaSelectionTxt);
        cinemaSelectionBtn = (ImageView) findViewById(R.id.cinemaSelectionBtn);
        cinemaSelectionBtn.setEnabled(false);
        cinemaSelectionTxt.setEnabled(false);
        cinemaPosition = -1;

        //set time selection textview
        timeSelectionTxt = (TextView) findViewById(R.id.timeSelectionTxt);
        timeSelectionBtn = (ImageView) findViewById(R.id.timeSelectionBtn);
        timeSelectionBtn.setEnabled(false);
        timeSelectionTxt.setEnabled(false);
        timePosition = -1;

        //set Payment Method Textview
        paymentSelectionTxt = (TextView) findViewById(R.id.paymentSelectionTxt);
        paymentSelectionBtn = (ImageView) findViewById(R.id.paymentSelectionBtn);
        paymentSelectionBtn.setEnabled(false);
        paymentSelectionTxt.setEnabled(false);
        paymentPosition = -1;

        //Get the latest app version to compare with the installed one
        getVersionData();


        //Get Date List
        dateDisplayList = bundle.getStringArrayList("arr_display_date");
        dateOpList = bundle.getStringArrayList("arr_op_date");
        // The array is sized from dateOpList but filled by looping over dateDisplayList, so
        // dateDisplayList must not be longer than dateOpList.
        dates = new String[dateOpList.size()];
        for (int i = 0; i < dateDisplayList.size(); i++) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, ", Locale.US);
            // The characters are taken by fixed position, so each op date needs at least ten
            // characters, with digits at those positions.
            int d = Integer.parseInt(dateOpList.get(i).substring(8, 10));
            // One is subtracted because Date and Calendar months count from zero: a month of "03"
            // gives m = 2, which formats as "Mar".
            int m = Integer.parseInt(dateOpList.get(i).substring(5, 7)) - 1;
            int y = Integer.parseInt(dateOpList.get(i).substring(0, 4));
            Date date = new Date(y, m, d);
            // Example: a display entry starting "fri" with op month 03, day 07 and year Y gives
            // "FRI Mar 07, Y". Only the month and day come from the Date; the year text is y
            // itself.
            dates[i] = dateDisplayList.get(i).substring(0,3).toUpperCase() + " " + dateFormat.format(date) + y;
        }
        // The adapter is built once over the dates array and reused by every date dialog.
        dateSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_booking_selection, R.id.selectionTxt, dates);

        //On Click dateSelectionTxt And set Adapter
        dateSelectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Date Selection Txt", "On Click Success");
                // A new Dialog is built on each tap; the list item listener closes it after
                // handling the choice.
                final Dialog dateSelectionDialog = new Dialog(BookingFromMovieActivity.this);
                dateSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
                dateSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dateSelectionDialog.setContentView(R.layout.layout_listview_dialog);
                TextView headerView = (TextView) dateSelectionDialog.findViewById(R.id.headerDialog);
                headerView.setText("Date Selection");
                ListView dateListView = (ListView) dateSelectionDialog.findViewById(R.id.listView);
                dateListView.setHeaderDividersEnabled(true);
                dateListView.setFooterDividersEnabled(true);
                dateListView.setAdapter(dateSelectionAdapter);
                dateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        Log.i("Select Op date", dateOpList.get(which));
                        Log.i("Select Display date", dateDisplayList.get(which));
                        // Choosing a new date clears the cinema, time and payment choices,
                        // disables those pickers and fetches showtimes for the new date. Choosing
                        // the same date again skips all of this.
                        if(datePosition != which) {
                            loadingDialog.show();
                            datePosition = which;
                            // The three-letter prefix is upper-cased again and a space is inserted
                            // before the rest: "FRI Mar 07, Y" becomes "FRI" + " " + " Mar 07, Y".
                            dateSelectionTxt.setText(dates[which].substring(0,3).toUpperCase() +" "+ dates[which].substring(3));
                            //Clear All Data
                            cinemaSelectionTxt.setText("Select A Cinema");
                            cinemaSelectionTxt.setEnabled(false);
                            cinemaSelectionBtn.setEnabled(false);
                            cinemaPosition = -1;
                            timeSelectionTxt.setText("Select A Time");
                            timeSelectionTxt.setEnabled(false);
                            timeSelectionBtn.setEnabled(false);
                            timePosition = -1;
                            paymentSelectionTxt.setText("Select A Payment");
                            paymentSelectionTxt.setEnabled(false);
                            paymentSelectionBtn.setEnabled(false);
                            paymentPosition = -1;
                            // Its success handler dismisses the loading dialog, rebuilds
                            // cinemaSelectionAdapter and re-enables the cinema picker. Its error
                            // handlers offer a retry for this same date index.
                            getMovieShowtimeData(which);
                        }
                        dateSelectionDialog.dismiss();
                    }
                });
                dateSelectionDialog.show();
            }
        });



        //On Click CinemaSelection TextView and set Adapter
        cinemaSelectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Cinema Selection Txt", "On Click Success");
                final Dialog cinemaSelectionDialog = new Dialog(BookingFromMovieActivity.this);
                cinemaSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
                cinemaSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cinemaSelectionDialog.setContentView(R.layout.layout_listview_dialog);
                TextView headerView = (TextView) cinemaSelectionDialog.findViewById(R.id.headerDialog);
                headerView.setText("Cinema Selection");
                ListView cinemaListView = (ListView) cinemaSelectionDialog.findViewById(R.id.listView);
                cinemaListView.setHeaderDividersEnabled(true);
                cinemaListView.setFooterDividersEnabled(true);
                // cinemaSelectionAdapter is created by getMovieShowtimeData's success handler. The
                // picker stays disabled until then, so the adapter exists whenever this dialog can
                // open.
                cinemaListView.setAdapter(cinemaSelectionAdapter);
                cinemaListView.setOnItemClickListener(new ListView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        Log.i("Cinema Selection OnClick", cinemas.get(which));
                        // A new cinema clears the time and payment choices and rebuilds the times
                        // array from that cinema's own show lists, with no network call.
                        if(cinemaPosition != which){
                            loadingDialog.show();
                            cinemaSelectionTxt.setText(cinemas.get(which));
                            cinemaPosition = which;
                            timeSelectionTxt.setText("Select A Time");
                            timeSelectionTxt.setEnabled(false);
                            timeSelectionBtn.setEnabled(false);
                            timePosition = -1;
                            paymentSelectionTxt.setText("Select A Payment");
                            paymentSelectionTxt.setEnabled(false);
                            paymentSelectionBtn.setEnabled(false);
                            paymentPosition = -1;
                            // One label is made per show time of the chosen location; the
                            // hall-name list is read at the same index.
                            times = new String[movieShowtimeList.get(which).getTime().size()];

                            for(int i = 0, len = times.length ; i < len; i++) {
                                // Example: time "2130" with hall name "3" gives "21:30 Hall 3".
                                // Each time entry needs at least four characters, and the
                                // hall-name list must be at least as long as the time list.
                                times[i] = movieShowtimeList.get(which).getTime().get(i).substring(0, 2)
                                        + ":" +
                                        movieShowtimeList.get(which).getTime().get(i).substring(2, 4) + " Hall " + movieShowtimeList.get(which).getHname().get(i);
                            }
                            timeSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),
                                    R.layout.list_booking_selection, R.id.selectionTxt, times);
                            // No request is made for a cinema change, so the loading dialog opened
                            // above is closed right after the time picker is enabled.
                            timeSelectionTxt.setEnabled(true);
                            timeSelectionBtn.setEnabled(true);
                            if(loadingDialog != null){
                                loadingDialog.dismiss();
                            }
                        }
                        cinemaSelectionDialog.dismiss();
                    }
                });
                cinemaSelectionDialog.show();
            }
        });

        //on Click TimeTxtSelection TextView and set Adapter
        timeSelectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog timeSelectionDialog = new Dialog(BookingFromMovieActivity.this);
                timeSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
                timeSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timeSelectionDialog.setContentView(R.layout.layout_listview_dialog);
                TextView headerView = (TextView) timeSelectionDialog.findViewById(R.id.headerDialog);
                headerView.setText("Time Selection");
                ListView timeListView = (ListView) timeSelectionDialog.findViewById(R.id.listView);
                timeListView.setFooterDividersEnabled(true);
                timeListView.setHeaderDividersEnabled(true);
                // The time adapter is created in the cinema listener, and the time picker is
                // enabled only after that.
                timeListView.setAdapter(timeSelectionAdapter);
                timeListView.setOnItemClickListener(new ListView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        // A new time clears the payment choice, disables the payment picker and
                        // requests pricing for the show at this index. The loading dialog stays up
                        // until the pricing or payment-status callbacks close it.
                        if(timePosition != which){
                            loadingDialog.show();
                            // The label is split after the HH:MM part: "21:30 Hall 3" becomes
                            // "21:30" + " " + " Hall 3".
                            timeSelectionTxt.setText(times[which].substring(0,5) + " " + times[which].substring(5));
                            timePosition = which;
                            paymentSelectionTxt.setText("Select A Payment");
                            paymentSelectionTxt.setEnabled(false);
                            paymentSelectionBtn.setEnabled(false);
                            paymentPosition = -1;
                            // The object returned here has its ticket and combo lists filled by
                            // getTicketPricingData. The same reference is handed to that method's
                            // retry handlers.
                            TicketPricing tp = TicketPricing.getTicketPricingObject();
                            getTicketPricingData(which,tp);
                        }
                        timeSelectionDialog.dismiss();
                    }
                });
                timeSelectionDialog.show();
            }
        });

        //on click PaymentTxtSeleciton TextView and set Adapter
        paymentSelectionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog paymentSelectionDialog = new Dialog(BookingFromMovieActivity.this);
                paymentSelectionDialog.getWindow().setBackgroundDrawableResource(R.drawable.background_transparent);
                paymentSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                paymentSelectionDialog.setContentView(R.layout.layout_listview_dialog);
                TextView headerView = (TextView) paymentSelectionDialog.findViewById(R.id.headerDialog);
                headerView.setText("Payment Selection");
                ListView paymentListView = (ListView) paymentSelectionDialog.findViewById(R.id.listView);
                paymentListView.setHeaderDividersEnabled(true);
                paymentListView.setFooterDividersEnabled(true);
                // paymentSelectionAdapter is created by getPaymentStatus, before the payment
                // picker is first enabled.
                paymentListView.setAdapter(paymentSelectionAdapter);
                paymentListView.setOnItemClickListener(new ListView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                        // Only the index is stored. The mapping from label to payment type happens
                        // later, in selectbyMovieProceed.
                        paymentSelectionTxt.setText(definedPaymentMethodList.get(which).toString());
                        paymentPosition = which;
                        paymentSelectionDialog.dismiss();
                    }
                });
                paymentSelectionDialog.show();
            }
        });



        // The next button has no effect until a cinema is chosen. It then re-runs the version
        // check, shows a safety dialog for two film types, and otherwise continues straight to
        // selectbyMovieProceed.
        ImageButton nextBtn = (ImageButton) findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //01. Get App Current Version
                String app_ver;
                try {
                    // Reads the installed versionName. If the package lookup fails, it falls back
                    // to the app_version string resource.
                    app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.v(TAG, e.getMessage());
                    app_ver = getResources().getString(R.string.app_version);
                }

                // A result of 1 blocks booking behind a forced-update dialog. Any other value lets
                // the tap continue to booking, though getVersionData also offers an optional
                // update for values above 1.
                int condition = Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion());


                // A forced update is required before booking
                if (condition == 1) {
                    // This dialog has no negative button, so booking cannot go on from here.
                    final AlertDialog updateDialog = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                    updateDialog.setTitle("");
                    updateDialog
                            .setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
                    // UPDATE first tries the store app through a market: URI. When no activity can
                    // handle that, it opens the store's web page for the same package name.
                    updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "UPDATE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    updateDialog.dismiss();
                                    final String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id="
                                                        + appPackageName)));
                                    }
                                }
                            });
                    updateDialog.show();

                } else {
                    if(cinemaPosition != -1){
                        // This film type is compared exactly as received. The next branch
                        // upper-cases the value first, so a lowercase form matches only that
                        // second type.
                        if(movieShowtimeList.get(cinemaPosition).getFilmtype().equals("DBOX")){
                            DBoxAlert = new Dialog(BookingFromMovieActivity.this);
                            DBoxAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            DBoxAlert.setContentView(R.layout.layout_dbox_alert);

                            TextView dialogHeader = (TextView) DBoxAlert
                                    .findViewById(R.id.alertDBoxDialogHeader);
                            dialogHeader.setText("D-Box Safety Guidelines");
                            TextView dialogMessage = (TextView) DBoxAlert
                                    .findViewById(R.id.alertDBoxDialogMessage);
                            dialogMessage.setText(R.string.dboxalert);
                            Button DBoxProceedBtn = (Button) DBoxAlert
                                    .findViewById(R.id.alertProceedDialogButton);
                            Button DBoxCancelBtn = (Button) DBoxAlert
                                    .findViewById(R.id.alertCancelDialogButton);
                            DBoxCancelBtn.setText("Cancel");
                            DBoxCancelBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DBoxAlert.dismiss();
                                }
                            });
                            DBoxProceedBtn.setText("Proceed");
                            // Proceed closes the dialog and continues with the current choices.
                            // Cancel only closes it and leaves all choices untouched.
                            DBoxProceedBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DBoxAlert.dismiss();
                                    selectbyMovieProceed();
                                }
                            });
                            DBoxAlert.show();
                        }else if(movieShowtimeList.get(cinemaPosition).getFilmtype().toUpperCase().equals("4DX")){
                            DBoxAlert = new Dialog(BookingFromMovieActivity.this);
                            DBoxAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            DBoxAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            DBoxAlert.setContentView(R.layout.layout_dbox_alert);

                            TextView dialogHeader = (TextView) DBoxAlert
                                    .findViewById(R.id.alertDBoxDialogHeader);
                            dialogHeader.setText("4DX Safety Guidelines");
                            TextView dialogMessage = (TextView) DBoxAlert
                                    .findViewById(R.id.alertDBoxDialogMessage);
                            dialogMessage.setText(R.string.alert4dx);
                            Button DBoxProceedBtn = (Button) DBoxAlert
                                    .findViewById(R.id.alertProceedDialogButton);
                            Button DBoxCancelBtn = (Button) DBoxAlert
                                    .findViewById(R.id.alertCancelDialogButton);
                            DBoxCancelBtn.setText("Cancel");
                            DBoxCancelBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DBoxAlert.dismiss();
                                }
                            });
                            DBoxProceedBtn.setText("Proceed");
                            DBoxProceedBtn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    DBoxAlert.dismiss();
                                    selectbyMovieProceed();
                                }
                            });
                            DBoxAlert.show();
                        }else{
                            // Film types other than the two checked above skip the safety dialog.
                            selectbyMovieProceed();
                        }

                    }
                }
            }
        });


        // The arrow images forward taps to their text views. Each arrow is enabled and disabled
        // together with its text view, so it opens a picker only at the same moments.
        dateSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectionTxt.performClick();
            }
        });
        timeSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timeSelectionTxt.performClick();
            }
        });
        cinemaSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cinemaSelectionTxt.performClick();
            }
        });
        paymentSelectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentSelectionTxt.performClick();
            }
        });

        headerLayout = (LinearLayout) findViewById(R.id.movieTitleInnerLayout);
        // Starts the header slide-in once the header layout is looked up, since the animation
        // writes to headerLayout.
        performAnimation();

        //set Sponsor Banner
        bannerLayout = (RelativeLayout) findViewById(R.id.banner);
        bCloseBtn  = (ImageButton) findViewById(R.id.btnCloseBanner);
        // Banner is given the container view it works in.
        banner = new Banner(this, bannerLayout);

        }catch (Exception ex){
            // Any exception thrown during setup lands here and ends onCreate, leaving the
            // remaining steps of setup undone.
            return;
        }
    }

    /**
     * Slides the header down into place by animating its top margin from minus its own height to
     * zero.
     */
    public void performAnimation(){
        final int dp = (int) getResources().getDimension(R.dimen.booking_headerLayout_height);
        final int margin = dp * -1;
        Log.i("Animation Margin", "" + margin);
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp);
                // Example with dp = 120: interpolatedTime 0 gives -120 (fully above), 0.25 gives
                // -90, 0.5 gives -60 and 1 gives 0. New LayoutParams are set on every frame.
                lp.setMargins(0, (int)(margin * (1 - interpolatedTime)), 0, 0);
                headerLayout.setLayoutParams(lp);
            }
        };
        // The slide takes 1000 ms.
        anim.setDuration(1000);
        headerLayout.startAnimation(anim);

    }

    /**
     * Expects datePosition, cinemaPosition and timePosition to be set. A set paymentPosition
     * implies this, because every earlier-step change resets paymentPosition to -1 and the payment
     * picker is enabled only after a time's pricing loads.
     */
    public void selectbyMovieProceed(){
        //Check for QbPay Installation If That's Been Selected
        if(paymentPosition != -1){
            // Continues for any label other than the one guarded by Utils.qbpayChecker, and for
            // that label only when the check returns true. Otherwise the tap does nothing.
            if(!definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay") || (definedPaymentMethodList.get(paymentPosition).toString().toLowerCase().equals("qbpay")) && Utils.qbpayChecker(getApplicationContext())) {

                // Copies the chosen cinema's details and its full show lists into the bundle. The
                // next screen locates the chosen show through posSelectedTime, which indexes those
                // lists.
                bundle.putString("cinema_id", movieShowtimeList.get(cinemaPosition).getId());
                bundle.putString("cinema_name", movieShowtimeList.get(cinemaPosition).getName());
                bundle.putString("cinema_thumb", movieShowtimeList.get(cinemaPosition).getThumb());
                bundle.putString("cinema_address", movieShowtimeList.get(cinemaPosition).getAddress());
                bundle.putString("selected_display_date", dates[datePosition]);
                bundle.putString("selected_op_date", dateOpList.get(datePosition));
                bundle.putStringArrayList("arr_showId", movieShowtimeList.get(cinemaPosition).getShowid());
                bundle.putStringArrayList("arr_showtime",
                        movieShowtimeList.get(cinemaPosition).getTime());
                bundle.putStringArrayList("arr_showdate",
                        movieShowtimeList.get(cinemaPosition).getDate());
                bundle.putStringArrayList("arr_hallId",
                        movieShowtimeList.get(cinemaPosition).getHid());
                bundle.putStringArrayList("arr_hallName",
                        movieShowtimeList.get(cinemaPosition).getHname());
                bundle.putString("selected_time",
                        movieShowtimeList.get(cinemaPosition).getTime().get(timePosition));
                bundle.putInt("posSelectedTime", timePosition);

                // check for midnight show
                if (Integer.parseInt(movieShowtimeList.get(cinemaPosition).getTime().get(timePosition)
                        .substring(0, 2)) < 3) {
                    // Shows starting before 03:00 get an extra date label. Example: time "0130"
                    // gives hour 1, which is below 3, so the label is built from that show's own
                    // date entry, such as "(Mar 08)", and not from the selected operating date.
                    String opdate = movieShowtimeList.get(cinemaPosition).getDate().get(timePosition);
                    int d = Integer.parseInt(opdate.substring(8, 10));
                    int m = Integer.parseInt(opdate.substring(5, 7)) - 1;
                    int y = Integer.parseInt(opdate.substring(0, 4));
                    Date date = new Date(y, m, d);

                    // Calendar.set takes the full year and a zero-based month. The time of day
                    // comes from now, but the formatter prints only month and day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(y, m, d);
                    Date midnightDate = calendar.getTime();
                    SimpleDateFormat f = new SimpleDateFormat("MMM dd", Locale.US);
                    bundle.putString("selected_midnight_time", "(" + f.format(midnightDate) + ")");

                }

                // Matches the lower-cased label against fixed names to choose a FinalVar payment
                // type and an analytics label. A label that matches no branch leaves paymentType
                // unset in the bundle.
                String paymentMethod = definedPaymentMethodList.get(paymentPosition).toString();
                if (paymentMethod.toLowerCase().equals("m2u mobile")) {
                    bundle.putString("paymentType", FinalVar.MAYBANK);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_Maybank";
                } else if (paymentMethod.toLowerCase().equals("paypal")) {
                    bundle.putString("paymentType", FinalVar.PAYPAL);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_Paypal";
                } else if (paymentMethod.toLowerCase().equals("rhb now")) {
                    bundle.putString("paymentType", FinalVar.RHB);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_RHB";
                } else if (paymentMethod.toLowerCase().equals("e-voucher")) {
                    bundle.putString("paymentType", FinalVar.E_VOUCHER);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_EVouncher";
                } else if (paymentMethod.toLowerCase().equals(getString(R.string.payment_type_cc).toLowerCase())) {
                    bundle.putString("paymentType", FinalVar.CC);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_CreditCard";
                } else if (paymentMethod.toLowerCase().equals("visa checkout")) {
                    bundle.putString("paymentType", FinalVar.VISA);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_Visa";
                } else if (paymentMethod.toLowerCase().equals("amex")) {
                    bundle.putString("paymentType", FinalVar.AMEX);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_Amex";
                } else if (paymentMethod.toLowerCase().equals("hong leong connect")) {
                    bundle.putString("paymentType", FinalVar.HLB);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_HongLeongConnect";
                } else if (paymentMethod.toLowerCase().equals("cimbclicks")) {
                    bundle.putString("paymentType", FinalVar.CIMB);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_Cimb";
                }else if(paymentMethod.toLowerCase().equals("qbpay")){
                    bundle.putString("paymentType",FinalVar.QBPAY);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
                }else if(paymentMethod.toLowerCase().equals("advertiser pass")){
                    bundle.putString("paymentType",FinalVar.ADVMPASS);
                    GoogleAnalyticPaymentEvent = "PaymentGateway_QBPAY";
                }

                // An analytics event is sent only when some label has been set, on this call or an
                // earlier one.
                if (GoogleAnalyticPaymentEvent != null && !GoogleAnalyticPaymentEvent.equals("")) {
                    Analytic analytic = new Analytic(this);
                    Tracker tracker = analytic.getDefaultTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PaymentGateway")
                            .setAction("PaymentGateway_Selection")
                            .setLabel(GoogleAnalyticPaymentEvent).build());
                }

                SharedPreferences preferences = getSharedPreferences("GSCMyPrefsFile", Context.MODE_PRIVATE);


                // go to booking menu
                bundle.putInt("passed_from", 2);

                // The status is read again here, so a login made after onCreate is taken into
                // account.
                SharedPreferences settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor settingsEditor = settings.edit();
                settingsEditor.commit();
                this.EmailAddress = settings.getString("emailAddress", "");
                this.PasswordNum = settings.getString("passwordNum", "");
                this.Status = settings.getString("status", "");
                // A "Successful" status (any letter case) goes straight to personal details.
                // Anything else, including the empty default, goes to login first. Both screens
                // receive the same bundle.
                if (this.Status.equalsIgnoreCase("Successful")) {
                    Intent i = new Intent(BookingFromMovieActivity.this,
                            BookingPersonalDetailActivity.class);
                    i.putExtra("bundle", bundle);
                    startActivity(i);
                } else {
                    Intent i = new Intent(BookingFromMovieActivity.this,
                            LoginBookingActivity.class);
                    i.putExtra("bundle", bundle);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Fetches the server's version XML with NetRequest and parses it with SAX. The handlers store
     * the version and show an update dialog when needed, and network failures offer a retry or
     * leave the screen.
     */
    public void getVersionData(){

        NetRequest nrv = new NetRequest(BookingFromMovieActivity.this);
        nrv.execute(FinalVar.URL_CHECK_VERSION);
        nrv.setOnSuccessListener(new NetRequest.OnSuccessListener() {

            @Override
            public void doSuccess(String result) {
                // Expects an app_versions root with an android child. The start listener fires
                // when that child opens and reads its and_version attribute.
                RootElement root = new RootElement("app_versions");
                Element entry = root.getChild("android");
                entry.setStartElementListener(new StartElementListener(){
                    @Override
                    public void start(Attributes attributes) {
                        getCurrentVersion.setCurrentVersion(attributes.getValue("and_version"));

                        //XML condition check app current with getCurrentVersion Here
                        String app_ver;
                        try {
                            // Same installed-version lookup and fallback as the next button, so
                            // both compare the same pair of strings.
                            app_ver = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.v(TAG, e.getMessage());
                            app_ver = getResources().getString(R.string.app_version);
                        }
                        //getCurrentVersion XML
                        int condition = Utils.checkAppVersion(app_ver, getCurrentVersion.getCurrentVersion());
                        // A result of 1 shows a forced dialog with only UPDATE; values above 1 add
                        // NOT NOW; zero or below shows nothing.
                        if(condition > 0) {
                            final AlertDialog updateDialog = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                            updateDialog.setTitle("");
                            if(condition == 1){
                                updateDialog.setMessage("In order to continue, you must update Starlight Mobile App Now. This should only take few moments.");
                            }else{
                                updateDialog.setMessage("A new version of Starlight Movie App is available. Please update to version " + getCurrentVersion.getCurrentVersion() + " now");
                                updateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NOT NOW", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateDialog.dismiss();
                                    }
                                });
                            }
                            // The UPDATE button is set for both cases, with the same
                            // store-app-then-web fallback used by the next button.
                            updateDialog.setButton(DialogInterface.BUTTON_POSITIVE, "UPDATE", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    updateDialog.dismiss();
                                    final String appPackageName = getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                }
                            });
                            updateDialog.show();
                        }
                    }
                });

                // A parse failure is printed and ignored, so the stored version keeps whatever
                // value it held before.
                try{
                    Xml.parse(result, root.getContentHandler());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void doError() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                final AlertDialog alertDialog   = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        getVersionData();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }
            @Override
            public void doServerError() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }
                final AlertDialog alertDialog   = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        getVersionData();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }
        });

    }

    /**
     * Fetches the showtimes of this movie for the op date at index which, then rebuilds
     * movieShowtimeList and cinemas from the XML. On success it enables the cinema picker;
     * failures offer a retry for the same index or leave the screen.
     */
    public void getMovieShowtimeData(final int which){

        NetRequest nr = new NetRequest(BookingFromMovieActivity.this);
        // The query carries the movie_code from the bundle and the op date string as oprndate.
        nr.execute(FinalVar.URI_SHOWTIMES_BY_MOVIE+"?movieid="+bundle.getString("movie_code")+"&oprndate="+dateOpList.get(which));
        Log.i("Net Request GET_SHOWTIMES_BY_MOVIE", "http://epayment.movietickets.example/ws_showtime/service.asmx/getShowTimesByMovie?movieid="+bundle.getString("movie_code")+"&oprndate="+dateOpList.get(which));
        nr.setOnSuccessListener(new NetRequest.OnSuccessListener() {

            @Override
            public void doSuccess(String result) {
                // The loading dialog is closed before parsing, so a slow or failing parse no
                // longer shows it.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                Log.i("GET_SHOWTIMES_BY_MOVIE", result);
                // Expects a locations root whose location children each hold show elements.
                RootElement root = new RootElement("locations");
                Element entry = root.getChild("location");

                Element showElement = entry.getChild("show");
                // Each show element appends one value to each of the five temp lists, so their
                // indexes line up within a location.
                showElement.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {

                        tempTimeList.add(attributes.getValue("time"));
                        tempHallIDList.add(attributes.getValue("hid"));
                        tempHallNameList.add(attributes.getValue("hname"));
                        tempDateList.add(attributes.getValue("date"));
                        tempShowIDList.add(attributes.getValue("id"));

                    }
                });


                //Parse cinema attributes
                entry.setStartElementListener(new StartElementListener(){
                    @Override
                    public void start(Attributes attributes) {
                        // Stores the location's attributes in the scratch object when the location
                        // element opens, before any of its shows are read.
                        tempMovieShowTime.setId(attributes.getValue("id"));
                        tempMovieShowTime.setName(attributes.getValue("epayment_name"));
                        tempMovieShowTime.setAddress(attributes.getValue("address"));
                        tempMovieShowTime.setLang(attributes.getValue("lang"));
                        tempMovieShowTime.setDuration(attributes.getValue("duration"));
                        tempMovieShowTime.setRating(attributes.getValue("rating"));
                        tempMovieShowTime.setFreelist(attributes.getValue("freelist"));
                        tempMovieShowTime.setThumb(attributes.getValue("thumb"));
                        tempMovieShowTime.setFilmtype(attributes.getValue("film_type"));

                        // The cinema label is added at location start, so cinemas and
                        // movieShowtimeList grow in the same order.
                        if(attributes.getValue("freelist").equals("Y")){
                            cinemas.add(attributes.getValue("epayment_name") + " *");
                        }else{
                            cinemas.add(attributes.getValue("epayment_name"));
                        }
                        // Clearing happens at each location start, so shows already collected for
                        // the previous location do not carry over.
                        tempTimeList.clear();
                        tempHallIDList.clear();
                        tempHallNameList.clear();
                        tempDateList.clear();
                        tempShowIDList.clear();
                    }
                });

                entry.setEndElementListener(new EndElementListener(){
                    @Override
                    public void end() {
                        // When the location closes, its collected show lists are attached and a
                        // copy of the scratch object is appended, giving one entry per location.
                        tempMovieShowTime.setTime(tempTimeList);
                        tempMovieShowTime.setDate(tempDateList);
                        tempMovieShowTime.setHname(tempHallNameList);
                        tempMovieShowTime.setHid(tempHallIDList);
                        tempMovieShowTime.setShowid(tempShowIDList);
                        movieShowtimeList.add(tempMovieShowTime.copy());
                    }

                });

                try{
                    // Both lists are cleared just before parsing, so a new date replaces earlier
                    // results. If parsing throws, whatever was added before the failure stays, and
                    // the picker is still enabled below.
                    cinemas.clear();
                    movieShowtimeList.clear();
                    Xml.parse(result, root.getContentHandler());
                }catch(Exception e){
                    e.printStackTrace();
                }

                // A new adapter over the cinemas list is what the cinema dialog uses from now on.
                cinemaSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(),
                        R.layout.list_booking_selection, R.id.selectionTxt, cinemas);
                cinemaSelectionTxt.setEnabled(true);
                cinemaSelectionBtn.setEnabled(true);
            }
            @Override
            public void doError() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                final AlertDialog alertDialog   = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                // RETRY repeats the request for the same date index and shows the loading dialog
                // again; CANCEL opens HistoryActivity and finishes.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();
                        getMovieShowtimeData(which);
                        loadingDialog.show();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                        //back to main page
                    }
                });
                alertDialog.show();
            }
            @Override
            public void doServerError() {
                Log.i("Server Error", "Confirm");
                // Handled the same way as a network failure.
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                final AlertDialog alertDialog   = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();
                        getMovieShowtimeData(which);
                        loadingDialog.show();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish(); //finish this timetable page
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Requests pricing for the show at index which of the chosen cinema. It fills tp's ticket and
     * combo lists from the XML, then enables the payment picker directly or through
     * getPaymentStatus.
     */
    public void getTicketPricingData(final int which, final TicketPricing tp){
        //get ticket pricing

        NetRequest nr = new NetRequest(BookingFromMovieActivity.this);
        // The location id comes from the chosen cinema, while the hall id, show date and show time
        // come from that cinema's lists at index which, together with the movie_code.
        nr.execute(FinalVar.URI_TICKET_PRICING+"?locationid="+movieShowtimeList.get(cinemaPosition).getId()+"&hallid="+movieShowtimeList.get(cinemaPosition).getHid().get(which)+"&filmid="+bundle.getString("movie_code")+"&showdate="+movieShowtimeList.get(cinemaPosition).getDate().get(which)+"&showtime="+movieShowtimeList.get(cinemaPosition).getTime().get(which)+"&enableGC=1");

        nr.setOnSuccessListener(new NetRequest.OnSuccessListener(){

            @Override
            public void doSuccess(String result) {
                Log.i("Ticket Pricing Result", result);
                try{
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    // The response text is encoded as UTF-8 bytes and parsed into a DOM document.
                    InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
                    Document doc = db.parse(is);

                    //With ticket ID and Type
                    NodeList ticketRoot = doc.getElementsByTagName("ticketdata");

                    // Only the first ticketdata element is read. If it is missing, the calls on it
                    // throw, and the catch below closes the loading dialog.
                    org.w3c.dom.Element ticketDataElement = (org.w3c.dom.Element) ticketRoot.item(0);

                    // A code of "0" means pricing was returned and "-1" carries a message to show.
                    // Other codes fall through both branches, with nothing done here.
                    if(ticketDataElement.getAttribute("code").equals("0")){

                        if(ticketDataElement.hasChildNodes()){
                            // Both lists are cleared first, so pricing from a previously chosen
                            // show does not mix in.
                            tp.arrComboPricing.clear();
                            tp.arrTicketPricing.clear();
                            //Parse ticket pricing data
                            for (int i = 0, ilen = ticketDataElement.getChildNodes().getLength(); i < ilen; i++) {
                                if (ticketDataElement.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                                    org.w3c.dom.Element ticketElement = (org.w3c.dom.Element) ticketDataElement
                                            .getChildNodes().item(i);
                                    // Only child elements with a non-empty id become ticket
                                    // entries; text and other non-element nodes are skipped.
                                    if(ticketElement.getAttribute("id").length() > 0 && ticketElement.getAttribute("id") != null){
                                        TicketPricingObject tpo = new TicketPricingObject();
                                        tpo.setId(ticketElement.getAttribute("id"));
                                        tpo.setType(ticketElement.getAttribute("type"));
                                        tpo.setPrice(ticketElement.getAttribute("price"));
                                        tpo.setTax(ticketElement.getAttribute("tax"));
                                        tpo.setSurcharge(ticketElement.getAttribute("surcharge"));
                                        tpo.setSeatcategory(ticketElement.getAttribute("seatcategory"));
                                        tpo.setSeatstaken(ticketElement.getAttribute("seats_taken"));
                                        tpo.setLoyalty_discount(ticketElement.getAttribute("loyalty_discount"));
                                        tpo.setSurcharge_discount(ticketElement.getAttribute("surcharge_discount"));
                                        tpo.setSelected(ticketElement.getAttribute("selected"));
                                        // The purchase count starts at "0" for each ticket type.
                                        tpo.setTicketPurchased("0");
                                        tpo.setHideEpay(ticketElement.getAttribute("hide_epay"));
                                        tp.arrTicketPricing.add(tpo);
                                    }
                                }
                            }


                            // After the first successful status fetch, the picker is enabled right
                            // away. Otherwise getPaymentStatus closes the loading dialog and
                            // enables the picker when its response arrives.
                            if(isPaymentCheck){
                                if(loadingDialog != null){
                                    loadingDialog.dismiss();
                                }
                                paymentSelectionTxt.setEnabled(true);
                                paymentSelectionBtn.setEnabled(true);
                            }else{
                                getPaymentStatus();
                            }


                            //Get Combo Pricing Data
                            NodeList comboRoot = doc.getElementsByTagName("econdata");
                            // Combos are parsed after the payment step is triggered. A failure
                            // here still leaves the ticket list filled.
                            org.w3c.dom.Element comboDataElement = (org.w3c.dom.Element) comboRoot.item(0);
                            if(comboDataElement.hasChildNodes()){
                                // Parser For Combo Pricing Data
                                for (int i = 0, ilen = comboDataElement.getChildNodes().getLength(); i < ilen; i++) {
                                    Node comboNode = comboDataElement.getChildNodes().item(i);
                                    if (comboNode.getNodeType() == Node.ELEMENT_NODE) {
                                        org.w3c.dom.Element comboElement = (org.w3c.dom.Element) comboNode;
                                        // A status_code whose text is not "1" stops the scan, so
                                        // Product elements after it are skipped. An empty
                                        // status_code is passed over.
                                        if (comboElement.getTagName().equals("status_code")) {
                                            if (comboNode.getFirstChild() != null){
                                                if (!comboNode.getFirstChild().getNodeValue().toString().equals("1")) {
                                                    break;
                                                }
                                            }
                                        } else if (comboElement.getTagName().equals("Product")) {
                                            if(comboElement.hasChildNodes()){
                                                for (int x = 0, xlen = comboElement.getChildNodes().getLength(); x < xlen; x++) {
                                                    Node comboNode2 = comboElement.getChildNodes().item(x);
                                                    if (comboNode2.getNodeType() == Node.ELEMENT_NODE) {
                                                        org.w3c.dom.Element comboElement2 = (org.w3c.dom.Element) comboNode2;
                                                        // Every element child of a Product becomes one combo
                                                        // entry with its purchased amount set to "0".
                                                        ComboPricingObject cbo = new ComboPricingObject();
                                                        cbo.setId(comboElement2.getAttribute("ID"));
                                                        cbo.setCombo_desc(comboElement2.getAttribute("Combo_Desc"));
                                                        // The price is parsed as a double and then formatted
                                                        // by df, so "12.5" is stored as "12.50". A
                                                        // non-numeric price throws and ends parsing in the
                                                        // catch.
                                                        cbo.setPrice(df.format(Double.parseDouble(comboElement2.getAttribute("Price"))));
                                                        cbo.setSold_out_flag(comboElement2.getAttribute("SOLD_OUT_FLAG"));
                                                        cbo.setSold_out_msg(comboElement2.getAttribute("SOLD_OUT_MSG"));
                                                        cbo.setImage_url(comboElement2.getAttribute("ImageUrl"));
                                                        cbo.setDetail_desc(comboElement2.getAttribute("Detail_Desc"));
                                                        cbo.setHlb_disc_flag(comboElement2.getAttribute("HLB_DISC_FLAG"));
                                                        cbo.setAmount_purchased("0");

                                                        tp.arrComboPricing.add(cbo);

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    }else if(ticketDataElement.getAttribute("code").equals("-1")){
                        // The loading dialog is closed first, because this path enables no picker.
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                        }

                        Toast t;
                        // A "Sold Out" message is shown as-is from msg; any other failure shows
                        // the display_msg attribute instead.
                        if(ticketDataElement.getAttribute("msg").equals("Sold Out")){
                            t = Toast.makeText(getApplicationContext(), ticketDataElement.getAttribute("msg"), Toast.LENGTH_LONG);
                        }else {
                            t = Toast.makeText(getApplicationContext(), ticketDataElement.getAttribute("display_msg"), Toast.LENGTH_LONG);
                        }
                        t.show();
                    }
                }catch(Exception e){
                    // Any parse or lookup failure closes the loading dialog, so the screen does
                    // not stay blocked.
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    e.printStackTrace();
                }

            }
            @Override
            public void doError() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                // RETRY calls this method again with the same show index and the same pricing
                // object, then shows the loading dialog.
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();
                        getTicketPricingData(which,tp);
                        loadingDialog.show();
                    }
                });
                // CANCEL leaves this screen for HistoryActivity.
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }
            @Override
            public void doServerError() {
                if(loadingDialog != null){
                    loadingDialog.dismiss();
                }

                final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();
                        getTicketPricingData(which, tp);
                        loadingDialog.show();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();

            }
        });

    }

    /**
     * Builds the payment list from the payment_method_array entries and creates the payment
     * adapter. It then asks the server whether card payment is allowed and enables the payment
     * picker when the answer arrives.
     */
    public void getPaymentStatus() {
        //Instantiate the RequestQueue
        RequestQueue mQueue = Volley.newRequestQueue(BookingFromMovieActivity.this);

        //Add Payment List Here
        definedPaymentMethodList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.payment_method_array)));
        // The sort ignores case: "b", "A", "c" becomes "A", "b", "c".
        Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);
        // The adapter is built over this same list instance, so a label added later in onResponse
        // appears in it.
        paymentSelectionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.list_booking_selection, R.id.selectionTxt, definedPaymentMethodList);

        // A GET request with no body; Volley parses the reply as a JSON object.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, FinalVar.URI_WEB_PAYMENT_STATUS, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        try {
                            // When and_cc equals "Y" (any case), the credit-card label is added
                            // and the list is sorted again. A missing key throws, is caught, and
                            // leaves the list without that label.
                            if (response.getString("and_cc").equalsIgnoreCase("Y")) {
                                definedPaymentMethodList.add(getString(R.string.payment_type_cc));
                                Collections.sort(definedPaymentMethodList, String.CASE_INSENSITIVE_ORDER);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This is set even when reading the JSON failed, so later pricing loads
                        // skip this request.
                        isPaymentCheck = true;
                        paymentSelectionBtn.setEnabled(true);
                        paymentSelectionTxt.setEnabled(true);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, RETRY repeats the request and CANCEL opens HistoryActivity and
                // finishes.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                final AlertDialog alertDialog = new AlertDialog.Builder(BookingFromMovieActivity.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("Network connection error");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "RETRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        getPaymentStatus();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "CANCEL", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                        Intent i = new Intent(BookingFromMovieActivity.this,
                                HistoryActivity.class);
                        startActivity(i);
                        finish();
                    }
                });
                alertDialog.show();
            }
        });
        // Volley runs the request and delivers the listener calls on the main thread, where the
        // views are updated.
        mQueue.add(request);
    }

}
