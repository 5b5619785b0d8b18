package callback

/**
 * One step of work to run later, e.g. when an animation ends or a sign-in is stored.
 */
interface ActionCallback {
    fun run()
}
