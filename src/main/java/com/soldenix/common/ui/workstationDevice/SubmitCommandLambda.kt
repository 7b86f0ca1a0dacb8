package com.soldenix.common.ui.workstationDevice

import background.IoScheduler
import mainthread.MainThreadSchedulers
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.WorkstationCommandRequest
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.LockStatus
import app.account.SdkFacade
import app.payload.SecureResult

/**
 * Sends the workstation command together with the signed request and hands the
 * result to [CommandResultLambda]. An unpair command marks the workstation as
 * pinned while the request is running.
 */
internal class SubmitCommandLambda(
    private val command: WorkstationCommand,
    private val fragment: WorkstationFragment,
    private val response: WorkstationResponse,
    private val request: WorkstationCommandRequest,
    private val position: Int,
    private val state: LockStatus
) : (AccepttoSecureJwtRequest) -> Unit {
    override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
        // The pinned flag is set before the request starts so the row reflects the pending unpair.
        if (command == WorkstationCommand.UNPAIR) {
            fragment.setWorkstationPinned(response, true)
        }
        fragment.showProgressBar(true)
        // Work is subscribed on the IO scheduler and the result is delivered on the main thread.
        SdkFacade.sendWorkstationCommand(SecureResult(request, secureRequest))
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe(CommandResultLambda(fragment, command, position, response, state))
    }
}
