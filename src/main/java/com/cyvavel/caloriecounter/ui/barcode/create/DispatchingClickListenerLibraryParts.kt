// A branch (the expand of a search view holder) that R8 merged into DispatchingClickListener;
// nothing in the app builds this kind and search.SearchViewHolder is not in the build, so this file
// stays out of the build.
package com.cyvavel.caloriecounter.ui.barcode.create

import search.SearchViewHolder

object DispatchingClickListenerLibraryParts {
    fun onClick(target: Any?, kind: Int) {
        when (kind) {
            5 -> (target as SearchViewHolder?)!!.expand()
        }
    }
}
