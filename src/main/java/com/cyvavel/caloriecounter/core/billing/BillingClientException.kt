/*
 * An open, unchecked exception that carries an optional message and cause.
 */
package com.cyvavel.caloriecounter.core.billing

open class BillingClientException(
    message: String?,
    cause: Throwable?
) : RuntimeException(message, cause)
