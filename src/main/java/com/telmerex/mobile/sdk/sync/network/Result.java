/*
 * Holds either the value of a successful call or the exception of a failed one; callers check
 * isSuccess before reading the value.
 */
package com.telmerex.mobile.sdk.sync.network;

/**
 * A class for method return values which stores either a value in case of success or an error case.
 */
public class Result<T> {

  private T value;
  private Exception exception;

  /**
   * A failure result; the value stays null, so isSuccess is false.
   */
  public Result(final Exception throwable) {
    this.exception = throwable;
  }

  public Result(final T value) {
    this.value = value;
  }

  /**
   * Success is judged by the value alone, so a result built with a null value counts as a failure
   * even without an exception.
   */
  public boolean isSuccess() {
    return (value != null);
  }

  public T getValue() {
    return value;
  }

  /**
   * Null for a result built from a value.
   */
  public Exception getException() {
    return exception;
  }
}
