/*
 * Metadata block that Gson writes under the keys OS, dataVersion, appVersion and encrypted. A new
 * instance reports android, versions 1 and encrypted true until the setters change the three
 * mutable fields.
 */
package com.bravora.android.sdk.api.models;

import com.google.gson.annotations.SerializedName;

public class SolratoMeta {
  /**
   * Final with no setter, so it cannot be changed through this class's methods.
   */
  @SerializedName("OS")
  private final String os = "android";

  @SerializedName("dataVersion")
  private int dataVersion = 1;

  @SerializedName("appVersion")
  private int appVersion = 1;

  /**
   * Defaults to true, so a caller must call setEncrypted(false) explicitly to report unencrypted
   * data.
   */
  @SerializedName("encrypted")
  private boolean encrypted = true;

  public SolratoMeta() {}

  public int getAppVersion() {
    return appVersion;
  }

  public int getDataVersion() {
    return dataVersion;
  }

  public String getOs() {
    return os;
  }

  public boolean isEncrypted() {
    return encrypted;
  }

  public void setAppVersion(int appVersion) {
    this.appVersion = appVersion;
  }

  public void setDataVersion(int dataVersion) {
    this.dataVersion = dataVersion;
  }

  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }
}
