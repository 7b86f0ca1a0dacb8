/*
 * Periodically triggers Wi-Fi scans and republishes each access point found as a RawWifi item on
 * an observable stream. run registers a broadcast receiver for finished scans, starts one scan at
 * once and then schedules one more every interval. When a broadcast reports updated results, each
 * scan result is copied into a RawWifi and published one by one.
 */
package app.wifi

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Handler
import com.google.gson.Gson
import io.reactivex.Observable
import us.bravora.domain.SolratoManagerScanner
import us.bravora.domain.SolratoPublisher
import wifi.RawWifi

/**
 * wrapper for Wifi api
 */
@SuppressLint("MissingPermission")
class WifiScanPublisher(applicationContext: Context) :
  SolratoPublisher<RawWifi>(), SolratoManagerScanner<RawWifi> {
  private val context = applicationContext
  /**
   * 20000 ms, so a scan is started every 20 seconds.
   */
  val scanIntervalMillis = 20000L // 20 seconds a scan
  private val wifiManager =
    applicationContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

  override val observer: Observable<RawWifi>
    get() = observePublisher()

  override fun run() {
    // Register Broadcast Receiver
    val filter = IntentFilter()
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
    // Registered before the first scan so its results broadcast is received.
    context.registerReceiver(scanReceiver, filter)

    // start scan immediately
    wifiManager.startScan()

    // start scan again every scanIntervalMillis
    val handler = Handler()
    // The no-argument Handler uses the calling thread's Looper, so run needs a Looper thread; the
    // runnable reposts itself and repeats indefinitely.
    handler.postDelayed(object : Runnable {
      override fun run() {
          wifiManager.startScan()
          handler.postDelayed(this, scanIntervalMillis)
      }
    }, scanIntervalMillis)
  }

  override fun halt() {

  }

  private fun onScanFailed() {
  }

  private fun publishScanResults() {
    val results = wifiManager.scanResults
    // Each ScanResult goes to JSON and back so Gson fills RawWifi fields with matching names.
    val json = results.map { Gson().toJson(it) } // serialize
    val transformed = json.map {  Gson().fromJson(it, RawWifi::class.java) }
    transformed.forEach { publishNext(it) }
  }

  private val scanReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // A false extra means no fresh results; nothing is published.
      val success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
      if (success) {
        publishScanResults()
      } else {
        onScanFailed()
      }
    }
  }
}
