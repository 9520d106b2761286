/*
 * Volley request that decodes a response body into a JSONObject, adds the response headers to it
 * under the key "headers", and passes the result to the listener. Request parameters come from the
 * map given at construction, and the shorter constructor fixes the method to GET.
 */
package com.fenvotro.nusaresearchApp.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectRequest extends Request<JSONObject>{

	private final Map<String,String> params;
	private final Response.Listener<JSONObject> listener;

	public JSONObjectRequest (String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	public JSONObjectRequest (int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String,String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		
		// Decoding and JSON failures are both printed, reported to Crashlytics and returned as a
		// ParseError, so Volley calls the error listener instead of deliverResponse.
		try {
			
			JSONObject headers = new JSONObject(response.headers);
			
			// Decodes with the charset named in the Content-Type header, or with Volley's default
			// charset when none is given.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			
			JSONObject jsonObject = new JSONObject(jsonString);
			// A body key that is already named headers is replaced by the response headers object.
			jsonObject.put("headers", headers);
			
			return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

}
