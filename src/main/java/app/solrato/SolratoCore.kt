package app.solrato

import android.content.Context
import anonymous.data.AnonymousProfile
import anonymous.data.BehaviorSnapshot
import app.anonymization.AnonymizationSettings
import app.bluetooth.BluetoothScanner
import app.location2.LocationTracker
import app.location3.LocationUpdatePublisher
import app.sensing.SensingFacade
import app.util2.ForegroundServiceStarter
import app.wifi.WifiScanPublisher
import app.placeholder.Bootstrap
import ui.GeoPoint
import ui.LocationUi
import manager.DataManager
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import database.MiranaDatabase
import app.storage2.RealmStrategy
import app.logging.Logger
import app.wifi.WifiScanPublisher as WifiDataSource
import sensors.SensorPublisher
import storage.LoggingDataStore
import us.bravora.domain.location.DataLocation
import us.bravora.domain.location.DataLocationPos
import us.bravora.domain.sensor.DataSensor
import us.bravora.domain.statistic.Statistic
import us.bravora.domain.wifi.DataWifi
import java.util.UUID
import battery.BatteryPublisher
import collector.BatteryCatcher
import collector.BluetoothScanCatcher
import collector.LocationCatcher
import collector.SensorScanCatcher
import collector.WifiScanCatcher

/**
 * Main implementation. It starts on a LoggingDataStore database and swaps to a Realm-backed one in
 * build2.
 */
class SolratoCore(applicationContext: Context) : Solrato {
    /**
     * The location catcher is shared by all instances so startScanning can re-subscribe an
     * existing one instead of building another.
     */
    companion object {
        private var locationCatcher: LocationCatcher? = null
    }

    private val locationRepository: WifiScanPublisher = WifiScanPublisher(applicationContext)
    private val wifiRepository: WifiDataSource = WifiDataSource(applicationContext)
    private val scanner = LocationUpdatePublisher(applicationContext)
    private val sensorRepository = SensorPublisher(applicationContext)
    private val scanTimer = BluetoothScanner()
    private val batteryRepository = BatteryPublisher(applicationContext)

    private val context = applicationContext

    /**
     * Runs between the property initialisers above and below, so Bootstrap.initialize precedes
     * creating the database and settings.
     */
    init {
        Bootstrap.perform()
        Logger.log("init()")
        Logger.log("Lifecycle.Stage.INITIALIZED")
    }

    private var solratoDatabase: MiranaDatabase = MiranaDatabase(LoggingDataStore())
    private val preferences = AnonymizationSettings(applicationContext)
    /**
     * Replaced in build2 together with solratoDatabase; both must be swapped so the manager never
     * writes to the old store.
     */
    private var dataManager = DataManager(solratoDatabase, preferences)

    override var isSensorEnabled: Boolean
        get() = dataManager.isSensorEnabled()
        set(value) = dataManager.setSensorEnabled(value)

    override var isLocationEnabled: Boolean
        get() = dataManager.isLocationEnabled()
        set(value) = dataManager.setLocationEnabled(value)

    override var isWifiEnabled: Boolean
        get() = dataManager.isWifiEnabled()
        set(value) = dataManager.setWifiEnabled(value)

    override fun observeDataCount(): Observable<Int> {
        return solratoDatabase.getDataCount()
    }

    override fun initializeServices() {
        LocationTracker.start(context, solratoDatabase)
    }

    override fun requestPermissions() {
        ForegroundServiceStarter.startKeepAliveService(context)
    }

    /**
     * Each category is deleted independently and only when its id is non-null, so a null id leaves
     * that data untouched.
     */
    override fun deleteDataByIds(sensors: UUID?, wifi: UUID?, location: UUID?) {
        sensors?.let { solratoDatabase.deleteSensors(it) }
        wifi?.let { solratoDatabase.deleteWifi(it) }
        location?.let { solratoDatabase.deleteLocations(it) }
    }

    /**
     * Built fresh from dataManager on every read, so values reflect the current manager and
     * settings.
     */
    override val secrets: SolratoSecrets
        get() = SolratoSecrets(
            dataManager.getDistance(),
            dataManager.getTime(),
            dataManager.getAngle(),
            dataManager.getAnonymousUserId(),
            dataManager.getUserId()
        )


    override fun observeLatestData(): Observable<LocationUi> {
        return solratoDatabase.getLatestLocation().map {
            val dataLocation = DataLocation(
                DataLocationPos(it.latitude, it.longitude),
                it.time,
                it.accuracy
            )
            LocationUi(
                GeoPoint(
                    dataLocation.location.latitude,
                    dataLocation.location.longitude,
                    dataLocation.accuracy
                ),
                dataLocation.time
            )
        }
    }

    override fun stopBackgroundServices() {
        Logger.loge("Stopping Solrato BackgroundServices")
        releaseResources()
    }

    override fun observeStatistics(): Observable<List<Statistic>> {
        return solratoDatabase.getStatistics().map { list ->
            list.map {
                Statistic(
                    it.count,
                    it.name,
                    it.created.orEmpty()
                    )
            }
        }
    }

    override fun observeData(): Observable<Pair<Map<String, UUID?>, AnonymousProfile>> {
        return Observable.create { emitter -> emitData(emitter) }
    }

    /**
     * Walks the three sources in lockstep, pairing the n-th batch of each; a source that runs out
     * keeps its last id but contributes an empty list.
     */
    private fun emitData(emitter: ObservableEmitter<Pair<Map<String, UUID?>, AnonymousProfile>>) {
        val sensorsIterator = dataManager.getSensorData().iterator()
        val locationsIterator = dataManager.getLocationData().iterator()
        val wifiIterator = dataManager.getWifiData().iterator()

        var sensors: List<DataSensor> = listOf()
        var locations: List<DataLocation> = listOf()
        var wifi: List<DataWifi> = listOf()

        var sensorId: UUID? = null
        var locationId: UUID? = null
        var wifiId: UUID? = null

        while (sensorsIterator.hasNext() || locationsIterator.hasNext() || wifiIterator.hasNext()) {
            if (sensorsIterator.hasNext()) {
                val sensorPair = sensorsIterator.next()
                sensorId = sensorPair.first
                sensors = sensorPair.second
            }

            if (locationsIterator.hasNext()) {
                val locationPair = locationsIterator.next()
                locationId = locationPair.first
                locations = locationPair.second
            }

            if (wifiIterator.hasNext()) {
                val wifiPair = wifiIterator.next()
                wifiId = wifiPair.first
                wifi = wifiPair.second
            }

            // A round where all three lists are empty emits nothing, only logging.
            if (wifi.isEmpty() && locations.isEmpty() && sensors.isEmpty()) {
                Logger.log("latestData: isEmpty, won't send")
            } else {
                val profile = AnonymousProfile(BehaviorSnapshot(wifi, locations, sensors))

                val ids = mutableMapOf<String, UUID?>(
                    "sensor" to sensorId,
                    "wifi" to wifiId,
                    "location" to locationId
                )

                // The first non-empty round emits once and completes, so at most one pair reaches
                // subscribers; later onNext calls are ignored by the completed emitter.
                emitter.onNext(ids to profile)
                emitter.onComplete()
            }
            // Reset so an exhausted source does not resend its previous batch in the next round.
            sensors = listOf()
            locations = listOf()
            wifi = listOf()
        }
        // Completes even when every round was empty, so subscribers still terminate.
        emitter.onComplete()
    }

    override fun start() {
        Logger.loge("Starting Solrato")
    }

    fun releaseResources() {
        dataManager.release()
    }

    /**
     * Reads secrets.userId from the current dataManager before replacing the database, so the id
     * comes from the settings available before the Realm store exists.
     */
    fun build2() {
        Logger.log("build()")
        SensingFacade.configure(this)
        Logger.log("Lifecycle.State.CREATED")
        solratoDatabase = MiranaDatabase(RealmStrategy(context, secrets.userId))
        dataManager = DataManager(solratoDatabase, preferences)
    }

    override fun stop() {
        Logger.loge("Stopping Solrato")
    }

    override fun startScanning() {
        Logger.log("startScanning()")
        scanner.run()
        Logger.log("Lifecycle.State.STARTED")

        // getTime is passed as the interval and getAngle as the catcher's distance argument.
        val interval = dataManager.getTime()
        val distance = dataManager.getAngle()

        // Publishes the anonymous id globally before catchers are enabled.
        AnonymousUserHolder.setADeviceUserId(dataManager.getAnonymousUserId())
        // If a catcher survives from an earlier start it is only re-subscribed; otherwise a new
        // one is created, configured and stored.
        locationCatcher?.start(scanner)        // re-subscribe

            ?: run {
                locationCatcher = (LocationCatcher
                    .setDeltaAngles(distance)               // new instance
                    .setDelta(interval)      // and configure
                    .setPreferences(preferences)
                    .setDatabase(solratoDatabase) as LocationCatcher)
                    .also { it -> it.start(scanner) }        // subscribe
            }
        // All catchers are enabled together, regardless of the per-source flags.
        LocationCatcher.setActive(true)
        WifiScanCatcher.setActive(true)
        SensorScanCatcher.setActive(true)
        BluetoothScanCatcher.setActive(true)
        WifiScanCatcher.setPreferences(preferences).setDatabase(solratoDatabase)
        WifiScanCatcher.start(wifiRepository)
        SensorScanCatcher.setDelta(interval).setDatabase(solratoDatabase)
        SensorScanCatcher.start(sensorRepository)
        BluetoothScanCatcher.setDatabase(solratoDatabase)
        BluetoothScanCatcher.start(scanTimer)
        BatteryCatcher.setActive(true)
        BatteryCatcher.setDatabase(solratoDatabase)
        BatteryCatcher.start(batteryRepository)

    }

    override fun stopScanning() {
        Logger.log("stopScanning()")
        LocationCatcher.stop(scanner)
        WifiScanCatcher.stop(wifiRepository)
        SensorScanCatcher.stop(sensorRepository)
        BluetoothScanCatcher.stop(scanTimer)
        BatteryCatcher.stop(batteryRepository)
        // Clearing the shared catcher makes the next startScanning build a fresh one with current
        // settings.
        locationCatcher = null
        Logger.log("Lifecycle.State.DESTROYED")
    }
}
