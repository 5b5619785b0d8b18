package com.cyvavel.caloriecounter.ui.account

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.signin.CallbackHandler
import com.cyvavel.caloriecounter.CalorieApplication
import com.cyvavel.caloriecounter.R
import com.cyvavel.caloriecounter.core.backend.sync.AuthorizedServerSync
import com.cyvavel.caloriecounter.core.persistance.firebase.FirebaseServerClock
import com.cyvavel.caloriecounter.core.utils.logging.Logger
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase

/**
 * The login screen, shown by [AccountActivity] while no account is signed in. Both buttons pass
 * the login prerequisites first ([handleLoginPrerequisites]): the data-removal prompt, the wipe of
 * the local data and the one-time consent. Then the provider's own sign-in runs; its credential
 * signs in to Firebase through [FirebaseAuthListener], which stores the account.
 */
class AccountLoginFragment : Fragment(), AccountLoginView {

    lateinit var accountLoginViewModel: AccountLoginViewModel

    lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Set while the data-removal prompt is up, so a second tap does not open another one; the
     * prompt's dismissal clears it ([ResetDataRemovalFlagAction]).
     */
    var dataRemoveDialogShown = false

    lateinit var authListener: FirebaseAuthListener
    lateinit var signInController: SignInController
    lateinit var facebookButton: FacebookLoginButton
    lateinit var contentView: View
    lateinit var progressView: View

    /** Receives the Facebook login's activity result for [facebookButton]'s callback. */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountLoginViewModel = AccountLoginViewModel(AccountDependencies(requireContext()))
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Logger.debug(AccountLoginFragment::class, "Notification permission granted: $granted")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.account_login_fragment, container, false)
        contentView = view.findViewById(R.id.loginContent)
        progressView = view.findViewById(R.id.loginProgressBar)

        val app = CalorieApplication.getInstance(requireActivity())
        val accountAdapter = FirebaseAccountAdapter(
            app.getUserPreferences(),
            AuthorizedServerSync(requireContext()),
            requireActivity(),
            FirebaseServerClock(FirebaseDatabase.getInstance())
        )
        authListener = FirebaseAuthListener(this, accountAdapter)

        val googleButton = view.findViewById<SignInButton>(R.id.googleSignInButton)
        signInController = SignInController(authListener, googleButton)
        signInController.helper = GoogleSignInHolder(requireActivity())
        googleButton.setOnClickListener(ClickDispatcher(0, GoogleSignInClickHandler(this), signInController))

        facebookButton = view.findViewById(R.id.facebookLoginButton)
        facebookButton.setPermissions("email", "public_profile")
        facebookButton.setFragment(this)
        facebookButton.loginHandler = FacebookLoginHandler(this)
        facebookButton.credentialHandler = authListener
        registerFacebookCallback()
        return view
    }

    /** The regular Facebook login (the fallback of the express login) answers to CallbackHandler. */
    private fun registerFacebookCallback() {
        facebookButton.registerCallback(callbackManager, CallbackHandler(facebookButton))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A signed-in account gets notified of the foods shared with it, so the login screen asks
        // for the notification permission (a runtime permission from API 33 on).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            NotificationPermissionRequest(this)()
        }
    }

    override fun onStart() {
        super.onStart()
        authListener.auth.addAuthStateListener(authListener)
    }

    override fun onStop() {
        super.onStop()
        authListener.auth.removeAuthStateListener(authListener)
    }

    /**
     * Runs [action] (a provider's sign-in) once the user has confirmed that the local data is
     * replaced by the account's: the confirmation runs [LoginPrerequisitesAction], which clears the
     * data and asks for the consent once.
     */
    fun handleLoginPrerequisites(action: () -> Unit) {
        if (dataRemoveDialogShown) return
        dataRemoveDialogShown = true
        val dialog = ConfirmDialogFragment()
        dialog.onConfirm = DataRemovalConfirmListener(LoginPrerequisitesAction(this, action))
        dialog.onDismissed = ResetDataRemovalFlagAction(this)
        dialog.show(parentFragmentManager, ConfirmDialogFragment::class.java.simpleName)
    }

    /**
     * The Google sign-in answers under request code 3141 (see [GoogleLoginAction]); its account's
     * ID token signs in to Firebase. Other results belong to the Facebook login.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3141) {
            try {
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                authListener.signIn(GoogleAuthProvider.getCredential(account.idToken, null))
            } catch (e: ApiException) {
                Logger.warn(AccountLoginFragment::class, "Google sign-in failed with status ${e.statusCode}", e)
                onLoginFailed()
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showProgress() {
        contentView.visibility = View.INVISIBLE
        progressView.visibility = View.VISIBLE
    }

    override fun showContent() {
        progressView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    /** Does nothing once the screen is gone. */
    override fun runOnUi(block: () -> Unit) {
        activity?.runOnUiThread(block)
    }

    override fun onLoginFailed() = runOnUi(ShowContentAction(this))
}
