/*
 * Shows a server-fetched inbox of messages, narrowed by the "type" intent extra to promotions, to
 * announcements, or to the popup subset. onCreate picks the theme and layout from that type,
 * builds the action bar and sliding menu, reads login state from shared preferences and then calls
 * getPromotions. getPromotions posts the current time and user id, and on success turns the XML
 * reply into JSON and parses it into msgs. It then stores unread counts in the application object
 * and calls drawPromotion. drawPromotion filters and sorts the msgs list in place before
 * ListAdapter reads that same object. Tapping a row marks the message read and passes it to
 * InboxDetailActivity through the application object.
 */
package com.teldavel.yk.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.adapters.HistoryAdapter;
import com.teldavel.yk.data.Messages;
import com.teldavel.yk.transitions.RoundedTransformation;
import com.teldavel.yk.utils.Banner;
import com.teldavel.yk.utils.GSCApi;
import com.teldavel.yk.utils.SlidingMenuDrawer;
import com.teldavel.yk.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

/**
 * Implements the sliding menu's login listener so that a login change made from the menu refreshes
 * Status through onChange.
 */
public class InboxPromotionActivity extends BaseActivity implements SlidingMenuDrawer.OnChangeLoginStatusListener {

    /**
     * Name of the preferences file that both onCreate and onChange read the login fields from.
     */
    public static final String MYPERFERENCES = "MyPrefs";

    private ListView listView;
    private HistoryAdapter historyAdapter;
    private RelativeLayout bannerLayout;
    private ImageButton bCloseBtn;
    private WebView bWebView;
    private RequestQueue mQueue;
    private Banner banner;
    private ImageButton btnRefresh;
    private ProgressDialog dialog;

    private LinearLayout deletePanelLayout;
    private Button deleteBtn;
    private Button deleteCancelBtn;
    private ImageButton deleteModeBtn;

    private SharedPreferences settings;

    /**
     * Login state from preferences. Only "Successful" (any case) sends the email as userid, shows
     * unread dots and keeps the unread counts positive.
     */
    private String Status;
    private String fullName;
    private String EmailAddress;
    /**
     * JSON text of the last reply, built by the one-argument convertXmlToJson and handed to
     * ListAdapter.
     */
    String json_msgs;
    /**
     * Parsed reply. drawPromotion removes and reorders entries of its message list in place, and
     * the adapter reads that same list.
     */
    Messages msgs;
    private SlidingMenuDrawer slidingmenu;


    public final String TAG = "InboxPromotionsActivity";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press is handled here. Auto-repeat events from a held key have a nonzero
        // repeat count and go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // Any exception from the menu check is ignored, and the key then falls through to the
            // exit handling.
            try {
                // An open menu is closed first and consumes the key, so the exit prompt only
                // appears when the content is showing.
                if (slidingmenu.isMenuShowing()) {
                    slidingmenu.showContent();
                    return true;
                }
            } catch (Exception e) {
            }

            // The popup variant closes at once. The other types ask for confirmation before
            // exiting.
            if("POPUP".equals(type)){
                finish();
            }else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle("Exit");
                alertDialog.setMessage("Are you sure?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // CLEAR_TOP removes the activities above an existing
                                // SplashActivity in the task, and the intent carries exit=true.
                                Intent i = new Intent(InboxPromotionActivity.this, SplashActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("exit", true);
                                startActivity(i);
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
            }

            // The back press is consumed in both branches, so super never sees the first press.
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Defaults to promotions. onCreate compares it case-insensitively with "P" and "A", but every
     * "POPUP" check in this class is an exact, case-sensitive match.
     */
    String type = "p";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            // A launcher MAIN intent that arrives while this activity is not the root of its task
            // finishes this instance.
            if (!isTaskRoot()) {
                Intent intent = getIntent();
                String action = intent.getAction();

                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                }
            }

            Log.i("Start History Activity", "true");

            if(getIntent().getStringExtra("type") != null) {
                type = getIntent().getStringExtra("type");
            }

            //Check if user open POPUP type
            if("POPUP".equals(type)){
                setTheme(R.style.GscTranslucent);
            }else{
                setTheme(R.style.GSCTheme);
            }

            // Passed to SlidingMenuDrawer. Each recognised type sets its own value, and any other
            // type leaves -1 with no layout set.
            int position = -1;
            super.onCreate(savedInstanceState);


            // Example: with no extra, type is "p", which becomes "P" here, so the promotions
            // layout is used with position -10.
            if ("P".equals(type.toUpperCase())) {

                setContentView(R.layout.activity_inbox_promotions);
                position = -10;
                root = findViewById(R.id.root);

            } else if ("A".equals(type.toUpperCase())) {

                setContentView(R.layout.activity_inbox_announcement);
                position = -11;
                root = findViewById(R.id.root);

            } else if("POPUP".equals(type.toUpperCase())){
                setContentView(R.layout.activity_inbox_popup);
                position = -12;

                root = findViewById(R.id.root);
                inbox_wrapper = findViewById(R.id.inbox_wrapper);

                inbox_wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                View close = findViewById(R.id.btn_refresh);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
            }


            // The banner helper takes the banner container from whichever layout was just set.
            bannerLayout = (RelativeLayout) findViewById(R.id.banner);
            bCloseBtn = (ImageButton) findViewById(R.id.btnCloseBanner);
            banner = new Banner(this, bannerLayout);
            System.gc();

            slidingmenu = new SlidingMenuDrawer(this, position);
            slidingmenu.init();

            settings = getSharedPreferences(MYPERFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.commit();

            // The custom action bar view replaces the default title and home icon.
            ActionBar action_bar = getSupportActionBar();
            action_bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));
            action_bar.setDisplayShowHomeEnabled(false);
            action_bar.setDisplayShowCustomEnabled(true);
            action_bar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(
                    R.layout.actionbar_two_button_layout, null);
            action_bar.setCustomView(mCustomView);

            TextView title = (TextView) mCustomView
                    .findViewById(R.id.actionbarTitle);
            title.setText("Starlight Pictures");

            ImageButton drawerBtn = (ImageButton) mCustomView
                    .findViewById(R.id.actionbarDrawerBtn);

            // The drawer button toggles the sliding menu.
            drawerBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    slidingmenu.toggle();
                }
            });

            slidingmenu.setChangeLoginStatusListener(this);


            // The loading dialog is shown by the request's onStart and dismissed by its onFinish.
            // Users may cancel it.
            dialog = new ProgressDialog(this);
            dialog.setCancelable(true);
            dialog.setMessage("Loading...");

            listView = (ListView) findViewById(R.id.historyListView);

            Log.i(TAG, "Started GetMsg");

            // These fields must be loaded before getPromotions, because the userid it sends
            // depends on Status and EmailAddress.
            Status = settings.getString("status", "");
            fullName = settings.getString("fullName", "");
            EmailAddress = settings.getString("emailAddress", "");

            getPromotions();
        }catch(Exception e){
            // A failure anywhere in setup is only printed, and the activity keeps whatever views
            // were already built.
            e.printStackTrace();
        }
    }

    /**
     * Posts the message request once per onCreate. All parsing, counting and drawing happen in the
     * success callback.
     */
    private void getPromotions() {

        final String userid;
        // A logged-out user sends an empty userid.
        if (Status.equalsIgnoreCase("Successful")) {
            userid = EmailAddress;
        } else {
            userid = "";
        }

        // Current local time as year-month-day hour:minute:second, formatted in the default
        // locale.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis());

        RequestParams params = new RequestParams();
        params.add("curdt", currentDate);
        params.add("userid", userid);
        // token and curver are the same fixed values on every request.
        params.add("token", "12345");
        params.add("curver", "1");
        Log.i("InboxPromotion", params.toString());

        String REQUEST_URL = FinalVar.URI_DO_GET_MSG;
        // The response handler's callbacks call back into this activity to show the dialog, parse
        // the reply and draw the list.
        GSCApi.post(REQUEST_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // The popup variant loads without a progress dialog.
                if(!type.equals("POPUP")) {
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs whether the request succeeded or failed, so the dialog never stays up.
                dialog.dismiss();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                try {
                    Log.i(TAG, new String(responseBody));

                    String xml = new String(responseBody);
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();

                    try {
                        // The kept JSON string and the parsed one are built separately. The int
                        // overload with 0 forces /msgs/msg and /msgs/popup/pup into arrays, so
                        // Gson can map them to lists even when the reply has a single element.
                        json_msgs = convertXmlToJson(xml);
                        Log.v("json",json_msgs);
                        msgs = gson.fromJson(convertXmlToJson(xml, 0), Messages.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Counting must come before drawPromotion, because drawPromotion removes the
                    // other types from this same list. In the other order, only the shown type
                    // would be counted.
                    doMessageCount();

                    drawPromotion();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Failures are only logged. No list is drawn and the screen stays as it was.
                Log.e(TAG, "Error:" + statusCode);
                error.printStackTrace();
            }
        });
    }

    /**
     * Refers to the same object as msgs, so removals made through it change msgs too.
     */
    Messages my_messages;

    /**
     * Filters msgs down to what this screen shows, orders it, and binds it to the list. An empty
     * or broken result finishes the activity.
     */
    private void drawPromotion(){

        try {

            my_messages = msgs;

            if (msgs == null) {
                finish();
            }

            // Iterator.remove allows deleting while looping without a
            // ConcurrentModificationException. For example, type "p" keeps typ "P" and drops "A".
            // In popup mode every message stays until the popup filter below.
            for (Iterator<Messages.WrapperMessages.Message> it = my_messages.msgs.msg.iterator(); it.hasNext();) {
                Messages.WrapperMessages.Message m = it.next();
                if(!type.equals("POPUP")) {
                    if (!m.typ.toUpperCase().equals(type.toUpperCase())) {
                        it.remove();
                    }
                }
            }


            try {
                ArrayList<Messages.WrapperMessages.Message> arr_msg_sort = my_messages.msgs.msg;
                int x;

                //Put default position = 99;
                for(x=0;x<arr_msg_sort.size();x++){
                    arr_msg_sort.get(x).position = 99;
                }

                try {
                    int i = 0;
                    // Matches each popup entry to a message by IBX_ROW_ID equal to id and uses its
                    // IBX_DISP_SEQ as the position. For example, an entry with IBX_ROW_ID "7" and
                    // IBX_DISP_SEQ "2" gives message id "7" position 2. A missing popup section or
                    // a non-numeric sequence ends this silently, and the remaining messages keep
                    // 99.
                    for (i = 0; i < my_messages.msgs.popup.pup.size(); i++) {
                        for (x = 0; x < arr_msg_sort.size(); x++) {
                            if (my_messages.msgs.popup.pup.get(i).IBX_ROW_ID.equals(arr_msg_sort.get(x).id)) {
                                arr_msg_sort.get(x).position = Integer.parseInt(my_messages.msgs.popup.pup.get(i).IBX_DISP_SEQ);
                            }
                        }
                    }
                }catch (Exception e){}

                // Popup mode keeps only the messages that a popup entry matched.
                if(type.equals("POPUP")) {

                    //Remove non POPUP
                    ArrayList<Messages.WrapperMessages.Message> arr_remove = new ArrayList<>();
                    for (x = 0; x < arr_msg_sort.size(); x++) {
                        if (arr_msg_sort.get(x).position == 99) {
                            arr_remove.add(arr_msg_sort.get(x));
                            Log.v("InboxPromotionsActivity", "To be removed: " + arr_msg_sort.get(x).id + " " + arr_msg_sort.get(x).ttl);
                        }
                    }

                    for (x = 0; x < arr_remove.size(); x++) {
                        arr_msg_sort.remove(arr_remove.get(x));
                    }

                    root.setVisibility(View.VISIBLE);
                    // Posting to the view defers the read until after layout, when getWidth is
                    // measured. Integer division makes a 720-pixel width give 2.
                    root.post(new Runnable() {
                        @Override
                        public void run() {

                            ratio = (root.getWidth() / 300);
                            Log.v("Inbox", "Width Wrapper :" + root.getWidth());
                            Log.v("Inbox", "Ratio :" + ratio);

                        }
                    });
                }


                // Sorts ascending by position. Collections.sort is stable, so messages tied at 99
                // keep their server order.
                Collections.sort(arr_msg_sort, new Comparator<Messages.WrapperMessages.Message>() {
                    @Override
                    public int compare(Messages.WrapperMessages.Message o1, Messages.WrapperMessages.Message o2) {
                        return Double.compare(o1.position, o2.position);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // An empty list, or a reply missing the message list, closes the screen.
                if(msgs.msgs.msg.size() <= 0){
                    finish();
                }
            }catch (Exception e){
                finish();
            }

            //Call Adapter
            ListAdapter listAdapter = new ListAdapter(msgs, json_msgs);
            listView.setAdapter(listAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while drawing closes the screen.
            finish();
        }
    }

    /**
     * Counts the unread ("N") A and P messages across the full reply and stores them in the
     * application object. Other types are ignored. Example: logged out with 3 unread A and 1
     * unread P gives -3 and -1.
     */
    void doMessageCount(){

        int count_a = 0,count_p = 0;

        my_messages = msgs;

        Log.v("json", "Total Message: "+my_messages.msgs.msg.size());

        if (msgs == null) {

            finish();

        }

        for (Iterator<Messages.WrapperMessages.Message> it = my_messages.msgs.msg.iterator(); it.hasNext();) {
            Messages.WrapperMessages.Message m = it.next();
            Log.v("json", m.typ);
            if("A".equals(m.typ)){
                Log.v("Msg", m.read);
                // Any read value other than "N" counts as read.
                if("N".equals(m.read))
                    count_a++;
            }else if("P".equals(m.typ)){
                if("N".equals(m.read))
                    count_p++;
            }
        }


        GSCApplication gsc_app = (GSCApplication)getApplicationContext();

        gsc_app.totalAnnouncement = count_a;
        gsc_app.totalPromotion = count_p;

        // Logged-out users get negated counts. A zero count stays zero.
        if (!Status.equalsIgnoreCase("Successful"))
        {
            if(gsc_app.totalAnnouncement > 0)
                gsc_app.totalAnnouncement *= -1;

            if(gsc_app.totalPromotion > 0)
                gsc_app.totalPromotion *= -1;
        }

        Log.v("Msg","Total Announcement A: "+count_a);
        Log.v("Msg","Total Announcement P: "+count_p);

    }

    /**
     * Returns true whenever the system reports an active network, without checking that network's
     * connection state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        return;
    }

    /**
     * Reloads the login state after the menu reports a change. Rows bound after this use the new
     * Status for their unread dots.
     */
    @Override
    public void onChange() {

        settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.commit();

        Status = settings.getString("status", "");

        return;
    }

    /**
     * Binds the filtered messages to item_inbox rows, reusing recycled row views through a tagged
     * holder.
     */
    class ListAdapter extends BaseAdapter {


        Messages inbox_msg;
        String str_json_msgs;

        public ListAdapter(Messages msgs, String json) {
            inbox_msg = msgs;
            str_json_msgs = json;
            // Built once and reused for every row's image, sized from the _5sdp dimension.
            transformation = new RoundedTransformation(getResources().getDimensionPixelSize(R.dimen._5sdp), 0, true, false);
        }

        @Override
        public int getCount() {
            // Reflects the list as drawPromotion left it, so removed messages never appear.
            return inbox_msg.msgs.msg.size();
        }

        @Override
        public Messages.WrapperMessages.Message getItem(int i) {
            return inbox_msg.msgs.msg.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are plain positions.
            return i;
        }

        ItemHolder itemHolder;

        @Override
        public View getView(final int i, View v, ViewGroup viewGroup) {

            LayoutInflater inflater = getLayoutInflater();

            // A new row is inflated only when there is no recycled view. A recycled view brings
            // its holder back through its tag.
            if (v == null){
                itemHolder = new ItemHolder();

                v = inflater.inflate(R.layout.item_inbox, null);
                itemHolder.date = (TextView)v.findViewById(R.id.date);
                itemHolder.title = (TextView)v.findViewById(R.id.title);
                itemHolder.date2 = (TextView)v.findViewById(R.id.date2);
                itemHolder.title2 = (TextView)v.findViewById(R.id.title2);
                itemHolder.vs = (ViewSwitcher)v.findViewById(R.id.wrapper_text);
                itemHolder.img = (ImageView)v.findViewById(R.id.img);
                itemHolder.read_status = (ImageView)v.findViewById(R.id.read_status);
                itemHolder.read_status_2 = (ImageView)v.findViewById(R.id.read_status_2);

                v.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) v.getTag();
            }

            final Messages.WrapperMessages.Message msg = getItem(i);
            // The holder of this row, since itemHolder is replaced on each getView call
            final ItemHolder rowHolder = itemHolder;

            //Set Date
            if("P".equals(msg.typ)){
                itemHolder.date.setText(Utils.getFormattedDate(msg.sta, "dd MMM yy")+" -\n"+Utils.getFormattedDate(msg.end, "dd MMM yy"));
                itemHolder.vs.setDisplayedChild(0);
                itemHolder.date.setVisibility(View.INVISIBLE);
            }else {
                itemHolder.date.setText(Utils.getFormattedDate(msg.sta, "dd MMM yy"));
                itemHolder.vs.setDisplayedChild(0);
            }

            //Set status read/unread
            if (Status.equalsIgnoreCase("Successful") && "N".equals(msg.read)) {
                itemHolder.read_status.setVisibility(View.VISIBLE);
                itemHolder.read_status_2.setVisibility(View.VISIBLE);
            } else {
                itemHolder.read_status.setVisibility(View.GONE);
                itemHolder.read_status_2.setVisibility(View.GONE);
            }

            //Set Title
            itemHolder.title.setText(msg.ttl);
            itemHolder.title2.setText(msg.ttl);

            //Load Image
            Picasso.with(getBaseContext()).load(msg.img).placeholder(getResources().getDrawable(R.drawable.logo_gsc)).fit().transform(transformation).into(itemHolder.img);

            //Set Click Listener
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    rowHolder.read_status.setVisibility(View.GONE);
                    rowHolder.read_status_2.setVisibility(View.GONE);

                    // Marking read changes only the shared in-memory message, so later binds of
                    // that row hide the dot.
                    msg.read = "Y";

                    GSCApplication gsc = (GSCApplication)getApplicationContext();
                    // The detail screen receives the message through the application object, and
                    // the intent carries no extras.
                    gsc.msg = msg;

                    //Go To Inbox Details
                    Intent i = new Intent(getApplicationContext(), InboxDetailActivity.class);
                    startActivity(i);
                }
            });

            return v;
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        class ItemHolder {
            TextView date, title,date2, title2;
            ImageView img, read_status, read_status_2;
            ViewSwitcher vs;
        }
    }

    /**
     * Set in the ListAdapter constructor and reused for all image loads.
     */
    Transformation transformation;
    /**
     * Set only in popup mode, after the root has been laid out.
     */
    float ratio;
    /**
     * root is found in each of the three layouts. inbox_wrapper exists only in the popup layout.
     */
    View root,inbox_wrapper;




    /**
     * Replaces each newline that is not followed by '<' with CR LF character references. This
     * keeps line breaks inside element text while leaving newlines between tags alone. For
     * example, "<ttl>a\nb</ttl>" becomes "a&#13;&#10;b" in the text. If building with the forced
     * arrays throws, it retries without them.
     */
    public String convertXmlToJson(String xml) {

        String xmlWithEntities = xml.replaceAll("\n(?!<)", "&#13;&#10;");

        Log.i("InboxPromotion", xmlWithEntities);
        XmlToJson xmlToJson;
        try {
            Log.v("json","have pup");
            xmlToJson = new XmlToJson.Builder(xmlWithEntities).forceList("/msgs/popup/pup").forceList("/msgs/msg").build();
        }catch (Exception e){
            Log.v("json","dont have pup");
            xmlToJson = new XmlToJson.Builder(xmlWithEntities).build();
        }

        return xmlToJson.toString();
    }

    /**
     * An int of 0 forces both paths into arrays, and any other value builds a plain conversion.
     * The parameter named type shadows the type field inside this method.
     */
    public String convertXmlToJson(String xml, int type) {

        String xmlWithEntities = xml.replaceAll("\n(?!<)", "&#13;&#10;");


        Log.i("InboxPromotion", xmlWithEntities);
        XmlToJson xmlToJson;
        if(type == 0) {
            Log.v("json", "have pup");
            xmlToJson = new XmlToJson.Builder(xmlWithEntities).forceList("/msgs/msg").forceList("/msgs/popup/pup").build();
        }else{
            Log.v("json","dont have pup");
            xmlToJson = new XmlToJson.Builder(xmlWithEntities).build();
        }

        return xmlToJson.toString();
    }
    /**
     * Shows a Dialog styled with PauseDialog, without setting any content on it.
     */
    public void showDialogBox(){
        Dialog d = new Dialog(this,R.style.PauseDialog);
        d.show();
    }

}
