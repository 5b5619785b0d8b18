package app.callbacks

import android.os.IInterface
import android.os.RemoteException
import android.widget.Toast
import androidx.credentials.playservices.HiddenActivity
import androidx.fragment.app.Fragment
import app.callbacks3.ServiceCallback
import app.credentials.CredentialErrorCodes
import app.health.callbacks.RemoteService
import app.recipes.RecipeUtils
import app.tutorial.TutorialPrompt
import app.util.Consumer
import com.facebook.FacebookException
import com.facebook.GraphResponse
import com.facebook.gamingservices.ContextChooseDialog
import com.facebook.gamingservices.ContextSwitchDialog
import com.facebook.gamingservices.cloudgaming.DaemonRequest
import com.facebook.internal.FeatureManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.common.util.concurrent.e_2
import com.google.firebase.appcheck.AppCheckTokenResult
import com.google.firebase.auth.internal.InternalAuthProvider
import com.google.firebase.database.android.AndroidAuthTokenProvider
import com.google.firebase.database.core.TokenProvider
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.cyvavel.caloriecounter.core.analytics.analytics
import com.cyvavel.caloriecounter.core.analytics.logEvent
import com.cyvavel.caloriecounter.core.macronutrition.Consumable
import com.cyvavel.caloriecounter.core.macronutrition.Food
import com.cyvavel.caloriecounter.core.macronutrition.facts.CompositeFoodFacts
import com.cyvavel.caloriecounter.core.macronutrition.facts.WeightType
import com.cyvavel.caloriecounter.core.utils.TutorialPrefs
import com.cyvavel.caloriecounter.ui.account.AccountLogoutButton
import com.cyvavel.caloriecounter.ui.barcode.create.NewBarcodeFoodNutritionFragment
import com.cyvavel.caloriecounter.ui.common.MaterialTextInputView
import com.cyvavel.caloriecounter.ui.date.DateHeaderView
import com.cyvavel.caloriecounter.ui.date.chart.AddWeightFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.FoodTypeFragment
import com.cyvavel.caloriecounter.ui.nutrition.catalog.custom.CompositeRecipeFragment
import org.joda.time.DateTime
import java.util.Collections
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import app.Unit as UnitAlias

// kind selects the behaviour of the callbacks that serve more than one caller
class ListenerAdapter(
    @JvmField val owner: Any?,
    @JvmField val kind: Int
) : ServiceCallback, OnFailureListener, FeatureManager.Callback, DaemonRequest.Callback,
    Continuation<Any?, Any?>, OnSuccessListener<Any?>, Deferred.DeferredHandler<Any?>,
    AccountLogoutButton.LogoutListener, OnCompleteListener<Any?>, MaterialTextInputView.TextChangedListener,
    TutorialPrompt.StateListener, Consumer, DateHeaderView.DateSelectedListener {

    override fun onDateSelected(time: DateTime) {
        (owner as AddWeightFragment).dateChangeHandler.onDateChanged(time)
    }

    /**
     * Adds the chosen food to the recipe's ingredients, merging it with an existing entry of the
     * same id. A null food does nothing, not even a nutrition refresh.
     */
    override fun accept(value: Any?) {
        val food = value as Food?
        val fragment = owner as CompositeRecipeFragment
        if (food != null) {
            val foodId = food.id
            run addIngredient@{
                // Without a recipe there is no cycle check, so the food is always added.
                if (fragment.optionalRecipe.isPresent) {
                    val recipe = fragment.optionalRecipe.c()!!
                    val canAdd: Boolean
                    val recipeId = recipe.id
                    // The food is refused when the recipe is not composite, or when the food is
                    // the recipe itself.
                    if (recipe.facts.isComposite() && recipeId != foodId) {
                        val facts = food.facts
                        val ids: Set<*>
                        if (!facts.isComposite()) {
                            ids = Collections.emptySet<Any>()
                        } else {
                            val collected = HashSet<Any?>()
                            // gathers the ids of every food nested in the composite food
                            RecipeUtils.collectIds(0, facts as CompositeFoodFacts, collected)
                            ids = collected
                        }
                        // The food is also refused when the recipe already appears somewhere
                        // inside it, because adding it would make the recipe contain itself.
                        canAdd = !ids.contains(recipeId)
                    } else {
                        canAdd = false
                    }
                    if (!canAdd) {
                        val template = fragment.requireContext().getString(2131886588)
                        val message = String.format(
                            Locale.getDefault(), template,
                            recipe.details.name(), food.details.name()
                        )
                        val context = fragment.requireContext()
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        // A refused food skips the list update, but nutrition is still
                        // recalculated below.
                        return@addIngredient
                    }
                }
                val adapter = fragment.adapter
                val items = adapter.items
                val index = items.indexOfFirst { it.id == foodId }
                if (index != -1) {
                    val existing: Consumable = items[index]
                    val amount = existing.amount()
                    // Amounts are summed and capped at 1000, so 700 plus 500 gives 1000.
                    val newAmount = Math.min(food.amount() + amount, 1000.0)
                    // The result goes back at the same index so that notifyItemChanged targets the
                    // matching row.
                    items[index] = (existing.duplicate() as Food).withAmount(newAmount) as Food
                    adapter.notifyItemChanged(index)
                } else {
                    items.add(food)
                    // New foods are appended, so their position is the last index.
                    adapter.notifyItemInserted(items.size - 1)
                }
                adapter.onItemsChanged()
                // Any earlier ingredients error is cleared once the list has changed.
                fragment.ingredientsErrorDisplay.error = null
            }
            // Falls back to raw weight when no weight type has been chosen yet.
            val type = fragment.compositeRecipeViewModel.weightType.currentValue() ?: WeightType.RAW_WEIGHT
            fragment.updateNutrition(type, fragment.adapter.ingredientsSnapshot())
        }
    }

    /**
     * Always revokes every permission, whatever the kind.
     */
    @Suppress("UNCHECKED_CAST")
    @Throws(RemoteException::class)
    override fun execute(service: IInterface, resultFuture: e_2<*>) {
        val remote = service as RemoteService
        val client = owner as CalorieService
        val context = client.requestContext()
        remote.revokeAllPermissions(context, RevokeAllPermissionsCallback(resultFuture as e_2<UnitAlias>))
    }

    override fun onStateChanged(state: Int) {
        // The finish events are logged only when h.u accepts the new state.
        if (app.internal.h.u(state)) {
            val fragment: Fragment = owner as FoodTypeFragment
            TutorialPrefs.finishCustomFoodTutorial(fragment.requireContext())
            logEvent(analytics(fragment.requireContext()), "TUTORIAL_FINISH_CUSTOM_FOOD_CATEGORY")
            // The overall completion event is logged only if TutorialPrefs reports the tutorial
            // complete after this step has been marked finished.
            if (TutorialPrefs.isTutorialComplete(fragment.requireContext())) {
                logEvent(analytics(fragment.requireContext()), "tutorial_complete")
            }
        }
    }

    /**
     * Stores the auth provider once the deferred provider becomes available.
     */
    override fun handle(provider: Provider<Any?>) {
        val tokenProvider = owner as AndroidAuthTokenProvider
        val authProvider = provider.get() as InternalAuthProvider
        tokenProvider.b.set(authProvider)
    }

    /**
     * If logout fails, the button is left as it was.
     */
    override fun onComplete(task: Task<Any?>) {
        val button = owner as AccountLogoutButton
        if (task.isSuccessful) {
            button.onSignedOut()
        }
    }

    override fun onCompleted(response: GraphResponse?) {
        // Kind 4 routes to the choose dialog. Every other kind routes to the switch dialog.
        when (kind) {
            4 -> ContextChooseDialog.a(owner as ContextChooseDialog, response)
            else -> ContextSwitchDialog.a(owner as ContextSwitchDialog, response)
        }
    }

    override fun onFailure(e: Exception) {
        val activity = owner as HiddenActivity
        // Only an ApiException whose status is in the interrupted set maps to GET_INTERRUPTED.
        // Every other failure is reported as no credentials.
        val errorType =
            if (e is ApiException && CredentialErrorCodes.INTERRUPTED_STATUS_CODES.contains(e.statusCode))
                "GET_INTERRUPTED" else "GET_NO_CREDENTIALS"
        // Throws NullPointerException if the activity's a is null.
        val receiver = activity.a!!
        activity.a(receiver, errorType, "During get sign-in intent, failure response from one tap: " + e.message)
    }

    /**
     * Forwards the token from the App Check result to the waiting listener.
     */
    override fun onSuccess(result: Any?) {
        val token = (result as AppCheckTokenResult).b()
        (owner as TokenProvider.GetTokenCompletionListener).a(token)
    }

    override fun onTextChanged(view: MaterialTextInputView) {
        NewBarcodeFoodNutritionFragment.onFieldChanged(owner as NewBarcodeFoodNutritionFragment, view)
    }

    @Suppress("UNCHECKED_CAST")
    override fun then(task: Task<Any?>): Any? {
        val target = owner
        // Kind 6 only releases a waiting thread and ignores the task's outcome.
        when (kind) {
            6 -> {
                (target as CountDownLatch).countDown()
                return null
            }
            else -> {
                val successful = task.isSuccessful
                val source = target as TaskCompletionSource<Any?>
                if (successful) {
                    source.setResult(task.result)
                } else if (task.exception != null) {
                    source.setException(task.exception!!)
                }
                return null
            }
        }
    }

    override fun onCompleted(enabled: Boolean) {
        FacebookException.a(owner as String, enabled)
    }
}
