package com.teldavel.yk.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teldavel.yk.GSCApplication;
import com.teldavel.yk.data.Messages;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Background service that fetches inbox messages and stores unread announcement and promotion
 * counts on the application object.
 */
public class MessageCount extends IntentService {
    public MessageCount() {
        super("MessageCount");
    }

    public MessageCount(String name) {
        super(name);
    }

    public static final String MYPERFERENCES = "MyPrefs" ;

    private String json_msgs;

    Messages msgs;
    private SharedPreferences settings;
    private String Status;
    private String EmailAddress;
    private Messages my_messages;

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        getPromotions();
    }

    private void getPromotions() {
        String userid= "";

        settings = getSharedPreferences(MYPERFERENCES, Context.MODE_PRIVATE);
        Status = settings.getString("status", "");
        EmailAddress = settings.getString("emailAddress", "");

        // Only a "Successful" login status sends the email as userid; otherwise an empty userid is
        // sent.
        if(Status.equalsIgnoreCase("Successful")){
            userid = EmailAddress;
        }


        RequestParams params = new RequestParams();
        // Current time in the device's default locale, e.g. "2024-01-31 13:05:09".
        params.add("curdt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis()));

        params.add("userid",userid);
        params.add("token","12345");
        params.add("curver","1");

        Log.i("InboxPromotion", params.toString());

        // syncPost blocks the calling thread. That fits onHandleIntent, which already runs on a
        // worker thread, so the service does not finish before the response arrives.
        GSCApi.syncPost(FinalVar.URI_DO_GET_MSG, params, new AsyncHttpResponseHandler() {
            @Override public void onStart() {
                // called before request is started
                super.onStart();
            }

            @Override
            public void onFinish() {
                // called when request is finished
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String xml = new String(responseBody);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                json_msgs = convertXmlToJson(xml);

                // The conversion is run a second time here; json_msgs holds the same text from the
                // first run.
                msgs = gson.fromJson(convertXmlToJson(xml), Messages.class);

                doMessageCount();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
            }
        });
    }

    void doMessageCount() {
        int count_a = 0;
        int count_p = 0;

        my_messages = msgs;

        // Throws a NullPointerException if the response had no msgs or msg element; only typ "A"
        // and "P" with read "N" are counted.
        for (Messages.WrapperMessages.Message m : my_messages.msgs.msg) {
            if ("A".equals(m.typ)) {
                Log.v("Msg", m.read);
                if ("N".equals(m.read)) {
                    ++count_a;
                }
            } else if ("P".equals(m.typ)) {
                if ("N".equals(m.read)) {
                    ++count_p;
                }
            }
        }

        GSCApplication gsc_app = (GSCApplication)getApplicationContext();
        gsc_app.totalAnnouncement = count_a;
        gsc_app.totalPromotion = count_p;

        // counts for users who are not logged in are stored as negative values
        if (!Status.equalsIgnoreCase("Successful")) {
            // The sign flags the logged-out state for readers of these fields; the magnitude stays
            // the unread count.
            gsc_app.totalAnnouncement *= -1;
            gsc_app.totalPromotion *= -1;
        }

        Log.v("Msg", "Total Announcement: " + count_a);
    }

    public String convertXmlToJson(String xml) {
        // Newlines inside text content become CR LF entities so they survive the conversion; a
        // newline that precedes a tag is left alone.
        xml = xml.replaceAll("\n(?!<)", "&#13;&#10;"); // replace \n not followed by a <
        Log.i("InboxPromotion", xml);

        XmlToJson xmlToJson = new XmlToJson.Builder(xml)
            .forceList("/msgs/msg")
            .forceList("/msgs/popup/pup")
            .build();

        return xmlToJson.toString();
    }
}
