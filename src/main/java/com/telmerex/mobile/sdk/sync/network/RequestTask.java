/*
 * Performs one HTTP POST per instance on an AsyncTask background thread and hands the outcome to a
 * SyncCallback when it completes. execute(operation, content) reaches requestInBackground, which
 * builds the URL from the client's base URL, wraps the content under the operation name plus
 * Request, adds the authorization header and runs the call. The reply is then unwrapped from the
 * operation name plus Response. Every outcome, including exceptions, is returned as a Result, so
 * onPostExecute always has something to deliver.
 */
package com.telmerex.mobile.sdk.sync.network;

import android.os.AsyncTask;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import com.telmerex.mobile.sdk.sync.exception.SyncException;
import com.telmerex.mobile.sdk.sync.callback.SyncCallback;
import com.telmerex.mobile.sdk.api.model.ResultCode;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;

import java.io.Reader;
import java.security.cert.CertificateException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of the AsyncTask class which executes synchronous REST requests in background
 * and reports the results to its callbacks via the postExecute method.
 */
public class RequestTask extends AsyncTask {

  public static final MediaType JSON_MEDIA_TYPE =
      MediaType.parse("application/json; charset=utf-8");
  private SecureHttpClient httpClient;

  private SyncCallback callback;

  public RequestTask(final SecureHttpClient httpClient, final SyncCallback callback) {
    this.callback = callback;
    this.httpClient = httpClient;
  }

  private Request buildHttpRequest(
      final String url, final String operation, final JSONObject content) throws JSONException {
    // The request key is the operation name plus Request, matching the operation name plus
    // Response key that parseResponse reads back.
    JSONObject requestContent = ApiUtils.wrapRequest(operation + "Request", content);
    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, requestContent.toString());

    return new Request.Builder().url(url).post(body).build();
  }

  private String readStream(final Reader reader) {
    // The \\A delimiter matches only the start of input, so next returns the whole stream as one
    // token; an empty stream gives an empty string.
    Scanner s = new Scanner(reader).useDelimiter("\\A");
    return s.hasNext() ? s.next() : "";
  }

  protected Result<JSONObject> requestInBackground(final Object... params) {
    try {
      // Exactly two parameters, the operation name and then the content, are expected; anything
      // else becomes a failed Result.
      if (params.length != 2) {
        return new Result<JSONObject>(new RuntimeException("Invalid parameters"));
      }

      final String operation = (String) params[0];
      final JSONObject content = (JSONObject) params[1];
      String url = buildUrl(operation);
      Request httpRequest = buildHttpRequest(url, operation, content);
      httpRequest = httpClient.addAuthHeader(httpRequest);
      final Response response = httpClient.getHttpClient().newCall(httpRequest).execute();
      final JSONObject responseContent = parseResponse(response, operation);
      return new Result<JSONObject>(responseContent);
    } catch (Exception e) {
      // A certificate failure while using the BKS trust store is reported as HTTP_SSL_PINNING. Any
      // other exception, including a SyncException from parseResponse, is passed through unchanged
      // for unwrapResponse to classify.
      if (httpClient.isUsingBksKeyStore() && (e.getCause() instanceof CertificateException)) {
        StatusReason reason =
            new StatusReason(ResultCode.HTTP_SSL_PINNING.getCode(), e.getLocalizedMessage());
        SdkStatus status = new SdkStatus(SdkStatus.Code.BACKEND_ERROR, reason);
        return new Result<JSONObject>(new SyncException(status));
      }

      return new Result<JSONObject>(e);
    }
  }

  String buildUrl(final String operation) {
    String url = httpClient.getBaseUrl();
    // For example, a base ending in /api and operation synchronize give /api/Synchronize.
    if (!url.endsWith("/")) {
      url = url + "/";
    }

    /* Endpoint names are the operation names with a capital first letter. */

    return (url + ApiUtils.capitalize(operation));
  }

  JSONObject parseResponse(final Response response, final String operation)
      throws SyncException {
    // A non-2xx response keeps its HTTP status code as the reason code.
    if (!response.isSuccessful()) {
      final String message =
          String.format(
              "HTTP status code %s (%s) received",
              String.valueOf(response.code()), response.message());
      final StatusReason reason = new StatusReason(response.code(), message);
      final SdkStatus status = new SdkStatus(SdkStatus.Code.BACKEND_HTTP_ERROR, reason);
      throw new SyncException(status);
    }

    // contentLength is -1 when the length is unknown, so only a declared empty body is rejected
    // here; an undeclared empty body reads as an empty string and fails at unwrapNamed.
    if (response.body().contentLength() == 0) {
      StatusReason reason =
          new StatusReason(ResultCode.INVALID_RESPONSE.getCode(), "Empty response received");
      SdkStatus status = new SdkStatus(SdkStatus.Code.BACKEND_ERROR, reason);
      throw new SyncException(status);
    }

    JSONObject responseContent;
    try {
      JSONObject obj = ApiUtils.parseJson(readStream(response.body().charStream()));
      responseContent = ApiUtils.unwrapNamed(operation + "Response", obj);
    } catch (JSONException e) {
      StatusReason reason =
          new StatusReason(
              ResultCode.INVALID_RESPONSE.getCode(), "Problem parsing/unwrapping response");
      SdkStatus status = new SdkStatus(SdkStatus.Code.BACKEND_ERROR, reason);
      throw new SyncException(status);
    }
    return responseContent;
  }

  /**
   * Runs from onPostExecute, which AsyncTask calls on the main thread.
   */
  protected void deliverResult(final Result<JSONObject> result) {
    callback.onResponse(result);
  }

  @Override
  protected Object doInBackground(final Object[] params) {
    return requestInBackground(params);
  }

  @Override
  protected void onPostExecute(final Object result) {
    // The cast holds because doInBackground always returns a Result.
    deliverResult((Result<JSONObject>) result);
  }
}
