package com.cyvavel.caloriecounter.ui.date.home.ad

import android.view.View
import androidx.fragment.app.FragmentManager

/** Fills a HomeAdView with an ad: its views first, then the ad itself. */
interface AdLoader {
    /** Taps on the premium part of the ad go to [clickListener]. */
    fun attachAdapter(clickListener: View.OnClickListener)

    fun inflateDisplay(homeAdView: HomeAdView)

    /** Picks and binds an ad; [loadAdInternal] runs when there was one to show. */
    fun loadAd(fragmentManager: FragmentManager, loadAdInternal: () -> Unit)
}
