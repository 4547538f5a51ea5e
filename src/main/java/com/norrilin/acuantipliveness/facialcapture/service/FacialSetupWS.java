/*
 * Starts a liveness session by POSTing to the Liveness endpoint for the current subscription. It
 * reports the token, user ID and API endpoint from the reply to a FacialSetupLisenter.
 * doInBackground reads the endpoint and subscription from the shared Credential and writes an
 * empty JSON object as the body. On status 200 it parses the three values into the result field.
 * onPostExecute runs on the main thread and delivers that result only when all three values are
 * non-empty; otherwise it reports an error code.
 */
package com.norrilin.acuantipliveness.facialcapture.service;

import android.os.AsyncTask;

import com.norrilin.acuantcommon.helper.CredentialHelper;
import com.norrilin.acuantcommon.model.Credential;
import com.norrilin.acuantipliveness.facialcapture.model.FacialSetupResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class FacialSetupWS extends AsyncTask {

    private FacialSetupLisenter listener;
    /**
     * Null until a 200 reply parses; missing keys become empty strings rather than null, so
     * onPostExecute can safely call equals on each.
     */
    private FacialSetupResult result = null;

    public FacialSetupWS(FacialSetupLisenter listener) {
        this.listener = listener;
    }


    @Override
    protected String doInBackground(Object[] param) {
        {

            // Sent as the request body; with no keys it serializes to {}.
            JSONObject json = new JSONObject();
            try {
                Credential credential = Credential.get();
                String url = String.format("%s/Liveness?subscriptionId=%s", credential.endpoints.getFrmEndpoint(), credential.subscription);

                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    urlConnection.setRequestProperty("Authorization", CredentialHelper.getNorrilinAuthHeader(credential));
                    // POST must be set before getOutputStream.
                    urlConnection.setRequestMethod("POST");
                    // Without doOutput, the getOutputStream call below would throw and no body
                    // could be sent.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    urlConnection.addRequestProperty("Cache-Control", "max-age=0");
                    urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json; charset=utf-8");
                    urlConnection.setReadTimeout(30000);
                    urlConnection.setConnectTimeout(30000);
                    urlConnection.setUseCaches(false);

                    // Opening the output stream connects, so all headers and timeouts above must
                    // already be set.
                    OutputStream os = urlConnection.getOutputStream();
                    OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
                    PrintWriter writer = new PrintWriter(osw, true);

                    // getBytes uses the platform charset, which for the text {} yields the same
                    // two bytes as UTF-8.
                    byte[] outputInBytes=json.toString().getBytes();
                    os.write( outputInBytes, 0, outputInBytes.length );
                    os.flush();

                    // Completes the request and waits for the status, up to the 30-second read
                    // timeout.
                    int responseCode = urlConnection.getResponseCode();
                    urlConnection.getResponseMessage();

                    if (responseCode == 200) {

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(urlConnection.getInputStream()));
                        String inputLine;
                        StringBuffer response = new StringBuffer();

                        while ((inputLine = in.readLine()) != null) {
                            response.append(inputLine);
                        }

                        in.close();

                        String resultString =  response.toString();
                        JSONObject object = new JSONObject(resultString);

                        // Empty defaults mark a value as missing or JSON null; onPostExecute
                        // rejects the result if any of them stays empty.
                        String token="";
                        String userId="";
                        String apiEndPoint="";

                        if(object.has("Token") && !object.isNull("Token"))
                            token = object.getString("Token");
                        if(object.has("UserId") && !object.isNull("UserId"))
                            userId = object.getString("UserId");
                        if(object.has("ApiEndpoint") && !object.isNull("ApiEndpoint"))
                            apiEndPoint = object.getString("ApiEndpoint");

                        this.result = new FacialSetupResult(token, userId, apiEndPoint, false);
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
                // Any failure, including invalid JSON in a 200 reply, leaves result null, so the
                // listener receives -23.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(listener==null)
            return;
        if (this.result != null) {
            // All three values must be non-empty: a reply with Token and UserId but a null
            // ApiEndpoint yields -25, while a non-200 status never sets result and yields -23.
            if (!this.result.getApiEndpoint().equals("") && !this.result.getUserId().equals("") && !this.result.getToken().equals("")) {
                this.listener.onDataReceived(this.result);
            } else {
                this.listener.onError(-25, "Failed to set up JalleLor");
            }
        } else {
            this.listener.onError(-23, "Failed to connect to JalleLor");
        }
    }
}
