/*
 * Mutable holder for a B string and a salt string, each with a getter and setter; both start null
 * until set.
 */
package com.bravora.android.sdk.api.models.internal;

public class Challenge {
  private String B;
  private String salt;

  public String getB() {
    return B;
  }

  public String getSalt() {
    return salt;
  }

  public void setB(String B) {
    this.B = B;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }
}
