package com.telmerex.mobile.sdk.sync.callback;

import com.telmerex.mobile.sdk.sync.network.Result;

import org.json.JSONObject;

/** A callback which receives the result of a sync request. */
public interface SyncCallback {
  /**
   * Called once per request with either a parsed response body or the exception that ended the
   * request.
   */
  void onResponse(Result<JSONObject> result);
}
