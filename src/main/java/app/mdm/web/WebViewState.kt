/*
 * A closed set of page-load and validation events from the web client. Its constructor arguments
 * are not kept as readable properties.
 */
package app.mdm.web

import android.net.http.SslError

sealed class WebViewState {
  object PageStarted : WebViewState()
  object PageFinished : WebViewState()
  class ReceivedError(errorCode: Int, description: String) : WebViewState()
  class SslFailure(error: SslError?) : WebViewState()

  object Validated : WebViewState()
  class ValidationFailure(reason: String) : WebViewState()
}
