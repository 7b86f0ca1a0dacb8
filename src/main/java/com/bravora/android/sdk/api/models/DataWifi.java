/*
 * Wifi record that adds an ssdi string to the base metadata and raw strings.
 */
package com.bravora.android.sdk.api.models;

public class DataWifi extends BaseSolrato {
  private String ssdi;

  public DataWifi(String metadata, String raw, String ssdi) {
    super(metadata, raw);
    this.ssdi = ssdi;
  }
}
