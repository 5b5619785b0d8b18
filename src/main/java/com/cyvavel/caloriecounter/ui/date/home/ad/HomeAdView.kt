package com.cyvavel.caloriecounter.ui.date.home.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.promo.sql.PromoAdRepository
import app.util.AppUtils
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.core.persistance.sql.AppDatabaseHelper
import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The home card for a discount (or premium) ad. It stays empty until [loadAds] finds an ad to
 * show; then [onAdLoadedListener] is told. Ads come from the stored promo codes through
 * DiscountAdLoaderAdapter.
 */
class HomeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var adLoader: AdLoader? = null
    var onAdLoadedListener: (HomeAdView) -> Unit = {}
    private var fragmentManager: FragmentManager? = null

    /** Runs the ad loading; HomeFragment closes it together with the view. */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val scope = Closeable { coroutineScope.cancel() }

    init {
        if (!isInEditMode) {
            adLoader = DiscountAdLoaderAdapter(
                PromoAdRepository(AppDatabaseHelper.getInstance(context), AppUtils(5)),
                CalorieApplication.getInstance(context).getProfileStore(),
                context
            ).also { it.inflateDisplay(this) }
        }
    }

    fun setFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    /** Picks an ad off the main thread; the listener runs on the main thread once one is shown. */
    fun loadAds() {
        val loader = adLoader ?: return
        val manager = fragmentManager ?: return
        coroutineScope.launch {
            var loaded = false
            withContext(Dispatchers.IO) { loader.loadAd(manager) { loaded = true } }
            if (loaded) onAdLoadedListener(this@HomeAdView)
        }
    }
}
