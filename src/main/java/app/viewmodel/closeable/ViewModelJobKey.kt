package app.viewmodel.closeable

/**
 * A key for a [String] value.
 */
object ViewModelJobKey : M0.a_2.b_2<String>
