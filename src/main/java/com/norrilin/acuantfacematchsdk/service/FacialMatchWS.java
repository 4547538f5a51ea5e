/*
 * Sends two face images to a face-match endpoint on a background thread and reports the outcome to
 * a listener on the UI thread. doInBackground builds and posts the JSON request, then stores the
 * HTTP status and reply in responseCode and responseText. onPostExecute reads only those two
 * fields to either parse a FacialMatchResult or build one carrying an error. So the fields are the
 * sole state passed between the two steps and must be set before doInBackground returns.
 */
package com.norrilin.acuantfacematchsdk.service;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.norrilin.acuantcommon.helper.CredentialHelper;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantcommon.model.Error;
import com.norrilin.acuantfacematchsdk.model.FacialMatchData;
import com.norrilin.acuantfacematchsdk.model.FacialMatchResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FacialMatchWS extends AsyncTask {
    /**
     * Used for both the connect and read timeouts, in milliseconds (60 seconds).
     */
    public static final int WEBSERVICES_TIMEOUT = 60000;
    FacialMatchData facialData;
    FacialMatchListener listener;
    private String responseText = null;
    /**
     * Holds -1 until a status is read, and the outer catch sets it back to -1 on any exception.
     */
    private int responseCode = -1;


    public FacialMatchWS(FacialMatchData facialData, FacialMatchListener listener) {
        this.facialData = facialData;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object[] objects) {

        try {
            // The endpoint, auth header and subscription all come from the stored Credential; the
            // URL is the FRM endpoint followed by "/facematch".
            Credential credential = Credential.get();
            HttpURLConnection urlConnection =
                    (HttpURLConnection) new URL(String.format("%s/facematch", credential.endpoints.getFrmEndpoint())).openConnection();
            try {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Authorization",
                        CredentialHelper.getNorrilinAuthHeader(credential));
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                // setRequestProperty followed by addRequestProperty sends two Cache-Control
                // values, no-cache and max-age=0.
                urlConnection.addRequestProperty("Cache-Control", "max-age=0");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json; charset=utf-8");
                urlConnection.setUseCaches(false);
                urlConnection.setReadTimeout(WEBSERVICES_TIMEOUT);
                urlConnection.setConnectTimeout(WEBSERVICES_TIMEOUT);

                OutputStream os = urlConnection.getOutputStream();
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, "UTF-8"), true);

                // The body is written only when a subscription is set; without one the POST
                // carries no body and the server's status alone decides the result.
                if (credential.subscription != null) {
                    JSONObject settings = new JSONObject();

                    settings.put("SubscriptionId", credential.subscription);
                    JSONObject body = new JSONObject();

                    ByteArrayOutputStream faceOneOutputStream = new ByteArrayOutputStream();
                    // Each Bitmap is JPEG-encoded at quality 80, then Base64-encoded with NO_WRAP
                    // so no line breaks end up inside the JSON string.
                    facialData.faceImageOne.compress(Bitmap.CompressFormat.JPEG, 80, faceOneOutputStream);
                    byte[] byteArrayFaceOne = faceOneOutputStream.toByteArray();
                    String faceImageOneBase64 = Base64.encodeToString(byteArrayFaceOne, Base64.NO_WRAP);

                    ByteArrayOutputStream faceTwoOutputStream = new ByteArrayOutputStream();
                    facialData.faceImageTwo.compress(Bitmap.CompressFormat.JPEG, 80, faceTwoOutputStream);
                    byte[] byteArrayFaceTwo = faceTwoOutputStream.toByteArray();
                    String faceImageTwoBase64 = Base64.encodeToString(byteArrayFaceTwo, Base64.NO_WRAP);
                    body.put("ImageOne", faceImageOneBase64);
                    body.put("ImageTwo", faceImageTwoBase64);
                    // Resulting shape:
                    // {"Data":{"ImageOne":...,"ImageTwo":...},"Settings":{"SubscriptionId":...}}.
                    JSONObject mainObject = new JSONObject();
                    mainObject.put("Data", body);
                    mainObject.put("Settings", settings);
                    byte[] outputInBytes = mainObject.toString().getBytes();
                    os.write(outputInBytes, 0, outputInBytes.length);
                    os.flush();
                }
                responseCode = urlConnection.getResponseCode();
                // responseText starts as the HTTP status message, so a non-200 reply is later
                // reported as, for example, "400:Bad Request"; only a 200 replaces it with the
                // body.
                responseText = urlConnection.getResponseMessage();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    StringBuffer response = new StringBuffer();

                    // readLine drops line breaks, so the body becomes one joined string, which
                    // JSON parsing does not mind.
                    while ((line = in.readLine()) != null) {
                        response.append(line);
                    }
                    in.close();

                    responseText = response.toString();
                }

            } catch (Exception ex) {
                throw ex;
            } finally {
                // Runs whether the request succeeded or threw, releasing the connection before the
                // outer catch records any error.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            // The exception message replaces responseText, and responseCode is reset to -1, so
            // the listener sees an error.
            responseCode = -1;
            responseText = e.getMessage();
        }

        // The outcome travels in fields rather than the return value, so onPostExecute ignores its
        // argument.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        if (listener != null) {
            // Only status 200 is parsed as a match result; a body that is not a JSON object yields
            // null, which is passed on as is.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                FacialMatchResult facialMatchResult = FacialMatchResult.initWithJSONString(responseText);
                listener.facialMatchFinished(facialMatchResult);
            } else {
                // Any other code, including -1 from an exception, yields error -17 whose
                // description joins code and text, for example "500:Internal Server Error" or
                // "-1:" followed by the exception message.
                FacialMatchResult facialMatchResult = new FacialMatchResult();
                Error error = new Error(-17, "Could not process facial match");
                error.errorDescription = responseCode + ":" + responseText;
                facialMatchResult.error = error;
                listener.facialMatchFinished(facialMatchResult);
            }
        }
    }
}
