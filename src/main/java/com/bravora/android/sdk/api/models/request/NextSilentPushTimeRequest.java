/*
 * Gson model carrying the interval, next_fetch, operation and enabled values, and it inherits
 * BaseResponse. The three constructors set enabled differently. The three-argument one forces it
 * to true. The four-argument one takes it from the caller. The no-argument one leaves it false and
 * the other fields null.
 */
package com.bravora.android.sdk.api.models.request;

import com.bravora.android.sdk.api.models.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class NextSilentPushTimeRequest extends BaseResponse {
  /**
   * Boxed Integer, so it can be null, unlike the primitive enabled flag.
   */
  @SerializedName("interval")
  private Integer interval;

  @SerializedName("next_fetch")
  private String nextFetch;

  @SerializedName("operation")
  private String operation;

  /**
   * Primitive boolean, so it is false rather than null whenever neither a constructor nor the
   * setter assigns it.
   */
  @SerializedName("enabled")
  private boolean enabled;

  /**
   * Forces enabled to true, so callers that leave out the flag get an enabled value.
   */
  public NextSilentPushTimeRequest(Integer interval, String nextFetch, String operation) {
    this.interval = interval;
    this.nextFetch = nextFetch;
    this.operation = operation;
    enabled = true;
  }

  public Integer getInterval() {
    return interval;
  }

  public String getNextFetch() {
    return nextFetch;
  }

  public String getOperation() {
    return operation;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setInterval(Integer interval) {
    this.interval = interval;
  }

  public void setNextFetch(String nextFetch) {
    this.nextFetch = nextFetch;
  }

  public void setOperation(String operation) {
    this.operation = operation;
  }

  public NextSilentPushTimeRequest(
      Integer interval, String nextFetch, String operation, boolean enabled) {
    this.interval = interval;
    this.nextFetch = nextFetch;
    this.operation = operation;
    this.enabled = enabled;
  }

  /**
   * Leaves every field at its default: interval, nextFetch and operation null and enabled false.
   */
  public NextSilentPushTimeRequest() {}
}
