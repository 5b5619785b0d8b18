/*
 * Shows the foods shared with the user as a list, or one prompt view switched between loading,
 * login, empty, offline and error states. Every onResume asks SharedWithMeViewModel to reload, and
 * the observers registered in onCreate react to whichever LiveData that load posts. Each state
 * handler hides the list and reconfigures the prompt, while a delivered list hides the prompt
 * instead. The loading state also requests the notification permission on Android 13 and later, at
 * most once per fragment instance.
 */
package com.cyvavel.caloriecounter.ui.social

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.signin.CallbackHandler
import androidx.core.app.NotificationManagerCompat
import sharing.FoodItem
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.billing.google.HelperUtils
import com.cyvavel.caloriecounter.ui.AnalyticsFragment
import com.cyvavel.caloriecounter.ui.barcode.create.DispatchingClickListener
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodCatalogActivity
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog
import util.either.ErrorMessage

class SharedWithMeFoodFragment : AnalyticsFragment() {

    private lateinit var viewModel: SharedWithMeViewModel
    private lateinit var adapter: SharedFoodsAdapter
    private lateinit var sharedFoodScrollView: ScrollView
    private lateinit var sharedWithMeActionPromptView : SharedWithMeActionPromptView
    /**
     * A plain field, not saved in the bundle, so a new fragment instance starts at false again. It
     * becomes true only when a request is actually sent.
     */
    private var notificationPermissionRequested = false

    override fun getAnalyticsScreenName(): String = "SCREEN_SHARED_RECIPES"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Builds the ViewModel only when this instance has none yet, and cancels the notification
        // posted with id 0 at the same point.
        if (!this::viewModel.isInitialized) {
            NotificationManagerCompat.from(requireContext()).cancel(0)

            val viewModelProvider = ViewModelProvider(this, object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    val app = CalorieApplication.getInstance(requireActivity())
                    val foodsStore = app.getShareFoodServiceApi()
                    val sharesStore = app.getUserPreferences()
                    val birthdaysStore = app.getReminderSettings()

                    // The factory builds nothing but SharedWithMeViewModel, so this unchecked cast
                    // holds for the single class requested below.
                    return SharedWithMeViewModel(sharesStore, foodsStore, birthdaysStore) as T
                }
            })
            viewModel = viewModelProvider[SharedWithMeViewModel::class.java]
        }

        // These observers use the fragment as lifecycle owner, so LiveData calls them only once
        // the fragment is started, after onCreateView has set the adapter and views they touch.
        // They ignore the posted value, so any post, even false, runs the handler.
        viewModel.getSharedFoods().observe(this) { list: List<FoodItem> ->
            adapter.items.clear()
            adapter.items.addAll(list)
            adapter.notifyDataSetChanged()
            sharedWithMeActionPromptView.visibility = View.GONE
            sharedFoodScrollView.visibility = View.VISIBLE
        }

        // Posted when the account exists but is not logged in; the button is handed to
        // DispatchingClickListener instead of the share callback.
        viewModel.getNeedsLogin().observe(this) {
            sharedWithMeActionPromptView.apply {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(context, R.drawable.bg_shared_with_me_prompt)

                iconView.visibility = View.INVISIBLE
                progressBar.visibility = View.INVISIBLE
                messageView.visibility = View.INVISIBLE
                titleView.visibility = View.VISIBLE
                titleView.setText(R.string.sf_login_title)

                actionButton.setText(R.string.sf_action_login)
                actionButton.setOnClickListener(DispatchingClickListener(this, 4))
                HelperUtils.showButtonAnimated(actionButton)
            }
            sharedFoodScrollView.visibility = View.GONE
        }

        // The ViewModel posts this when the fetch succeeds with an empty list, so the user sees
        // the share invitation rather than an error.
        viewModel.getFetchFailed().observe(this) {
            showSharePrompt()
        }

        // Shown while a fetch runs: every prompt child except the spinner is hidden.
        viewModel.getLoading().observe(this) {
            sharedFoodScrollView.visibility = View.GONE

            sharedWithMeActionPromptView.apply {
                visibility = View.VISIBLE
                background = ContextCompat.getDrawable(context, R.drawable.bg_shared_with_me_prompt)

                iconView.visibility = View.INVISIBLE
                messageView.visibility = View.INVISIBLE
                titleView.visibility = View.INVISIBLE
                actionButton.visibility = View.INVISIBLE
                progressBar.visibility = View.VISIBLE
            }

            // Request permission
            if (!notificationPermissionRequested) {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
                // versions skip the request. The flag is set only after a request is made, which
                // keeps later loads from asking again.
                requireActivity().let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (ContextCompat.checkSelfPermission(it, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 194839)
                            notificationPermissionRequested = true
                        }
                    }
                }
            }
        }

        // Receives the ErrorMessage from account lookup or fetch failures. It falls back to the
        // share prompt, shows a service-unavailable toast and opens the feedback dialog.
        viewModel.getProfile().observe(this) { error: ErrorMessage? ->
            showSharePrompt()
            HelperUtils.showToast(requireContext(), R.string.error_service_unavailable)

            val dialog = SendFeedbackDialog()
            // The dialog reads its mode from these arguments, with "target" set to
            // "not-applicable" and "view_type" set to 3.
            dialog.arguments = Bundle().also {
                it.putString("target", "not-applicable")
                it.putInt("view_type", 3)
            }
            dialog.showDialog(childFragmentManager)
        }

        viewModel.getOffline().observe(this) {
            sharedWithMeActionPromptView.let {
                sharedFoodScrollView.visibility = View.GONE
                it.visibility = View.VISIBLE
                it.iconView.visibility = View.VISIBLE
                it.progressBar.visibility = View.INVISIBLE
                it.titleView.visibility = View.INVISIBLE

                // A solid colour replaces the prompt drawable used by the other states.
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.mtv_bg_dark))

                it.messageView.let {
                    it.visibility = View.VISIBLE
                    it.setText(R.string.error_common_offline)
                    // Clears the bottom drawable that showSharePrompt may have attached to the
                    // message.
                    it.setCompoundDrawables(null, null, null, null)
                }

                it.actionButton.let { button ->
                    button.setOnClickListener {
                        // Retry runs the same load as onResume, so it passes the network check
                        // again and posts the matching state.
                        viewModel.loadSharedFoods(requireContext())
                    }
                    button.setText(R.string.error_common_try_again)

                    HelperUtils.showButtonAnimated(button)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_shared_food, parent, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.shared_food_list)
        // The fixed-size hint tells RecyclerView that item changes do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = SharedFoodsAdapter(CallbackHandler(this))
        recyclerView.adapter = adapter

        sharedFoodScrollView = view.findViewById(R.id.sharedFoodScrollView)
        sharedWithMeActionPromptView = view.findViewById(R.id.sharedWithMeActionPromptView)

        // Launches the food catalog with "for_recipe" set to true; the share prompt's button
        // reaches this through onShareFoodClick.
        sharedWithMeActionPromptView.setOnShareFoodClickListener {
            val searchIntent = Intent(requireContext(), FoodCatalogActivity::class.java).apply {
                putExtra("for_recipe", true)
            }

            requireContext().startActivity(searchIntent)
        }

        return view
    }

    /**
     * Used for both the empty-result and error paths: it shows the title, message and share button
     * and hides the list.
     */
    private fun showSharePrompt() {
        sharedWithMeActionPromptView.let {
            it.visibility = View.VISIBLE
            it.background = ContextCompat.getDrawable(it.context, R.drawable.bg_shared_with_me_prompt)

            it.progressBar.visibility = View.INVISIBLE
            it.titleView.let { titleView ->
                titleView.visibility = View.VISIBLE
                titleView.setText(R.string.sf_title)
            }
            it.messageView.let { messageView ->
                messageView.visibility = View.VISIBLE
                messageView.setText(R.string.sf_message2)

                // setCompoundDrawables draws nothing unless bounds are set, so the icon gets 60 by
                // 60 pixel bounds first. If the drawable is missing, null is passed and no bottom
                // icon appears.
                ContextCompat.getDrawable(messageView.context, R.drawable.ic_redo_black_24dp)?.apply {
                    setBounds(0, 0, 60, 60)
                }.let { imgDrawable ->
                    messageView.setCompoundDrawables(null, null, null, imgDrawable)
                }
            }

            it.actionButton.let { button ->
                button.setText(R.string.sf_action_share)
                // The callback is read when the click happens, so a listener set after this prompt
                // is built still runs.
                button.setOnClickListener { _: View? -> it.onShareFoodClick?.invoke() }
                HelperUtils.showButtonAnimated(button)
            }
        }
        sharedFoodScrollView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from the catalog or a login refreshes the list.
        viewModel.loadSharedFoods(requireContext())
    }

}
