package com.cyvavel.caloriecounter.ui.date.home.ad

import androidx.fragment.app.FragmentManager
import com.cyvavel.caloriecounter.ui.barcode.create.DispatchingClickListener

/** Fills a HomeAdView with an ad: its views first, then the ad itself. */
interface AdLoader {
    /** Taps on the premium part of the ad go to [clickListener]. */
    fun attachAdapter(clickListener: DispatchingClickListener)

    fun inflateDisplay(homeAdView: HomeAdView)

    /** Picks and binds an ad; [loadAdInternal] runs when there was one to show. */
    fun loadAd(fragmentManager: FragmentManager, loadAdInternal: () -> Unit)
}
