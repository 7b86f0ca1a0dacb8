/*
 * Stores the owner as a tag on the view under the saved-state registry owner id.
 */
package app.savedstate

import secureauth.android.token.R
import android.view.View

fun View.set(owner: SavedStateOwner) {
    setTag(R.id.view_tree_saved_state_registry_owner, owner)
}
