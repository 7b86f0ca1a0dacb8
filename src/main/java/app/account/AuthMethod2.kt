/*
 * Lists the authentication methods. Each one carries the same string that Gson uses for it, so the
 * JSON name and value always match.
 */
package app.account

import com.google.gson.annotations.SerializedName

enum class AuthMethod2(val value: String) {
  @SerializedName("fido") FIDO("fido"),
  @SerializedName("regular") REGULAR("regular"),
  @SerializedName("symbol") SYMBOL("symbol"),
  @SerializedName("PAN") PAN("PAN"),
  @SerializedName("SPAN") SPAN("SPAN"),
  @SerializedName("BPAN") BPAN("BPAN"),
  @SerializedName("PINFO") PINFO("PINFO"),
  @SerializedName("PCODE") PCODE("PCODE"),
}
