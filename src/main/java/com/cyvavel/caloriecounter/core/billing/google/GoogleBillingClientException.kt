/*
 * Billing failure that carries only a message, with no cause attached.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.cyvavel.caloriecounter.core.billing.BillingClientException

class GoogleBillingClientException(
    message: String,
) : BillingClientException(
    message = message,
    cause = null,
)
