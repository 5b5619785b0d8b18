/*
 * Runs the onboarding pager: a ViewPager2 fed by FirstLoadPagerAdapter, with a TabLayout mirroring
 * the pages and previous/next buttons. The buttons and system back act on currentPage. On the
 * first page, Next moves to page 1; on any other page, it stores areSettingsConfigured, logs
 * completion and restarts the app in ExitFragmentActivity as a new task. A FirstLoadPageListener
 * that receives this activity is registered on create and unregistered on destroy.
 */
package com.cyvavel.caloriecounter.ui.firstload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import app.firstload.FirstLoadPageListener
import app.firstload.FirstLoadPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.analytics.getAnalytics
import com.cyvavel.caloriecounter.core.analytics.logTimedEvent
import com.cyvavel.caloriecounter.ui.ExitFragmentActivity

class FirstLoadPagerActivity : LocalizedActivity(), OnClickListener {

    lateinit var viewPager: ViewPager2
    lateinit var previousButton: Button
    lateinit var nextButton: Button

    lateinit var pagerAdapter: FirstLoadPagerAdapter
    lateinit var onPageChangeCallback: FirstLoadPageListener
    /**
     * Read by onClick and onBackPressed to decide between moving within the pager and leaving it;
     * it starts at FIRST_PAGE.
     */
    var currentPage = FIRST_PAGE

    companion object {
        const val FIRST_PAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.first_load_pager_activity_layout)
        viewPager = findViewById(R.id.pager)

        // Instantiate a PagerAdapter.
        pagerAdapter = FirstLoadPagerAdapter(this)
        viewPager.adapter = pagerAdapter
        onPageChangeCallback = FirstLoadPageListener(this)
        viewPager.registerOnPageChangeCallback(onPageChangeCallback)

        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // The empty configure lambda gives the tabs no text, so the TabLayout only marks which
        // page is selected.
        TabLayoutMediator(tabLayout, viewPager) { _, _ -> }.attach()

        previousButton = findViewById(R.id.left_button)
        nextButton = findViewById(R.id.right_button)
        previousButton.setOnClickListener(this)
        nextButton.setOnClickListener(this)
        // Calls the listener directly so the first page's selection handling runs at creation.
        onPageChangeCallback.onPageSelected(FIRST_PAGE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering detaches the listener, which holds this activity, from the pager.
        viewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.left_button -> onBackPressed()
            R.id.right_button -> {
                if (currentPage == FIRST_PAGE) {
                    viewPager.setCurrentItem(1)
                } else {
                    val sharedPreferences =
                        getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE)

                    sharedPreferences.edit().putBoolean("areSettingsConfigured", true).apply()

                    getAnalytics(this).logTimedEvent("USER_PREFERENCES_COMPLETE")

                    val intent = Intent(this, ExitFragmentActivity::class.java)
                    // NEW_TASK combined with CLEAR_TASK discards the current task, so pressing
                    // back from ExitFragmentActivity cannot return to onboarding.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onBackPressed() {
        // On page 1, back steps to the first page instead of leaving. From any other page, the
        // activity closes with a slide-down exit animation.
        if (currentPage == 1) {
            viewPager.setCurrentItem(FIRST_PAGE)
        } else {
            super.onBackPressed()
            overridePendingTransition(
                R.anim.stay_still,
                R.anim.slide_down_out
            )
        }
    }
}
