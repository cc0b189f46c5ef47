/*
 * Acts as the launch screen: it picks the next screen, asks for runtime permissions, and opens
 * that screen after a timer or once the permissions are granted. In onCreate, a "rememberMe"
 * preference of "N" clears the saved login and deletes cached booking rows marked as register
 * history. The next screen is chosen once from connectivity and held in myIntent, which the timer,
 * the permission result and video completion all start. The timer ct is started only when every
 * permission in PERMISSIONS is already granted. A second path fetches a splash list from the
 * startup URL and stores current videos under a GSC folder on external storage, one file per item
 * named "<startMillis>-<endMillis>". It plays the stored or bundled video and keeps the database
 * rows in step with the files on disk.
 */
package com.teldavel.yk.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.data.PromoCodeXML;
import com.teldavel.yk.data.Splash;
import com.teldavel.yk.data.SplashItem;
import com.teldavel.yk.utils.SQLiteDatabaseAdapter;
import com.teldavel.yk.utils.Tracer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity implements OnCompletionListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Holds the "rememberMe" preference; only the value "N", in any case, triggers the logout
     * cleanup in onCreate.
     */
    String rememberCheckbox;
    SharedPreferences settings; // A file to save checkbox remember me
    public static final String MYPERFERENCES = "MyPrefs";
    CountDownTimer ct;
    Intent myIntent;
    /**
     * onResume lets the first resume through and finishes the splash on any later one;
     * onRequestPermissionsResult sets this back to false so the resume after the system permission
     * dialog is not treated as a return.
     */
    boolean resumeHasRun = false;
    String Status;
    int i = 0;
    Dialog dialogAskForPermission;
    /**
     * Request code for the whole PERMISSIONS batch; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int PERMISSION_REQUEST_PHONE_STATE = 0;

    /**
     * Checked together in showPermissionRequest and requested together in requestPermission; a
     * single missing permission keeps the timer from starting.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };

    final Context context = this;
    /**
     * Collects the "start-end" names from each startup response, which deleteLocalSplashByLatest
     * compares stored rows against; it is appended to and never cleared.
     */
    ArrayList<String> latest_splash = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences(MYPERFERENCES, MODE_PRIVATE);
        Status = settings.getString("status","");
        rememberCheckbox = settings.getString("rememberMe", "");
        Log.i("remember", rememberCheckbox);
        // A missing preference reads as "" and does not match, so a first launch clears nothing.
        if(rememberCheckbox.equalsIgnoreCase("N")){
            SharedPreferences.Editor myEditor = settings.edit();
            myEditor.putString("emailAddress","");
            myEditor.putString("passwordNum","");
            myEditor.putString("status","");
            myEditor.commit();
            SQLiteDatabaseAdapter SQLHelper= new SQLiteDatabaseAdapter(context);
            try{
                // Detail rows are removed before the headers because their EXISTS subqueries join
                // on ticketheader rows that are still flagged; deleting the headers first would
                // leave the details with nothing to match. An exception skips the remaining
                // statements, and close still runs in the finally block.
                SQLHelper.open();
                String sql = "DELETE FROM ticketdetail WHERE EXISTS (SELECT * FROM ticketheader WHERE ticketdetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')";
                SQLHelper.execSQL(sql);

                sql = "DELETE FROM combodetail WHERE EXISTS (SELECT * FROM ticketheader WHERE combodetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')";
                SQLHelper.execSQL(sql);
                Log.i("SQL table3", sql);

                sql = "DELETE FROM ticketdetail WHERE EXISTS (SELECT * FROM ticketheader WHERE ticketdetail.idheader = ticketheader.bookingid AND ticketheader.is_register_history = 'Y')";
                Log.i("SQL", sql);
                sql ="DELETE FROM ticketheader WHERE is_register_history = 'Y'";
                SQLHelper.execSQL(sql);
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                SQLHelper.close();
            }
        }

        try {
            // A second launcher entry on top of a running task is closed, so an existing task is
            // resumed and no new splash is started. It stops here, with no layout or timer set up.
            if(!isTaskRoot()) {
                Intent intent = getIntent();
                String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                    finish();
                    super.onCreate(savedInstanceState);
                    return;
                }
            }
            // The theme is set before super.onCreate so that it applies when the window is
            // created.
            setTheme(R.style.NormalTheme);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash_static);

            // A null active network selects the offline screen. The choice is made once here and
            // does not follow later connectivity changes.
            if (!isNetworkAvailable()) {
                myIntent = new Intent(SplashActivity.this, OfflineActivity.class);
            } else {
                myIntent = new Intent(SplashActivity.this, PromotionActivity.class);
            }
            isNetworkAvailable();

        }catch(Exception e){
            Log.i("Splash Page\n", e.toString());
        }

        // The timer runs 3000 ms and its 1000 ms ticks do nothing. It is built but not started
        // here, and ct stays null when onCreate returned early above, which is why onResume,
        // onNewIntent and onDestroy check it for null.
        ct = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // The splash does not finish itself here; onResume finishes it when the user comes
                // back to it.
                startActivity(myIntent);
            }

        };
        // Called after ct is built, because it may start the timer at once.
        showPermissionRequest();
    }

    /** The startup answer's splash list, or null when the body is not JSON or has no splash_and. */
    static Splash readSplashList(Gson gson, String responseString) {
        try {
            Splash response = gson.fromJson(responseString, Splash.class);
            // A null result and a missing list both map to null, so callers need only one check.
            return response == null || response.splash_and == null ? null : response;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces all stored splash rows with the current items from the startup response. Each
     * item's dates become epoch milliseconds, and its name "<start>-<end>" is recorded in
     * latest_splash. An item is downloaded and saved only if now lies within its range, so an item
     * with start 1000 and end 5000 is kept at 3000 and skipped at 6000. Files already on disk are
     * not touched.
     */
    void checkNewSplashV2() {
        System.out.println("CheckNewSplash");
        AsyncHttpClient client = new AsyncHttpClient();
        // The callbacks run after the request finishes, not inside this call. A failure does
        // nothing, so the stored rows stay as they were.
        client.get(FinalVar.URI_STARTUP, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("Success");
                System.out.println(responseString);

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Splash response = readSplashList(gson, responseString);
                // A response that is not JSON or has no splash_and list leaves the stored items as
                // they are.
                if (response == null) {
                    return;
                }
                System.out.println("Splash: " + response.splash_and.size());
                // This runs only after a list was parsed, so a bad response never empties the
                // table.
                SplashItem.deleteAll(SplashItem.class);
                for (int i = 0; i < response.splash_and.size(); i++) {
                    SplashItem splashItem = response.splash_and.get(i);
                    String linkvideo = splashItem.link;
                    long date_start = getTimestamp(splashItem.date_start);
                    long date_end = getTimestamp(splashItem.date_end);
                    splashItem.start = date_start;
                    splashItem.end = date_end;
                    // This name is both the file name under GSC and the key that loadLocalSplash,
                    // isFileExist and the delete methods rebuild from start and end.
                    String name = date_start + "-" + date_end;

                    latest_splash.add(name);

                    // Both ends are inclusive. date_end parses to 00:00 of that day, so the range
                    // closes at the start of the end date, and an unparseable date gives 0 through
                    // getTimestamp.
                    if(date_start<=System.currentTimeMillis()&&System.currentTimeMillis()<=date_end){
                        // The download runs in the background, so the row is saved before its file
                        // is complete.
                        downloadSplash(linkvideo, name);
                        Log.v("LoadSplash", "Downloaded video:" + name + " - " + splashItem.date_start + " " + splashItem.date_end);
                        splashItem.save();
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    public class TestRoot{
        public Test test;
    }

    public class Test{
        public String a;
    }

    /**
     * Plays the given URI in the splash VideoView. On a playback error it retries with the bundled
     * resource video; if that fails too, the chosen screen is opened.
     */
    private void playVideo(Uri path) {
        // The window format is set before the VideoView starts rendering.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
            final VideoView video = (VideoView) findViewById(R.id.videosplash);
            video.requestFocus();
            video.setVideoURI(path);
            // Completion goes to onCompletion, which refreshes the splash list and opens the
            // chosen screen.
            video.setOnCompletionListener(this);
            // Playback starts only once the media is prepared.
            video.setOnPreparedListener(new OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    video.start();
                }
            });

        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int error, int message) {
                // Fall back to the bundled splash video, or go on once that has failed as well
                String videoFileName = "android.resource://com.teldavel.yk/" + R.raw.splash;
                Uri myUri = Uri.parse(videoFileName);
                // Comparing against the bundled URI stops the fallback from recursing: a failure
                // of the bundled video itself opens the next screen. Returning true marks the
                // error as handled, so VideoView does not show its own error dialog.
                if (myUri.equals(path)) {
                    startActivity(myIntent);
                } else {
                    playVideo(myUri);
                }
                Log.e("Splash", "Error code :" + error +" - "+message);
                return true;
            }
        });

    }

    /**
     * Plays the newest usable local video. It looks up rows whose range contains the current time
     * and keeps the last one whose file exists. With none, it plays the bundled video and fetches
     * a fresh list for the next launch.
     */
    private void loadLocalSplash(){
        //check current date
        long timenow = System.currentTimeMillis();

        // The time bound is passed as a decimal string, the same for both placeholders.
        List<SplashItem> arrSplash = SplashItem.find(SplashItem.class,"start <= ? and end >= ?",""+ timenow, ""+ timenow);
        String filename = "";
        if(arrSplash.size()>0){

            // Later matches overwrite earlier ones, so if rows A and B are both current and on
            // disk, B is played.
            for(int i = 0; i<arrSplash.size();i++){
                if(isFileExist(arrSplash.get(i).start + "-" + arrSplash.get(i).end)){
                    filename = arrSplash.get(i).start + "-" + arrSplash.get(i).end;
                }
                System.out.println("Local "+ i + ":" + filename);
            }


        }else{
            System.out.println("No splash data"+SplashItem.listAll(SplashItem.class).size());
            //no local data
        }

        // An empty filename means that no current row had a file.
        if(filename.length()==0){
            String videoFileName = "android.resource://com.teldavel.yk/" + R.raw.splash;
            Uri myUri = Uri.parse(videoFileName);
            playVideo(myUri);
            checkNewSplashV2();
        }else{
            System.out.println("Local :" + filename);

            Uri myUri = Uri.fromFile(getSplashFile(filename));
            playVideo(myUri);
        }

    }

    /**
     * Deletes every file in the GSC folder whose range from its name does not contain now. Each
     * name must be two longs joined by "-"; any other name makes parseLong or the array index
     * throw.
     */
    void deleteLocalSplashV2(){
        final File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "/GSC/");

        File[] files = dir.listFiles();

        for (int i = 0; i < files.length; i++){
                String name = files[i].getName();
                String [] names = name.split("-");
                long start = Long.parseLong(names[0]);
                long end = Long.parseLong(names[1]);
                // Example: the file "1000-5000" is deleted at time 6000 or at 500, and kept at
                // 3000.
                if(start>System.currentTimeMillis() || System.currentTimeMillis()>end){
                    Log.v("Splash", "Delete : " + name);
                    deleteFile(files[i]);
                }

        }
    }

    /**
     * Any stored row whose "start-end" name is not among the names of the latest responses is
     * passed to deleteFile(String), the overload inherited from the activity's Context. The rows
     * themselves are left in place.
     */
    private void deleteLocalSplashByLatest(){
        Log.i("Local", "Delete local Splash");

        List<SplashItem> allSplash = SplashItem.listAll(SplashItem.class);
        Log.i("Local","All Splash Size" + allSplash.size());
        Log.i("Local","Latest Splash" + latest_splash.size());

        for(int x = 0; x < allSplash.size(); x++){

            String fn = allSplash.get(x).start+"-"+allSplash.get(x).end;
            boolean is_exist = false;
            for(int y = 0; y < latest_splash.size();y++){
                if(fn.equals(latest_splash.get(y))){
                    is_exist = true;
                }
            }
            if(!is_exist) {
                deleteFile(fn);
            }

        }

    }

    /**
     * Finds rows whose end is already past and, where the file exists, removes the file and then
     * the row on a background thread.
     */
    private void deleteLocalSplash() {
        //check current date
        long timenow = System.currentTimeMillis();

        List<SplashItem> arrSplash = SplashItem.find(SplashItem.class, "end < ?", "" + timenow);
        if (arrSplash.size() > 0) {

            for (int i = 0; i < arrSplash.size(); i++) {
                if (isFileExist(arrSplash.get(i).start + "-" + arrSplash.get(i).end)) {
                    //delete video here
                    String filename = arrSplash.get(i).start + "-" + arrSplash.get(i).end;
                    final File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root, "/GSC/");
                    final File file = new File(dir, filename);

                    System.out.println("Deleting " + filename);
                    // The row is deleted only when the file delete succeeds, so a row whose file
                    // cannot be removed stays for a later pass.
                    deleteFile(file, arrSplash.get(i));
                }
            }
        }
    }

    /**
     * The delete runs on a new thread so the caller does not wait on file I/O. The result is only
     * printed, and a null file is ignored.
     */
    public static void deleteFile(final File file){
        if(file!=null){
            new Thread(new Runnable() {
                public void run() {
                    if (file.delete()) {
                        System.out.println("file Deleted :" + file.getPath());
                    } else {
                        System.out.println("file not Deleted :" + file.getPath());
                    }
                }
            }).start();
        }

    }

    /**
     * Works like the one-argument version, and also removes the database row, but only after the
     * file is gone.
     */
    public static void deleteFile(final File file, final SplashItem item){
        if(file!=null){
            new Thread(new Runnable() {
                public void run() {
                    if (file.delete()) {
                        System.out.println("file Deleted :" + file.getPath());
                        item.delete();
                    } else {
                        System.out.println("file not Deleted :" + file.getPath());
                    }
                }
            }).start();
        }

    }

    /**
     * The same GSC path under the external storage root is built in isFileExist, downloadSplash
     * and the delete methods.
     */
    private File getSplashFile(String filename){
        final File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "/GSC/");
        return new File(dir, filename);
    }

    /**
     * Merges the startup list into the stored rows instead of replacing them. It downloads any
     * item whose file is missing, whatever its dates, and then prunes stored rows not named in
     * latest_splash.
     */
    private void checkNewSplash() {
        System.out.println("CheckNewSplash");
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(FinalVar.URI_STARTUP, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("Success");
                System.out.println(responseString);

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                Splash response = readSplashList(gson, responseString);
                // A response that is not JSON or has no splash_and list leaves the stored items as
                // they are.
                if (response == null) {
                    return;
                }
                System.out.println("Splash: " + response.splash_and.size());

                for (int i = 0; i < response.splash_and.size(); i++) {
                    SplashItem splashItem = response.splash_and.get(i);
                    String linkvideo = splashItem.link;
                    long date_start = getTimestamp(splashItem.date_start);
                    long date_end = getTimestamp(splashItem.date_end);
                    splashItem.start = date_start;
                    splashItem.end = date_end;

                    String name = date_start+"-"+date_end;

                    latest_splash.add(name);

                    // File presence by name alone decides whether to download; the item's dates
                    // play no part here.
                    if(!isFileExist(name)){
                        downloadSplash(linkvideo, name);
                    }

                    // The query finds a stored row whose range encloses the new one. With a stored
                    // row of 1000-9000, a new item of 2000-5000 matches and is not saved, while
                    // 500-5000 does not match and is saved.
                    List<SplashItem> arrSplash = SplashItem.find(SplashItem.class, "start <= ? and end >= ?",date_start+"", date_end+"");
                    if(arrSplash.size()==0) {
                        splashItem.save();
                    }else{
                        //ignore, exists splash
                        System.out.println("Sudah ada splash");
                    }

                }

                // This runs after the loop, so latest_splash already holds every name from this
                // response.
                deleteLocalSplashByLatest();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Parses "yyyy-MM-dd" in the device's default time zone to epoch milliseconds at 00:00 of that
     * day. A null or unparseable string throws inside the try and gives 0.
     */
    public long getTimestamp(String str_date){
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long l = 0;
        try {
            Date date = formatter.parse(str_date);
            l = date.getTime();
        } catch (Exception e) {
        }
        return l;
    }


    /**
     * Only existence is checked; an empty or partly written file counts as present.
     */
    boolean isFileExist(String filename){
        final File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "/GSC/");
        File file = new File(dir, filename);

        return file.exists();
    }

    /**
     * Creates the GSC folder and an empty target file, then streams the response body into that
     * file in the background. Both callbacks are empty, so the caller gets no signal of completion
     * or failure.
     */
    public void downloadSplash(String link, final String filename){
        final File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "/GSC/");
        File file = new File(dir, filename);

        // mkdirs must come before createNewFile so the parent exists; an IOException from
        // createNewFile is only printed and the download still starts.
        dir.mkdirs();
        dir.setWritable(true);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(link,new FileAsyncHttpResponseHandler(file) {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
            }
        });

    }

    /**
     * The fetch is started before leaving; its response is handled later, after the next screen
     * has opened.
     */
    public void onCompletion(MediaPlayer mp) {
        Log.i("Splash Activity", "onCompletion");
        checkNewSplashV2();
        startActivity(myIntent);
    }

    @Override
    public void onResume(){
        try {
            // An "exit" extra on the launching intent stops the timer and finishes; the resume
            // check below still runs afterwards.
            if (getIntent().getBooleanExtra("exit", false)) {
                System.out.println("On Resume intent finish 1");
                if (ct != null) {
                    ct.cancel();
                }
                finish();

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The first resume, and the one that follows a permission answer, are let through. Any
        // later resume, such as returning from the next screen, finishes the splash.
        if (!resumeHasRun) {
            resumeHasRun = true;
        }else{
            System.out.println("On Resume finish");
            if (ct != null) {
                ct.cancel();
            }
            finish();

        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash (back) stops the timer, so it opens no screen afterwards.
        if (ct != null) {
            ct.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //this called when activity get on front foreground.
        System.out.println("intent");
        try {
            // An intent without extras makes getExtras() return null, and the exception is
            // swallowed, so the splash keeps running; any intent with extras finishes it.
            boolean exit = intent.getExtras().getBoolean("exit");
            System.out.println("On New Inteny intent finish");
            if (ct != null) {
                ct.cancel();
            }
            finish();
        }catch(Exception ex){

        }
    }

    /**
     * Any non-null active network counts as available, whether or not it is connected yet.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Converts the XML to JSON with XmlToJson, maps it onto PromoCodeXML with Gson and logs the
     * nested code. A missing level in that chain throws, and the exception is printed.
     */
    void xmlParse(String xml){
        XmlToJson xmlToJson = new XmlToJson.Builder(xml).build();
        Log.i("PromoCode", xmlToJson.toString());
        try {
            Gson gson = new Gson();
            PromoCodeXML promoCodeXML = gson.fromJson(xmlToJson.toString(), PromoCodeXML.class);

            Log.i("PromoCode", promoCodeXML.PromoCodesResponse.PromoCodes.PromoCode.Code);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.v("Permission", TextUtils.join(",",permissions) + " | "+ grantResults.length);
        if (requestCode == PERMISSION_REQUEST_PHONE_STATE) {
            // Marks the next resume, which follows the system dialog, as a first resume so that
            // onResume does not finish the splash.
            resumeHasRun = false;
            boolean is_allow = true;
            // is_allow starts as true, so an empty grantResults array counts as granted and opens
            // the next screen.
            for(int i = 0; i< grantResults.length;i++){
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    is_allow = false;

                }
            }

            if(is_allow){
                // On this path the screen opens directly and the 3-second timer is never started.
                startActivity(myIntent);
            }else{
                Toast.makeText(getApplicationContext(),
                        "Permission was denied, please allow it for Cinema App running normally",
                        Toast.LENGTH_SHORT).show();
                // On a denial the dialog is shown again, and its button asks again, so the loop
                // repeats until every permission is granted.
                showAskPermissionDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission();
                        dialogAskForPermission.dismiss();
                    }
                });

            }
        }
    }

    /**
     * When everything is already granted, the timer starts; otherwise the ask dialog is shown, and
     * the flow continues in onRequestPermissionsResult.
     */
    public void showPermissionRequest(){
        boolean is_allow = true;
        for(String permission:PERMISSIONS) {
              if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                  is_allow = false;
                  // Logs each missing permission with its current check result.
                  Tracer.d("Permission",permission + "-"+ActivityCompat.checkSelfPermission(context, permission));
              }
        }

        if(is_allow){
            ct.start();
        }else{
            showAskPermissionDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermission();
                    dialogAskForPermission.dismiss();
                }
            });
        }
    }

    public void requestPermission(){
        // Both branches make the same request, so the rationale check on READ_PHONE_STATE does not
        // change what is asked.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(SplashActivity.this,
                    PERMISSIONS,
                    PERMISSION_REQUEST_PHONE_STATE);

        } else {

            // Permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(SplashActivity.this,
                    PERMISSIONS,
                    PERMISSION_REQUEST_PHONE_STATE);
        }

    }

    /**
     * Shows a full-screen, title-less dialog and wires the given listener to button b1 only. The
     * dialog is kept in a field so the listener can dismiss it.
     */
    public void showAskPermissionDialog(OnClickListener continueListener){
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_ask_for_permission, null);
        View b1 = dialoglayout.findViewById(R.id.b1);
        View b2 = dialoglayout.findViewById(R.id.b2);
        b1.setOnClickListener(continueListener);

        dialogAskForPermission = new Dialog(this, R.style.PauseDialog);
        // The no-title feature must be requested before setContentView adds the layout.
        dialogAskForPermission.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogAskForPermission.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogAskForPermission.setContentView(dialoglayout);
        dialogAskForPermission.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogAskForPermission.show();
    }

}
