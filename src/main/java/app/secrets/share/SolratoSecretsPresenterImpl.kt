/*
 * Drives the secrets screen: it relays live record counts and statistics from SensingFacade to the
 * activity, starts and stops the activity's service around behavior uploads, and turns location
 * statistics into per-day chart data. subscribe opens both streams and unsubscribe disposes them;
 * clear leaves the CompositeDisposable reusable, so subscribe can run again afterwards.
 */
package app.secrets.share

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.content.Context
import app.behavior.BehaviorManager
import com.soldenix.solrato.ui.miranasecrets.SolratoSecretsActivity
import app.encoding.DateUtils2
import app.sensing.SensingFacade
import app.mapping.SensorType
import us.bravora.domain.statistic.Statistic
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar

class SolratoSecretsPresenterImpl(
    private val view: SolratoSecretsActivity,
    private val interactor: SolratoSecretsInteractor
) : SolratoSecretsPresenter {

    private val disposables = CompositeDisposable()

    override fun subscribe() {
        with(SensingFacade) {
            // Both streams work on the IO scheduler and deliver on the main thread, because their
            // results update views.
            disposables.add(observeState().subscribeOn(IoScheduler.io()).observeOn(MainThreadSchedulers.mainThread())
                .subscribe{ count -> view.updateRecordCount(count) })
            disposables.add(observeStatistics().subscribeOn(IoScheduler.io()).observeOn(MainThreadSchedulers.mainThread())
                .subscribe{ list -> showStatistics(list) })
        }
    }

    override fun unsubscribe() {
        disposables.clear()
    }

    override fun share() {
        val secrets = getSecrets()
        interactor.shareSecrets(view, secrets)
    }

    override fun loadSecrets(context: Context) {
        interactor.fetchSecrets(context, object : BehaviorManager.BehaviorCallback {
            // Success or failure both stop the service; only onStarted starts it.
            override fun onResult(success: Boolean) = view.stopService()
            override fun onStarted() {
                view.startService()
            }
        })
    }

    override fun setTrackingEnabled(checked: Boolean) {
        interactor.setTrackingEnabled(checked)
    }

    /**
     * Pauses collection through BehaviorManager.stopRecording.
     */
    override fun clearSecrets() {
        BehaviorManager.stopRecording()
    }

    override fun getSecrets() = interactor.getSecrets()

    /**
     * Sums LOCATION counts per calendar day and skips entries without a created time, then passes
     * the chart (key, count) pairs in ascending key order.
     */
    fun showStatistics(container: List<Statistic>) {
        val map = HashMap<Int,Int>()
        for (statistic: Statistic in container)
            if (statistic.name == SensorType.LOCATION.name) {
                statistic.created?.let {
                    val date = DateUtils2.parseWithPattern(it, "yyyy-MM-dd'T'HH:mm:ss")
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    val day = calendar.get(Calendar.DAY_OF_MONTH)
                    // Calendar.MONTH counts from zero, so one is added: 5 March gives key 305 and
                    // 31 December gives 1231, so sorting orders days within a year and ignores the
                    // year.
                    val month = calendar.get(Calendar.MONTH) + 1
                    // Counts are grouped by a month * 100 + day key
                    val key = day + 100 * month
                    if (map.containsKey(key))
                        // The key is present, so the new count is added to the running total;
                        // entries of 4 and 6 on one day give 10.
                        map[key] = map[key]?.plus(statistic.count) ?: return@let
                    else
                        map[key] = statistic.count
                }
            }
        view.drawLocationChart(map.toList().sortedWith(DateKeyComparator()))
    }
}
