package app.functions

/**
 * A function that is called with two arguments to produce R.
 */
interface TwoArgFunction<P1, P2, R> : (P1, P2) -> R {
    override operator fun invoke(p1: P1, p2: P2): R
}
