/*
 * Gson-mapped response of the user search endpoint, holding the users it matched.
 */
package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
class SocialUserSearchResultBDTO(
    @b_2("users") val users: List<SocialUserBDTO>
)
