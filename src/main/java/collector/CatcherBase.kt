/*
 * Shared pipeline for all catchers. start runs a scanner, samples its observer, and feeds each
 * sampled item first to logRaw and then to the subclass's handleRaw, which stores it through
 * database. The setters return this so configuration can be chained before start. stop disposes
 * the subscription before halting the scanner. Settings and delta are plain fields that subclasses
 * read while items arrive.
 */
package collector

import datastore.DataStore
import storage.LoggingDataStore
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import app.logging.Logger
import privacy.AnonymizationConfig as AnonymizationSettings
import storage.SettingsStore
import us.bravora.domain.SolratoManagerScanner

abstract class CatcherBase<T> {
    /**
     * Defaults to a LoggingDataStore until setDatabase replaces it.
     */
    protected var database: DataStore =  LoggingDataStore()
        private set

    /**
     * Offset that subclasses add to timestamps. A value of 0 leaves them unchanged.
     */
    var delta: Long = 0
        private set

    protected fun setActiveFlag(_active: Boolean) {
        this.active = _active
    }

    /**
     * Anonymization switches that subclasses read while preparing items. Defaults to a
     * SettingsStore.
     */
    protected var preferences: AnonymizationSettings = SettingsStore()
        private set
    /**
     * A val fixed at null and not open, so every record built from it carries null metadata.
     */
    protected val metadata: String? = null


    /**
     * Only gates logging in logRaw.
     */
    private var active = false

    abstract protected fun handleRaw(raw: T)

    private val source: Observable<T> = Observable.empty()
    /**
     * Sampling window of 5 ms, paired with sampleUnit.
     */
    private val samplePeriod: Long = 5
    private val sampleUnit: TimeUnit = TimeUnit.MILLISECONDS
    private var subscription: Disposable? = null

    /**
     * Logs the item's string form only while active is true.
     */
    private fun logRaw(raw: T) {
        if ( this.active ) { Logger.log("${raw}") }
    }

    fun setDatabase(_database: DataStore): CatcherBase<T> {
        this.database = _database
        return this
    }

    fun setPreferences(settings: AnonymizationSettings): CatcherBase<T> {
        this.preferences = settings
        return this
    }

    fun setDelta(_delta: Long): CatcherBase<T> {
        this.delta = _delta
        return this
    }

    /**
     * The scanner runs before the subscription is made. sample emits only the latest item of each
     * 5 ms window, so items arriving faster than that are dropped. forEach returns the Disposable
     * that stop uses.
     */
    fun start(manager: SolratoManagerScanner<T>) {
        Logger.log("start()")
        manager.run()
        subscription = manager.observer
            .sample(samplePeriod, sampleUnit)
            .forEach {
            logRaw(it)
            handleRaw(raw = it)
        }
    }

    /**
     * Disposing first stops handleRaw calls before the scanner halts. Clearing subscription means
     * a second stop only halts the scanner.
     */
    fun stop(manager: SolratoManagerScanner<T>) {
        Logger.log("stop()")
        subscription?.dispose()
        subscription = null
        manager.halt()
    }
}
