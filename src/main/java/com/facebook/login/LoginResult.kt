package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * This class represents the result of a login attempt. It contains the new Access Token, the
 * authentication token, the permissions that were granted and the permissions that were denied
 * during the login attempt.
 *
 * @property accessToken New access token.
 * @property authenticationToken New authentication token.
 * @property recentlyGrantedPermissions The permissions granted as part of this authorization.
 * @property recentlyDeniedPermissions The permissions denied as part of this authorization.
 */
@Suppress("DataClassShouldBeImmutable")
public data class LoginResult
/**
 * With JvmOverloads, Java callers may leave out authenticationToken, which then defaults to null;
 * both permission sets are always required.
 */
@JvmOverloads
constructor(
    val accessToken: AccessToken,
    val authenticationToken: AuthenticationToken? = null,
    val recentlyGrantedPermissions: Set<String>,
    val recentlyDeniedPermissions: Set<String>,
)
