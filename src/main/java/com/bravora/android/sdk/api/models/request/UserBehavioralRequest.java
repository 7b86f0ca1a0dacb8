/*
 * Request body that combines the behavioral record lists, an anonymous user id and a meta block.
 * Gson writes them under the anonymous_behavior_data, anonymous_user_id and meta keys. The
 * constructor leaves token and id null, and they can be filled in afterwards only through setToken
 * and setUid.
 */
package com.bravora.android.sdk.api.models.request;

import com.bravora.android.sdk.api.models.BehavioralTypes;
import com.bravora.android.sdk.api.models.SolratoMeta;
import com.google.gson.annotations.SerializedName;

public class UserBehavioralRequest {
  @SerializedName("token")
  private String token;

  /**
   * Serialized under the key id, not uid.
   */
  @SerializedName("id")
  private String uid;

  @SerializedName("anonymous_behavior_data")
  private BehavioralTypes behavioralTypes;

  @SerializedName("anonymous_user_id")
  private String anonymizedUserId;

  @SerializedName("meta")
  private SolratoMeta meta;

  /**
   * token and uid are not assigned here and stay null until their setters run.
   */
  public UserBehavioralRequest(
      BehavioralTypes behavioralTypes, String anonymizedUserId, SolratoMeta meta) {
    this.behavioralTypes = behavioralTypes;
    this.anonymizedUserId = anonymizedUserId;

    this.meta = meta;
  }

  public SolratoMeta getMeta() {
    return meta;
  }

  public void setMeta(SolratoMeta meta) {
    this.meta = meta;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }
}
