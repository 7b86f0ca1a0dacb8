package logviewer;

/**
 * Map key of the internal log list view model in the Hilt view-model factory: the view model's class name.
 */
public final class LogListViewModelKeyProvider {
  public static String getKey() {
    // Has to stay equal to the view model's class name. The null check never fires for a literal.
    return dagger.internal.Preconditions.checkNotNullFromProvides("com.soldenix.common.ui.internallogger.LogListViewModel");
  }
}
