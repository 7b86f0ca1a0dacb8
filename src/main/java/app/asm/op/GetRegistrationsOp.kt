/*
 * Operation for GetRegistrations whose start and onResponse take no action.
 */
package app.asm.op

import host.AsmHost

class GetRegistrationsOp(asm: AsmHost): AsmOperation(asm) {

    override fun start(callerId: String?) {

    }

    override fun onResponse(response: String) {

    }
}
