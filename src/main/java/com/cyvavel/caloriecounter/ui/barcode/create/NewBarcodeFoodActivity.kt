/*
 * Hosts a paged wizard for adding a food to the barcode catalog, reading the barcode from the
 * launching intent. It builds a saved-state BarcodeFoodCategoryViewModel that the page fragments
 * reach through this activity. It then wires a ViewPager2 to a shared next button and a shared
 * previous button. Pages may change the next button's text and visibility only while they are the
 * visible page. The back key steps back one page, and on the first page it asks before discarding
 * changes.
 */
package com.cyvavel.caloriecounter.ui.barcode.create

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.barcode.Barcode
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R

class NewBarcodeFoodActivity : LocalizedActivity() {

    /**
     * Shared with the page fragments, which read and write the category model through it; it is
     * assigned in onCreate before the layout and pager adapter are set up.
     */
    internal lateinit var viewModel: BarcodeFoodCategoryViewModel

    private lateinit var nextPageButton: Button
    private lateinit var previousPageButton: Button
    private lateinit var pager: ViewPager2

    /**
     * Optional hook run on each next click, after the pager has already been asked to move
     * forward, with the button itself as argument.
     */
    internal var onNextClickCallback: ((Button) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory runs only when the provider holds no instance for this activity, so after a
        // configuration change the existing view model and its SavedStateHandle are reused; null
        // default args mean the handle starts without defaults.
        val factory = object : AbstractSavedStateViewModelFactory(this@NewBarcodeFoodActivity, null) {

            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                // The double-bang on api throws if the application returns no storage API.
                val api = CalorieApplication.getInstance(this@NewBarcodeFoodActivity)
                    .getBarcodeFoodStorageApi()
                return BarcodeFoodCategoryViewModel(
                    getBarcode(),
                    api!!,
                    handle
                ) as T
            }
        }
        viewModel = ViewModelProvider(this, factory).get(BarcodeFoodCategoryViewModel::class.java)

        setContentView(R.layout.activity_barcode_food_new_category)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setTitle(R.string.add_catalog_food)

        pager = findViewById(R.id.pager)
        pager.adapter = NewBarcodeFoodPagerAdapter(this, getBarcode())

        // The configure lambda is empty, so one tab is created per page but given no text or icon.
        TabLayoutMediator(
            findViewById(R.id.tab_layout),
            pager
        ) { _: TabLayout.Tab, _: Int -> }.attach()

        nextPageButton = findViewById(R.id.next_button)
        nextPageButton.setOnClickListener {
            nextPage()
            onNextClickCallback?.invoke(nextPageButton)
        }
        previousPageButton = findViewById(R.id.previous_button)
        previousPageButton.setOnClickListener { previousPage() }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Back never leaves directly: it steps to the previous page, and on the first page it shows
     * the discard dialog instead.
     */
    override fun onBackPressed() {
        previousPage()
    }

    /**
     * Throws when started without extras or without the BARCODE string; start() and
     * NewBarcodeFoodGetContract both supply it as the trimmed barcode value.
     */
    private fun getBarcode(): String {
        return intent.extras!!.getString(NewBarcodeFoodCategoryFragment.BARCODE)!!
    }

    /**
     * ViewPager2 clamps the target index, so on the last page the pager stays where it is.
     */
    fun nextPage() {
        val curr = pager.currentItem
        pager.setCurrentItem(curr + 1, true)
    }

    /**
     * Calls from fragments other than the visible page are ignored, since neighbouring pages stay
     * attached and their observers would otherwise fight over the single shared button; INVISIBLE
     * keeps the button's layout space.
     */
    fun enableNextPage(caller: Fragment, enabled: Boolean) {
        if (caller != currentPageFragment()) {
            return
        }
        if (enabled) {
            nextPageButton.visibility = View.VISIBLE
        } else {
            nextPageButton.visibility = View.INVISIBLE
        }
    }

    fun setNextPageText(caller: Fragment, @StringRes text: Int) {
        if (caller != currentPageFragment()) {
            return
        }
        nextPageButton.setText(text)
    }

    private fun confirmExit() {
        AlertDialog.Builder(this)
            .setTitle(R.string.discard_changes_title)
            .setMessage(R.string.discard_changes)
            .setNegativeButton(R.string.no, null)
            .setPositiveButton(R.string.yes) { _, _ ->
                finish()
                overridePendingTransition(
                    R.anim.slide_in_left, R.anim.slide_out_right
                )
            }
            .create()
            .show()
    }

    /**
     * Relies on FragmentStateAdapter tagging fragments "f" plus the item id, which matches the
     * position when ids equal positions; throws if no fragment carries that tag yet.
     */
    private fun currentPageFragment(): Fragment {
        return supportFragmentManager
            .findFragmentByTag("f" + pager.currentItem)!!
    }

    /**
     * Example: on page 2 this moves to page 1; on page 0 nothing moves and the user must confirm
     * discarding.
     */
    private fun previousPage() {
        val current = pager.currentItem
        if (current == 0) {
            confirmExit()
            return
        }
        pager.setCurrentItem(current - 1, true)
    }

    companion object {

        /**
         * Launches without expecting a result; unlike NewBarcodeFoodGetContract, it adds no s_f_r
         * flag.
         */
        @JvmStatic
        fun start(context: Context, barcode: Barcode) {
            val intent = Intent(context, NewBarcodeFoodActivity::class.java)
                .putExtra(NewBarcodeFoodCategoryFragment.BARCODE, barcode.trimmedValue)
            context.startActivity(intent)
        }
    }
}
