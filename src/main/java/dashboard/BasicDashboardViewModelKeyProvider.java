package dashboard;

/**
 * Map key of the basic dashboard view model in the Hilt view-model factory: the view model's class name.
 */
public final class BasicDashboardViewModelKeyProvider {
  public static String getKey() {
    // This must equal the view model's fully qualified class name, or the factory finds no entry.
    return dagger.internal.Preconditions.checkNotNullFromProvides("com.soldenix.basic.dashboard.viewmodel.BasicDashboardViewModel");
  }
}
