package com.cyvavel.caloriecounter.core.billing.common

/**
 * Connects a billing client. [errorHandler] is run when the connection to the billing service is lost.
 */
interface BillingConnector {
	/**
	 * Returns true once connected; errorHandler may run afterward, on loss.
	 */
	suspend fun connect(errorHandler: suspend () -> Unit): Boolean
}
