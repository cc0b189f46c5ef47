/*
 * Sends a request whose reply body is parsed into a JSON object and handed to a listener, while a
 * stored map of form parameters is given to Volley through getParams. Volley calls
 * parseNetworkResponse to turn the raw bytes into a JSONObject or a ParseError, then passes a
 * successful result to deliverResponse.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for JSON that sends form parameters
 *
 */
public class JsonPostRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;
	public JsonPostRequest(String url, Map<String, String> params,
			Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
		// This constructor always issues a POST, so Volley sends the params from getParams as a
		// form body.
		super(Method.POST, url, errorListener);
		this.listener = reponseListener;
		this.params = params;
	}

	/**
	 * Same as the POST constructor, except the caller chooses the HTTP method.
	 */
	public JsonPostRequest(int method, String url, Map<String, String> params,
            Response.Listener<JSONObject> reponseListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = reponseListener;
        this.params = params;
    }

	@Override
	protected Map<String, String> getParams()
			throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	    Response<JSONObject> o = null;
		try {
			// Bytes are decoded with the charset that HttpHeaderParser reads from the response
			// headers, and the cache entry is built from the response's cache headers. An unknown
			// charset name or malformed JSON becomes a ParseError instead of a success.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			o = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			o = Response.error(new ParseError(e));
		} catch (JSONException je) {
			o = Response.error(new ParseError(je));
		}
		return o;
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
