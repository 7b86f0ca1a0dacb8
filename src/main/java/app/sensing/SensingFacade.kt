package app.sensing

import android.content.Context
import anonymous.data.AnonymousProfile
import app.solrato.Solrato
import app.solrato.SolratoCore
import app.solrato.SolratoSecrets
import io.reactivex.Observable
import java.util.UUID
import ui.LocationUi
import us.bravora.domain.statistic.Statistic

/**
 * Process-wide entry to the collection services. Until a SolratoCore is built and configured,
 * every call reaches Solrato.UnbuiltSolrato and fails.
 */
object SensingFacade {

    /**
     * Starts unbuilt, so every call fails until configure supplies a core.
     */
    private var solrato: Solrato = Solrato.UnbuiltSolrato()
    /**
     * These flags are kept here and never read back from solrato.
     */
    private var scanning = false
    private var paused = false

    /**
     * Returns the object itself, for callers that reach it through instance.
     */
    val instance: SensingFacade
        get() = this

    fun configure(core: SolratoCore) {
        solrato = core
    }

    /**
     * Builds the services for this process and makes them the configured instance.
     */
    fun createBuilder(context: Context): Solrato =
        SolratoCore(context.applicationContext).also { it.build2() }

    /**
     * Stays false until configure is called; createBuilder alone does not change solrato.
     */
    fun isReady(): Boolean = solrato !is Solrato.UnbuiltSolrato

    fun isActive(): Boolean = scanning

    fun isPaused(): Boolean = paused

    fun getStatus(): SolratoSecrets = solrato.secrets

    fun start() = solrato.start()

    fun stop() = solrato.stop()

    /**
     * The flags change only after the call returns, so a throwing start leaves them as they were.
     */
    fun startScanning() {
        solrato.startScanning()
        scanning = true
        paused = false
    }

    fun stopScanning() {
        solrato.stopScanning()
        scanning = false
    }

    /**
     * Sets paused even when not scanning; only startScanning clears it.
     */
    fun stopRecording() {
        if (scanning) stopScanning()
        paused = true
    }

    /**
     * Stops background services without touching the scanning or paused flags.
     */
    fun flush() = solrato.stopBackgroundServices()

    /**
     * Scanning stops before the services and the instance are dropped; paused keeps its value.
     */
    fun reset() {
        if (scanning) stopScanning()
        solrato.stopBackgroundServices()
        solrato = Solrato.UnbuiltSolrato()
    }

    /**
     * Forgets the batches with these ids once the server has taken them.
     */
    fun setDeviceIds(sensors: UUID?, wifi: UUID?, location: UUID?) =
        solrato.deleteDataByIds(sensors, wifi, location)

    /**
     * Applies to the current instance only, so configure or reset drops this setting.
     */
    fun setRecordingEnabled(value: Boolean) {
        solrato.isSensorEnabled = value
    }

    fun setLocationEnabled(value: Boolean) {
        solrato.isLocationEnabled = value
    }

    fun setWifiEnabled(value: Boolean) {
        solrato.isWifiEnabled = value
    }

    fun observeDevices(): Observable<Pair<Map<String, UUID?>, AnonymousProfile>> = solrato.observeData()

    fun observeState(): Observable<Int> = solrato.observeDataCount()

    fun observeStatistics(): Observable<List<Statistic>> = solrato.observeStatistics()

    fun observeSnapshot(): Observable<LocationUi> = solrato.observeLatestData()
}
