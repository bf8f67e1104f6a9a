/*
 * Sends HTTP requests to a fixed server from a queued IntentService and reports each result as a
 * broadcast. Callers use StartNetworkService with a broadcast action, a query string appended to
 * URL_SERVER and an HTTP method. onHandleIntent handles the intents one at a time on the service's
 * worker thread and reads the whole body. SendBackBroadcast then emits the given action with
 * extras "code" (0 on success, -1 on failure) and "json" (the body, or empty).
 */
package com.seldelio.intercommonitorb;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkService extends IntentService {

	public static final String URL_SERVER_DEBUG = "https://dapi.service.example//capp.php?Request=";
	public static final String URL_SERVER_PRODUCTON = "https://api.service.example//capp.php?Request=";
	/**
	 * Chosen once at class load from App.isDebug; StartNetworkService switches it to the debug URL
	 * if App.isDebug is true at call time, but never switches it back to production.
	 */
	public static String URL_SERVER = App.isDebug?URL_SERVER_DEBUG : URL_SERVER_PRODUCTON;

	@Override
	protected void onHandleIntent(Intent intent) {

        String uri = intent.getStringExtra("uri");
        String receiverAction = intent.getStringExtra("action");
        String httpMethod = intent.getStringExtra("http");

		HttpURLConnection urlConnection = null;

        InputStream in =null;
        BufferedReader reader=null;
		try {
			// Sets a JVM-wide property, so connection reuse is turned off for every HTTP
			// connection the process makes, not only this one.
			System.setProperty("http.keepAlive", "false");
			// Only spaces are escaped, so the caller must pass a query that is otherwise already
			// URL-safe.
			URL url = new URL(URL_SERVER + uri.replace(" ", "%20"));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(httpMethod);
			urlConnection.setRequestProperty("Content-Type", "application/json ; charset=utf-8");
			urlConnection.setRequestProperty("Accept", "application/json");

            in = urlConnection.getInputStream();

             // getInputStream throws IOException for error statuses such as 404, so those reach
             // the catch block rather than the else branch below.
             reader = new BufferedReader(new InputStreamReader(in));
			String line;
			String res ="";
			if(urlConnection.getResponseCode()== HttpURLConnection.HTTP_OK) {

                while ((line = reader.readLine()) != null) {
                    // Appending without separators drops line breaks; the body arrives as one
                    // line.
                    res += line;
                }
                Log.v("sdkTest","sdkTest  uri: " + uri + "  res: " + res );
                SendBackBroadcast(receiverAction, 0, res);
            }else {
                SendBackBroadcast(receiverAction, -1, "");
            }
		} catch (IOException e1) {
			SendBackBroadcast(receiverAction, -1, "");
            e1.printStackTrace();
		}finally {
			// A close failure sends another -1 broadcast after the one already sent, so one
			// request can yield two replies.
			try {
				if ( urlConnection!= null)
					urlConnection.disconnect();
                if (reader !=null)
                reader.close();
                if (in!=null)
                    in.close();
			} catch ( IOException e ) {
				SendBackBroadcast(receiverAction, -1, "");
			}
        }
	}

    void SendBackBroadcast(String action, int resCode, String json  ){
        Intent intent = new Intent(action);
		intent.putExtra("json", json);
		intent.putExtra("code", resCode);
		sendBroadcast(intent);
    }

    public NetworkService() {
		super("NetworkService");

	}
    /**
     * The three values travel as the intent extras "action", "uri" and "http", which
     * onHandleIntent reads back.
     */
    public static void StartNetworkService(Context context,String actionReceiver, String uri,String httpMethod){
        if(App.isDebug)
            URL_SERVER = URL_SERVER_DEBUG;
        Intent intent = new Intent(context, NetworkService.class);
        intent.putExtra("action", actionReceiver);
        intent.putExtra("uri", uri);
        intent.putExtra("http", httpMethod);
        context.startService(intent);
    }
}
