/*
 * Marks billing products that come from the Google Play billing source.
 */
package com.cyvavel.caloriecounter.core.billing.google

import com.cyvavel.caloriecounter.core.billing.BillingProduct

interface GoogleBillingSource : BillingProduct
