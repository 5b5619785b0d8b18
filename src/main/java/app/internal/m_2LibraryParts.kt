// Library internals that R8 merged into m_2; nothing in the app calls them and their types are not
// public, so this file stays out of the build.
package app.internal

object m_2LibraryParts {
        @JvmStatic
        fun View.g(viewLifecycleOwner: n_2) {
            // The owner is stored under a fixed tag id, so code that reads that id from the view
            // gets it back.
            setTag(2131297261, viewLifecycleOwner)
        }

    fun d(result: g_2?): Any? = null
}
