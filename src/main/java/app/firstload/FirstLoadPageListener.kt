/*
 * Records which page the first-load pager shows on the activity, and refreshes the tempo
 * fragment's presenter when page 1 is selected. Page 0 needs no action, and any other index
 * throws.
 */
package app.firstload

import androidx.viewpager2.widget.ViewPager2
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException
import com.cyvavel.caloriecounter.ui.firstload.FirstLoadPagerActivity

class FirstLoadPageListener(val activity : FirstLoadPagerActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        activity.currentPage = position
        when (position) {
            0 -> {
            }
            1 -> {
                val fragment = activity.pagerAdapter.fragment
                // The adapter sets this fragment only when it creates page 1, so both safe calls
                // skip the refresh until then.
                fragment?.presenter?.refresh()
            }
            else -> {
                throw ProgrammerMistakeException("There is a tab that is not implemented", 0)
            }
        }
    }
}
