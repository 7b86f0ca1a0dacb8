/*
 * Events the dashboard view model queues for its UI: one-off signals, operation outcomes with a
 * flag and optional message, and start/end index pairs for TOTP or MFA items.
 */
package com.soldenix.basic.dashboard.viewmodel

/**
 * The base class is abstract rather than sealed, so a when over these events needs an else branch.
 */
abstract class DashboardEvent {

	object Idle : DashboardEvent()

	object Retry : DashboardEvent()

	object Dismiss : DashboardEvent()

	object OpenQrScan : DashboardEvent()

	sealed class OperationResult(val success: Boolean, val message: String?) : DashboardEvent()

	class Success(success: Boolean, message: String?) : OperationResult(success, message)

	class Failure(success: Boolean, message: String?) : OperationResult(success, message)

	/**
	 * The fields are var, so an instance can change after it is queued, and its equals and
	 * hashCode change with it.
	 */
	data class SecondElapsed(
		var startTotpItemIndex: Int = 0,
		var endTotpItemIndex: Int = 0,
	) : DashboardEvent()

	data class UnlockTotps(
		val startTotpItemIndex: Int,
		val endTotpItemIndex: Int,
	) : DashboardEvent()

	data class TotpGenerated(
		val startTotpItemIndex: Int,
		val endTotpItemIndex: Int,
	) : DashboardEvent()

	data class MfaTimeChange(
		val startMfaItemIndex: Int,
		val endMfaItemIndex: Int,
	) : DashboardEvent()
}
