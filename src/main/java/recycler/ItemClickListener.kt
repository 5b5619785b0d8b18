package recycler

/** Told which item of a list was tapped, with the holder that shows it. */
fun interface ItemClickListener<in VH, in T> {
    fun onItemClick(view: VH, item: T)
}
