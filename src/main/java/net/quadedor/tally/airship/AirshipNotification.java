/*
 * Builds JSON requests for the Urban Airship API and posts them off the main thread. Push messages
 * go through sendBroadcast to the push endpoint. Tag changes go through Asyncify to a per-tag
 * endpoint for this device's APID. Both reach postPushNotification, which sends the JSON with
 * Basic authorization and logs the HTTP status. The broadcast and vote methods read the UID from
 * SessionManager, so they need an instance built with a Context.
 */
package net.quadedor.tally.airship;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;
import java.util.Set;

import net.quadedor.tally.utils.Constants;
import net.quadedor.tally.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirshipNotification {
	private static final String TAG = "AirshipNotification";
	private Context context;
	
	public AirshipNotification(){}

	public AirshipNotification(Context context){
		this.context = context;
	}
	
	/**
	 * Builds
	 * {"audience":{"AND":[{"tag":"Beta"},{"NOT":{"tag":uid}}]},"device_types":"all","notification":{"alert":message}}.
	 * If a put throws, nothing is sent, but the partly built root is still returned.
	 */
	public JSONObject generateJSONBroadcastAndSend(String message){
		
		JSONObject jsonObjectRoot = new JSONObject();	
		JSONObject notificationObject = new JSONObject();
		JSONArray ANDArray = new JSONArray();
		JSONObject ANDObject = new JSONObject();
		JSONObject NOTObject = new JSONObject();
		JSONObject TAGObject = new JSONObject();
        JSONObject NotTAGObject = new JSONObject();


        SessionManager sess = new SessionManager(context);
        String uid = sess.getUID();

		try {
            // Notify everyone tagged "Beta" except the current user
            TAGObject.put("tag", "Beta");
            NotTAGObject.put("tag", uid);

            NOTObject.put("NOT", NotTAGObject);
			
			ANDArray.put(TAGObject);
			ANDArray.put(NOTObject);
			
			ANDObject.put("AND", ANDArray);
			
			jsonObjectRoot.put("audience", ANDObject);
			jsonObjectRoot.put("device_types", "all");
			
			notificationObject.put("alert", message);
			jsonObjectRoot.put("notification", notificationObject);
			Log.d(TAG, jsonObjectRoot.toString());
			sendBroadcast(jsonObjectRoot);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonObjectRoot;

	}
	
	public void generateRemoveTagsJSONAndSend(Set<String> removedTags){
		
		 // Reads this device's APID, so the removal applies only to this device.
		 String apid = PushManager.shared().getAPID();
         JSONObject jsonObjectRoot = new JSONObject();
         JSONObject removeObj = new JSONObject();
         JSONArray apids = new JSONArray();
         apids.put(apid);
         
         try {
	         removeObj.put("remove", apids);
	         jsonObjectRoot.put("apids", removeObj);
         } catch (JSONException e){
         	e.printStackTrace();
         }
          
         
		// Starts one request per tag, each posting {"apids":{"remove":[apid]}} to that tag's URL;
		// an empty set sends nothing. All tasks only read the shared root object.
		for (String s : removedTags){
			Log.d(TAG, s);
			Log.d(TAG, jsonObjectRoot.toString());
			String HTTPTagString = "https://go.urbanairship.com/api/tags/" + s;
			Asyncify removeTask = new Asyncify(HTTPTagString);         
			removeTask.execute(jsonObjectRoot);
			
		}
		
		
		
	}

    /**
     * Pushes to devices tagged with the poll creator's name, excluding any device tagged with the
     * current user's UID.
     */
    public void generateJSONVoteAndSend(String sendersFirstName, String sendersLastName, String pollCreatedByUsername){
        // {"audience":{"AND": [{"tag": ""},{"NOT" : {"tag": ""}}]},"device_types":"all","notification":{"alert":"test"}}
        JSONObject jsonObjectRoot = new JSONObject();
        JSONObject notificationObject = new JSONObject();
        JSONObject tagObject = new JSONObject();
        JSONArray ANDArray = new JSONArray();
        JSONObject ANDObject = new JSONObject();
        JSONObject NOTObject = new JSONObject();
        JSONObject NotTAGObject = new JSONObject();

        SessionManager sess = new SessionManager(context);
        String uid = sess.getUID();

        try {
            NotTAGObject.put("tag", uid);
            tagObject.put("tag", pollCreatedByUsername);
            NOTObject.put("NOT", NotTAGObject);

            ANDArray.put(tagObject);
            ANDArray.put(NOTObject);

            ANDObject.put("AND", ANDArray);

            // Lowercases a name and then capitalizes its first letter, so "aNNa" becomes "Anna"
            // and an empty name stays empty. Both names must be non-null, since only JSONException
            // is caught.
            String firstCapital = sendersFirstName.toLowerCase();
            String fName = firstCapital.isEmpty() ? firstCapital : Character.toUpperCase(firstCapital.charAt(0)) + firstCapital.substring(1);
            String secondCapital = sendersLastName.toLowerCase();
            String lName = secondCapital.isEmpty() ? secondCapital : Character.toUpperCase(secondCapital.charAt(0)) + secondCapital.substring(1);

            String senderName = fName + " " + lName;

            notificationObject.put("alert", senderName +" voted on your poll!");
            jsonObjectRoot.put("notification", notificationObject);
            jsonObjectRoot.put("audience", ANDObject);
            jsonObjectRoot.put("device_types", "all");
            Log.d(TAG, jsonObjectRoot.toString());
        } catch (JSONException e){
            e.printStackTrace();
        }
        // This call sits after the try, so it runs even when a put has thrown.
        sendBroadcast(jsonObjectRoot);
    }
	
	
	/**
	 * Posts {"apids":{"add":[APID]}} to the URL for the given tag.
	 */
	public void generateTagJSONAndSend(String tag, String APID){
		/*
		
		{
			  "apids": {
			     "add": ["APID"]
				    }
		}
		
		*/
		JSONObject jsonObjectRoot = new JSONObject();
		JSONArray apids = new JSONArray();
		JSONObject addJsonObject = new JSONObject();
		apids.put(APID);
			
		try {
			addJsonObject.put("add", apids);
			jsonObjectRoot.put("apids", addJsonObject);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		String HTTPTagString = "https://go.urbanairship.com/api/tags/" + tag; 
		Asyncify addTask = new Asyncify(HTTPTagString);
		
		// With a null tag the request is skipped, even though the URL string was already built.
		if (tag != null)
		addTask.execute(jsonObjectRoot);
		
		
	}
	
	/**
	 * Fire-and-forget: the post runs on a background thread, and onPostExecute ignores its result.
	 */
	public void sendBroadcast(JSONObject jsonObject){
		
		new AsyncTask<JSONObject, JSONObject, JSONObject>(){
			
			@Override
			protected JSONObject doInBackground(JSONObject... params) {
				
	        	return postPushNotification("https://go.urbanairship.com/api/push", params[0]);
				
			}
			
			@Override
			protected void onPostExecute(JSONObject result){
				
			}
		}.execute(jsonObject);

	}
	/**
	 * An AsyncTask can be executed only once, so each tag request creates its own Asyncify with
	 * its target URL.
	 */
	public class Asyncify extends AsyncTask<JSONObject, Void, Void>{
		private String URL;
		public Asyncify(String URL){
			this.URL = URL;
		}
		@Override
		protected Void doInBackground(JSONObject... params) {
			
			postPushNotification(URL, params[0]);			
			
			return null;
		}
	
		}
	
		/**
		 * Opens a POST connection with JSON, Basic-auth and API-version headers, writes the body
		 * as UTF-8, then reads the status code. Every exception is printed and swallowed, and the
		 * finally block always disconnects.
		 */
		public JSONObject postPushNotification(String urlPath, JSONObject jObject) {
	        URL url;
	        JSONObject jsonResponse = null;
	        HttpURLConnection urlConn = null;
	        
	        try {
	        	
	            url = new URL(urlPath);
	            // This sets a system property, so it affects every later HttpURLConnection in the
	            // process, not just this one.
	            System.setProperty("http.keepAlive", "false");
	            urlConn = (HttpURLConnection) url.openConnection();
	            urlConn.setRequestMethod("POST");
	            urlConn.setDoOutput(true);
	            urlConn.setRequestProperty("Content-Type", "application/json");
	            urlConn.setRequestProperty("Authorization", "Basic " + Constants.URBAN_AIRSHIP_AUTH_STRING_BASE64_TRIM_PROD);
	            urlConn.setRequestProperty("Accept", "application/vnd.urbanairship+json; version=3;");
	            urlConn.connect();
	            
	            OutputStreamWriter osw = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
	            osw.write(jObject.toString());
	            osw.close();
	            // Reading the response code makes the request finish and waits for the server's
	            // reply.
	            int response = urlConn.getResponseCode();
	            
	            Log.d(TAG, response + "");
	
	        } catch (UnsupportedEncodingException ex){
	        	
	        	ex.printStackTrace();
	        	
	        }
	        catch (MalformedURLException ex) {
	
				ex.printStackTrace();
				
			} catch (IOException ex) {
	
				ex.printStackTrace();
				
			} catch (Exception ex) {
	
				ex.printStackTrace();
				
			} finally {
	        	
	            if (urlConn != null) {
	                urlConn.disconnect();
	            }
	        }
			return jsonResponse;	
	       
	       
	}
		
	/**
	 * The "\A" delimiter makes next() return the whole stream as one token; an empty stream throws
	 * NoSuchElementException.
	 */
	private String getResponseText(InputStream inStream) {
		return new Scanner(inStream).useDelimiter("\\A").next();
		}
	
}
