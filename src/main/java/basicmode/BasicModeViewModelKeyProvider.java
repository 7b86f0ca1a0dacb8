package basicmode;

/**
 * Map key of the basic-mode activity view model in the Hilt view-model factory: the view model's class name.
 */
public final class BasicModeViewModelKeyProvider {
  public static String getKey() {
    // Renaming or moving that view model requires changing this string too.
    return dagger.internal.Preconditions.checkNotNullFromProvides("com.soldenix.basic.BasicModeActivityViewModel");
  }
}
