/*
 * Drives a WebView enrollment page. It wipes the shared cookie store when constructed, records the
 * first navigated URL and host, and after each page load parses that page's cookies into a local
 * map. When the needed cookies are present and the listener accepts them, it may run MDM
 * validation, then POSTs device details back to the same URL. Each stage is forwarded to the
 * listener as a WebViewState.
 */
package app.mdm.web

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import restrictions.MdmValidator
import restrictions.RestrictionManager
import app.pairing.core.DeviceInfo

class MdmWebViewClient(private val deviceInfo: DeviceInfo = DeviceInfo(),
                       private val pushToken: String,
                       private val restrictionManager: RestrictionManager,
                       val listener: WebViewListener) : WebViewClient() {

  /**
   * Holds parsed cookie pairs plus the recorded "url" and "host" entries. The whole map goes to
   * validateCookies, and a later value for the same name replaces an earlier one.
   */
  private val cookies = mutableMapOf<String, String>()
  /**
   * Set once device details are posted. After that, each finished page reports Validated instead
   * of parsing cookies again.
   */
  private var mdmSubmitted = false
  /**
   * Makes sure only the first overridden navigation is recorded.
   */
  private var awaitingFirstRequest = true

  companion object

  interface WebViewListener {
    fun onStateChanged(state: WebViewState)
    fun validateCookies(cookies: Map<String, String>): Boolean
  }

  init {
    // Starts each client with an empty process-wide cookie store, so cookies left from an earlier
    // session cannot satisfy the checks in onPageFinished.
    clearCookies()
  }

  /**
   * Builds a URL-encoded form body such as
   * DeviceID=...&DeviceType=Android&...&mdmValidationSuccess=true from a URI that holds only query
   * parameters. A null query becomes an empty body.
   */
  private fun buildQuery(context: Context, mdmValidated: Boolean): String =
    Uri.Builder()
      .appendQueryParameter("DeviceID", deviceInfo.getAndroidId(context))
      .appendQueryParameter("DeviceName", deviceInfo.getDeviceName(context))
      .appendQueryParameter("DeviceType", "Android")
      .appendQueryParameter("AppName", deviceInfo.getAppLabelEncoded(context))
      .appendQueryParameter("AppID", deviceInfo.getPackageName(context))
      .appendQueryParameter("PushToken", pushToken)
      .appendQueryParameter("BiometricTypes", deviceInfo.getAuthenticatorTypes(context).contentToString())
      .appendQueryParameter("AppVersion", deviceInfo.getAppVersion(context))
      .appendQueryParameter("mdmValidationSuccess", mdmValidated.toString())
      .build()
      .query ?: ""

  private fun clearCookies() {
    val cookieManager = CookieManager.getInstance()
    cookieManager.flush()
    cookieManager.removeSessionCookies(null)
    cookieManager.removeAllCookies(null)
  }

  private fun isMdmValidated(): Boolean {
    // Only an mdmValidation cookie equal to "true", in any letter case, counts. A missing cookie
    // gives false.
    return cookies["mdmValidation"]?.equals("true", ignoreCase = true) ?: false
  }

  private fun recordRequestUrl(request: WebResourceRequest?) {
    if (awaitingFirstRequest) {
      awaitingFirstRequest = false
      cookies["url"] = request?.url.toString()
      val host = request?.url?.host ?: ""
      cookies["host"] = host
    }
  }

  /**
   * Sets the flag right after the POST is issued, so the page that POST loads finishes as
   * Validated.
   */
  private fun postValidatedUrl(
    webView: WebView, url: String, mdmValidated: Boolean
  ) {
    postUrlWithQuery(webView, url, mdmValidated)
    mdmSubmitted = true
  }

  private fun postUrlWithQuery(
    webView: WebView, url: String, mdmValidated: Boolean
  ) {
    val postData = buildQuery(webView.context, mdmValidated).toByteArray()
    webView.postUrl(url, postData)
  }

  private fun hasRequiredCookies(): Boolean =
    cookies.containsKey("SecretKey") &&
    cookies.containsKey("OTPLength") &&
    cookies.containsKey("TimeInterval")

  @SuppressLint("WebViewClientOnReceivedSslError")
  override fun onReceivedSslError(
    view: WebView?, handler: SslErrorHandler?, error: SslError?
  ) {
    // Reports the SSL failure, then cancels the handler so the load does not go on.
    super.onReceivedSslError(view, handler, error)
    listener.onStateChanged(WebViewState.SslFailure(error))
    handler?.cancel()
  }

  override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
    super.onPageStarted(view, url, favicon)
    listener.onStateChanged(WebViewState.PageStarted)
  }

  override fun onReceivedError(
    view: WebView?,
    request: WebResourceRequest?,
    error: WebResourceError?
  ) {
    super.onReceivedError(view, request, error)
    // Errors that carry no details are not reported.
    if (error != null) {
      listener.onStateChanged(
        WebViewState.ReceivedError(
          error.errorCode, error.description.toString()
        )
      )
    }
  }

  override fun onPageFinished(webView: WebView?, url: String?) {
    // PageFinished is sent for every page, before any validation outcome.
    listener.onStateChanged(WebViewState.PageFinished)
    if (mdmSubmitted)
      listener.onStateChanged(WebViewState.Validated)
    else {
      CookieManager.getInstance().getCookie(url)?.let {
        if (it.isNotBlank()) {
          // For "SecretKey=ab=c; OTPLength=6", this gives SecretKey mapped to ab=c and OTPLength
          // mapped to 6, because only the first = splits a piece. Pieces with no = are skipped.
          it.split(";").forEach { cookie ->
            val values = cookie.split("=", limit = 2)
            if (values.size == 2) cookies[values[0].trim()] = values[1].trim()
          }

          /* Validate cookies when the required ones are present. */
          if (hasRequiredCookies() && cookies.containsKey("ServerTime") &&
              webView != null && url != null) {
            // The listener must accept the map first. A true mdmValidation cookie then requires
            // MdmValidator to pass before posting with true; otherwise the details are posted with
            // false.
            if (listener.validateCookies(cookies)) {
              if (isMdmValidated()) {
                MdmValidator(restrictionManager).validate {
                  validationResult ->
                    if (validationResult) {
                      postValidatedUrl(webView, url,true)
                    } else {
                      listener.onStateChanged(
                        WebViewState.ValidationFailure(
                          "Mdm validation failed"
                        )
                      )
                    }
                }
              }
              else {
                postValidatedUrl(webView, url,false)
              }
            } else
              listener.onStateChanged(
                WebViewState.ValidationFailure(
                  "Invalid cookies"
                )
              )
          }
        }
      }
    }
  }

  override fun shouldOverrideUrlLoading(
    view: WebView?, request: WebResourceRequest?
  ): Boolean {
    // Returns the default decision, so the WebView still loads the request itself.
    recordRequestUrl(request)
    return super.shouldOverrideUrlLoading(view, request)
  }
}
