/*
 * Base activity that hosts a navigation drawer beside a toolbar. It shows the account's name and
 * photo in the drawer header and a count badge on the shared-food menu item. A UserViewModel,
 * built through the private factory, feeds both views through LiveData. Opening the drawer reloads
 * the count, and each onStart reloads the account. As a FragmentNavigator, it lets the drawer
 * listener switch fragments, check menu items, close the drawer and start activities.
 */
package com.cyvavel.caloriecounter.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.navigation.NavigationView
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.LocalizedActivity
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.utils.FragmentUtils
import de.hdodenhof.circleimageview.CircleImageView
import app.billing.compat.ImageLoader

open class DrawerActivity : LocalizedActivity(), FragmentNavigator {

	/**
	 * Ignores modelClass and always builds a UserViewModel from the application's user preferences
	 * and reminder settings. The unchecked cast is valid only when UserViewModel is the class
	 * requested.
	 */
	private class ViewModelFactory(private val app: CalorieApplication) : ViewModelProvider.Factory {
		@Suppress("UNCHECKED_CAST")
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			return UserViewModel(
					app.getUserPreferences(),
					app.getReminderSettings()
			) as T
		}
	}

	lateinit var navigationView: NavigationView
	lateinit var drawerLayout: DrawerLayout
	private lateinit var toggle: ActionBarDrawerToggle
	private lateinit var viewModel: UserViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_drawer)

		val toolbar: Toolbar = findViewById(R.id.toolbar)
		setSupportActionBar(toolbar)

		navigationView = findViewById(R.id.nav_view)
		// The listener receives this activity, which implements FragmentNavigator.
		navigationView.setNavigationItemSelectedListener(DrawerNavigationListener(this))

		// Queries for any activity that matches the text/email type. If none is found, the
		// feedback item is hidden.
		val intent = Intent()
		intent.type = "text/email"
		if (packageManager.queryIntentActivities(intent, 0).isEmpty()) {
			navigationView.menu.findItem(R.id.nav_feedback).isVisible = false
		}


		drawerLayout = findViewById(R.id.drawer_layout)
		// viewModel is assigned only below. That is safe because this callback runs when the
		// drawer opens, after onCreate has finished.
		toggle = object : ActionBarDrawerToggle(
				this,
				drawerLayout,
				toolbar, R.string.drawer_open, R.string.drawer_close
		) {
			override fun onDrawerOpened(drawerView: View) {
				super.onDrawerOpened(drawerView)
				viewModel.loadSharedFoodNotificationCount()
			}
		}
		drawerLayout.addDrawerListener(toggle)

		// Scoped to this activity, so the same UserViewModel survives configuration changes.
		viewModel = ViewModelProvider(
				this,
				ViewModelFactory(CalorieApplication.getInstance(this))
		)[UserViewModel::class.java]

		viewModel.accountData.observe(this) {
			// Reads the first header view of the navigation view.
			val navHeaderView = navigationView.getHeaderView(0)
			(navHeaderView.findViewById(R.id.drawer_add_name) as TextView).text = it.name
			val imgView = navHeaderView.findViewById(R.id.drawer_add_image) as CircleImageView
			// With a photo, the default icon resource is passed to ImageLoader together with
			// photoUrl. Without one, only the icon is shown.
			if (it.hasPhoto()) {
				ImageLoader.load(R.drawable.ic_account_circle_black_24dp, imgView, it.photoUrl())
			} else {
				imgView.setImageResource(R.drawable.ic_account_circle_black_24dp)
			}
		}

		viewModel.notificationCount.observe(this) {
			val menu = navigationView.menu
			val sharedFoodButton = menu.findItem(R.id.nav_shared)
			val view = sharedFoodButton.actionView as TextView
			// A zero count hides the badge but keeps its space, because INVISIBLE is used rather
			// than GONE, and it clears the text.
			if (it == 0) {
				view.visibility = View.INVISIBLE
				view.text = null
			} else {
				// The action view may have no layout params yet. Both paths end with wrap_content
				// in each dimension, so a count of 12 shows a centered 10sp "12" on the badge
				// drawable.
				if (view.layoutParams != null) {
					view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
					view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
				} else {
					view.layoutParams = ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT
					)
				}
				view.gravity = Gravity.CENTER
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
				view.background = ContextCompat.getDrawable(this, R.drawable.badge)
				view.setTextColor(ContextCompat.getColor(this, R.color.badge_text_color))
				view.visibility = View.VISIBLE
				view.text = "$it"
			}
		}
	}

	override fun onStart() {
		super.onStart()
		// Runs on every start, so returning from AccountActivity refreshes the header through
		// loadAccount. The click listener is simply replaced each time.
		val navHeaderView = navigationView.getHeaderView(0)
		val avatarImageView = navHeaderView.findViewById<CircleImageView>(R.id.drawer_add_image)
		avatarImageView.setOnClickListener {
			startActivity(Intent(this, AccountActivity::class.java))
		}

		viewModel.loadAccount()
	}

	final override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// Syncing after state restore makes the toggle icon match whether the drawer came back
		// open or closed.
		toggle.syncState()
	}

	final override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		// Forwarded so the toggle can update its indicator for the new configuration.
		toggle.onConfigurationChanged(newConfig)
	}

	override fun onBackPressed() {
		// An open drawer is closed first. Default back handling runs only when it is closed.
		if (drawerLayout.isDrawerOpen(navigationView)) {
			closeDrawer()
		} else {
			super.onBackPressed()
		}
	}

	/**
	 * Looks for a back-stack entry whose name equals the fragment's class name. If one exists, it
	 * pops back to that entry, keeping the entry itself because flag 0 is not inclusive, and drops
	 * the passed instance. For example, with stack A,B,C, showFragment(B) leaves A,B. Otherwise it
	 * adds the new fragment, and the cast throws if the fragment is not an AnalyticsFragment.
	 */
	final override fun showFragment(fragment: Fragment) {
		val fragmentManager = supportFragmentManager

		var alreadyInBackStack = false
		val backStackCount = fragmentManager.backStackEntryCount
		for (i in 0 until backStackCount) {
			if (fragment::class.java.name == fragmentManager.getBackStackEntryAt(i).name) {
				fragmentManager.popBackStack(fragment::class.java.name, 0)
				alreadyInBackStack = true
				break
			}
		}
		if (!alreadyInBackStack) {
			FragmentUtils.showFragment(fragmentManager, fragment as AnalyticsFragment)
		}
	}

	final override fun closeDrawer() {
		drawerLayout.closeDrawers()
	}

	final override fun checkNavigationItem(itemId: Int) {
		navigationView.setCheckedItem(itemId)
	}

	final override fun startActivityClearTop(cls: Class<out Activity>) {
		// With CLEAR_TOP, if cls already runs in this task, the activities above it are finished
		// instead of a new copy being stacked.
		startActivity(Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
	}

	final override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		return if (toggle.onOptionsItemSelected(item)) {
			true
		} else {
			super.onOptionsItemSelected(item)
		}
	}

}
