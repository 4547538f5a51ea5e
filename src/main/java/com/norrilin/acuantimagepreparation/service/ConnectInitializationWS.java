/*
 * Checks a username and password against a remote subscriptions endpoint on a background thread
 * and passes the outcome to a NetworkListener. doInBackground builds the URL from baseUrl and
 * sends a GET request with a Basic Authorization header. It records the status code and text in
 * fields. onPostExecute then hands both values to the listener on the main thread. The listener
 * must be set with setListener before the task is executed, because onPostExecute calls it without
 * a null check.
 */
package com.norrilin.acuantimagepreparation.service;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Formatter;

/**
 * <h1>ConnectInitializationWS</h1>
 * This class makes the network request to the service to check the credentials.
 */
@Deprecated
public class ConnectInitializationWS extends AsyncTask {

    private String username;

    private String password;

    private String subscription;

    private String baseUrl;

    /**
     * Holds the body on a 200 reply, the HTTP reason phrase on any other status, or an exception's
     * message if the request fails.
     */
    private String responseText=null;

    /**
     * Stays -1 when the request throws before a status is read, which lets the listener tell a
     * connection failure from an HTTP error.
     */
    private int responseCode = -1;

    /**
     * The single %s is replaced by baseUrl, so a baseUrl ending in a slash produces a doubled
     * slash before the path.
     */
    private String credentialDetailsUrl = "%s/AssureIDService/subscriptions";

    /**
     * Milliseconds, applied to both connecting and reading, so each phase may wait up to 60
     * seconds.
     */
    private final int WEBSERVICES_TIMEOUT = 60000;

    private NetworkListener _listener;

    @Deprecated
    public ConnectInitializationWS(String username, String password, String baseUrl){
        this.username = username;
        this.password = password;
        this.baseUrl = baseUrl;
    }

    @Deprecated
    public ConnectInitializationWS(String username, String password, String subscription, String baseUrl){
        this.username = username;
        this.password = password;
        this.subscription = subscription;
        this.baseUrl = baseUrl;
    }

    @Deprecated
    public void setListener(NetworkListener listener){
        _listener=listener;
    }

    @Override
    protected Object doInBackground(Object[] param) {
        String username = this.username;
        String password = this.password;

        int responseCode;

        // Username and password for basic authentication
        String authString = username + ":" + password;
        try {
            String url = new Formatter().format(credentialDetailsUrl,baseUrl).toString();
            // NO_WRAP keeps the Base64 text on one line, because a line break inside a header
            // value would corrupt the request; for example, user "a" and password "b" encode "a:b"
            // as "Basic YTpi".
            String baseEncodedAuthorization="Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                urlConnection.setRequestProperty("Authorization", baseEncodedAuthorization);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
                // Calling add after set sends both Cache-Control values instead of replacing the
                // first one.
                urlConnection.addRequestProperty("Cache-Control", "max-age=0");
                urlConnection.setUseCaches(false);
                urlConnection.setReadTimeout(WEBSERVICES_TIMEOUT);
                urlConnection.setConnectTimeout(WEBSERVICES_TIMEOUT);
                // This call connects and sends the request, so every header and timeout must be
                // set above it.
                responseCode = urlConnection.getResponseCode();
                // Copied from the local into the field so that onPostExecute, which runs later on
                // the main thread, can report it.
                this.responseCode = responseCode;
                responseText=urlConnection.getResponseMessage();
                if (responseCode == 200) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    String inputLine;
                    StringBuffer response = new StringBuffer();

                    // readLine drops line terminators, so a multi-line body is joined into one
                    // string.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }

                    in.close();
                    responseText=response.toString();
                }
            } catch (Exception e) {
                throw e;
            }finally {
                // Runs whether the read succeeds or throws, releasing the connection before the
                // outer catch records the error.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            // If the body read fails after a 200 status, the listener receives code 200 with this
            // exception message as its text.
            responseText= e.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // doInBackground always returns null, so the listener receives the field values rather
        // than the result parameter.
        _listener.networkRequestCompleted(responseText, responseCode);

    }

}
