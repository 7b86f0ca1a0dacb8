package app.solrato

import anonymous.data.AnonymousProfile
import ui.LocationUi
import io.reactivex.Observable
import java.util.UUID
import us.bravora.domain.statistic.Statistic

/**
 * Forwards every Solrato member unchanged to the given SolratoCore, so callers depend only on the
 * interface.
 */
class SolratoDelegate(solratoBuilder: SolratoCore) : Solrato {
    /**
     * Holds the core reference; no member adds behaviour, so changes to semantics belong in
     * SolratoCore.
     */
    private val delegate = solratoBuilder

    override var isSensorEnabled: Boolean
        get() = delegate.isSensorEnabled
        set(value) {
            delegate.isSensorEnabled = value
        }
    override var isLocationEnabled: Boolean
        get() = delegate.isLocationEnabled
        set(value) {
            delegate.isLocationEnabled = value
        }
    override var isWifiEnabled: Boolean
        get() = delegate.isWifiEnabled
        set(value) {
            delegate.isWifiEnabled = value
        }

    override fun observeDataCount(): Observable<Int> {
        return delegate.observeDataCount()
    }

    override fun initializeServices() {
        delegate.initializeServices()
    }

    override fun requestPermissions() {
        delegate.requestPermissions()
    }

    /**
     * Null ids pass straight through; SolratoCore skips deleting any category whose id is null.
     */
    override fun deleteDataByIds(sensors: UUID?, wifi: UUID?, location: UUID?) {
        delegate.deleteDataByIds(sensors, wifi, location)
    }

    override val secrets: SolratoSecrets
        get() = delegate.secrets

    override fun observeLatestData(): Observable<LocationUi> {
        return delegate.observeLatestData()
    }

    override fun observeStatistics(): Observable<List<Statistic>> {
        return delegate.observeStatistics()
    }

    override fun observeData(): Observable<Pair<Map<String, UUID?>, AnonymousProfile>> {
        return delegate.observeData()
    }

    override fun stopBackgroundServices() {
        delegate.stopBackgroundServices()
    }

    override fun start() {
        delegate.start()
    }

    override fun stop() {
        delegate.stop()
    }

    override fun startScanning() {
        delegate.startScanning()
    }

    override fun stopScanning() {
        delegate.stopScanning()
    }
}
