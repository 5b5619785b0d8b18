package recycler

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter whose rows report taps through [itemClickListener]; onBindViewHolder hands it to
 * each ClickableViewHolder.
 */
abstract class ClickableAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: ItemClickListener<ViewHolder, T>? = null
}

/** The same with typed holders: [clickListener] is handed to each BaseViewHolder on bind. */
abstract class BaseAdapter<VH : BaseViewHolder<T>, T> : RecyclerView.Adapter<VH>() {
    var clickListener: ItemClickListener<BaseViewHolder<T>, T>? = null
}
