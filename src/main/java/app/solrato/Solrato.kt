package app.solrato

import anonymous.data.AnonymousProfile
import ui.LocationUi
import io.reactivex.Observable
import java.util.UUID
import us.bravora.domain.statistic.Statistic

/**
 * Facade over the data collection services: lifecycle, scanning control, per-source toggles and
 * observable access to stored data and settings.
 */
interface Solrato {
    fun start()
    fun stop()
    fun startScanning()
    fun stopScanning()
    val secrets: SolratoSecrets
    fun observeLatestData(): Observable<LocationUi>
    fun observeStatistics(): Observable<List<Statistic>>
    fun observeData(): Observable<Pair<Map<String, UUID?>, AnonymousProfile>>
    fun stopBackgroundServices()
    var isSensorEnabled: Boolean
    var isLocationEnabled: Boolean
    var isWifiEnabled: Boolean
    fun deleteDataByIds(sensors: UUID?, wifi: UUID?, location: UUID?)
    fun observeDataCount(): Observable<Int>

    /**
     * Initialize new Solrato services
     */
    fun initializeServices()

    /**
     * Request required permissions for Solrato
     */
    fun requestPermissions()

    /**
     * Placeholder used before a real instance exists: every member throws IllegalStateException,
     * so any use before building fails loudly instead of returning fake data.
     */
    class UnbuiltSolrato : Solrato {
        private fun throwNotBuilt() {
            throw IllegalStateException("SolratoDatabaseRealmStrategy is not built. Please call build() and wait the initialisation finishes.")
        }

        override fun start() {
            throwNotBuilt()
        }

        override fun stop() {
            throwNotBuilt()
        }

        override fun startScanning() {
            throwNotBuilt()
        }

        override fun stopScanning() {
            throwNotBuilt()
        }

        override val secrets: SolratoSecrets
            get() {
                throwNotBuilt()
                // Never reached because throwNotBuilt always throws; it only satisfies the return
                // type.
                return SolratoSecrets(0, 0, Pair(0.0, 0.0), UUID.randomUUID().toString(), UUID.randomUUID())
            }

        override fun observeLatestData(): Observable<LocationUi> {
            throwNotBuilt()
            // Unreachable, as throwNotBuilt throws first; the empty Observable only satisfies the
            // signature.
            return Observable.empty()
        }

        override fun observeStatistics(): Observable<List<Statistic>> {
            throwNotBuilt()
            return Observable.empty()
        }

        override fun observeData(): Observable<Pair<Map<String, UUID?>, AnonymousProfile>> {
            throwNotBuilt()
            return Observable.empty()
        }

        override fun stopBackgroundServices() {
            throwNotBuilt()
        }

        // Both getter and setter throw, so the returned true is never observed by callers.
        override var isSensorEnabled: Boolean
            get() {
                throwNotBuilt()
                return true
            }
            set(sensor) {
                throwNotBuilt()
            }
        override var isLocationEnabled: Boolean
            get() {
                throwNotBuilt()
                return true
            }
            set(value) {
                throwNotBuilt()
            }
        override var isWifiEnabled: Boolean
            get() {
                throwNotBuilt()
                return true
            }
            set(value) {
                throwNotBuilt()
            }

        override fun deleteDataByIds(sensors: UUID?, wifi: UUID?, location: UUID?) {
            throwNotBuilt()
        }

        override fun observeDataCount(): Observable<Int> {
            throwNotBuilt()
            return Observable.empty()
        }

        override fun initializeServices() {
            throwNotBuilt()
        }

        override fun requestPermissions() {
            throwNotBuilt()
        }
    }
}
