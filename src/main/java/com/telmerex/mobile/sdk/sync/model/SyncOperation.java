package com.telmerex.mobile.sdk.sync.model;

/** An enum containing the known operations the sync operation supports. */
public enum SyncOperation {
  /**
   * Values match the names, so valueOf on the "operation" field of a sync response maps the server
   * string directly.
   */
  SYNCHRONIZE_META("SYNCHRONIZE_META"),
  MORE_AVAILABLE("MORE_AVAILABLE"),
  DONE("DONE"),
  NOP("NOP");

  private String code;

  private SyncOperation(String code) {
    this.code = code;
  }
}
