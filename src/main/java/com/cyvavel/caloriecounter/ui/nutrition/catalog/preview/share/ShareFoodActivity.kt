/*
 * Screen for sharing a Food with another user: it takes the food from the launch intent or saved
 * state, gets a UserViewModel from PreviewViewModelFactory and wires an InteractiveSearchView to
 * searchForUser. Emissions of userViewModel.users refill ShareUserAdapter wholesale, and
 * shareResult drives the bottom bar's button. onStart reruns the search with the current text, so
 * the list is filled again each time the screen starts.
 */
package com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.ui.common.showKeyboard
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.PreviewViewModelFactory
import com.cyvavel.caloriecounter.ui.utils.ViewAnimationStarter
import app.util.AppUtils
import app.callbacks3.CallbackAdapter

class ShareFoodActivity : LocalizedActivity() {
    var food: Food? = null

    lateinit var userViewModel: UserViewModel
    lateinit var searchView: InteractiveSearchView
    lateinit var adapter: ShareUserAdapter
    var bottomBar: UserViewHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share)
        AppUtils.initToolbar(this)
        // On first creation the launch intent must carry extras (the !! throws otherwise); on
        // recreation the copy saved under the same "nutrition" key in onSaveInstanceState is used.
        food = if (savedInstanceState == null) {
            intent.extras!!.getParcelable("nutrition")
        } else {
            savedInstanceState.getParcelable("nutrition")
        }

        val viewModelFactory = PreviewViewModelFactory(this, 1)
        val provider = ViewModelProvider(this, viewModelFactory)
        userViewModel = provider[UserViewModel::class.java]

        searchView = findViewById(R.id.search_view)
        searchView.queryListener = object : InteractiveSearchView.OnQueryChangedListener {
            override fun onQueryChanged(query: String) {
                searchForUser(query)
            }
        }

        // Both branches fade the progress bar out and the button in; only the enabled state and
        // the background differ, with bg_share_button while inProgress is true. With bottomBar
        // null nothing happens.
        userViewModel.shareResult.observe(this, Observer { inProgress ->
            bottomBar?.run {
                if (inProgress) {
                    button.isEnabled = false
                    resultEvent.onResultSync(
                        ViewAnimationStarter(progressBar, android.R.anim.fade_out, View.INVISIBLE),
                        ButtonBackgroundAction(this, R.drawable.bg_share_button)
                    )
                    resultEvent.onResultAsync(ViewAnimationStarter(button, android.R.anim.fade_in, View.VISIBLE))
                } else {
                    button.isEnabled = true
                    resultEvent.onResultSync(
                        ViewAnimationStarter(progressBar, android.R.anim.fade_out, View.INVISIBLE),
                        ButtonBackgroundAction(this, R.drawable.bg_share_button_inactive)
                    )
                    resultEvent.onResultAsync(ViewAnimationStarter(button, android.R.anim.fade_in, View.VISIBLE))
                }
            }
        })

        findViewById<RecyclerView>(R.id.users_list).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@ShareFoodActivity)
            scrollToPosition(0)
            // The RecyclerView and the lateinit adapter field share this instance, and it must be
            // set before the users observer below can fire.
            adapter = ShareUserAdapter().also {
                it.clickListener = CallbackAdapter(this@ShareFoodActivity, 0)
                this@ShareFoodActivity.adapter = it
            }
        }

        // Each emission replaces the whole list and redraws every row.
        userViewModel.users.observe(this, Observer { socialFriends ->
            adapter.users.clear()
            adapter.users.addAll(socialFriends)
            adapter.notifyDataSetChanged()
        })
    }

    /**
     * Queries come trimmed. An empty one shows cached users, one or two characters do nothing and
     * leave the old results, and three or more, such as "abc", start a backend search.
     */
    fun searchForUser(query: String) {
        if (query.isEmpty()) {
            // userSearch must be a BackendSocialUserSearchApi with a cache, or this throws.
            userViewModel.users.value = (userViewModel.userSearch as BackendSocialUserSearchApi).cache!!.getCachedUsers()
        } else if (query.length > 2) {
            // The flag lets only the first of overlapping searches swap leftIcon for the progress
            // bar. The first callback to finish clears it and swaps back, even while later
            // searches are still pending.
            if (!searchView.searchInProgress.get()) {
                searchView.searchInProgress.set(true)
                searchView.progressAnimationQueue.onResultSync(ViewVisibilityAction(searchView.leftIcon), null)
                searchView.progressAnimationQueue.onResultAsync(
                    ViewAnimationStarter(
                        searchView.progressBar,
                        android.R.anim.fade_in,
                        View.VISIBLE
                    )
                )
            }
            userViewModel.searchForUsers(query) {
                if (searchView.searchInProgress.get()) {
                    searchView.searchInProgress.set(false)
                    searchView.progressAnimationQueue.onResultSync(
                        ViewVisibilityAction(
                            searchView.progressBar
                        ),
                        null
                    )
                    searchView.progressAnimationQueue.onResultAsync(
                        ViewAnimationStarter(searchView.leftIcon,
                            android.R.anim.fade_in,
                            View.VISIBLE
                        )
                    )
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("nutrition", food)
    }

    override fun onStart() {
        super.onStart()
        // Runs after onCreate has set searchView. The keyboard opens only for an empty query, and
        // the search always reruns, so an empty box loads the cached users.
        val query = searchView.textAsString
        if (query.isEmpty()) {
            searchView.editText.showKeyboard()
        }
        searchForUser(query)
    }
}
