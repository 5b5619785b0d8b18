package social

/** Another user of the app, as the backend's user search and food sharing give them. */
data class SocialUser(val id: String, val name: String, val photoUrl: String?)
