package com.cyvavel.caloriecounter.core.backend

import account.AccountInfo
import account.AccountTimestamps
import android.app.Application
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.standin.BackendStandIn
import com.cyvavel.caloriecounter.core.persistance.pref.user.PersistentAccountStorage
import com.cyvavel.caloriecounter.core.user.SocialAccountProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Test scaffolding: the backend stand-in on a loopback port and the app pointed at it. */
object BackendTestEnv {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the stand-in and points the app's backend settings at it. */
    fun startBackend(): BackendStandIn = BackendStandIn.start(0).also { pointAt(it.port) }

    fun pointAt(port: Int) {
        app.getSharedPreferences("com.example.caloriecounter", Context.MODE_PRIVATE).edit()
            .putString("be_host", "http://127.0.0.1").putInt("be_port", port).commit()
    }

    /**
     * Android creates the manifest's content providers as the app starts; Robolectric leaves that
     * to the test. Creates them (FirebaseInitProvider sets the default Firebase app up), but
     * androidx.startup's: WorkManagerTestInitHelper stands in for its WorkManager.
     */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .filter { it.name != "androidx.startup.InitializationProvider" }
            .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
    }

    /** Signs [name] in with Google, as the sign-in screen leaves the app; returns the user id. */
    fun signIn(name: String): String {
        val user = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google-$name", null)).result.user!!
        PersistentAccountStorage(app).saveProfile(
            AccountInfo(user.uid, name, null, null, SocialAccountProvider.GOOGLE, AccountTimestamps(1L, 1L))
        )
        return user.uid
    }

    /** Robolectric's device has no network with a transport until one is given. */
    fun onWifi() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs a suspending backend call off the main thread, which stays free for Firebase tasks. */
    fun <T> call(block: suspend () -> T): T {
        val result = java.util.concurrent.Executors.newSingleThreadExecutor().submit<T> { kotlinx.coroutines.runBlocking { block() } }
        awaitWithMainLooper { result.isDone }
        return result.get()
    }

    /**
     * Waits for [done] while running the main looper, where Firebase tasks deliver their results
     * (the ID token of each backend request).
     */
    fun awaitWithMainLooper(timeoutMs: Long = 30_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lays [list] out in full and returns its row at [position]. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
