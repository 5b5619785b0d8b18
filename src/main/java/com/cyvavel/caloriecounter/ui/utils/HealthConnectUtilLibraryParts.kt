// Library internals R8 merged into HealthConnectUtil (a connect-client holder of the provider package); nothing calls them, kept out of the build.
package com.cyvavel.caloriecounter.ui.utils

object HealthConnectUtilLibraryParts {
    val HEALTH_DATA_PACKAGE: l0.a_2 = l0.a_2("com.google.android.apps.healthdata")
}
