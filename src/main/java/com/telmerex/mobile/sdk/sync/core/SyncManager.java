/*
 * Drives a multi-round sync conversation with the backend. start sends the first synchronize
 * request, and each reply comes back through onResponse. onResponse stores any returned files,
 * decrypts any seData and picks the next step from the response's operation. SYNCHRONIZE_META and
 * MORE_AVAILABLE send another request at once, carrying the operationId and decrypted seData; NOP
 * schedules a delayed retry on the main looper; DONE or any failure ends the run by handing a
 * status to resultSink.onFileAdded. instanceId, forceSync and retryCount are shared across rounds,
 * so start must run before any response arrives.
 */
package com.telmerex.mobile.sdk.sync.core;

import android.os.Handler;
import android.os.Looper;

import com.telmerex.mobile.sdk.registration.RegistrationService;
import com.telmerex.mobile.sdk.sync.model.SyncOperation;
import com.telmerex.mobile.sdk.sync.network.ApiUtils;
import com.telmerex.mobile.sdk.sync.network.Result;
import com.telmerex.mobile.sdk.sync.network.SecureHttpClient;
import com.telmerex.mobile.sdk.sync.exception.SyncException;
import com.telmerex.mobile.sdk.sync.callback.SyncCallback;
import com.telmerex.mobile.sdk.api.listener2.FileObserver;
import com.telmerex.mobile.sdk.api.model.FileDetails;
import com.telmerex.mobile.sdk.api.model.FileInfo;
import com.telmerex.mobile.sdk.api.model.ResultCode;
import com.telmerex.mobile.sdk.api.service.FileRepository;
import com.telmerex.mobile.sdk.api.service.ServerConnector;
import com.telmerex.mobile.sdk.core2.FileIdException;
import com.telmerex.mobile.sdk.core2.SdkStatus;
import com.telmerex.mobile.sdk.core2.StatusException;
import com.telmerex.mobile.sdk.core2.StatusReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that manages servers sync requests and responses as well decoding and storing the
 * responses and scheduling retries if necessary.
 */
public class SyncManager implements SyncCallback {

  /**
   * Set by start and reused in every later request and in every error report.
   */
  private String instanceId;
  private RegistrationService errorReporter;
  private SecureHttpClient dispatcher;
  private FileObserver resultSink;
  private ServerConnector decryptor;
  private FileRepository fileStore;
  private Handler handler;
  /**
   * Only the first request of a run carries the caller's value, because onResponse clears it
   * before handling any response.
   */
  private boolean forceSync;
  /**
   * Together with retryCount this bounds consecutive NOP responses; the fourth NOP in a row ends
   * the run.
   */
  private int maxRetries = 4;
  /**
   * Counts consecutive NOP responses; it is reset by a SYNCHRONIZE_META or MORE_AVAILABLE response
   * and when the limit is hit.
   */
  private int retryCount = 0;
  // wait 500 ms, 1 s, 2 s, 4 s, 8 s, 10 s, 10 s, 10 s
  private static final long[] RETRY_DELAYS_MS =
      new long[] {500, 1000, 2000, 4000, 8000, 10000, 10000, 10000};

  public SyncManager(
      final RegistrationService errorReporter,
      final SecureHttpClient client,
      final FileObserver resultSink,
      final ServerConnector decryptor,
      final FileRepository fileStore) {
    this.errorReporter = errorReporter;
    this.dispatcher = client;
    this.resultSink = resultSink;
    this.decryptor = decryptor;
    this.fileStore = fileStore;
    // Bound to the main looper, so delayed retries run on the UI thread.
    this.handler = new Handler(Looper.getMainLooper());
  }

  private void sendSynchronize(
      final List<FileInfo> fileInfos, final Long operationId, final String seData) {
    final JSONObject request =
        buildRequest(instanceId, forceSync, fileInfos, operationId, seData);
    // This object is the callback, so the reply re-enters onResponse.
    dispatcher.send("synchronize", request, this);
  }

  /**
   * onResponse increments retryCount before calling this, so the first NOP waits
   * RETRY_DELAYS_MS[1] = 1000 ms, and the next two wait 2000 and 4000 ms. On the fourth
   * consecutive NOP retryCount is 4, so the count resets and the run is reported with a default
   * SdkStatus instead of another retry.
   */
  private void scheduleRetry() throws SyncException {
    if (retryCount >= maxRetries) {
      retryCount = 0;
      resultSink.onFileAdded(new SdkStatus());
      return;
    }
    resultSink.onRefresh();
    handler.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            // A retry resends the file list as it is now stored, with no operationId or seData,
            // which restarts the exchange.
            sendSynchronize(loadFiles(), null, null);
          }
        },
        RETRY_DELAYS_MS[retryCount]);
  }

  String decrypt(String seData) throws SyncException {
    try {
      return decryptor.request(seData);
    } catch (StatusException e) {
      throw ApiUtils.fromSdkException(e);
    }
  }

  List<FileInfo> loadFiles() {
    List<FileInfo> fileInfos = new ArrayList<FileInfo>();
    try {
      // On a repository failure the error is reported and an empty list is returned, so the next
      // request still goes out.
      fileInfos = fileStore.getFiles();
    } catch (StatusException e) {
      errorReporter.reportOperationStatus(this.instanceId, e);
    }
    return fileInfos;
  }

  /**
   * One malformed entry aborts the whole array and becomes a BACKEND_ERROR SyncException with
   * GENERAL_ERROR code, so none of the array's files are stored.
   */
  List<FileDetails> parseFiles(final JSONArray input) throws SyncException {
    List<FileDetails> files = new ArrayList<FileDetails>();
    try {
      final int length = input.length();
      for (int i = 0; i < length; i++) {
        final JSONObject obj = input.getJSONObject(i);
        files.add(FileDetails.fromJson(obj));
      }
    } catch (FileIdException | JSONException e) {
      throw ApiUtils.fromThrowable(e);
    }
    return files;
  }

  JSONObject buildRequest(
      final String instanceId,
      final boolean forced,
      final List<FileInfo> fileInfos,
      final Long operationId,
      final String seData) {
    JSONObject result = new JSONObject();
    try {
      final JSONObject syncContent = new JSONObject();
      final JSONArray fileInfoArray = new JSONArray();

      // A null or empty list still yields an empty fileInfos array rather than a missing key.
      if ((fileInfos != null) && (fileInfos.size() > 0)) {
        for (FileInfo fileInfo : fileInfos) {
          fileInfoArray.put(FileInfo.toJson(fileInfo));
        }
      }

      syncContent.put("forceSync", forced);
      syncContent.put("fileInfos", fileInfoArray);
      result.put("mobileAppInstanceId", instanceId);
      result.put("syncContent", syncContent);
      // org.json drops a key whose value is null, so the first request and every retry carry
      // neither operationId nor seData.
      result.put("operationId", operationId);
      result.put("seData", seData);
    } catch (FileIdException | JSONException e) {}
    return result;
  }

  @Override
  public void onResponse(final Result<JSONObject> result) {
    forceSync = false;
    SyncOperation op;
    long operationId;
    String seData;
    boolean hasSeData;
    List<FileDetails> files = new ArrayList<FileDetails>();
    try {
      JSONObject response = ApiUtils.unwrapResponse(result);
      try {
        // getString throws JSONException when operation is missing, and valueOf throws
        // IllegalArgumentException for a name outside SyncOperation; the two are mapped to
        // different result codes below.
        op = SyncOperation.valueOf(response.getString("operation"));
        // optLong gives 0 and optString gives an empty string when the key is absent, so a missing
        // seData skips decryption.
        operationId = response.optLong("operationId");
        seData = response.optString("seData");
        hasSeData = seData.length() > 0;

        JSONArray fileArray = response.optJSONArray("files");
        if (fileArray != null) {
          files = parseFiles(response.getJSONArray("files"));
        }
      } catch (IllegalArgumentException e) {
        final StatusReason reason =
            new StatusReason(
                ResultCode.UNKNOWN_OPERATION.getCode(), "unknown operation in response");
        final SdkStatus status =
            new SdkStatus(SdkStatus.Code.BACKEND_ERROR, reason);
        throw new SyncException(status);
      } catch (JSONException e) {
        final StatusReason reason =
            new StatusReason(
                ResultCode.INVALID_RESPONSE.getCode(), "invalid sync content");
        final SdkStatus status =
            new SdkStatus(SdkStatus.Code.BACKEND_ERROR, reason);
        throw new SyncException(status);
      }

      // Files are stored before the operation is handled, so they are kept even if decryption or
      // the next step fails.
      this.storeFiles(files);
      final String decryptedSeData = hasSeData ? this.decrypt(seData) : null;

      switch (op) {
        case SYNCHRONIZE_META:
        case MORE_AVAILABLE:
          retryCount = 0;
          // Reading back from the store sends the file list as it stands after this response's
          // files were saved.
          sendSynchronize(loadFiles(), operationId, decryptedSeData);
          break;

        case NOP:
          retryCount++;
          scheduleRetry();
          break;

        case DONE:
          resultSink.onFileAdded(new SdkStatus());
          break;

        default:
          {
            SdkStatus status =
                new SdkStatus(SdkStatus.Code.BACKEND_ERROR,
                    new StatusReason(
                        ResultCode.UNKNOWN_OPERATION.getCode(), "Unknown operation"));
            resultSink.onFileAdded(status);
          }
      }
    } catch (SyncException exception) {
      // Only CORE_ERROR statuses go to the error reporter, but every failure, whatever its code,
      // still ends the run at resultSink.
      if (exception.getStatus().getCode() == SdkStatus.Code.CORE_ERROR) {
        errorReporter.reportOperationStatus(this.instanceId, exception);
      }

      resultSink.onFileAdded(exception.getStatus());
    }
  }

  public void start(String instanceId, boolean forceSync, List<FileInfo> files) {
    this.instanceId = instanceId;
    this.forceSync = forceSync;
    sendSynchronize(files, null, null);
  }

  void storeFiles(List<FileDetails> files) {
    // A failure for one file does not stop the remaining files from being saved.
    for (FileDetails file : files) {
      try {
        fileStore.saveFile(file);
      } catch (StatusException e) {
        if (e.getStatus().getCode() == SdkStatus.Code.CORE_ERROR) {
          errorReporter.reportOperationStatus(this.instanceId, e);
        }
      }
    }
  }
}
