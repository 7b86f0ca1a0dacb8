package com.soldenix.common.ui.workstationDevice

import background.IoScheduler
import mainthread.MainThreadSchedulers
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.database.TotpStore
import app.account.DataResult
import app.account.LockStatus
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * Handles the result of a workstation command. On success the new state is applied
 * after a 30 second delay; an unpaired workstation is removed from the list right away.
 * The result message is shown in every case.
 */
internal class CommandResultLambda(
    private val fragment: WorkstationFragment,
    private val command: WorkstationCommand,
    private val position: Int,
    private val response: WorkstationResponse,
    private val state: LockStatus
) : (DataResult<BaseResponse>) -> Unit {
    override fun invoke(result: DataResult<BaseResponse>) {
        if (result.success) {
            val disposable = Observable.just("")
                .delay(30, TimeUnit.SECONDS)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe(DelayedDisposeLambda(response, state, fragment, position))
            fragment.disposables.add(disposable)

            when (command) {
                WorkstationCommand.UNPAIR -> {
                    // The row is removed from the expandable items before the adapter gets the
                    // list, keeping positions in step.
                    fragment.expandableItems.removeAt(position)
                    fragment.adapter.submitList(fragment.expandableItems)
                    fragment.workstations.remove(response)
                    // Stored codes for the unpaired workstation are deleted with it.
                    TotpStore.deleteTotpForWorkstation(response)
                    fragment.adapter.notifyItemRangeChanged(0, fragment.expandableItems.size)
                    fragment.showProgressBar(false)
                    // The removed workstation needs no delayed state update, so its timer is
                    // cancelled here.
                    disposable.dispose()

                    // When the last workstation is gone the list is fetched again.
                    if (fragment.workstations.isEmpty()) {
                        fragment.fetchWorkstations()
                    }
                }
                else -> {
                    // Until the delay ends the lock state shows as unknown.
                    response.state = LockStatus.UNKNOWN
                }
            }
        }

        // The response message is shown whether or not the command succeeded
        fragment.showProgressBar(false, result.data.message)
    }
}
