/*
 * Builds once, when the object is first used, the current subscription sku for each of three
 * durations on Google and on Huawei billing, and publishes them as two lists of sku and duration
 * pairs. For each duration, the init block also wraps every known id of that platform into a set
 * of Sku values, with the current sku included.
 */
package app.billing.inventory

import com.google.common.collect.Lists
import com.cyvavel.caloriecounter.core.billing.catalog.BillingPlatformType
import com.cyvavel.caloriecounter.core.billing.promo.SubscDuration

/**
 * This is object where we keep all the SKUs we use for subscription.
 *
 */
object SkuCatalog {
   @JvmField
   val googleSkuDurations: List<Pair<Sku, SubscDuration>>

   /**
    * This has the same shape as googleSkuDurations, but every sku carries the Huawei platform.
    */
   @JvmField
   val huaweiSkuDurations: List<Pair<Sku, SubscDuration>>

   init {
      // Sets of all known skus of a duration, the current one included
      val google = BillingPlatformType.GOOGLE
      // There are six ids here, and the last one is the id of the current one-month sku.
      val oneMonthGoogleIds = Lists.newArrayList("calorie.counter.purchase.subscription.one.month",
                                                 "calorie.counter.purchase.subscription.one.month_2",
                                                 "calorie.counter.purchase.subscription.one.month_3",
                                                 "calorie.counter.purchase.subscription.one.month_4",
                                                 "g_c_c_p_s_one_month_332",
                                                 "g_cc_p_sub_1m_666")
      val oneMonthGoogle = Sku("g_cc_p_sub_1m_666", google)
      // mapTo pairs each id with the Google platform and drops duplicates through Sku equality.
      val oneMonthGoogleSkus = oneMonthGoogleIds.mapTo(HashSet()) { Sku(it, google) }
      // The current sku's id is already in the list, so this add returns false and the set keeps
      // six entries; the same holds for every duration below.
      oneMonthGoogleSkus.add(oneMonthGoogle)

      // There are five ids here, and the last one is the id of the current three-month sku.
      val threeMonthsGoogleIds = Lists.newArrayList("calorie.counter.purchase.subscription.three.month",
                                                    "calorie.counter.purchase.subscription.three.month_2",
                                                    "calorie.counter.purchase.subscription.three.month_3",
                                                    "calorie.counter.purchase.subscription.three.month_4",
                                                    "g_cc_p_sub_3m_1499")
      val threeMonthsGoogle = Sku("g_cc_p_sub_3m_1499", google)
      val threeMonthsGoogleSkus = threeMonthsGoogleIds.mapTo(HashSet()) { Sku(it, google) }
      threeMonthsGoogleSkus.add(threeMonthsGoogle)

      // There are four ids here, and the last one is the id of the current six-month sku.
      val sixMonthsGoogleIds = Lists.newArrayList("calorie.counter.purchase.subscription.six.month",
                                                  "calorie.counter.purchase.subscription.six.month_2",
                                                  "calorie.counter.purchase.subscription.six.month_3",
                                                  "g_cc_p_sub_6m_2249_3")
      val sixMonthsGoogle = Sku("g_cc_p_sub_6m_2249_3", google)
      val sixMonthsGoogleSkus = sixMonthsGoogleIds.mapTo(HashSet()) { Sku(it, google) }
      sixMonthsGoogleSkus.add(sixMonthsGoogle)

      // Only the current sku of each duration goes into the published list, in the order one,
      // three and six months.
      googleSkuDurations = listOf(Pair(oneMonthGoogle, SubscDuration.ONE_MONTH),
                                  Pair(threeMonthsGoogle, SubscDuration.THREE_MONTHS),
                                  Pair(sixMonthsGoogle, SubscDuration.SIX_MONTHS))

      val huawei = BillingPlatformType.HUAWEI
      // There are three ids here, and the last one is the id of the current one-month Huawei sku.
      val oneMonthHuaweiIds = Lists.newArrayList("h_c_c_p_s_one_month_266",
                                                 "h_c_c_p_s_one_month_333",
                                                 "h_c_c_p_s_one_month_666")
      val oneMonthHuawei = Sku("h_c_c_p_s_one_month_666", huawei)
      val oneMonthHuaweiSkus = oneMonthHuaweiIds.mapTo(HashSet()) { Sku(it, huawei) }
      oneMonthHuaweiSkus.add(oneMonthHuawei)

      // There are two ids here, and the second is the current three-month Huawei sku, so the set
      // ends with two entries.
      val threeMonthsHuaweiIds = Lists.newArrayList("h_c_c_p_s_three_month_899", "h_cc_p_sub_3m_1499")
      val threeMonthsHuawei = Sku("h_cc_p_sub_3m_1499", huawei)
      val threeMonthsHuaweiSkus = threeMonthsHuaweiIds.mapTo(HashSet()) { Sku(it, huawei) }
      threeMonthsHuaweiSkus.add(threeMonthsHuawei)

      val sixMonthsHuaweiIds = Lists.newArrayList("h_c_c_p_s_six_month_1499", "h_cc_p_sub_6m_2249_3")
      val sixMonthsHuawei = Sku("h_cc_p_sub_6m_2249_3", huawei)
      val sixMonthsHuaweiSkus = sixMonthsHuaweiIds.mapTo(HashSet()) { Sku(it, huawei) }
      sixMonthsHuaweiSkus.add(sixMonthsHuawei)

      // The Huawei list keeps the same one, three and six month order as the Google list.
      huaweiSkuDurations = listOf(Pair(oneMonthHuawei, SubscDuration.ONE_MONTH),
                                  Pair(threeMonthsHuawei, SubscDuration.THREE_MONTHS),
                                  Pair(sixMonthsHuawei, SubscDuration.SIX_MONTHS))
   }
}
