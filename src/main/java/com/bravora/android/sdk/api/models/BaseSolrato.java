/*
 * Base record holding the metadata and raw strings shared by sensor, location and wifi records;
 * the constructor leaves timestamp null.
 */
package com.bravora.android.sdk.api.models;

public class BaseSolrato {
  private String timestamp;
  private String metadata;
  private String raw;

  public BaseSolrato(String metadata, String raw) {
    this.metadata = metadata;
    this.raw = raw;
  }
}
