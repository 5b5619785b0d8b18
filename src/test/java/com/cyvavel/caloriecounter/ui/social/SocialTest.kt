/*
 * Exercises food sharing between two accounts, the shared-with-me screen, the shared-food push and
 * the feedback dialog under Robolectric, against a BackendStandIn that setUp starts before every
 * test and tearDown stops after it. Accounts are switched with BackendTestEnv.signIn, and backend
 * operations are wrapped in call. UI results are read only after awaitWithMainLooper or idle has
 * let queued main-looper work run. Several tests call publishJohnAsJane first, so that the search
 * for "roe" finds exactly one user and Jane is the signed-in sender.
 */
package com.cyvavel.caloriecounter.ui.social

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv
import com.cyvavel.caloriecounter.core.backend.BackendTestEnv.call
import com.cyvavel.caloriecounter.core.backend.social.BackendSocialUserSearchApi
import com.cyvavel.caloriecounter.core.backend.sync.properties.BackendPropertySyncClient
import com.cyvavel.caloriecounter.core.backend.sync.BackendSyncClient
import com.cyvavel.caloriecounter.core.backend.sync.properties.account.SocialAccountSyncPropertyResolver
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.FoodName
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.ui.account.AccountActivity
import com.cyvavel.caloriecounter.ui.billing.BillingActivity
import com.cyvavel.caloriecounter.ui.billing.MessageDialogFragment
import com.cyvavel.caloriecounter.ui.messaging.FirebaseCloudMessagingService
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodDisplayActivity
import com.cyvavel.caloriecounter.ui.nutrition.catalog.preview.share.ShareFoodActivity
import com.cyvavel.caloriecounter.ui.rate.SendFeedbackDialog
import com.google.firebase.messaging.RemoteMessage
import java.time.ZonedDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import sharing.FoodItem

/** Foods shared between users, the shared-with-me list and the feedback dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SocialTest {
    private val app = BackendTestEnv.app
    /**
     * A getter, so each use asks CalorieApplication.getInstance(app) again rather than keeping one
     * reference.
     */
    private val calorieApp get() = CalorieApplication.getInstance(app)
    /**
     * Assigned in setUp for every test and stopped in tearDown, so each test works against the
     * instance startBackend returned for it.
     */
    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendTestEnv.startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Runs the tasks queued on Robolectric's main looper, so posted UI work has happened before
     * the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A new view model per call, so each stage of a test reads its own results after calling
     * loadSharedFoods.
     */
    private fun sharedWithMe() =
        SharedWithMeViewModel(calorieApp.getUserPreferences(), calorieApp.getShareFoodServiceApi(), calorieApp.getReminderSettings())

    @Test
    fun aSharedFoodIsListedForItsRecipientWhoMustBeOnlineAndSignedIn() {
        // Giving the active network an empty set of capabilities makes the device look offline, so
        // the load reports getOffline as true.
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        val offline = sharedWithMe().apply { loadSharedFoods(app) }
        idle()
        assertEquals(true, offline.getOffline().value)

        // Back on Wi-Fi but with nobody signed in, the same load reports getNeedsLogin instead.
        BackendTestEnv.onWifi()
        val guest = sharedWithMe().apply { loadSharedFoods(app) }
        idle()
        assertEquals(true, guest.getNeedsLogin().value)

        // John publishes his account; Jane finds him and shares the shipped apple with him.
        publishJohnAsJane()
        // single() fails the test unless the search for "roe" returns exactly one user, the John
        // published just before.
        val john = call { BackendSocialUserSearchApi(calorieApp.getBackendClient(), null).searchForUsers("roe") }.single()
        call { calorieApp.getShareFoodServiceApi().shareFoodWithUser(calorieApp.getUserPreferences().getProfile(), john, listOf(apple)) }

        BackendTestEnv.signIn("John Roe")
        // Setting the shared-food notification counter to 2 first lets the last assertion show
        // that loading the list resets it to 0.
        calorieApp.getReminderSettings().preferences.edit().putInt("shrdFoodNtfCnt", 2).commit()
        val list = sharedWithMe().apply { loadSharedFoods(app) }
        // getSharedFoods stays null until the backend reply has been handled, so the test waits on
        // it rather than on one idle.
        BackendTestEnv.awaitWithMainLooper { list.getSharedFoods().value != null }
        val item = list.getSharedFoods().value!!.single()
        // Title and sender are checked as one pair: the only item must be the apple, and it must
        // name Jane as owner.
        assertEquals(apple.foodName.titleDisplay to "Jane Doe", item.food.foodName.titleDisplay to item.owner.name)
        assertEquals(0, calorieApp.getReminderSettings().preferences.getInt("shrdFoodNtfCnt", 0))
    }

    @Test
    fun aGuestOnTheSharedWithMeScreenIsSentToSignIn() {
        BackendTestEnv.onWifi()
        val shared = Robolectric.buildActivity(SharedWithMeActivity::class.java).setup().get()
        val action = shared.findViewById<TextView>(R.id.action_button)
        // Waits for the sign-in label, which shows the screen has settled on the guest state
        // before the click.
        BackendTestEnv.awaitWithMainLooper { action.text.toString() == app.getString(R.string.sf_action_login) }
        action.performClick()
        // nextStartedActivity is the Intent the click started, and its component must be
        // AccountActivity.
        assertEquals(AccountActivity::class.java.name, shadowOf(shared).nextStartedActivity.component!!.className)
    }

    /**
     * A food from the app's own database, loaded by a fixed id; the !! fails the test if it is
     * absent. As a getter, it is loaded again on each read.
     */
    private val apple get() = calorieApp.getDatabaseHelper().getFoodRepository().loadFood("53635d95-09b8-527e-b9d4-dbbc3594c9c4")!!

    /** John publishes his account so the user search finds him; then Jane signs in. */
    private fun publishJohnAsJane() {
        // signIn returns John's account id, which the property sync update needs to publish his
        // social account.
        val johnId = BackendTestEnv.signIn("John Roe")
        val resolver = SocialAccountSyncPropertyResolver(PersistentAccountStorage(app))
        // The DTO is built from the account storage while John is signed in, and update pushes it
        // so that the user search can list him.
        call { BackendPropertySyncClient(BackendSyncClient(calorieApp.getBackendClient())).update(johnId, resolver.createDto(ZonedDateTime.now()), ZonedDateTime.now(), resolver) }
        // Switching to Jane last leaves her signed in for the share that follows.
        BackendTestEnv.signIn("Jane Doe")
    }

    @Test
    fun aSharedFoodOpenedFromTheListIsAcceptedIntoOwnFoodsOrDeletedFromTheBackend() {
        BackendTestEnv.onWifi()
        publishJohnAsJane()
        val john = call { BackendSocialUserSearchApi(calorieApp.getBackendClient(), null).searchForUsers("roe") }.single()
        // Made with random ids, so it is not in John's database until he accepts it; it borrows
        // the apple's language, count and facts.
        val crumble = Food(java.util.UUID.randomUUID().toString(), java.util.UUID.randomUUID().toString(), apple.language, null,
            apple.count, FoodName("Jane's crumble", null), false, false, false, apple.facts)
        // Two foods, so the list shows two rows; the assertions below expect the crumble in row 0
        // and the apple in row 1.
        call { calorieApp.getShareFoodServiceApi().shareFoodWithUser(calorieApp.getUserPreferences().getProfile(), john, listOf(crumble, apple)) }
        BackendTestEnv.signIn("John Roe")
        // foods!! holds only if the success callback has run by the time call returns; the error
        // callback does nothing, so a failure shows up as that null.
        fun stillShared() = call {
            var foods: List<FoodItem>? = null
            calorieApp.getShareFoodServiceApi().retrieveFoodsSharedWith(john.id, { foods = it }, {})
            foods!!.map { it.food.foodName.titleDisplay }
        }

        val shared = Robolectric.buildActivity(SharedWithMeActivity::class.java).setup().get()
        val list = shared.findViewById<RecyclerView>(R.id.shared_food_list)
        BackendTestEnv.awaitWithMainLooper { list.adapter!!.itemCount == 2 }
        // The RecyclerView is measured and laid out by hand in a 1080x1920 frame so that child
        // views exist for getChildAt(0) and getChildAt(1).
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Each row names its sender and the food, as the catalog rows name it.
        assertEquals(listOf("Jane's crumble", apple.foodName.fullName),
            (0..1).map { (list.getChildViewHolder(list.getChildAt(it)) as SharedFoodViewHolder).infoView.text.toString() })
        // Clicks a row, then builds FoodDisplayActivity from the Intent the shared-with-me
        // activity started, because Robolectric only records that Intent.
        fun open(row: Int): FoodDisplayActivity {
            list.getChildAt(row).performClick()
            return Robolectric.buildActivity(FoodDisplayActivity::class.java, shadowOf(shared).nextStartedActivity).setup().get()
        }

        // Accept: the food is saved as John's own and its share leaves the backend.
        assertNull(calorieApp.getDatabaseHelper().getFoodRepository().loadFood(crumble.id))
        val accepting = open(0)
        accepting.findViewById<View>(R.id.input_view_date_confirm_button).performClick()
        // Waiting for the activity to finish keeps the two checks below from running before the
        // accept has completed.
        BackendTestEnv.awaitWithMainLooper { accepting.isFinishing }
        assertEquals("Jane's crumble", calorieApp.getDatabaseHelper().getFoodRepository().loadFood(crumble.id)!!.foodName.titleDisplay)
        // Only the apple is still shared, so accepting removed the crumble's share from the
        // backend.
        assertEquals(listOf(apple.foodName.titleDisplay), stillShared())

        // Delete from the menu, confirmed: the share is gone from the backend.
        val deleting = open(1)
        // Drains queued main-looper work before the toolbar's delete action is invoked.
        idle()
        // The delete action opens a confirmation AlertDialog, whose positive button the next line
        // presses.
        deleting.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_food_delete, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        BackendTestEnv.awaitWithMainLooper { deleting.isFinishing }
        // With both shares handled, nothing is shared with John any more.
        assertEquals(emptyList<String>(), stillShared())
    }

    @Test
    fun aFoodIsSharedWithAUserFoundBySearchWhoIsThenOfferedAsRecent() {
        BackendTestEnv.onWifi()
        publishJohnAsJane()
        val activity = Robolectric.buildActivity(ShareFoodActivity::class.java,
            Intent(app, ShareFoodActivity::class.java).putExtra("nutrition", apple)).setup().get()
        // Two characters don't start a search; three do.
        activity.searchView.editText.setText("ro")
        assertEquals(false, activity.searchView.searchInProgress.get())
        activity.searchView.editText.setText("roe")
        // Only John, published by publishJohnAsJane, matches "roe", so the adapter settles at one
        // user.
        BackendTestEnv.awaitWithMainLooper { activity.adapter.itemCount == 1 }
        // Laid out by hand so that the first row's view exists for the click.
        val list = activity.findViewById<RecyclerView>(R.id.users_list).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        list.getChildAt(0).findViewById<View>(R.id.user_item_view).performClick()
        // shareResult stays null until the share completes; true means it succeeded.
        BackendTestEnv.awaitWithMainLooper { activity.userViewModel.shareResult.value != null }
        assertEquals(true, activity.userViewModel.shareResult.value)
        // The empty search offers the recipient from the recent users.
        activity.searchView.editText.setText("")
        assertEquals(listOf("John Roe"), activity.adapter.users.map { it.name })
    }

    @Test
    fun aSharedFoodPushForASignedInUserRaisesTheCounterAndNotifies() {
        // create() runs the service's onCreate, so onMessageReceived can then be called directly
        // with built messages.
        val service = Robolectric.buildService(FirebaseCloudMessagingService::class.java).create().get()
        // With code "1" this payload is notified once a user is signed in; the same payload with
        // code "2" is not.
        val data = mapOf("code" to "1", "recipeId" to "r1", "recipeName" to "Apple pie", "senderId" to "u1", "senderName" to "Jane Doe")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Signed out, or another code: nothing is shown.
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())
        BackendTestEnv.signIn("John Roe")
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data + ("code" to "2")).build())
        // Neither the signed-out message nor the code "2" message posted a notification.
        assertEquals(0, notifications.size())
        // The counter is set to 2 so the push can be seen to add one.
        calorieApp.getReminderSettings().preferences.edit().putInt("shrdFoodNtfCnt", 2).commit()
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())
        val shown = notifications.allNotifications.single()
        // The notification uses the sharedRecipes channel, and its text is the recipeName from the
        // payload.
        assertEquals("sharedRecipes" to "Apple pie", shown.channelId to shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The notification's content PendingIntent opens SharedWithMeActivity.
        assertEquals(SharedWithMeActivity::class.java.name, shadowOf(shown.contentIntent).savedIntents.last().component!!.className)
        // The notified push raised the counter from 2 to 3.
        assertEquals(3, calorieApp.getReminderSettings().preferences.getInt("shrdFoodNtfCnt", 0))
    }

    @Test
    fun feedbackFromTheRateUsCardReachesTheBackendAndIsThanked() {
        BackendTestEnv.signIn("Jane Doe")
        val activity = Robolectric.buildActivity(BillingActivity::class.java).setup().get()
        // Looks the dialog up by its class's simple name on each use, so every step reads the
        // fragment as it is at that moment.
        fun dialog() = activity.supportFragmentManager.findFragmentByTag(SendFeedbackDialog::class.java.simpleName) as DialogFragment
        activity.findViewById<View>(R.id.rate_button).performClick()
        // Lets the fragment transaction that shows SendFeedbackDialog run, so dialog() can find
        // it.
        idle()
        // "Not really" turns the question into the feedback form.
        dialog().requireView().findViewById<View>(R.id.no).performClick()
        idle()
        val form = dialog().requireView()
        form.findViewById<EditText>(R.id.comments).setText("More recipes please")
        form.findViewById<View>(R.id.send_button).performClick()
        idle()

        // Sending does not finish at once, so the test waits until the backend's state records a
        // feedback message.
        BackendTestEnv.awaitWithMainLooper { backend.state.feedbackMessages().isNotEmpty() }
        assertEquals(listOf("More recipes please"), backend.state.feedbackMessages())
        // The thank-you is a MessageDialogFragment, and the feedback dialog must have left the
        // fragment manager.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(MessageDialogFragment::class.java.simpleName))
        assertNull(activity.supportFragmentManager.findFragmentByTag(SendFeedbackDialog::class.java.simpleName))
    }
}
