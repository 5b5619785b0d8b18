package app.functions

/**
 * A function that is called with no arguments to produce R.
 */
interface ZeroArgFunction<R> : () -> R {
    override operator fun invoke(): R
}
