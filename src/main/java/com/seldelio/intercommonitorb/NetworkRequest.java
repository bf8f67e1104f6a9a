/*
 * Performs one HTTP GET on a background thread and returns the body, or an error text, to a
 * RequestJsonListiner through an Android Handler. Get stores the listener in a field. The thread
 * then posts a Message to handlerJsonCallbackToView: what 0 with the body, or what 1 with an error
 * string. handleMessage invokes the listener on the thread whose Looper the Handler bound to when
 * this instance was created.
 */
package com.seldelio.intercommonitorb;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkRequest {

    public void Get(final String url, RequestJsonListiner callback) {
        // Overwrites any earlier listener, so if Get is called again before an earlier reply is
        // handled, both replies go to the newest listener.
        jsonCallback = callback;
        new Thread() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    StringBuilder result = new StringBuilder();
                    URL url_ = new URL(url);
                    urlConnection = (HttpURLConnection) url_.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // Any status other than 200, such as 204 or a redirect, is reported as an
                    // error message carrying the status code.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        handlerJsonCallbackToView.obtainMessage(1, "Error code " + urlConnection.getResponseCode() ).sendToTarget();
                        return;
                    }
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so a multi-line body is joined into
                        // one line with no separators.
                        result.append(line);
                    }
                    handlerJsonCallbackToView.obtainMessage(0, result.toString()).sendToTarget();
                } catch (MalformedURLException e) {
                    handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
                } catch (IOException e) {
                    // Other I/O failures, such as timeouts or refused connections, get the same
                    // text as a malformed URL.
                    handlerJsonCallbackToView.obtainMessage(1, "Url not valid").sendToTarget();
                } finally {
                    // Runs on every path, including the early return for a non-200 status.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

            }
        }.start();
    }

    private RequestJsonListiner jsonCallback;
    /**
     * what 0 means success: message is set, isError is false and errorMessage is null. Any other
     * what means an error, with message null and the text in errorMessage.
     */
    private Handler handlerJsonCallbackToView = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                jsonCallback.OnResponse(msg.obj.toString(), false, null);
            else
                jsonCallback.OnResponse(null, true, msg.obj.toString());
        }
    };


}
