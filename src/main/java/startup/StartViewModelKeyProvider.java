package startup;

/**
 * Map key of the start screen view model in the Hilt view-model factory: the view model's class name.
 */
public final class StartViewModelKeyProvider {
  public static String getKey() {
    // Must equal the view model's fully qualified class name, or the factory finds no entry.
    return dagger.internal.Preconditions.checkNotNullFromProvides("com.soldenix.common.ui.start.StartViewModel");
  }
}
