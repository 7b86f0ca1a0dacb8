package app.resources;

/**
 * Holds a generated resource id; the constant must match the id in the app's compiled resources.
 */
public final class ViewIds {
    // R.id.view_tree_lifecycle_owner from the app's resources
    public static final int view_tree_lifecycle_owner = 2131363073;
}
