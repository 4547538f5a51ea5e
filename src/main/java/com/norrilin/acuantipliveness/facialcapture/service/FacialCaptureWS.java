/*
 * Fetches a liveness result for a token and user ID on a background thread and reports it to a
 * FacialCaptureLisenter on the main thread. doInBackground reads the endpoint and subscription
 * from the shared Credential and sends a GET request with the header from CredentialHelper. On
 * status 200 it parses IsLive and Image from the JSON body into the result field. onPostExecute
 * reads that field to choose between onDataReceived and an error code. Any exception is only
 * printed, so it surfaces through the -23 path.
 */
package com.norrilin.acuantipliveness.facialcapture.service;

import android.os.AsyncTask;

import com.norrilin.acuantcommon.helper.CredentialHelper;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantipliveness.facialcapture.model.FacialCaptureResult;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FacialCaptureWS extends AsyncTask {

    private String token;
    private String userId;
    private FacialCaptureLisenter listener;
    /**
     * Stays null unless a 200 reply was fully parsed; onPostExecute treats null as a failed call.
     */
    private FacialCaptureResult result = null;

    public FacialCaptureWS(String token, String userId, FacialCaptureLisenter listener) {
        this.token = token;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object[] param) {
        
        try {
            Credential credential = Credential.get();
            // token and userId are inserted as given, with no URL encoding, so they must not
            // contain characters such as & or spaces.
            String url = String.format("%s/Liveness?token=%s&userId=%s&subscriptionId=%s", credential.endpoints.getFrmEndpoint(), this.token, this.userId, credential.subscription);
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {

                urlConnection.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential));
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                // Calling add after set sends both Cache-Control values.
                urlConnection.addRequestProperty("Cache-Control", "max-age=0");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json; charset=utf-8");
                urlConnection.setReadTimeout(30000);
                urlConnection.setConnectTimeout(30000);
                urlConnection.setUseCaches(false);

                // This call sends the request, so headers and timeouts must already be set.
                int responseCode = urlConnection.getResponseCode();
                urlConnection.getResponseMessage();
                if (responseCode == 200)
                {
                    InputStream in = urlConnection.getInputStream();
                    InputStreamReader isw = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(isw);
                    StringBuffer out = new StringBuffer();
                    String newLine;
                    while ((newLine = reader.readLine()) != null) {
                        out.append(newLine);
                    }

                    reader.close();
                    String resultString =  out.toString();
                    JSONObject object = new JSONObject(resultString);
                    // These defaults apply when a key is absent or JSON null; an empty frame is
                    // later reported as a capture failure.
                    boolean isLive = false;
                    String frame = "";

                    if(object.has("IsLive") && !object.isNull("IsLive"))
                        isLive = object.getBoolean("IsLive");
                    if(object.has("Image") && !object.isNull("Image"))
                        frame = object.getString("Image");

                    this.result = new FacialCaptureResult(isLive, frame);

                }

            }
            catch (Exception e){
                throw e;
            }finally {
                // Runs on success or failure, releasing the connection before the outer catch
                // prints the error.
                urlConnection.disconnect();
            }

        } catch (Exception e) {
            // Connection, status-read and JSON parse failures all end here with result still null.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // With no listener, the outcome is silently dropped.
        if(listener == null)
            return;
        if(this.result != null) {
            String image = this.result.getFrame();
            // A reply of {"IsLive":true} with no Image leaves frame empty and ends in -22, and a
            // 401 status leaves result null and ends in -23; isLive false with an image still
            // counts as data.
            if (!image.equals("")) {
                this.listener.onDataReceived( this.result);
            } else {
                this.listener.onError(-22, "Failed to capture during JalleLor");
            }
        } else
            this.listener.onError(-23, "Failed to connect to JalleLor");
    }
}
