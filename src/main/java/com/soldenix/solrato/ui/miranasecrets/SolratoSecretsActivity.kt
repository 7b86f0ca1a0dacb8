/*
 * Shows an Android screen of sharing and sensing stats: labels, the latest sensing snapshot,
 * saved-record counts and a line chart of records. The activity creates one presenter, gives it a
 * reference to itself, subscribes it in onCreate and unsubscribes it in onDestroy. Button taps go
 * through companion functions that forward to the presenter. A snapshot stream is read on the IO
 * scheduler and rendered on the main thread. The public methods startService, stopService,
 * updateRecordCount and drawLocationChart only change views, so outside callers can drive the
 * progress bar, the count label and the chart.
 */
package com.soldenix.solrato.ui.miranasecrets

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.encoding.DateUtils2
import app.secrets.share.SolratoSecretsInteractor
import app.secrets.share.SolratoSecretsPresenter
import app.secrets.share.SolratoSecretsPresenterImpl
import app.sensing.SensingFacade
import app.ui.binding.SolratoSecretsBinding
import app.util.unsafeLazy
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import prefs.AppPrefs
import java.util.Locale
import secureauth.android.token.R

class SolratoSecretsActivity : BaseActivity() {

    /**
     * Inflated on first access, which happens through binding.root in setContentView.
     */
    private val binding by unsafeLazy { SolratoSecretsBinding.inflate(layoutInflater) }

    /**
     * Built on first use, which is presenter.subscribe() in onCreate, since the click listeners
     * only touch it when they fire.
     */
    private val presenter: SolratoSecretsPresenter by lazy { SolratoSecretsPresenterImpl(this, SolratoSecretsInteractor()) }

    /**
     * Each label is the resource string passed through LocalizedStrings, so the shown text can
     * differ from the raw resource.
     */
    private fun setupLabels() {
        binding.useridLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_userid_label_str))
        binding.timeLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_time_label_str))
        binding.informationAngleLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_angle_delta))
        binding.shareButton.text = LocalizedStrings.string(getString(R.string.solrato_secrets_share_str))
        binding.anonymisationSwitch.text = LocalizedStrings.string(getString(R.string.solrato_secrets_anonymisation_label_desactivate))
        binding.btnNewForegroundNotification.text = LocalizedStrings.string(getString(R.string.solrato_secrets_pop_new_foreground_notification))

        binding.titleLatest.text = LocalizedStrings.string(getString(R.string.solrato_secrets_latest_record))
        binding.latestFcmLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_latest_notification_received_at))
        binding.latestLocationLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_location_lat_lon))
        binding.latestTimeLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_time_ms))
        binding.latestTimeISOLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_time_iso_utc))
        binding.plotTitle.text = LocalizedStrings.string(getString(R.string.solrato_secrets_amount_of_data_sent))
        binding.savedDataLabel.text = LocalizedStrings.string(getString(R.string.solrato_secrets_records_count))
        binding.sendDataButton.text = LocalizedStrings.string(getString(R.string.solrato_secrets_end_now))
    }

    override var showFlavorTag: Boolean = true

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        initViews(layoutRoot = binding.layoutContent, progressLoading = binding.progressLoading)
        setupLabels()
        setupToolbar(true, LocalizedStrings.string(getString(R.string.solrato_secrets_screen_title)), true)

        // Listeners call companion functions and pass this activity explicitly, since those
        // functions have no instance of their own.
        binding.anonymisationSwitch.setOnCheckedChangeListener { button, checked -> onAnonymisationToggled(this, button, checked) }

        binding.shareButton.setOnClickListener { view -> onStopClicked(this, view) }

        binding.btnNewForegroundNotification.setOnClickListener { view -> onSaveClicked(this, view) }

        // subscribeOn moves the upstream work to IO and observeOn moves each emission to the main
        // thread, so the binding writes below happen on the UI thread.
        val disposable = SensingFacade.instance
                .observeSnapshot()
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe {
                    // Four decimals in the default locale, e.g. latitude 48.856613 becomes
                    // "48.8566"; in some locales the decimal separator is a comma.
                    binding.latestLocation.text = String.format("%.4f , %.4f",
                            it.location.latitude,
                            it.location.longitude)
                    // A null time is printed as the text "null", while the ISO field below is left
                    // alone.
                    binding.latestTime.text = String.format("%s", it.time)

                    // The ISO field changes only when time is non-null, so otherwise it keeps the
                    // previous value.
                    it.time?.let { time ->
                        val timeIso = DateUtils2.parseWithPattern(time, "yyyy-MM-dd'T'HH:mm:ss")
                        binding.latestTimeISO.text = DateUtils2.formatIso(timeIso)
                    }
                }
        // Handed to addDisposable so the subscription is not left without an owner.
        addDisposable(disposable)

        binding.sendDataButton.setOnClickListener { view -> onOptInStartClicked(this, view) }

        binding.plotTitle.setOnClickListener { view -> onRequestLocationClicked(this, view) }

        // Later calls to subscribe come from the send-data and plot-title handlers; the single
        // unsubscribe is in onDestroy.
        presenter.subscribe()

        showUserId()
    }

    override fun onResume() {
        super.onResume()
        // Re-reads stats and the stored value on every resume, so changes made while paused show
        // up.
        updateStats()
        showUserId()
    }

    override fun onDestroy() {
        presenter.unsubscribe()
        super.onDestroy()
    }

    private fun updateStats() {
        // getSecrets is read synchronously on the main thread, and each field goes through %s, so
        // null fields show as "null".
        presenter.getSecrets().let {
            binding.informationAnonymousUserId.text = String.format("%s", it.anonymous_user_id)
            binding.informationTimeDelta.text = String.format("%s", it.time)
            binding.informationAngle.text = String.format("%s", it.angle)
        }
    }

    private fun showUserId() {
        // Shows "N/A" when the preference is null.
        binding.latestFcm.text = AppPrefs.instance.solratoFctReceived ?: "N/A"
    }

    fun stopService() {
        showProgressBar(false)
    }

    @SuppressLint("SetTextI18n")
    fun updateRecordCount(count: Int) {
        // The count is put in front of the localized label, e.g. 3 gives "3 " followed by the
        // label text.
        binding.savedDataLabel.text = "$count ${LocalizedStrings.string(getString(R.string.solrato_secrets_records_count))}"
    }

    fun startService() {
        showProgressBar(true)
    }

    fun drawLocationChart(container: List<Pair<Int, Int>>) {
        // An empty list returns before the chart is touched, so any earlier chart data stays on
        // screen.
        if (container.isEmpty()) {
            return
        }

        val entries = ArrayList<Entry>()
        for (p in container) {
            // Each pair becomes one point: first is x and second is y.
            entries.add(Entry(p.first.toFloat(), p.second.toFloat()))
        }

        val set1 = LineDataSet(entries, "Location records")
        set1.setCircleColors(arrayListOf(ContextCompat.getColor(this, R.color.color_primary_dark)))
        set1.setCircleColorHole(ContextCompat.getColor(this, R.color.color_background_dark))
        set1.circleRadius = 5f
        set1.lineWidth = 4f
        set1.colors = arrayListOf(ContextCompat.getColor(this, R.color.color_primary_dark))
        set1.valueTextSize = 10f
        val data = LineData(set1)
        data.setValueTextColor(ContextCompat.getColor(this, R.color.color_secondary_text))

        // Labels only the x values that have an entry; the value is split at the decimal point of value / 100
        val xValueFormatter = IAxisValueFormatter { value: Float, axis: AxisBase? ->
            var display = ""
            for (entry in entries) {
                if (value == entry.x) {
                    // For example, x = 1203 gives "12.03", which is split into "12" and "03" and
                    // shown as "12/3". toInt() drops the leading zero of the second part. Only
                    // exact float matches with an entry's x get a label, so every other tick stays
                    // blank.
                    val string: String = String.format(Locale.ROOT, "%d.%02d", value.toInt() / 100, value.toInt() % 100)
                    val split = string.split(".")
                    display = "${split[0]}/${split[1].toInt()}"
                }
            }

            display
        }

        val xAxis = binding.chart.xAxis
        xAxis.granularity = 1f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // The 0.1 padding on both sides keeps the first and last points off the axis edges.
        xAxis.axisMinimum = set1.xMin - 0.1f
        xAxis.axisMaximum = set1.xMax + 0.1f
        xAxis.textSize = 12f
        xAxis.valueFormatter = xValueFormatter
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(true)

        val yAxis = binding.chart.axisLeft
        // Y ticks are at least 50 apart and start at zero, so counts are never drawn below the
        // baseline.
        yAxis.granularity = 50f
        yAxis.axisMinimum = 0f
        yAxis.textSize = 12f
        yAxis.setDrawZeroLine(true)
        yAxis.setDrawAxisLine(true)
        yAxis.setDrawGridLines(true)

        val chart = binding.chart
        chart.data = data
        // With the chart disabled and touch turned off, it is display-only, with no zoom, drag or
        // highlight.
        chart.isEnabled = false
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.axisRight.isEnabled = false
        chart.setTouchEnabled(false)

        // Redraws with the new data and axis settings.
        chart.invalidate()
    }

    /**
     * These functions can read the private presenter because a companion object is inside its
     * class's scope.
     */
    companion object {
        private fun onAnonymisationToggled(activity: SolratoSecretsActivity, view: CompoundButton, checked: Boolean) {
            activity.presenter.setTrackingEnabled(checked)
        }

        private fun onStopClicked(activity: SolratoSecretsActivity, view: View) {
            activity.presenter.share()
        }

        private fun onSaveClicked(activity: SolratoSecretsActivity, view: View) {
            activity.presenter.clearSecrets()
        }

        private fun onOptInStartClicked(activity: SolratoSecretsActivity, view: View) {
            val prefs = AppPrefs.instance
            val optedIn = prefs.userSettings.isTrackEnabled()
            val optedInForCurrentAccount = prefs.isSolratoOptInForCurrentAccount

            // Both the user tracking setting and the per-account opt-in must be true. If either is
            // false, a toast is shown and nothing starts.
            if (!optedIn || !optedInForCurrentAccount) {
                val error = activity.getString(R.string.solrato_error_not_opt_in)
                Toast.makeText(activity, LocalizedStrings.string(error), Toast.LENGTH_SHORT).show()
                return
            }

            // The progress bar is shown before loading, then the presenter loads with this
            // activity and subscribes again.
            activity.startService()
            activity.presenter.loadSecrets(activity)
            activity.presenter.subscribe()
        }

        private fun onRequestLocationClicked(activity: SolratoSecretsActivity, view: View) {
            // Tapping the plot title only subscribes the presenter again.
            activity.presenter.subscribe()
        }
    }
}
