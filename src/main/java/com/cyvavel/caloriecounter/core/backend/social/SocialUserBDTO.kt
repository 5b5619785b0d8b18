/*
 * Gson-mapped user entry with an id, a name and a nullable photo URL, as listed in a user search
 * result.
 */
package com.cyvavel.caloriecounter.core.backend.social

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as b_2

@Keep
class SocialUserBDTO(
    @b_2("id") val id: String,
    @b_2("name") val name: String,
    @b_2("photoUrl") val photoUrl: String?
) {

    companion object

}
