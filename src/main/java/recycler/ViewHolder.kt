package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The project's list row holder; the clickable holders below extend it. */
open class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** A row holder that reports taps on items of type [T] through [itemClickListener]. */
open class ClickableViewHolder<T>(view: View) : ViewHolder(view) {
    var itemClickListener: ItemClickListener<ViewHolder, T>? = null
}

/** A row holder that reports taps on items of type [T] with itself as the holder. */
open class BaseViewHolder<T>(view: View) : ViewHolder(view) {
    var clickListener: ItemClickListener<BaseViewHolder<T>, T>? = null
}
