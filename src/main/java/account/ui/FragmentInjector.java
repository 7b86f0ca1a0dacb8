/*
 * Callback that receives an AccountFragment so its dependencies can be supplied.
 */
package account.ui;

public interface FragmentInjector {
  void inject(AccountFragment fragment);
}
