/*
 * Supplies the first-load pager's two pages, settings at position 0 and tempo at position 1. It
 * keeps the tempo fragment it creates so the page listener can reach its presenter.
 */
package app.firstload

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cyvavel.caloriecounter.core.utils.ProgrammerMistakeException

class FirstLoadPagerAdapter(fa : FragmentActivity) :
        FragmentStateAdapter(fa) {

    /**
     * Stays null until the pager first asks for position 1, and each later creation replaces it.
     */
    var fragment: TempoFragment? = null

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> FirstLoadSettingsFragment()
            1 -> TempoFragment().also {
                fragment = it
            }
            else -> {
                throw ProgrammerMistakeException("There is a tab that is not implemented.", 0)
            }
        }
    }

    override fun getItemCount() : Int {
        return 2
    }
}
