package com.teldavel.yk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Performs an HTTP GET on uri[0] and reports one of three outcomes: success, server error, or no
 * network.
 */
public class NetRequest extends AsyncTask<String, String, String>{

	Activity activity;
	public NetRequest(Activity act){
		this.activity = act;
	}
	
   boolean isServerError=false;

	
	@Override	
	protected String doInBackground(String... uri) {	
		System.out.println("doInBackground");
		HttpClient httpclient = new DefaultHttpClient();
	    HttpResponse response;
	    String responseString = null;
		// responseString is always null at this point, so the request runs only when the task has
		// not been cancelled and a network is active.
		if(responseString==null&&!isCancelled()&&isNetworkAvailable()){
			try {
		        response = httpclient.execute(new HttpGet(uri[0]));
		        StatusLine statusLine = response.getStatusLine();
		        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		            ByteArrayOutputStream out = new ByteArrayOutputStream();
		            response.getEntity().writeTo(out);
		            out.close();
		            responseString = out.toString();
		        } else{
		            //Closes the connection.
		            response.getEntity().getContent().close();
		            Log.i("Net Request","Network error exception");
				    isServerError=true;
		        }
		    } catch (ClientProtocolException e) {
				Log.i("Net Request",e.toString());
				 isServerError=true;
		    } catch (IOException e) {
				 isServerError=true;
		    }catch(Exception e){
				 isServerError=true;
		    	
		    }finally{
		    	// Runs on every path, so the client's connections are released after success and
		    	// after every failure.
		    	httpclient.getConnectionManager().shutdown();
		    }
		}
		// Null unless the server returned 200 with a body.
		return responseString;
	}

	OnSuccessListener onSuccess = null;
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);		
		// Connectivity is checked again, so losing the network after the request still reports
		// doError.
		if(!isNetworkAvailable()){
			try{
				onSuccess.doError();
			}catch(Exception e){
				
			}
		}else{
			if(isServerError){
				// Unlike the other branches, this call is not wrapped in a try, so a null listener
				// throws here.
				onSuccess.doServerError();
			}else{
				if(result!=null && isNetworkAvailable()){
					try{
						onSuccess.doSuccess(result);
					}catch(Exception e){
					}
				}else{
					try{
						onSuccess.doError();
					}catch(Exception e){
					}
				}
			}
		}
    }

	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // Any active network counts as available; this does not test whether it is actually
	    // connected.
	    return activeNetworkInfo != null;
	}
	
	
	public void setOnSuccessListener(OnSuccessListener listener){
		onSuccess = listener;
	}
	
	public interface OnSuccessListener{
		public void doSuccess(String result);	
		public void doServerError();
		public void doError();
	}
}
