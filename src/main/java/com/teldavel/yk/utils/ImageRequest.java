package com.teldavel.yk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image from uri[0] off the UI thread and returns a status message; the decoded
 * bitmap is passed to the listener.
 */
public class ImageRequest extends AsyncTask<String, String, String>{
	


	
	Bitmap bmp=null;
	
	@Override	
	protected String doInBackground(String... uri) {	
		String result;
		try {
		      URL urln = new URL(uri[0]);
		      HttpURLConnection con = (HttpURLConnection)urln.openConnection();
		      InputStream is=con.getInputStream();
		      // decodeStream returns null for data it cannot decode, which is reported as a
		      // failure message rather than thrown.
		      bmp=BitmapFactory.decodeStream(is);
		      if(bmp!=null){ result="Image retrieved ";	    	  
		    }else{
		    	System.out.println("The Bitmap is NULL");
		    	result="Image failed - bitmap is null";
		    }
		   
		    } catch(Exception e) {
		      e.printStackTrace(); 
		      result="Image Failed";
		    }
		return result;
	}

	OnImageSuccessListener onSuccess;
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
			// Runs on the UI thread; a listener must be set before execute, or this throws a
			// NullPointerException.
			onSuccess.doSuccess(result, bmp);
	
    }
	public interface OnImageSuccessListener{
		public void doSuccess(String result, Bitmap bmp);
	}
	public void setOnImageSuccessListener(OnImageSuccessListener listener){
		onSuccess = listener;
	}
}
