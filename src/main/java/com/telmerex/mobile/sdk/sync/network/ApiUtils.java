/*
 * Static helpers that shape the sync wire format and turn failures into a SyncException or
 * SdkStatus. Requests are wrapped as a single named object and responses are unwrapped the same
 * way. unwrapResponse turns a transport Result into the response body, or into a SyncException
 * whose status depends on whether the request failed locally or the server reported a code of
 * 30000 or above.
 */
package com.telmerex.mobile.sdk.sync.network;

import com.telmerex.mobile.sdk.sync.exception.SyncException;
import com.telmerex.mobile.sdk.api.model.ResultCode;
import com.telmerex.mobile.sdk.core2.SdkException;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusReason;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** A utility class for all sync utility helper methods. */
public class ApiUtils {

  public static SyncException newBackendException(final ResultCode resultCode, final String message) {
    return new SyncException(
        new SdkStatus(
            SdkStatus.Code.BACKEND_ERROR,
            new StatusReason(resultCode.getCode(), message)));
  }

  /**
   * Keeps the original status and chains the exception as the cause.
   */
  public static SyncException fromSdkException(final SdkException exception) {
    return new SyncException(exception.getStatus(), exception);
  }

  /**
   * Any throwable becomes BACKEND_ERROR with GENERAL_ERROR code and the throwable's localized
   * message.
   */
  public static SyncException fromThrowable(Throwable throwable) {
    return new SyncException(
        new SdkStatus(
            SdkStatus.Code.BACKEND_ERROR,
            new StatusReason(
                ResultCode.GENERAL_ERROR.getCode(), throwable.getLocalizedMessage())),
        throwable);
  }

  public static SdkStatus mapError(final SdkStatus.Code status, Throwable throwable) {
    StatusReason reason;

    // A SyncException keeps its own reason; other throwables are classified by class name only.
    if (throwable instanceof SyncException) {
      reason = ((SyncException) throwable).getStatus().getReason();
    } else {
      final String originalName = throwable.getClass().getName();
      // Order matters because the last pattern matches every name the first two do. For example,
      // javax.net.ssl.SSLHandshakeException maps to HTTP_SSL_PROBLEM,
      // java.net.SocketTimeoutException to HTTP_TIMEOUT and java.net.UnknownHostException to
      // HTTP_NETWORK_PROBLEM.
      if (originalName.matches("(?i).*net.*ssl.*")) {
        reason =
            new StatusReason(
                ResultCode.HTTP_SSL_PROBLEM.getCode(), throwable.getLocalizedMessage());
      } else if (originalName.matches("(?i).*net.*timeout.*")) {
        reason =
            new StatusReason(ResultCode.HTTP_TIMEOUT.getCode(), throwable.getLocalizedMessage());
      } else if (originalName.matches("(?i).*net.*")) {
        reason =
            new StatusReason(
                ResultCode.HTTP_NETWORK_PROBLEM.getCode(), throwable.getLocalizedMessage());
      } else {
        reason =
            new StatusReason(
                ResultCode.GENERAL_ERROR.getCode(), throwable.getLocalizedMessage());
      }
    }

    return new SdkStatus(status, reason);
  }

  public static StatusReason parseStatus(final JSONObject response) {
    StatusReason reason;
    try {
      final JSONObject value = response.getJSONObject("status");
      // A missing or non-object status field gives an INVALID_RESPONSE reason instead of an
      // exception.
      reason = new StatusReason(value);
    } catch (JSONException e) {
      reason =
          new StatusReason(
              ResultCode.INVALID_RESPONSE.getCode(), "Invalid response (missing status)");
    }
    return reason;
  }

  /**
   * Convert a string to a string with a capital letter at the beginning.
   *
   * @param input a string to be converted
   * @return a string with capital first letter.
   */
  public static String capitalize(String input) {
    if ((input == null) || (input.length() == 0)) {
      return input;
    }

    // Locale.ENGLISH keeps the result independent of the device locale; for example, synchronize
    // becomes Synchronize.
    return input.substring(0, 1).toUpperCase(Locale.ENGLISH) + input.substring(1);
  }

  public static JSONObject unwrapResponse(final Result<JSONObject> result)
      throws SyncException {
    if (!result.isSuccess()) {
      SdkStatus status;
      // An SdkException keeps its status as is and other exceptions are classified by mapError; a
      // failure with no exception gets GENERAL_ERROR with an empty message.
      if (result.getException() != null) {
        Exception exception = result.getException();
        if (exception instanceof SdkException) {
          status = ((SdkException) exception).getStatus();
        } else {
          status = ApiUtils.mapError(SdkStatus.Code.BACKEND_ERROR, result.getException());
        }
      } else {
        status =
            new SdkStatus(
                SdkStatus.Code.BACKEND_ERROR,
                new StatusReason(ResultCode.GENERAL_ERROR.getCode(), ""));
      }

      throw new SyncException(status);
    }

    final JSONObject response = result.getValue();
    final StatusReason reason = parseStatus(response);
    // A parsed status code of 30000 or more is treated as a server-side rejection and becomes
    // BACKEND_REMOTE_ERROR with that reason.
    if (!isWithinTimeout(reason)) {
      final SdkStatus status = new SdkStatus(SdkStatus.Code.BACKEND_REMOTE_ERROR, reason);
      throw new SyncException(status);
    }

    return response;
  }

  public static JSONObject wrapRequest(final String name, final JSONObject content)
      throws JSONException {
    if ((name == null) || (name.length() == 0)) {
      throw new JSONException("Name must not be empty or null");
    }

    JSONObject request = new JSONObject();
    try {
      // For name synchronizeRequest and content C this yields {"synchronizeRequest": C}.
      request.put(name, content);
    } catch (JSONException e) {
      throw e;
    }
    return request;
  }

  public static JSONObject parseJson(final String content) {
    try {
      return new JSONObject(content);
    } catch (JSONException e) {
      // Unparseable text becomes an empty object, so the failure surfaces later when unwrapNamed
      // cannot find the expected key.
      return new JSONObject();
    }
  }

  public static JSONObject unwrapNamed(final String name, final JSONObject content)
      throws JSONException {
    if ((name == null) || (name.length() == 0)) {
      throw new JSONException("Name must not be empty or null");
    }

    JSONObject request;
    try {
      // Throws JSONException when the key is absent or its value is not an object.
      request = content.getJSONObject(name);
    } catch (JSONException e) {
      throw e;
    }

    return request;
  }

  /** Status codes below 30000 are treated as success. */
  public static boolean isWithinTimeout(final StatusReason reason) {
    // For example, a code of 29999 gives 1 and passes, while 30000 gives 0 and fails.
    return (30000 - reason.getCode()) > 0;
  }
}
