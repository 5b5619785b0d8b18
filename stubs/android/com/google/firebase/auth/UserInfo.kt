// Stand-in for the unserved Firebase Auth library (com.google.firebase:firebase-auth is not in the
// served repositories). It keeps only the members this project calls; nothing leaves this device.
package com.google.firebase.auth

import android.net.Uri

/**
 * What one sign-in provider tells about the user.
 */
interface UserInfo {
    val providerId: String

    val email: String?

    val photoUrl: Uri?
}
