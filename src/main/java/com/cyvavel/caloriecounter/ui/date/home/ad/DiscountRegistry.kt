package com.cyvavel.caloriecounter.ui.date.home.ad

import app.discount.DiscountCode
import java.util.TreeMap

/**
 * Discount codes keyed by the running total of their weights, so a random number in 1..[index]
 * picks each code with a chance in proportion to its weight.
 */
class DiscountRegistry {
    var index: Int = 0
    val discountsByKey = TreeMap<Int, DiscountCode>()
}
