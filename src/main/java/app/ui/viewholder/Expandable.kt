package app.ui.viewholder

/**
 * A list row that can be shown expanded or collapsed.
 */
interface Expandable {
    /**
     * Read-only here; implementers decide where the expanded state comes from.
     */
    val isExpanded: Boolean
}
