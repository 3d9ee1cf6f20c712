/*
 * Posts form parameters to each candidate URL on a background thread, parses the JSON reply, then
 * reports to the listener on the UI thread. doInBackground runs doRequest, which stores the
 * request and fills the result, url, urlType, message and error fields; onPostExecute reads those
 * fields only after the background work finishes. The first URL whose exchange ends with SUCCESS
 * stops the loop; if none does, the error from the last URL is reported.
 */
package com.lanlaza.app.common.tracelog;

import android.os.AsyncTask;

import com.lanlaza.app.common.tracelog.TraceLog.ErrorCode;
import com.lanlaza.app.common.util.Log;
import com.lanlaza.app.kinemix.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TraceLogRequestTask extends AsyncTask<TraceLogRequest, Void, Integer> {

	/**
	 * Set in doRequest and cleared in onPostExecute.
	 */
	private TraceLogRequest request;
	
	/**
	 * Stays -1 until a reply carries a numeric result member; passed to both success callbacks.
	 */
	private int result;
	private String url;
	private String urlType;
	private String message;
	private ErrorCode errorCode;
	private String errorMessage;

	TraceLogRequestTask() {
		result = -1;
		url = null;
		urlType = null;
		message = null;
		errorCode = ErrorCode.SUCCESS;
		errorMessage = null;
	}
	
	private Integer doRequest(TraceLogRequest... params){
		
		request = params[0];
		for(String url : request.urls) {
			
			Log.d("[TraceLog]", "mode : " + request.mode);
			Log.d("[TraceLog]", "url : " + url);
			
			HttpClient httpClient = new DefaultHttpClient();
			InputStream is = null;
			// Reset for each attempt, so a failure at an earlier URL does not stop the loop at a
			// later one that succeeds.
			errorCode = ErrorCode.SUCCESS;
			Log.d("[TraceLog]", "queryparams : " + request.params.toString());
			try {
		        HttpParams bparams = httpClient.getParams();
		    	AppUtils.setConnectionTimeout(bparams, 10000);
		    	AppUtils.setSocketTimeout(bparams, 20000);
				HttpPost httpPost = new HttpPost(url);
				// Parameters go out as an application/x-www-form-urlencoded body in UTF-8.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(request.params, "UTF8");

				Log.d("[TraceLog]", "request : "+entity.toString());
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// A null response or entity leaves errorCode at SUCCESS, so the loop ends without
				// parsing anything.
				if(httpResponse!=null) {
					Log.i("[TraceLog]", "[parseResponseCode] "+httpResponse.getStatusLine().toString());
					HttpEntity httpEntity = httpResponse.getEntity();
					if(httpEntity!=null) {
						try {
							is = httpEntity.getContent();
							String buffer = TraceLog.convertStreamToString(is);
							Log.i("[TraceLog]", "result : "+buffer);
							// Malformed JSON is caught below as JSON_ERROR; a non-numeric result
							// is recorded inside parseResponse without throwing.
							parseResponse(buffer);
						} catch (IllegalStateException e) {
							errorCode = ErrorCode.INTERNAL_ERROR;
							errorMessage = e.getMessage();
							e.printStackTrace();
						} catch (IOException e) {
							errorCode = ErrorCode.IO_ERROR;
							errorMessage = e.getMessage();
							e.printStackTrace();
						} catch (JSONException e) {
							errorCode = ErrorCode.JSON_ERROR;
							errorMessage = e.getMessage();
							e.printStackTrace();
						} finally {
							// The stream is closed even when reading or parsing fails; a failure
							// to close is ignored.
							if(is != null) {
								try {
									is.close();
								} catch (IOException ignore) {}
							}
						}
					}
				}
			} catch(ClientProtocolException e){
				// ClientProtocolException is a subclass of IOException, so it must be caught first
				// to be reported as HTTP_ERROR rather than IO_ERROR.
				errorCode = ErrorCode.HTTP_ERROR;
				errorMessage = e.getMessage();
				e.printStackTrace();
			} catch (IOException e) {
				errorCode = ErrorCode.IO_ERROR;
				errorMessage = e.getMessage();
				e.printStackTrace();
			}
			
			// On failure the next URL is tried; if every URL fails, errorCode holds the last
			// failure.
			if (errorCode == ErrorCode.SUCCESS) {
				break;
			}
		}
		
		// onPostExecute ignores this value and reads the fields instead.
		return null;
	}
	
	/**
	 * Copies the reply's result, url, url_type and msg members into fields; other keys are only
	 * logged, and empty values leave a field unchanged. For example, {"result":"2","msg":""} sets
	 * result to 2 and keeps message null.
	 */
	private void parseResponse(String response) throws JSONException {

		if(response != null){
			// Throws JSONException if the text is not a JSON object, which doRequest maps to
			// JSON_ERROR.
			JSONObject json = new JSONObject(response);
			Log.i("[TraceLog]", "<jsonobject>\n" + json.toString() + "\n</jsonobject>");
			JSONArray jsonArray = json.names();
			// This array is parallel to the names array, so index i in both refers to the same
			// key. Both are null for an empty object, which leaves every field unchanged.
			JSONArray jsonValues = json.toJSONArray(jsonArray);
			for(int i=0;jsonValues != null && i<jsonValues.length();i++)
			{
				Log.i("[TraceLog]", "<jsonname"+i+">\n" +jsonArray.getString(i)+ "\n</jsonname"+i+">\n"
						+ "<jsonvalue"+i+">\n" +jsonValues.getString(i)+ "\n</jsonvalue"+i+">\n"
						);
				
				if(jsonArray.getString(i).equals("result")) {
					
					String value = jsonValues.getString(i);
					
					if ((value != null) && (value.length() > 0)) {
						
						try {
							
							// Decimal text such as "1" parses; "1.5" or "yes" throws, leaving
							// result at its prior value and setting JSON_ERROR.
							result = Integer.valueOf(value);
						} catch(NumberFormatException e) {
							errorCode = ErrorCode.JSON_ERROR;
							errorMessage = e.getMessage();
							e.printStackTrace();
						}
					}
				} else if(jsonArray.getString(i).equals("url")) {
					
					String value = jsonValues.getString(i);
					
					if ((value != null) && (value.length() > 0)) {
						url = value;
					}
					
				} else if(jsonArray.getString(i).equals("url_type")) {
					
					String value = jsonValues.getString(i);
					
					if ((value != null) && (value.length() > 0)) {
						urlType = value;
					}
					
				} else if(jsonArray.getString(i).equals("msg")) {
					
					String value = jsonValues.getString(i);
					
					if ((value != null) && (value.length() > 0)) {
						message = value;
					}
				}
			}
		}
	}

	@Override
	protected Integer doInBackground(TraceLogRequest... params) {

		return doRequest(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		
		super.onPostExecute(result);
		
		// Null if no request was stored, in which case nothing is reported.
		if (request != null) {
			
			if (request.listener != null) {
				
				// An error takes precedence over the mode callbacks, even when some fields were
				// parsed.
				if (errorCode != ErrorCode.SUCCESS) {
					request.listener.onTraceLogError(errorCode, errorMessage);
				} else {
					if (request.mode == TraceLogRequestMode.REGISTER_APP) {
						request.listener.onAppRegistered(this.result);
					} else if (request.mode == TraceLogRequestMode.UPDATE_APP) {
						// A url, url_type or msg member missing from the reply arrives here as
						// null.
						request.listener.onAppUpdateAvailable(this.result, urlType, url, message);
					}
				}
			}
			
			// Releases the listener reference once the outcome is delivered.
			request = null;
		}
	}
}
