/*
 * Fetches two XML documents from the showtime service on start, parses them with Simple XML into
 * the model classes, and logs a few nested values to check the mapping. onCreate sets the theme
 * before super.onCreate so the splash layout uses it, then starts both posts. The posts run
 * asynchronously, so their responses may arrive in either order.
 */
package com.teldavel.yk.SimpleXML;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.teldavel.yk.R;
import com.teldavel.yk.utils.FinalVar;
import com.teldavel.yk.utils.GSCApi;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class TestActivity extends Activity{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.NormalTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_static);
        getXML();
        getXML2();
    }

    public void getXML(){
        Log.d("SimpleXML", "Getting XML");
        GSCApi.post(FinalVar.SHOWIME_BASE_URI+"getEpaymentMovie_ParentChild", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("SimpleXML", "Success" + new String(responseBody));
                Serializer serializer = new Persister();
                File source = new File("example.xml");
                try {
                    // Passing false turns off strict parsing, so elements and attributes in the
                    // reply with no matching field are skipped instead of failing the read. Any
                    // parse error, or a get(0) on an empty list, is caught and printed below.
                    ParentChild pc = serializer.read(ParentChild.class, new String(responseBody), false);
                    Log.v("Parse", pc.parent.get(0).title);
                    Log.v("Parse", pc.parent.get(0).child.get(0).title);
                    Log.v("Parse", pc.parent.get(0).child.get(0).show.get(0).display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed response may have no body, so the null check avoids building a String
                // from null.
                Log.d("SimpleXML", "Failed" + (responseBody != null ? new String(responseBody) : ""));
            }
        });
    }

    public void getXML2(){
        RequestParams params = new RequestParams();
        // The request is sent with fixed form parameters for the parent id and the operation date.
        params.add("parentid", "1565");
        params.add("oprndate", "2018-07-07");
        GSCApi.post(FinalVar.SHOWIME_BASE_URI+"getShowTimesByMovie_ParentChild", params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d("SimpleXML", responseString);
                Serializer serializer = new Persister();
                File source = new File("example.xml");

                try {
                    // This reply has a films root carrying parent_code and parent_title
                    // attributes, so it is read into Locations rather than ParentChild, again in
                    // non-strict mode.
                    Locations l = serializer.read(Locations.class, responseString, false);
                    Log.v("Parse", l.parent_code + " " +l.parent_title);
                    Log.v("Parse", l.location.get(0).child.get(0).show.get(0).display);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
