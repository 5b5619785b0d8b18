package app.functions

/**
 * A function that is called with one argument to produce R.
 */
interface OneArgFunction<P1, R> : (P1) -> R {
    override operator fun invoke(p1: P1): R
}
